/*
 * Offers deletion of the current hanging session as a UI action in the hangings group. The action
 * is offered only when SessionDeleter grants permission, and is enabled only while the active
 * hanging is a Session. Performing it calls notifyActionPerformed, delegates the deletion to
 * HangingUtil, and always reports true.
 */
package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.listtext.lta.base.session.SessionDeleter;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.awt.Component;

public class DeleteSessionAction extends AbstractPAction {

	private final static String ID = "DELETE_CURRENT_SESSION";//$NON-NLS-1$

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getGroupName() {
		return HANGINGS_GROUP;
	}

	@Override
	public String getCaption() {
		return Messages.getString("DeleteSessionAction.Caption"); //$NON-NLS-1$
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("DeleteSessionAction.ToolTip"); //$NON-NLS-1$
	}

	@Override
	public boolean isAvailable() {
		return SessionDeleter.hasPermission();
	}

	@Override
	protected boolean isEnabledImpl() {
		// The instanceof test is false for a null active hanging, so the action stays disabled
		// when nothing is active.
		return DataSelectionManager.getInstance().getActiveHanging() instanceof Session;
	}

	@Override
	public boolean perform(Component uiComponent) {
		// notifyActionPerformed runs before the deletion, so it fires even if the deletion itself
		// fails.
		this.notifyActionPerformed();
		HangingUtil.deleteCurrentSession();
		return true;
	}

}
