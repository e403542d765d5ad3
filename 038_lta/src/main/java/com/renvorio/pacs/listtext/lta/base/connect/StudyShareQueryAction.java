/*
 * Queries the share permissions of the selected studies and shows the result in a modal dialog
 * whose buttons start follow-up actions. performImpl runs the query task synchronously under a
 * wait cursor. On success, showQueryResult picks one of two panels depending on whether a share
 * exists, and both go through showQueryResultDialog, which wraps each action in a DialogAction
 * button. The same query task object is handed to the follow-up actions, so they work on the
 * result it already holds. On failure, a message chosen from the task's failure type is shown
 * instead.
 */
package com.renvorio.pacs.listtext.lta.base.connect;

import com.renvorio.hap.pacs.impaxee.studyshare.StudyShareFailureType;
import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.base.connect.task.PermissionTaskFactory;
import com.renvorio.pacs.listtext.swingx.layout.FlowLayout2;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.Pattern;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Queries the current share state for a list of studies
 * 
 */
public class StudyShareQueryAction extends AbstractStudyShareAction {
	/**
	 * Serves as the action's name, its description and the dialog title.
	 */
	private static final String DESCRIPTION = Messages.getString("StudyShareQueryAction.Description");
	private static final ALogger LOGGER = ALogger.getLogger(StudyShareQueryAction.class);

	public StudyShareQueryAction(IComponentFactory componentFactory) {
		super(componentFactory);
	}

	@Override
	public String getName() {
		return DESCRIPTION;
	}
	
	@Override
	public String getDescription() {
		return getName();
	}

	/**
	 * Runs on the calling thread and blocks until the query returns. An exception from execute is
	 * logged and treated like an unsuccessful query, so the user still sees the failure dialog.
	 */
	@Override
	void performImpl(Component parent, List<IStudyInfo> studies) {
		
		CursorUtil.setWaitCursor(parent);
		IPermissionTask query = PermissionTaskFactory.createPermissionQueryTask(studies);
		boolean isSuccessful = false;
		try {
			isSuccessful = query.execute();
		} catch (Exception e) {
			LOGGER.error("Querying study share permissions failed.", e);
		} finally {
			// Reset in the finally block so a thrown query cannot leave the wait cursor set, and
			// only while it is still the wait cursor.
			if (CursorUtil.isWaitCursor(parent)) {
				CursorUtil.resetWaitCursor(parent);
			}
		}
		
		if (isSuccessful) {
			showQueryResult(parent, studies, query);
		} else {
			informUserOfFailure(parent, query.getFailureType());
		}
	}
	
	private void showQueryResult(Component parent, List<IStudyInfo> studies,
			IPermissionTask query) {
		// NONE means no share exists for the studies; any other result is cast to
		// IStudyShareSettings in showSharingInformation.
		if (IStudyShareData.NONE.equals(query.getResult())) {
			showUnsharedData(parent, studies);
		} else {
			showSharingInformation(parent, studies, query);
		}
	}

	private void showUnsharedData(Component parent, List<IStudyInfo> studies) {
		JPanel settings = componentFactory.createPanel(new FlowLayout2(FlowLayout.CENTER, 0));
		String msg = Messages.getString("StudyShareQueryAction.SettingsPanel.NoStudyShare.Message");
		// The message may hold several lines; each one becomes its own label.
		for (String line : Pattern.NEWLINE.split(msg)) {
			settings.add(componentFactory.createLabel(line));
		}
		
		// With no existing share, the only choices are creating one or closing.
		showQueryResultDialog(parent, studies, settings, 
				new StudyShareCreationAction(componentFactory),
				new CloseAction());
	}
	
	private void showSharingInformation(Component parent, List<IStudyInfo> studies,
			IPermissionTask query) {
		JPanel settings = new StudySharePermissionOptions(componentFactory, 
				(IStudyShareSettings)query.getResult(), false);
		
		// Buttons are added in this order, so they appear left to right as listed.
		showQueryResultDialog(parent, studies, settings, 
				new CreatePDFAction(componentFactory, query),
				new StudyShareChangeAction(componentFactory, query),
				new StudyShareRevokeAction(componentFactory, query),
				new CloseAction());
	}

	private void showQueryResultDialog(Component parent, List<IStudyInfo> studies, JPanel settings, 
			IStudyShareAction... actions) {
		settings.setBorder(componentFactory.createTitledBorder(
				Messages.getString("StudyShareQueryAction.SettingsPanel.Title")));
		
		// Modal, so setVisible(true) below blocks until the dialog is hidden or closed.
		JDialog dlg = new JDialog(JOptionPane.getFrameForComponent(parent), DESCRIPTION, true);
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dlg.setLayout(new BorderLayout());
		
		JPanel buttonPanel = componentFactory.createPanel(
				new FlowLayout(FlowLayout.CENTER, componentFactory.scaleInt(6), 0));
		for (IStudyShareAction action : actions) {
			// Each button hides the dialog before running its action; see DialogAction.
			buttonPanel.add(componentFactory.createButton(new DialogAction(dlg, action, studies)));
		}
		
		int border = componentFactory.scaleInt(15);
		JPanel contentPane = createDialog(studies, settings, buttonPanel);
		contentPane.setBorder(new EmptyBorder(border, border, border, border));
		dlg.add(contentPane, BorderLayout.CENTER);

		dlg.pack();
		componentFactory.centerOnOwner(dlg);
		dlg.setVisible(true);
	}

	private void informUserOfFailure(Component parent, StudyShareFailureType type) {
		String msg = StudyShareMessages.getString(type);
		// Failure types without a specific message fall back to the generic query failure text.
		if (null == msg) {
			msg = Messages.getString("StudyShareQueryAction.Failure.Message");
		}
		showErrorDialog(Messages.getString("StudyShareQueryAction.Failure.Title"), msg, parent);
	}

	
	/**
	 * Its perform does nothing, so clicking Close only hides the dialog through DialogAction; it
	 * is always enabled.
	 */
	private static class CloseAction implements IStudyShareAction {

		@Override
		public String getName() {
			return Messages.getString("Close");
		}

		@Override
		public String getDescription() {
			return Messages.getString("StudyShare.CloseAction.Description");
		}

		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public void perform(Component parent, List<IStudyInfo> studies) {
			// Nothing to do here
		}
		
	}
	
	/**
	 * Swing action for one dialog button. It takes its label and tooltip from the wrapped
	 * study-share action and passes the dialog's studies to it.
	 */
	private static class DialogAction extends AbstractAction {
		private final JDialog dialog;
		private final IStudyShareAction action;
		private final List<IStudyInfo> studies;
		
		public DialogAction(JDialog dialog, IStudyShareAction action, List<IStudyInfo> studies) {
			super(action.getName());
			this.dialog = dialog;
			this.action = action;
			this.studies = studies;
			putValue(SHORT_DESCRIPTION, action.getDescription());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The dialog is hidden before the wrapped action runs, so any dialog that action opens
			// is not stacked on this one. The owner is passed as the parent because the dialog
			// itself is no longer shown.
			dialog.setVisible(false);
			action.perform(dialog.getOwner(), studies);
		}
	}
}
