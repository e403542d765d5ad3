/*
 * Base class for the study share actions. It gates every action on the export permission and a
 * valid StudyShareConfig, and it checks the selected studies before handing off to a subclass.
 * perform runs checkPreconditions and calls performImpl only when every check passes. The checks
 * report the first failed condition to the user and stop. The class also builds the shared dialog
 * parts for subclasses: a table of the studies, the PDF and permission option panels, the opening
 * or printing of the finished PDF, and error dialogs.
 */
package com.renvorio.pacs.listtext.lta.base.connect;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.base.controls.PermissionUtilities;
import com.renvorio.pacs.security.permission.Permissions;
import com.renvorio.pacs.tools.OpenLink;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.dcm4che3.data.Tag;

abstract class AbstractStudyShareAction implements IStudyShareAction {

	final IComponentFactory	componentFactory;

	AbstractStudyShareAction( IComponentFactory componentFactory ) {
		this.componentFactory = componentFactory;
	}

	@Override
	public boolean isEnabled() {
		// Permission is checked before the configuration, so isValid is not consulted when the
		// user lacks the right.
		return this.hasPermission() && StudyShareConfig.getInstance().isValid();
	}

	private boolean hasPermission() {
		return Permissions.getInstance().isAllowed( "Export/InternetStudyShare" ); //$NON-NLS-1$
	}

	@Override
	public void perform( Component parent, List<IStudyInfo> studies ) {
		if( !this.checkPreconditions( parent, studies ) ) {
			return;
		}

		this.performImpl( parent, studies );
	}

	abstract void performImpl( Component parent, List<IStudyInfo> studies );

	/**
	 * Order matters: the permission check comes first and gets its own denied dialog. Each later
	 * check reports a specific message under a common header. Only the first failing condition is
	 * shown.
	 */
	private boolean checkPreconditions( Component parent, List<IStudyInfo> studies ) {
		if( !this.hasPermission() ) {
			PermissionUtilities.showPermissionDeniedDialog( parent, null );
			return false;
		}

		// At this point the permission is known to be granted, so a false result here can only
		// mean the configuration is not valid.
		if( !this.isEnabled() ) {
			this.informUserOfUnfulfilledPrecondition( parent, Messages
					.getString( "StudyShareAction.IncompleteConfiguration.Message" ) ); //$NON-NLS-1$
			return false;
		}

		if( (studies == null) || studies.isEmpty() ) {
			this.informUserOfUnfulfilledPrecondition( parent, Messages
					.getString( "StudyShareAction.EmptySelection.Message" ) ); //$NON-NLS-1$
			return false;
		}

		// Studies are grouped by patient key. Several studies of one patient pass, while studies
		// of two or more patients fail. For example, keys {A, A, B} give a set of size 2.
		Set<String> patientKeys = new HashSet<String>( studies.size() );
		for( IStudyInfo study : studies ) {
			patientKeys.add( study.getPatient().getKey() );
		}

		if( patientKeys.size() != 1 ) {
			this.informUserOfUnfulfilledPrecondition( parent, Messages
					.getString( "StudyShareAction.MultiPatientSelection.Message" ) ); //$NON-NLS-1$
			return false;
		}

		// Since all studies share one patient key by now, the first study stands for the patient.
		// A missing birth date stops the action.
		Date patBirthDate = studies.get( 0 ).getPatient().getDate( Tag.PatientBirthDate );
		if( patBirthDate == null ) {
			this.informUserOfUnfulfilledPrecondition( parent, Messages
					.getString( "StudyShareAction.MissingPatientBirthdate.Message" ) ); //$NON-NLS-1$
			return false;
		}

		return true;
	}

	/**
	 * The studies table always goes at the top. The middle and lower parts are optional and are
	 * left out when null, with a scaled vertical gap of ten between the parts.
	 */
	JPanel createDialog( List<IStudyInfo> studies, Component middlePanel, Component lowerPanel ) {
		JPanel panel = componentFactory.createPanel(
				new BorderLayout( 0, componentFactory.scaleInt( 10 ) ) );

		panel.add( this.createStudiesPanel( studies ), BorderLayout.NORTH );

		if( middlePanel != null ) {
			panel.add( middlePanel, BorderLayout.CENTER );
		}

		if( lowerPanel != null ) {
			panel.add( lowerPanel, BorderLayout.SOUTH );
		}

		return panel;
	}

	private JPanel createStudiesPanel( List<IStudyInfo> studies ) {
		// StudiesListTableModel reads the first study for the patient name, so this depends on
		// checkPreconditions having rejected an empty list.
		StudiesListTableModel model = new StudiesListTableModel( studies );
		JPanel panel = componentFactory
				.createPanel( new BorderLayout( 0, componentFactory.scaleInt( 5 ) ) );
		panel.setBorder( componentFactory.createTitledBorder(
				MessageFormat.format( Messages.getString( "StudyShareAction.StudiesPanel.Title" ), //$NON-NLS-1$
						model.getPatientName() ) ) );

		JTable table = componentFactory.createTable( model );
		// All selection is switched off, so the table is only for display.
		table.setRowSelectionAllowed( false );
		table.setColumnSelectionAllowed( false );
		table.setCellSelectionEnabled( false );
		int totalWidth = 600, colWidth0 = 140, colWidth2 = 100;
		table.setPreferredScrollableViewportSize( componentFactory.scaleDimension( totalWidth, 100 ) );
		table.getColumnModel().getColumn( 0 ).setPreferredWidth( componentFactory.scaleInt( colWidth0 ) );
		// The middle column takes the width left over from the 600 total: 600 - 140 - 100 = 360.
		// Each width is scaled on its own.
		table.getColumnModel().getColumn( 1 )
				.setPreferredWidth( componentFactory.scaleInt( totalWidth - colWidth0 - colWidth2 ) );
		table.getColumnModel().getColumn( 2 ).setPreferredWidth( componentFactory.scaleInt( colWidth2 ) );

		JScrollPane createScrollPane = componentFactory.createScrollPane( table );

		panel.add( createScrollPane, BorderLayout.CENTER );

		return panel;
	}

	StudySharePDFOptions createPDFOptions() {
		StudySharePDFOptions panel = new StudySharePDFOptions( componentFactory );
		panel.setBorder( componentFactory.createTitledBorder(
				Messages.getString( "StudyShareAction.PDFOptionsPanel.Title" ) ) ); //$NON-NLS-1$

		return panel;
	}

	StudySharePermissionOptions createPermissionOptions( IStudyShareSettings settings, boolean isEditEnabled ) {
		StudySharePermissionOptions panel = new StudySharePermissionOptions( componentFactory, settings, isEditEnabled );
		panel.setBorder( componentFactory.createTitledBorder(
				Messages.getString( "StudyShareAction.OptionsPanel.Title" ) ) ); //$NON-NLS-1$

		return panel;
	}

	/**
	 * The fixed header message always comes first. The specific reason is added on a new line only
	 * when one is given.
	 */
	private void informUserOfUnfulfilledPrecondition( Component parent, String message ) {
		StringBuilder msg = new StringBuilder();
		msg.append( Messages.getString( "StudyShareAction.UnfulfilledPrecondition.Message" ) ); //$NON-NLS-1$
		if( message != null ) {
			msg.append( '\n' );
			msg.append( message );
		}
		this.showErrorDialog( Messages.getString( "StudyShareAction.UnfulfilledPrecondition.Title" ), //$NON-NLS-1$
				msg.toString(), parent );
	}

	/**
	 * If printing is requested and fails, the error dialog is shown, but the PDF is still opened
	 * afterwards.
	 */
	void showAndPrintPDF( File pdf, Component parent, boolean doPrint ) {
		if( doPrint ) {
			if( !OpenLink.printFile( pdf ) ) {
				this.showErrorDialog( Messages.getString( "StudyShareAction.PrintError.Title" ), //$NON-NLS-1$
						Messages.getString( "StudyShareAction.PrintError.Message" ), parent ); //$NON-NLS-1$
			}
		}
		OpenLink.openFile( pdf );
	}

	void showErrorDialog( String title, String message, Component parent ) {
		// All error dialogs in this class hierarchy go through here, including the precondition,
		// print and subclass failure reports.
		EventUtil.invoke( () -> componentFactory.showErrorDialog( title, message, parent ) );
	}
}
