/*
 * Decides which dispatched task groups are kept for undo, and replays stored groups through the
 * dispatcher on request. putTask either files a group in the container or hands it to the task
 * cache. undo and redo move the container's cursor and resend each group with its undo flag set or
 * cleared. The step limit is read from configuration at construction.
 */
package com.renvorio.pacs.event.internal.undo;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.IEventDispatcher;
import com.renvorio.pacs.event.internal.task.TaskCache;
import com.renvorio.pacs.event.internal.task.TaskGroup;
import com.renvorio.pacs.logging.ALogger;

import java.util.NoSuchElementException;

public class UndoRedoEngine {

	private static final ALogger	logger			= ALogger.getLogger(UndoRedoEngine.class);

	protected UndoRedoContainer		cont;

	protected IEventDispatcher		disp;

	protected TaskCache				taskCache;

	public UndoRedoEngine(IEventDispatcher disp) {
		int limit = (int) ConfigurationProviderFactory.getConfig()
				.getLong("com.renvorio.pacs.event.undosteps"); //$NON-NLS-1$
		cont = new UndoRedoContainer(limit);
		this.disp = disp;
		taskCache = TaskCache.instance();
	}

	public synchronized void putTask(TaskGroup tasks) {
		if (!tasks.event.isUndoable()) {
			taskCache.putDelayedTaskGroup(tasks);
			return;
		}
		// A fall-through group with the same event id as the newest stored group is not stored
		// again. On an empty stack getLast throws; the exception is logged and the group goes on
		// to the checks below.
		try {
			if (tasks.event.getUndoFallThrough()
					&& tasks.event.id == cont.undoStack.getLast().event.id) {
				taskCache.putDelayedTaskGroup(tasks);
				return;
			}
		} catch (NoSuchElementException e) {
			logger.error("", e); //$NON-NLS-1$
		}
		if (tasks.event.action == ActionInfo.END
				|| tasks.event.action == ActionInfo.PROGRESS) {
			taskCache.putDelayedTaskGroup(tasks);
			return;
		}
		// undo (0) and redo (1) groups are never stored themselves
		switch (tasks.id) {
		case 0:
		case 1:
			taskCache.putDelayedTaskGroup(tasks);
			break;
		default:
			cont.putTask(tasks);
			break;
		}
		return;
	}

	public synchronized void undo() {
		if (!canUndo()) {
			return;
		}
		boolean fallthrough = true;
		// Each group's event is reset to head.next.e. While that event is marked fall-through, the
		// next older group is undone as well. A failed send is logged and does not stop the loop.
		while (fallthrough && canUndo()) {
			TaskGroup undoTasks = cont.undo();
			undoTasks.event = undoTasks.head.next.e;
			undoTasks.event.setUndo(true);
			try {
				logger.debug("UNDO: " + undoTasks.event); //$NON-NLS-1$
				disp.send(undoTasks);
			} catch (Throwable t) {
				logger.warn("Error during undo()", t);
			}
			fallthrough = undoTasks.head.next.e.getUndoFallThrough();
		}
	}

	public boolean canUndo() {
		return cont.canUndo();
	}

	public synchronized void redo() {
		if (!canRedo()) {
			return;
		}
		boolean fallthrough = true;
		// Works like undo, but moves forward and clears the undo flag on each resent event.
		while (fallthrough && canRedo()) {
			TaskGroup redoTasks = cont.redo();
			redoTasks.event = redoTasks.head.next.e;
			redoTasks.event.setUndo(false);
			try {
				logger.debug("REDO: " + redoTasks.event); //$NON-NLS-1$
				disp.send(redoTasks);
			} catch (Throwable t) {
				logger.warn("Error during redo()", t);
			}
			fallthrough = redoTasks.head.next.e.getUndoFallThrough();
		}
	}

	public boolean canRedo() {
		return cont.canRedo();
	}

	public int getLimit() {
		return cont.getLimit();
	}

	public void setLimit(int l) {
		cont.setLimit(l);
	}

	public void removeAll() {
		cont.removeAll();
	}

	public String toString() {
		return cont.toString();
	}

}
