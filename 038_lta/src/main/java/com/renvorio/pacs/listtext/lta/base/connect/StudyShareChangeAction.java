package com.renvorio.pacs.listtext.lta.base.connect;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.base.connect.task.PermissionTaskFactory;

import java.awt.Component;

/**
 * Implementation of a context action to modify existing shared studies.
 * 
 */
class StudyShareChangeAction extends AbstractStudyShareModificationAction {

	/** The name of this context action. */
	public static final String NAME = Messages.getString("StudyShareChangeAction.Name"); //$NON-NLS-1$

	/** The actions description. */
	private static final String DESCRIPTION = Messages.getString("StudyShareChangeAction.Description"); //$NON-NLS-1$

	/**
	 * Creates a new study share modification action.
	 * 
	 * @param componentFactory The component factory to create dialog components.
	 * @param study The selected study for permission change.
	 */
	StudyShareChangeAction(IComponentFactory componentFactory, IPermissionTask study) {
		super(componentFactory, study);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	boolean isModificationAllowed() {
		return true;
	}

	@Override
	IPermissionTask modifyPermissions(IPermissionTask currentPermissions, StudySharePermissionOptions options) {
		IPermissionTask permissions = PermissionTaskFactory.createPermissionChangeTask(currentPermissions, options);
		// Execution runs synchronously in the calling thread; a false result is turned into null
		// rather than an exception.
		if (permissions.execute()) {
			return permissions;
		} else {
			return null;
		}
	}

	@Override
	void informUserOfFailure(Component parent) {
		showErrorDialog(Messages.getString("StudyShareChangeAction.Failure.Title"), //$NON-NLS-1$
				Messages.getString("StudyShareChangeAction.Failure.Message"), parent); //$NON-NLS-1$
	}

}
