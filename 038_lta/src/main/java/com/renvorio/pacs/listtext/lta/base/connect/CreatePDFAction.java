/*
 * Study share action that creates a PDF from the current share settings without changing them. It
 * shows the permission options read-only and hands the current permissions unchanged to the PDF
 * step. Its name and description depend on whether printing is enabled in StudyShareConfig, and
 * they are looked up on each call.
 */
package com.renvorio.pacs.listtext.lta.base.connect;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.listtext.lta.base.Messages;

import java.awt.Component;

class CreatePDFAction extends AbstractStudyShareModificationAction {

	/**
	 * These message strings are resolved once, when the class is loaded.
	 */
	public static final String	NAME_OPEN				= Messages.getString( "StudyShare.CreatePDFAction.Name.Open" );
	public static final String	NAME_PRINT				= Messages.getString( "StudyShare.CreatePDFAction.Name.Print" );

	private static final String	DESCRIPTION_OPEN		= Messages.getString( "StudyShare.CreatePDFAction.Description.Open" );
	private static final String	DESCRIPTION_PRINT		= Messages.getString( "StudyShare.CreatePDFAction.Description.Print" );

	CreatePDFAction( IComponentFactory componentFactory, IPermissionTask data ) {
		super( componentFactory, data );
	}

	@Override
	public String getName() {
		return StudyShareConfig.isPrintEnabled() ? NAME_PRINT : NAME_OPEN;
	}
	
	@Override
	public String getDescription() {
		return StudyShareConfig.isPrintEnabled() ? DESCRIPTION_PRINT : DESCRIPTION_OPEN;
	}

	@Override
	boolean isModificationAllowed() {
		// Disables editing in the permission options panel, so the user can only review the
		// current settings.
		return false;
	}

	@Override
	IPermissionTask modifyPermissions( IPermissionTask currentPermissions, StudySharePermissionOptions options ) {
		// The current permissions are returned as they are, so the PDF always reflects the
		// existing share settings.
		return currentPermissions;
	}

	@Override
	void informUserOfFailure( Component parent ) {
		this.showErrorDialog( Messages.getString( "StudyShare.CreatePDFAction.Failure.Title" ), //$NON-NLS-1$
				Messages.getString( "StudyShare.CreatePDFAction.Failure.Message" ), parent ); //$NON-NLS-1$
	}

}
