/*
 * Moves one group of studies from a single source node to the destination AE title with a
 * synchronous C-Move and records it as an entry in the progress manager. CombinedCMoveTask runs
 * each instance on its own thread and reads isSuccessful after the listener has been notified.
 */
package com.renvorio.pacs.listtext.lta.base.connect.task;

import com.renvorio.pacs.base.ProgressState;
import com.renvorio.pacs.data.export.DicomCMove;
import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.progress.ProgressManagerFactory;
import com.renvorio.pacs.logging.ALogger;

import java.util.List;

class SingleCMoveTask implements Runnable {

	private static final ALogger LOGGER = ALogger.getLogger(SingleCMoveTask.class);
	private static final String NAME = Messages.getString("StudyShare.CMoveTask.Name");
	private final IDicomNode sourceNode;
	private final String destinationAET;
	private final List<IStudyInfo> studies;
	private final ITaskTerminationListener listener;
	/**
	 * Stays false until run has completed execute.
	 */
	private boolean isSuccessful;
	
	SingleCMoveTask(IDicomNode sourceNode, String destinationAET, List<IStudyInfo> studies,
			ITaskTerminationListener listener) {
		this.sourceNode = sourceNode;
		this.destinationAET = destinationAET;
		this.studies = studies;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			this.isSuccessful = execute();
		} finally {
			// Placed in finally so the listener is notified even if execute throws; otherwise
			// CombinedCMoveTask's latch would wait forever.
			listener.onTaskFinish();
		}
	}
	
	boolean isSuccessful() {
		return isSuccessful;
	}
	
	private boolean execute() {
		ProgressState ps = ProgressManagerFactory.getManager().createAndAddProgress(NAME, destinationAET, studies);
		try {
			DicomCMove.MoveResult result = DicomCMove.moveInstancesSync(sourceNode, 
				new SimpleDicomNode(null, 0, destinationAET, null), studies, ps);
			if (result == DicomCMove.MoveResult.MOVE_SUCCESSFUL) {
				ps.setState(JobState.FINISHED);
				return true;
			}
			if (result == DicomCMove.MoveResult.MOVE_NOT_CONFIGURED) {
				LOGGER.error("Unknown destination AE Title: " + destinationAET);
			}
		} catch (Exception e) {
			LOGGER.error("C-Move to Connect archive failed.", e);
			ps.setStateMessage(e.getLocalizedMessage());
		}
		// Reached for every outcome other than MOVE_SUCCESSFUL, including caught exceptions, whose
		// message is stored on the progress entry.
		ps.setState(JobState.FAILED);
		return false;
	}
}
