package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.gui.selection.DisplaySetSelectionData;
import com.renvorio.pacs.impaxee.gui.selection.ISelectionDialogConfigurator;
import com.renvorio.pacs.impaxee.gui.selection.SelectionDialog;
import com.renvorio.pacs.impaxee.gui.selection.StudySelectionData;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.image.ExternalAppWaitForImagesView;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.util.message.Message;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.WindowConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is responsible for the dialog with which the user selects which {@link IDisplaySet}s or {@link IStudyData studies} will be
 * exported, and for checking whether the external application is already running.
 * 
 * @see ExportForExternalAppState
 * @see ExternalAppWaitForImagesView
 */
public class ExportForExternalAppDialog implements WindowListener {

	private static final ALogger log = ALogger.getLogger(ExportForExternalAppDialog.class);
	ExternalAppWaitForImagesView listener;
	String externalApplicationName;
	String externalProcessName;
	private final SelectionDialog<?> dialog;

	/**
	 * Creates an instance of this Dialog. The dialog window is obtained via {@link #getDialog()}.
	 * 
	 * After opening the dialog the user can select and export something. The selection is passed to the listener as a
	 * {@link PropertyChangeEvent} named by {@link ExportForExternalAppState#EXPORT}. The selected {@link IDisplaySet}s are stored in the
	 * newValue of the property change event.
	 * 
	 * @param listener
	 *            the {@link ExternalAppWaitForImagesView} listener will be notified by propertyChangeEvent during starting of external
	 *            application
	 * @param externalApplicationName
	 *            the name of the external application
	 * @param externalProcessName
	 *            the name of the external process for testing if the application is already running
	 * @param ftMode
	 *            the mode of Dialog Interface
	 * 
	 * @see ExternalAppWaitForImagesView
	 */
	public ExportForExternalAppDialog(ExternalAppWaitForImagesView listener, String externalApplicationName, String externalProcessName,
			ExportForExternalAppMode ftMode) {
		this.listener = listener;
		this.externalApplicationName = externalApplicationName;
		this.externalProcessName = externalProcessName;

		final StringBuilder title = new StringBuilder();
		title.append(Messages.getString("ExportForExternalAppDialog.Title1")).append(' ');//$NON-NLS-1$
		title.append(externalApplicationName).append(' ');
		title.append(Messages.getString("ExportForExternalAppDialog.Title2"));//$NON-NLS-1$
		// The listener must already hold a display set; its study seeds the study mode.
		IDisplaySet loadedDisplaySet = listener.getDisplayData().getDisplaySet();
		switch (ftMode) {
		case EXPORT_DISPLAYSETS_OF_STUDIES:
			dialog = new SelectionDialog<>(JVision2.getMainFrame(), title.toString(), new ExportStudiesAction(loadedDisplaySet.getStudy()));
			break;
		case EXPORT_DISPLAYSETS:
			dialog = new SelectionDialog<>(JVision2.getMainFrame(), title.toString(), new ExportDisplaySetsAction(loadedDisplaySet));
			break;
		// For any other mode no dialog is made and getDialog returns null.
		default:
			dialog = null;
			break;
		}
		if (dialog != null) {
			// Closing is handled in windowClosing, which first sends CANCELED to the listener and
			// then disposes the dialog.
			dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			dialog.addWindowListener(this);
		}
	}

	public Window getDialog() {
		return dialog;
	}

	/**
	 * Any failure while listing processes counts as "not running", so the export still proceeds.
	 */
	private boolean checkIfExternalProcessIsRunning(String processName) {
		try {
			return isProcessRunning(createTaskListProcess(), processName);
		}
		catch (Exception e) {
			log.warn("Problem determining if " + externalApplicationName + " is already running", e);
		}
		return false;
	}

	/**
	 * Tries tasklist.exe, then tlist.exe, then "ps aux"; only the last failure is thrown to the
	 * caller.
	 */
	private static Process createTaskListProcess() throws IOException {
		Process p = null;
		// try windows terminal
		try {
			p = Runtime.getRuntime().exec(new String[] { "tasklist.exe" }); //$NON-NLS-1$
		}
		catch (IOException e) {
			// try win/DOS
			try {
				p = Runtime.getRuntime().exec(new String[] { "tlist.exe" }); //$NON-NLS-1$
			}
			catch (IOException e1) {
				// try linux
				p = Runtime.getRuntime().exec(new String[] { "ps", "aux" });//$NON-NLS-1$//$NON-NLS-2$
			}
		}
		return p;
	}

	private boolean isProcessRunning(Process taskListProcess, String processName) throws IOException
 {
		String line = null;

		BufferedReader input = new BufferedReader(new InputStreamReader(taskListProcess.getInputStream()));
		try {
			// A plain substring match is used, so a line holding the name as part of a longer one
			// also counts as running.
			while (null != (line = input.readLine())) {
				if (StringUtils.isNotBlank(line)) {
					if (line.contains(processName)) {
						// The user is warned here, inside the check, before true is returned.
						Message.warning(MessageFormat.format(Messages.getString("ExportForExternalAppDialog.Title"), externalApplicationName), //$NON-NLS-1$
								MessageFormat.format(Messages.getString("ExportForExternalAppDialog.Message"), externalApplicationName)); //$NON-NLS-1$
						return true;
					}
				}
			}
		}
		finally {
			input.close();
		}
		return false;
	}

	/**
	 * This class looks like {@link DisplaySetSelectionData} but for {@link IStudyData}
	 */
	private class ExportStudiesAction extends StudySelectionData implements ISelectionDialogConfigurator<IStudyData> {

		ExportStudiesAction(IStudyData loadedStudy) {
			super(loadedStudy);
		}

		@Override
		public String getLoadedDataTitle() {
			return Messages.getString("ExportForExternalAppDialog.loadedStudy");//$NON-NLS-1$
		}

		@Override
		public String getAdditionalDataTitle() {
			return Messages.getString("ExportForExternalAppDialog.loadAdditional");//$NON-NLS-1$
		}

		@Override
		public String getTitle() {
			return Messages.getString("ExportForExternalAppDialog.ExportStudiesAction.Title");//$NON-NLS-1$
		}

		@Override
		public String getToolTip() {
			return Messages.getString("ExportForExternalAppDialog.ExportStudiesAction.ToolTip");//$NON-NLS-1$
		}

		@Override
		public boolean confirmSelection(List<IStudyData> selectedData) {
			// collect DisplaySets of the selected Studies
			List<IDisplaySet> displaySetsToLoad = new ArrayList<>();
			// Display sets come from the runtime of the loaded study's patient, so only studies of
			// that patient can match.
			IPatientRepresentation patientRepresentation = DataManager.getInstance().getPatientRepresentation(
					getLoadedData().getParent().getKey());
			ISplitAndSortRuntime splitAndSortRuntime = patientRepresentation.getDecompositionRuntime();
			IDisplaySet[] displaySets = splitAndSortRuntime.getDisplaySets();
			for (IStudyData study : selectedData) {
				for (IDisplaySet displaySet : displaySets) {
					// Studies are compared by identity; a display set already collected is not
					// added twice.
					if (displaySet.getStudy() == study && !displaySetsToLoad.contains(displaySet)) {
						displaySetsToLoad.add(displaySet);
					}
				}
			}
			return loadDisplaySets(displaySetsToLoad);
		}
	}

	private class ExportDisplaySetsAction extends DisplaySetSelectionData implements ISelectionDialogConfigurator<IDisplaySet> {

		ExportDisplaySetsAction(IDisplaySet loadedDisplaySet) {
			super(loadedDisplaySet);
		}

		@Override
		public String getLoadedDataTitle() {
			return Messages.getString("ExportForExternalAppDialog.loadedSeries");//$NON-NLS-1$
		}

		@Override
		public String getAdditionalDataTitle() {
			return Messages.getString("ExportForExternalAppDialog.loadAdditional");//$NON-NLS-1$
		}

		@Override
		public String getTitle() {
			return Messages.getString("ExportForExternalAppDialog.ExportDisplaySetsAction.Title");//$NON-NLS-1$
		}

		@Override
		public String getToolTip() {
			return Messages.getString("ExportForExternalAppDialog.ExportDisplaySetsAction.ToolTip");//$NON-NLS-1$
		}

		@Override
		public boolean confirmSelection(List<IDisplaySet> selectedData) {
			return loadDisplaySets(selectedData);
		}
	}

	/**
	 * This loads the given IDisplaySets into the external application. The property change of the listener is only executed, if the external
	 * application is not running.
	 * 
	 * @param displaySetsToLoad
	 *            the {@link IDisplaySet}s to export
	 * @see ExternalAppWaitForImagesView
	 */
	boolean loadDisplaySets(Iterable<IDisplaySet> displaySetsToLoad) {
		// The listener gets the EXPORT event only when the external process is not found;
		// returning false keeps the selection dialog from confirming.
		boolean isStartable = !checkIfExternalProcessIsRunning(this.externalProcessName);
		if (isStartable) {
			listener.propertyChange(new PropertyChangeEvent(this, ExportForExternalAppState.EXPORT.getMode(), null, displaySetsToLoad));
		}
		return isStartable;

	}

	@Override
	public void windowClosed(WindowEvent event) {
	}

	@Override
	public void windowActivated(WindowEvent event) {
	}

	@Override
	public void windowClosing(WindowEvent event) {
		listener.propertyChange(new PropertyChangeEvent(this, ExportForExternalAppState.CANCELED.getMode(), null, null));
		dialog.dispose();
	}

	@Override
	public void windowDeactivated(WindowEvent event) {
	}

	@Override
	public void windowDeiconified(WindowEvent event) {
	}

	@Override
	public void windowIconified(WindowEvent arg0) {
	}

	@Override
	public void windowOpened(WindowEvent event) {
	}
}
