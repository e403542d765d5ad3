/*
 * Toggles a key image container between collapsed and expanded without blocking the Swing event
 * thread. The request is queued onto the event thread, which reads the current state, sets a wait
 * cursor and may show an activity indicator. A SwingWorker then applies the change, and its done
 * step closes the indicator and restores the cursor. Subclasses supply the container runtime, the
 * image container and the actual state change.
 */
package com.renvorio.pacs.impaxee.keyimages;

import com.renvorio.pacs.base.swing.progress.IActivityIndicator;
import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.base.swing.util.ProgressUtil;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAsynchronousActionListener;
import com.renvorio.pacs.impaxee.splitsort.runtime.IDisplaySetContainerRuntime;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IImageContainer;
import com.dordarex.config.LayoutConfig;
import com.dordarex.jvision.main.JVision2;

import java.awt.EventQueue;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.SwingWorker;

abstract class AbstractKeyImageExpansion<T> implements IKeyImageExpansion<T> {
	private static final ALogger LOGGER = ALogger.getLogger(AbstractKeyImageExpansion.class);

	void toggleExpansionState(T data, Predicate<IDisplaySetContainerRuntime> isCollapsed,
	        PAsynchronousActionListener listener) {
		// Deferred with invokeLater so the lookup and cursor change run on the event thread even
		// when this is called from another thread.
		EventQueue.invokeLater(() -> toggleExpansionStateImpl(data, isCollapsed, listener));
	}

	private void toggleExpansionStateImpl(T data, Predicate<IDisplaySetContainerRuntime> isCollapsed,
	        PAsynchronousActionListener listener) {
		try {
			IDisplaySetContainerRuntime dscRuntime = getDisplaySetContainerRuntime(data);
			// Without a container runtime nothing is toggled and the listener is not called.
			if (dscRuntime != null) {
				boolean collapse = !isCollapsed.test(dscRuntime);

				CursorUtil.setWaitCursor(JVision2.getMainFrame());
				IImageContainer study = getImageContainer(data);
				IActivityIndicator ai = createActivityIndicator(
				        () -> !collapse && study.getNumberOfAvailableImages() > study.getNumberOfLoadedImages());
				new KeyImageExpansionSwingWorker(data, collapse, dscRuntime, ai, listener).execute();
			}
		} catch (Exception e) {
			LOGGER.error("Toggling key image expansion state of " + data + " failed", e);
			if (listener != null) {
				listener.notifyActionFailed();
			}
		}
	}

	abstract IDisplaySetContainerRuntime getDisplaySetContainerRuntime(T data);

	abstract IImageContainer getImageContainer(T data);

	private class KeyImageExpansionSwingWorker extends SwingWorker<Void, Void> {
		private final T data;
		private final boolean collapse;
		private final IDisplaySetContainerRuntime dscRuntime;
		private final IActivityIndicator ai;
		private final PAsynchronousActionListener listener;

		KeyImageExpansionSwingWorker(T data, boolean collapse, IDisplaySetContainerRuntime dscRuntime,
		        IActivityIndicator ai, PAsynchronousActionListener listener) {
			this.data = data;
			this.collapse = collapse;
			this.dscRuntime = dscRuntime;
			this.ai = ai;
			this.listener = listener;
		}

		@Override
		protected Void doInBackground() {
			try {
				// Runs off the event thread, so the listener is notified on the worker thread.
				setCollapsed(data, collapse, dscRuntime);
				if (listener != null) {
					listener.notifyActionFinished();
				}
			} catch (Exception e) {
				LOGGER.error("Toggling key image expansion state of " + data + " failed", e);
				if (listener != null) {
					listener.notifyActionFailed();
				}
			}
			return null;
		}

		@Override
		protected void done() {
			// Null when no indicator was needed or creating it failed.
			if (ai != null) {
				ai.close();
			}
			// done runs once doInBackground ends, whether or not it failed, so the wait cursor set
			// before execute is reset.
			CursorUtil.resetWaitCursor(JVision2.getMainFrame());
		}
	}

	private static IActivityIndicator createActivityIndicator(Supplier<Boolean> isCreationEnabled) {
		IActivityIndicator ai = null;
		try {
			// The supplier is evaluated inside the try, so an error while reading image counts is
			// logged as a warning and yields no indicator.
			if (isCreationEnabled.get().booleanValue()) {
				ai = ProgressUtil.createActivityIndicator(JVision2.getMainFrame(),
				        LayoutConfig.getInstance().getScreenColumns(), true,
				        IActivityIndicator.DisplayMode.LAYER);
				ai.setText(Messages.getString("Activity.LoadStudy.Text")); //$NON-NLS-1$
				ai.show();
			}
		} catch (Exception e) {
			LOGGER.warn("Creating activity indicator failed", e);
		}

		return ai;
	}

	abstract void setCollapsed(T data, boolean collapse, IDisplaySetContainerRuntime dscRuntime);
}
