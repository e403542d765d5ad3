package com.dordarex.jvision.patinfo.hanging;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IMultiplePatientHanging;
import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.hanging.snapshots.SnapshotController;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Factory class to provide the PActions to capture and navigate between
 * snapshots.
 */
public class SnapshotActions implements PActionProvider {

	/** ID of the {@link CaptureSnapshotAction} */
	private static final String CAPTURE = "CAPTURE_SNAPSHOT";
	/** ID of the {@link NextSnapshotAction} */
	private static final String NEXT = "NEXT_SNAPSHOT";
	/** ID of the {@link PrevSnapshotAction} */
	private static final String PREVIOUS = "PREVIOUS_SNAPSHOT";

	@Override
	public List<PAction> getActions() {
		List<PAction> actions = new ArrayList<PAction>();

		actions.add(new CaptureSnapshotAction());
		actions.add(new NextSnapshotAction());
		actions.add(new PrevSnapshotAction());
		return actions;
	}

	/**
	 * Action to create a new snapshot of the current image display.
	 */
	private class CaptureSnapshotAction extends SnapshotAction {

		public CaptureSnapshotAction() {
			super("CAPTURE");
		}

		@Override
		public String getID() {
			return CAPTURE;
		}

		@Override
		public boolean perform(Component uiComponent) {

			// Snapshots are refused for multi-patient hangings. The user is told why and the
			// action reports failure without being counted as performed.
			IHanging hangingState = DataSelectionManager.getInstance().getActiveHanging();
			if (hangingState instanceof IMultiplePatientHanging) {
				ALogger.getLogger(SnapshotActions.class).info("Creating snapshots while comparing patients is not possible!");
				Message.info(getCaption(), Messages.getString("SnapshotActions.CREATE.MultiPatientError.Msg")); //$NON-NLS-1$
				return false;
			}

			// Notified only after the multi-patient check passes, so refused captures are not
			// reported as performed.
			notifyActionPerformed();

			// Delegate to controller
			SnapshotController.getInstance().createSnapshot();

			return true;
		}
	}

	/**
	 * Action to iterate to the next snapshot, or to the next quadrant if the
	 * selected snapshot starts quadrant viewing.
	 */
	private class NextSnapshotAction extends SnapshotAction {

		public NextSnapshotAction() {
			super("NEXT");
		}

		@Override
		public String getID() {
			return NEXT;
		}

		@Override
		public KeyShortcut getDefaultShortcut() {
			return new KeyShortcut(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK);
		}

		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed();

			boolean sendNextQuadrant = false;
			if (SnapshotController.getInstance().getSelectedElement() instanceof HangingProtocolSnapshotRuntime) {
				HangingProtocolSnapshotRuntime snapshot = (HangingProtocolSnapshotRuntime) SnapshotController.getInstance().getSelectedElement();
				if (snapshot.getConditionalHanging() != null && snapshot.getConditionalHanging().getStartQuadrantViewing()) {
					sendNextQuadrant = true;
				}
			}

			if (sendNextQuadrant) {
				// Send Event and jump to next Quadrant in the currently selected screen
				TEvent nextQuadrantEvent = new TEvent(TEvent.EVENTID_NEXT_QUADRANT);
				VisDisplay2 display = AbstractPDataAction.getCurrentDisplay();
				// Without a current display the quadrant event has nowhere to go, so the action
				// returns false, though it was already notified as performed.
				if (null == display) {
					return false;
				}

				TEventDispatch.sendEvent(display, nextQuadrantEvent, null, false);
			} else {
				SnapshotController.getInstance().setSelectedItemRelative(1);
			}

			return true;
		}
	}

	/**
	 * Action to iterate to the previous snapshot.
	 */
	private class PrevSnapshotAction extends SnapshotAction {

		public PrevSnapshotAction() {
			super("PREV");
		}

		@Override
		public String getID() {
			return PREVIOUS;
		}

		@Override
		public KeyShortcut getDefaultShortcut() {
			return new KeyShortcut(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK);
		}

		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed();

			SnapshotController.getInstance().setSelectedItemRelative(-1);

			return true;
		}

	}

	/**
	 * Extends {@link AbstractPAction} to access the localized resource strings
	 * of the respective sub-classes.
	 */
	private abstract class SnapshotAction extends AbstractPAction {

		private String name;

		/**
		 * The name is appended to "ACTION_MAIN_HANGINGS_SNAPSHOT_" to build the caption key, with
		 * "_DESCRIPTION" added for the tooltip.
		 */
		public SnapshotAction(String name) {
			this.name = name;
		}

		@Override
		public String getCaption() {
			return Messages.getString("ACTION_MAIN_HANGINGS_SNAPSHOT_" + name); //$NON-NLS-1$
		}

		@Override
		public String getGroupName() {
			return HANGINGS_GROUP;
		}

		@Override
		public String getToolTipText() {
			return Messages.getString("ACTION_MAIN_HANGINGS_SNAPSHOT_" + name + "_DESCRIPTION"); //$NON-NLS-1$
		}

	}
}
