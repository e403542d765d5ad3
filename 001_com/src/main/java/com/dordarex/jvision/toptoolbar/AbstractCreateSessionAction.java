/*
 * Shared base for the two session-creation toolbar actions. Each subclass fixes its icon and a
 * flag that chooses a single- or multi-snapshot session, and perform passes that flag to
 * HangingUtil.newSession. Availability depends on the session permission, and listeners are
 * notified only when a session was actually created.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.security.permission.Permissions;

import java.awt.Component;

abstract class AbstractCreateSessionAction extends AbstractPAction {

	private final boolean isMultiSnapshotSession;

	AbstractCreateSessionAction(String iconName, boolean isMultiSnapshotSession) {
		super(iconName);
		this.isMultiSnapshotSession = isMultiSnapshotSession;
	}

	@Override
	public String getGroupName() {
		return HANGINGS_GROUP;
	}

	@Override
	public boolean isAvailable() {
		return Permissions.getInstance().isAllowed("ImageArea/AllowedToCreateAndSaveSessions"); //$NON-NLS-1$
	}

	@Override
	public boolean perform(Component uiComponent) {
		boolean done = HangingUtil.newSession(uiComponent, isMultiSnapshotSession);
		if (done) {
			notifyActionPerformed();
		}
		return done;
	}
}
