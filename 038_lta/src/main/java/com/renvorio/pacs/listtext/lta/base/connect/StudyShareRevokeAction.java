/*
 * Revokes the share permissions found by an earlier query task and reports success or failure in a
 * dialog.
 */
package com.renvorio.pacs.listtext.lta.base.connect;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.base.connect.task.PermissionTaskFactory;

import java.awt.Component;
import java.util.List;

public class StudyShareRevokeAction extends AbstractStudyShareAction {
	/**
	 * Query task handed over by the dialog that showed its result; the revoke task is built from
	 * it.
	 */
	private final IPermissionTask query;
	
	public StudyShareRevokeAction(IComponentFactory componentFactory, IPermissionTask query) {
		super(componentFactory);
		this.query = query;
	}

	@Override
	public String getName() {
		return Messages.getString("StudyShareRevokeAction.Name");
	}

	@Override
	public String getDescription() {
		return Messages.getString("StudyShareRevokeAction.Description");
	}

	@Override
	void performImpl(Component parent, List<IStudyInfo> studies) {
		// Runs synchronously under a wait cursor. Exceptions from the revoke task are not caught
		// here; they pass to the caller after the finally block resets the cursor.
		CursorUtil.setWaitCursor(parent);
		try {
			IPermissionTask permissions = PermissionTaskFactory.createPermissionRevokeTask(query);
			if (!permissions.execute()) {
				// Both result dialogs get a null parent, not the given component.
				componentFactory.showErrorDialog(Messages.getString("StudyShareRevokeAction.Error.Title"), 
						Messages.getString("StudyShareRevokeAction.Error.Message"), null);
			} else {
				componentFactory.showOkDialog(Messages.getString("StudyShareRevokeAction.Success.Title"),
						Messages.getString("StudyShareRevokeAction.Success.Message"), null);
			}
		} finally {
			if (CursorUtil.isWaitCursor(parent)) {
				CursorUtil.resetWaitCursor(parent);
			}
		}
	}
	
}
