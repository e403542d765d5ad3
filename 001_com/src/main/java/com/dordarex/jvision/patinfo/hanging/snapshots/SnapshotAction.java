/*
 * Defines the snapshot list's popup menu commands, one enum constant per command, each forwarding
 * to the shared SnapshotController instance. REMOVE asks the user to confirm before deleting.
 * Every constant builds its own SwingAction from a key made of "SnapshotActions." and its name.
 * The controller enables or disables these actions each time the menu is requested.
 */
package com.dordarex.jvision.patinfo.hanging.snapshots;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.patinfo.hanging.ISwingPopupAction;
import com.dordarex.jvision.patinfo.hanging.SwingAction;
import com.dordarex.util.message.Message;

import java.awt.Component;

import javax.swing.Action;

enum SnapshotAction implements ISwingPopupAction {

	CREATE {

		@Override
		public void performAction(Component uiComponent) {
			SnapshotController.getInstance().createSnapshot();
		}

	},
	REMOVE {

		@Override
		public void performAction(Component uiComponent) {
			if (askForUserConfirmation()) {
				SnapshotController.getInstance().removeSnapshot();
			}
		}

		private boolean askForUserConfirmation() {
			// A yesNo result of 0 counts as the confirming answer; any other result leaves the
			// snapshot list unchanged.
			return Message.yesNo(Messages.getString("SnapshotActions.REMOVE.UserConfirmation.Title"), //$NON-NLS-1$
					Messages.getString("SnapshotActions.REMOVE.UserConfirmation.Message")) == 0; //$NON-NLS-1$
		}

	},
	CUT {

		@Override
		public void performAction(Component uiComponent) {
			SnapshotController.getInstance().cutSnapshot();
		}

	},
	PASTE_BEFORE {

		@Override
		public void performAction(Component uiComponent) {
			SnapshotController.getInstance().pasteBeforeSnapshot();
		}

	},
	PASTE_AFTER {

		@Override
		public void performAction(Component uiComponent) {
			SnapshotController.getInstance().pasteAfterSnapshot();
		}

	};

	private final SwingAction action;

	private SnapshotAction() {
		// The key comes from name(), so REMOVE gets "SnapshotActions.REMOVE", the same prefix its
		// confirmation title and message keys use.
		this.action = new SwingAction(this, "SnapshotActions." + name()); //$NON-NLS-1$
	}

	@Override
	public Action getSwingAction() {
		return this.action;
	}

}
