/*
 * Keeps the undoable task groups in a list, oldest first, with a list cursor that marks how far
 * undo has stepped back. A null cursor means nothing is undone. Undo starts a cursor at the end
 * and steps back, and redo steps forward again. A new group first drops every group still ahead of
 * the cursor and is then appended. Discarded groups go to the task cache.
 */
package com.renvorio.pacs.event.internal.undo;

import com.renvorio.pacs.event.internal.task.Task;
import com.renvorio.pacs.event.internal.task.TaskCache;
import com.renvorio.pacs.event.internal.task.TaskGroup;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class UndoRedoContainer {

	protected LinkedList<TaskGroup> undoStack;

	protected int					limit;

	/**
	 * Null until the first undo, and set back to null by putTask and removeAll.
	 */
	protected ListIterator<TaskGroup>	undoPos = null;

	protected TaskCache				taskCache;

	public UndoRedoContainer(int lim) {
		limit = lim;
		undoStack = new LinkedList<TaskGroup>();
		taskCache = TaskCache.instance();
	}

	public void putTask(TaskGroup tasks) {
		// The groups after the cursor form the redo branch and are removed through the cursor
		// itself. The cursor is cleared before addLast, because a structural change made around it
		// would make the cursor throw on its next use.
		if (undoPos != null) {
			while (undoPos.hasNext()) {
				taskCache.putDelayedTaskGroup(undoPos.next());
				undoPos.remove();
			}
			undoPos = null;
		}
		undoStack.addLast(tasks);
		// Only the oldest group is dropped per call. For example, with limit 3 and [A,B,C], adding
		// D gives [B,C,D] and A goes to the cache.
		if (undoStack.size() > limit) {
			taskCache.putDelayedTaskGroup(undoStack.removeFirst());
		}
	}

	public TaskGroup undo() {
		if (undoPos == null) {
			undoPos = undoStack.listIterator(undoStack.size());
		}
		// Callers check canUndo first, since previous() throws once the cursor reaches the start.
		return undoPos.previous();
	}

	public boolean canUndo() {
		if (undoPos == null) {
			if (undoStack.size() > 0) {
				return true;
			} else {
				return false;
			}
		}
		return undoPos.hasPrevious();
	}

	public TaskGroup redo() {
		if (undoPos == null) {
			throw new NoSuchElementException();
		}
		return undoPos.next();
	}

	public boolean canRedo() {
		if (undoPos == null) {
			return false;
		}
		return undoPos.hasNext();
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * Also resets undoPos, so no cursor is left pointing into the emptied list.
	 */
	public void removeAll() {
		while (!undoStack.isEmpty()) {
			taskCache.putTaskGroup(undoStack.removeFirst());
		}
		undoPos = null;
	}

	public String toString() {
		Iterator<TaskGroup> it = undoStack.listIterator();
		StringBuffer sb = new StringBuffer();
		sb.append("UndoRedoContainer\n"); //$NON-NLS-1$
		int i = 0;
		while (it.hasNext()) {
			sb.append(" - (" + i++ + ") " + it.next());
		}
		// Prints the cursor indexes, the tasks of up to three groups just before the cursor, and
		// the tasks of the group just after it.
		if (undoPos != null) {
			sb.append("pos = < " + undoPos.previousIndex() + "|"
					+ undoPos.nextIndex() + "> " + undoPos.toString() + "\n");
		}
		TaskGroup tasks[] = (TaskGroup[]) undoStack.toArray(new TaskGroup[0]);
		if(undoPos != null) {
			TaskGroup ppPrevious = (undoPos.previousIndex() -2 >= 0 ? tasks[undoPos.previousIndex() - 2] : null);
			TaskGroup pPrevious = (undoPos.previousIndex() - 1 >= 0 ? tasks[undoPos.previousIndex() - 1] : null);
			TaskGroup previous = (undoPos.previousIndex() >= 0 ? tasks[undoPos.previousIndex()] : null);
			TaskGroup next = (undoPos.nextIndex() < tasks.length ? tasks[undoPos.nextIndex()] : null);
			if( ppPrevious != null ) {
				sb.append("ppprevious:\n");
				for( Task t : ppPrevious ) {
					sb.append(" " + t + "\n");
				}
			}
			if( pPrevious != null ) {
				sb.append("pprevious:\n");
				for( Task t : pPrevious ) {
					sb.append(" " + t + "\n");
				}
			}
			if( previous != null ) {
				sb.append("previous:\n");
				for( Task t : previous ) {
					sb.append(" " + t + "\n");
				}
			}
			if( next != null ) {
				sb.append("next:\n");
				for( Task t : next ) {
					sb.append(" " + t + "\n");
				}
			}
		}
		return sb.toString();
	}

}
