/*
 * Data action, offered for the current display only, that toggles frame-by-frame playback. Its
 * inner action starts a Swing Timer whose PaintingTimer listener advances and repaints the display
 * on each tick. Playback stops when the sequence ends, resetting the position to 0, or when the
 * action is performed again. The action counts as selected exactly while the timer is running.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.FrameRateUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.impl.ActionNotFoundException;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * 
 * Class starts or stops a playback of images or multiframes in a display.
 * 
 */
public class SimplePlaybackDataAction extends AbstractPDataAction {
	private static final String playIcon = "play_hr.svg";
	public static final String ID = "SIMPLE_PLAYBACK"; //$NON-NLS-1$

	private static final int DEFAULT_FRAME_RATE = 10; // use this as default framerate when dataset has no frame rate.

	private class SimplePlaybackAction extends AbstractPDataAction.AbstractInnerPAction {
		private Timer timer = null;

		public SimplePlaybackAction(PDataScope scope, PDataProvider provider) {
			super(playIcon, scope, provider);
		}

		@Override
		public String getCaption() {
			return getToolTipText();
		}

		@Override
		public String getGroupName() {
			return GENERAL_GROUP;
		}

		@Override
		public boolean isEnabled(VisData current) {
			// Enabled only when the display's display set is not empty.
			return isEnabled() && (current.getParent().getDisplaySet()).isNotEmpty();
		}

		@Override
		public String getToolTipText() {
			return Messages.getString("TOOLTIP_BUTTON_PLAY"); //$NON-NLS-1$
		}

		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed();

			VisDisplay2 display = null;
			// A given data provider wins over the scope; in both cases only the first display is
			// played.
			if(provider != null) {
				display = provider.getVisDisplays().get(0);
			} else {
				display = AbstractPDataAction.getVisDisplays(scope).get(0);
			}

			if(display == null)
				return false;

			if(!display.getData().hasData()) {
				return false;
			}

			start(display, uiComponent);
			return true;
		}

		private void start(VisDisplay2 display, Component uiComponent) {
			// Toggle: a running timer is stopped; otherwise any loop-mode playback is stopped
			// first, and a missing stop action is ignored.
			if(isSelected()) {
				stop();
			} else {
				try {
					PActionRegistry.getAction(LoopModeActionProvider.getIDForMode(LoopModeActionProvider.LoopMode.STOP))
							.perform(uiComponent);
				} catch(ActionNotFoundException e) {
					// There is no StopPlay Action so I can not stop what is not loaded.
				}

				Integer fps = FrameRateUtils.getRecommendedFrameRate(display.getData().getDisplaySet());
				boolean frameRateSpecified = (fps != null);
				if(fps == null)
					fps = DEFAULT_FRAME_RATE;

				// calc delay from desired framerate and create a timer to control the animation
				timer = new Timer(1000 / fps, new PaintingTimer(display, 1000 / fps, frameRateSpecified));
				// Coalescing lets the Swing Timer merge queued ticks when painting falls behind,
				// instead of firing them in a burst.
				timer.setCoalesce(true);
				timer.start();
			}
		}

		private class PaintingTimer implements ActionListener {
			private VisDisplay2 display;
			private long end;
			/**
			 * On the first tick, end minus this huge start is hugely negative, so delay is large
			 * and positive and the first frame never raises the warning.
			 */
			private long start = Long.MAX_VALUE;
			private long delay;
			private int plannedDelay;
			private boolean frameRateSpecified;

			public PaintingTimer(VisDisplay2 display, int delay, boolean frameRateSpecified) {
				this.display = display;
				this.plannedDelay = delay;
				this.frameRateSpecified = frameRateSpecified;
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				boolean hasNext = display.performSimpleAnimation();
				if(hasNext) {
					display.paintNow();

					end = System.currentTimeMillis();
					// Planned interval minus actual interval: planned 100 ms and actual 130 ms
					// gives -30, which raises the warning only when the frame rate came from the
					// data.
					delay = plannedDelay - (end - start);
					start = end;

					if(delay < 0) {
						if(frameRateSpecified)
							display.setFrameRateWarning(true);
					}
				} else {
					// End of the sequence: jump back to the first position and stop.
					display.setNavigationPosition(0);
					stop();
				}
			}

			/**
			 * Clears the warning, repaints once more, then drops the display, so a second call
			 * does nothing.
			 */
			public void lastPaint() {
				if(display != null) {
					display.setFrameRateWarning(false);
					display.paintNow();
				}
				display = null;
			}
		}

		private void stop() {
			// to avoid that the timer is set to null before the last action is released
			final Timer oldTimer = timer;
			// The timer is stopped and dropped only while it runs, because otherwise it may
			// already be null.
			if(isSelected()) {
				timer.stop();
				timer = null;
			}
			// The last paint and the selection notice run through EventUtil, using the captured
			// old timer rather than the field.
			EventUtil.invoke(new Runnable() {
				@Override
				public void run() {
					if(oldTimer != null) {
						for(ActionListener l : oldTimer.getActionListeners()) {
							if(l instanceof PaintingTimer) {
								((PaintingTimer) l).lastPaint();
							}
						}
					}
					forcedSelectionChanged();
				}
			});
		}

		@Override
		public boolean isSelected() {
			if(timer != null) {
				return timer.isRunning();
			}
			return false;
		}

		@Override
		public boolean isSelectable() {
			return true;
		}
	}

	@Override
	protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
		return new SimplePlaybackAction(scope, dataProvider);
	}

	@Override
	public PDataScope[] getAvailableScopes() {
		return new PDataScope[] {PDataScope.CurrentDisplay};
	}

	@Override
	public String getID() {
		return ID;
	}
}
