/*
 * Shared flow for study share actions that show the current share settings, may let the user
 * change them, and then produce a PDF. performImpl opens a modal OK/Cancel dialog with the
 * studies, the permission options and the PDF options. After OK it asks the subclass for the
 * permissions to use and runs a PDF creation task with the chosen options. It then either shows
 * and optionally prints the PDF or lets the subclass report the failure.
 */
package com.renvorio.pacs.listtext.lta.base.connect;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.base.connect.task.PDFCreationTask;
import com.renvorio.pacs.listtext.lta.base.connect.task.PermissionTaskFactory;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

abstract class AbstractStudyShareModificationAction extends AbstractStudyShareAction {

	private static final ALogger	LOGGER	= ALogger.getLogger( AbstractStudyShareModificationAction.class );

	/**
	 * Its result is cast to IStudyShareSettings to fill the permission options, so it must hold
	 * such settings before performImpl runs.
	 */
	private final IPermissionTask	query;
	
	AbstractStudyShareModificationAction( IComponentFactory componentFactory, IPermissionTask query ) {
		super( componentFactory );
		this.query = query;
	}

	@Override
	void performImpl( Component parent, List<IStudyInfo> studies ) {
		StudySharePermissionOptions permissionOptions = this
				.createPermissionOptions( (IStudyShareSettings) this.query.getResult(), this.isModificationAllowed() );
		StudySharePDFOptions pdfOptions = this.createPDFOptions();
		int result = componentFactory.showOKCancelDialog( this.getDescription(), this.createDialog( studies,
				permissionOptions, pdfOptions ), parent, true );

		if( result == JOptionPane.OK_OPTION ) {
			CursorUtil.setWaitCursor( parent );
			File pdf = null;
			// A null permissions result, a PDF task that returns false and a thrown exception all
			// leave pdf null, and each ends in informUserOfFailure.
			try {
				IPermissionTask permissions = this.modifyPermissions( this.query, permissionOptions );
				if( permissions != null ) {
					PDFCreationTask pdfTask = PermissionTaskFactory.createPDFCreationTask( permissions, pdfOptions );

					if( pdfTask.execute() ) {
						pdf = (File) pdfTask.getResult();
					}
				}
			} catch( Exception e ) {
				LOGGER.error( "Creating the study share PDF failed.", e ); //$NON-NLS-1$
			} finally {
				// The finally block restores the cursor even when creation throws. It checks
				// first, so a cursor changed elsewhere in the meantime is left alone.
				if( CursorUtil.isWaitCursor( parent ) ) {
					CursorUtil.resetWaitCursor( parent );
				}
			}

			if( pdf == null ) {
				informUserOfFailure( parent );
			} else {
				// Whether to print is read from StudyShareConfig at this moment, not from the
				// dialog.
				this.showAndPrintPDF( pdf, parent, StudyShareConfig.isPrintEnabled() );
			}
		}
	}

	abstract boolean isModificationAllowed();

	abstract IPermissionTask modifyPermissions(IPermissionTask currentPermissions, StudySharePermissionOptions options );
	
	abstract void informUserOfFailure( Component parent );
}
