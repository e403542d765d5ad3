/*
 * Context action that asks the user for permission and PDF options for the selected studies. On OK
 * it runs a background job that can first move the studies to a separate archive, then creates the
 * share permissions, then builds a PDF from those permissions. The job runs on its own thread and
 * is registered with the progress manager. A listener on the job's progress model waits for a
 * terminal state and then offers to open or print the PDF on success, or shows an error on
 * failure.
 */
package com.renvorio.pacs.listtext.lta.base.connect;

import com.renvorio.hap.pacs.impaxee.studyshare.IStudyShareTask;
import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.base.connect.task.PDFCreationTask;
import com.renvorio.pacs.listtext.lta.base.connect.task.PermissionTaskFactory;
import com.renvorio.pacs.listtext.lta.base.connect.task.StudyShareBackgroundTask;
import com.renvorio.pacs.listtext.lta.progress.ProgressManagerFactory;
import com.renvorio.pacs.listtext.lta.progress.ProgressStateModel;
import com.renvorio.pacs.listtext.lta.util.job.JobControl;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of a context action to create a set of studies for sharing via Internet.
 */
public class StudyShareCreationAction extends AbstractStudyShareAction {

	/** The name of this context action */
	public static final String NAME = Messages.getString("StudyShareCreationAction.Name"); //$NON-NLS-1$

	/** The action's description */
	private static final String DESCRIPTION = Messages.getString("StudyShareCreationAction.Description"); //$NON-NLS-1$

	/** The logger for study sharing */
	private static final ALogger LOGGER = ALogger.getLogger(StudyShareCreationAction.class);

	/**
	 * Creates a new study share creation action.
	 * <p>
	 * 
	 * @param componentFactory The component factory to create dialog components.
	 */
	public StudyShareCreationAction(IComponentFactory componentFactory) {
		super(componentFactory);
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
	void performImpl(Component parent, List<IStudyInfo> studies) {

		// The second argument, true, makes the date and permission editable; the starting values
		// come from the configured defaults.
		StudySharePermissionOptions permissionOptions = createPermissionOptions(StudyShareConfig.getDefaultSettings(),
		    true);
		StudySharePDFOptions pdfOptions = createPDFOptions();

		int result = componentFactory.showOKCancelDialog(DESCRIPTION,
		    createDialog(studies, permissionOptions, pdfOptions), parent, true);
		// A result of 0 is the OK choice; any other result leaves without doing anything.
		if (result == 0) {
			JobControl job = new JobControl(DESCRIPTION, null, studies);

			ProgressStateModel model = job.getModel();
			// The model is registered before any task is built, so a failure while building the
			// tasks still shows up as a failed progress entry.
			ProgressManagerFactory.getManager().addProgressState(model);

			try {
				// The move to the configured destination AE is added ahead of the permission task,
				// and only when a separate archive is configured.
				if (StudyShareConfig.getInstance().isSeparateArchiveUsed()) {
					job.addTask(PermissionTaskFactory.createCMoveTask(StudyShareConfig.getInstance().getDestinationAET(),
					    studies));
				}

				IPermissionTask permissions = PermissionTaskFactory.createPermissionCreationTask(studies,
				    permissionOptions);
				// The cast expects the factory to return an IStudyShareTask. If it does not, the
				// ClassCastException is caught below and the job is marked failed.
				job.addTask(new StudyShareBackgroundTask((IStudyShareTask) permissions,
				    PermissionTaskFactory.PERMISSION_CREATION_TASK_DESCRIPTION));

				// The PDF task receives the permission task itself, so it builds the PDF from that
				// task's result.
				PDFCreationTask pdf = PermissionTaskFactory.createPDFCreationTask(permissions, pdfOptions);
				job.addTask(new StudyShareBackgroundTask(pdf, PDFCreationTask.NAME));

				// The listener is attached before the thread starts, so it cannot miss the job's
				// terminal state.
				model.addPropertyChangeListener(new JobTerminationListener(parent, model, pdf));

				new Thread(job, "CreateShareStudies").start();
			} catch (Exception e) {
				LOGGER.error("Sharing studies failed.", e);
				// If the exception happens before the listener is attached, no dialog appears; the
				// failure is only logged and shown in the progress model.
				model.setState(JobState.FAILED);
			}
		}
	}

	void askUserToOpenPDF(Component parent, final File pdf) {

		// The prompt is built and shown inside a Runnable handed to EventUtil.invoke, not directly
		// in the listener callback.
		EventUtil.invoke(new Runnable() {

			public void run() {
				StringBuilder msg = new StringBuilder();
				msg.append(Messages.getString("StudyShareCreationAction.PDF.Message")); //$NON-NLS-1$
				msg.append('\n');
				if (StudyShareConfig.isPrintEnabled()) {
					msg.append(Messages.getString("StudyShareCreationAction.PDF.Query.Print")); //$NON-NLS-1$
				} else {
					msg.append(Messages.getString("StudyShareCreationAction.PDF.Query.Open")); //$NON-NLS-1$
				}

				boolean isConfirmed = componentFactory.showYesNoDialog(
				    Messages.getString("StudyShareCreationAction.PDF.Title"), msg.toString(), parent); //$NON-NLS-1$

				// Confirming opens the PDF, and also prints it when printing is enabled. Declining
				// when printing is enabled still opens the PDF without printing. Declining
				// otherwise does nothing.
				if (isConfirmed) {
					LOGGER.debug("Opening/printing PDF with Internet study share settings ..."); //$NON-NLS-1$
					showAndPrintPDF(pdf, parent, StudyShareConfig.isPrintEnabled());
				} else {
					if (StudyShareConfig.isPrintEnabled()) {
						LOGGER.debug("User declined to print PDF with Internet study share settings, Opening PDF."); //$NON-NLS-1$
						showAndPrintPDF(pdf, parent, false);
					} else {
						LOGGER.debug("User declined to open PDF with Internet study share settings."); //$NON-NLS-1$
					}
				}
			}
		});
	}

	void informUserOfFailure(Component parent, String message) {
		String msg;
		// A null, empty or whitespace-only message is replaced by the generic failure text.
		if (StringUtils.isBlank(message)) {
			msg = Messages.getString("StudyShareCreationAction.Failure.Message"); //$NON-NLS-1$
		} else {
			msg = message;
		}

		LOGGER.error("Internet study share failed: " + msg); //$NON-NLS-1$
		showErrorDialog(Messages.getString("StudyShareCreationAction.Failure.Title"), msg, parent); //$NON-NLS-1$
	}

	/**
	 * Listens for the job's termination and performs corresponding actions.
	 */
	private class JobTerminationListener implements PropertyChangeListener {

		private final Component parent;
		private final ProgressStateModel model;
		private final PDFCreationTask pdf;

		JobTerminationListener(Component parent, ProgressStateModel model, PDFCreationTask pdf) {
			this.parent = parent;
			this.model = model;
			this.pdf = pdf;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("PROGRESS_STATE_CHANGED".equals(evt.getPropertyName())) {
				JobState newState = (JobState) evt.getNewValue();
				// Once the job is done the listener removes itself so it reacts to only one
				// terminal state, but the switch below still handles the current event.
				if (newState.isDone()) {
					model.removePropertyChangeListener(this);
				}
				switch (newState) {
					case CANCELLED:
						// after cancellation
						LOGGER.debug("Internet study shared cancelled by user.");
						break;
					case FINISHED:
					// RETIRED is handled like FINISHED, and the PDF task's result is expected to
					// be the PDF File.
					case RETIRED:
						// after success
						askUserToOpenPDF(parent, (File) pdf.getResult());
						break;
					case FAILED:
						// after failure
						model.setProgress(1f);

						String msg = model.getProgressMessage();
						// A progress text ending in "..." is treated as a running-step label and
						// replaced by the detail message. For example, "Creating PDF..." is
						// replaced by the detail text. If that is null too, the generic failure
						// text is used.
						if (msg == null || msg.endsWith("...")) {
							msg = model.getDetailMessage();
						}
						informUserOfFailure(parent, msg);
						break;
				}
			}
		}
	}

}
