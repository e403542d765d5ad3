/*
 * Toolbar action that creates a multi-snapshot session. It passes true as the multi-snapshot flag
 * to the shared session-creation base, which checks the permission and creates the session, and
 * adds only its ID, icon and localized texts.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;

public class CreateMultiSnapshotSessionAction extends AbstractCreateSessionAction {

	public static final String ID = "CREATE_MULTI_SNAPSHOT_SESSION"; //$NON-NLS-1$

	public CreateMultiSnapshotSessionAction() {
		super("session_multiple.svg", true); //$NON-NLS-1$
	}

	@Override
	public String getCaption() {
		return Messages.getString("CreateMultiSnapshotSessionAction.Caption"); //$NON-NLS-1$
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("CreateMultiSnapshotSessionAction.ToolTip"); //$NON-NLS-1$
	}
}
