package com.renvorio.pacs.data.export;

import com.renvorio.pacs.auditing.Audit;
import com.renvorio.pacs.base.ProgressState;
import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.ICMoveSCUListener;
import com.renvorio.pacs.data.dicom.QueryRetrieveLevel;
import com.renvorio.pacs.data.dicom.comm.DicomCompositeCMoveSCU;
import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.util.WaitCancelable;
import com.renvorio.pacs.logging.ALogger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 *	This class provides static helper methods to trigger
 *	C-MOVE operations.
 */
public class DicomCMove {
	private static final ALogger log = ALogger.getLogger(DicomCMove.class);
	private static final int AET_TITLE_NOT_FOUND_STATUS = 0x0110;
	private static final int AET_TITLE_NOT_FOUND_STATUS2 = 0xa801;

	/**
	 * Indicates the result of a move.
	 */
	public static enum MoveResult {
		/**
		 * The move was successful.
		 */
		MOVE_SUCCESSFUL,
		/**
		 * The move failed.
		 */
		MOVE_FAILED,
		/**
		 * The target node does not exist or is not configured in PACS
		 */
		MOVE_NOT_CONFIGURED
	}


	/**
	 * Tracks one C-MOVE association. count holds the remaining sub-operations and allCount the
	 * total, taken from the first response that reports both values; -1 means unknown.
	 */
	private static class SingleCMoveHelper implements ICMoveSCUListener {
		private final CombinedCMoveHelper parent;
		private int count = -1;
		private int allCount = -1;
		private double progress;
		private DicomCompositeCMoveSCU cmove = null;

		/**
		 * Check arguments and setup Instance.
		 * This method does NOT establish an association.
		 */
		SingleCMoveHelper(CombinedCMoveHelper parent, IDicomNode node, String... retrieveClassUIDs) {
			this.parent = parent;
			cmove = new DicomCompositeCMoveSCU(node, retrieveClassUIDs);
		}

		void move(String destinationAET, Attributes fields, QueryRetrieveLevel queryRetrieveLevel) throws DicomException {
			cmove.connect();
			cmove.move(destinationAET, fields, queryRetrieveLevel, this);
		}

		@Override
		public void cmoveFinished(int status, Integer remainingTasks, Integer finishedTasks) {
			// 0x0000 = success, 0xFF00 = pending
			if (status == 0 || status == 0xFF00) {
				if (status == 0) {
					count = 0;
				}
				// we only get the total count, if the client supports it
				if (remainingTasks != null && allCount == -1 && finishedTasks != null) {
					allCount = remainingTasks + finishedTasks;
				}
				if (remainingTasks != null) {
					count = remainingTasks;
				}
			} else {
				// Any other status is recorded on the parent and forces count to 0, which finishes
				// this operation.
				parent.notifyFailure(status);
				count = 0;
			}
			// Example: allCount 10 and count 4 give a progress of 0.6. No update is made when the
			// total is unknown.
			if (allCount > 0 && count > 0) {
				progress = (double) (allCount - count) / allCount;
				parent.updateProgress();
			}
			// The parent latch is counted down before the association is closed, so a waiter can
			// resume while the close is still in progress.
			if (count == 0) {
				parent.notifyFinished();

				closeCMoveSCU();
			}
		}

		double getProgress() {
			return progress;
		}

		private void closeCMoveSCU() {
			if (cmove != null) {
				try {
					cmove.close();
					cmove = null;
				} catch (DicomException e) {
					log.warn("Closing C-MOVE SCU failed", e);
				}
			}
		}
	}

	/**
	 * Combines several single moves. The latch starts at the operation count and each finished
	 * operation counts it down once.
	 */
	private static class CombinedCMoveHelper implements WaitCancelable {
		private final SingleCMoveHelper[] cMoveOperations;
		private final CountDownLatch mutex;
		/**
		 * Only the most recent failure status is kept; 0 means no failure has been reported.
		 */
		private int lastError = 0;
		private boolean canceled = false;
		private final ProgressState ps;

		CombinedCMoveHelper(ProgressState ps, int totalOperationCount, IDicomNode node, String... retrieveClassUIDs) {
			cMoveOperations = createCMoveOperations(totalOperationCount, node, retrieveClassUIDs);
			mutex = new CountDownLatch(totalOperationCount);
			this.ps = ps;
		}

		private SingleCMoveHelper[] createCMoveOperations(int totalOperationCount, IDicomNode node, String... retrieveClassUIDs) {
			SingleCMoveHelper[] result = new SingleCMoveHelper[totalOperationCount];
			for (int index = 0; index < result.length; index++) {
				result[index] = new SingleCMoveHelper(this, node, retrieveClassUIDs);
			}
			return result;
		}

		SingleCMoveHelper getSingleCMoveHelper(int index) {
			return cMoveOperations[index];
		}

		@SuppressWarnings("boxing")
		void updateProgress() {
			if (ps != null) {
				// The overall progress is the mean of the single progresses; operations without a
				// known total contribute 0.
				ps.setProgress((float) Arrays.stream(cMoveOperations).mapToDouble( SingleCMoveHelper::getProgress ).sum()
					/ cMoveOperations.length);
			}
		}

		void notifyFinished() {
			mutex.countDown();
			// The job is marked finished, or failed if any operation failed, only when the last
			// operation completes.
			if (mutex.getCount() == 0 && ps != null) {
				ps.setProgress(1f);
				ps.setState(lastError == 0 ? JobState.FINISHED : JobState.FAILED);
			}
		}

		void notifyFailure(int status) {
			lastError = status;
		}
		
		/**
		 * Get status of last failure
		 * @return	status of last C-MOVE operation
		 */
		public int getLastError() {
			return lastError;
		}

		@Override
		public void waitUntilFinished() {
			// Interrupts are logged and the wait resumes, so this method returns only when the
			// latch reaches zero.
			while (true) {
				try {
					mutex.await();
					return;
				} catch (InterruptedException ignore) {
					log.error("Interrupted while waiting for C-MOVE", ignore);
					// ignore
				}
			}
		}

		public boolean isCanceled() {
			return canceled;
		}

		@Override
		public void cancel() {
			canceled = true;
			// Draining the latch releases any waiters at once. Operations that are still in flight
			// are not stopped.
			while (isRunning()) {
				mutex.countDown();
			}
		}

		@Override
		public boolean isRunning() {
			return mutex.getCount() > 0;
		}
	}

	private DicomCMove() {
		// empty private constructor - this is a helper class
	}

	/**
	 * This method moves a given list of instances from the source PACS to a remote
	 * destination. The remote destination must exist an configured in the PACS.
	 * @param source	the source PACS
	 * @param destination	the target of the move
	 * @param toMove	the instances to move
	 * @param ps	the progressState to write the progress into or {@code null}
	 * @return	a future that can be waited on to determine the status of the move (will only throw a DicomException, if the move could not be started)
	 * @throws DicomException thrown if the move operation fails to initialize
	 */
	public static WaitCancelable moveInstances(IDicomNode source, IDicomNode destination, List<? extends IDataInfo> toMove, ProgressState ps)
		throws DicomException {
		return moveInstancesImpl(source, destination, toMove, ps);
	}

	private static CombinedCMoveHelper moveInstancesImpl(IDicomNode source, IDicomNode destination, List<? extends IDataInfo> toMove, ProgressState ps)
		throws DicomException {

		String destinationAET = destination.getCalledAET();
		// The begin audit is logged with the unreduced list, before reduceDataset replaces it.
		Audit.getInstance().logBeginSendDICOMInstances(destination.toString(), destination.getHost(), destinationAET, source.toString(), source.getHost(), source.getCalledAET(), DataInfoUtilities.forAuditing(toMove)	);

		// Fully selected sibling sets are replaced by their parent, which reduces the number of
		// associations.
		toMove = reduceDataset(toMove);

		try {
			int totalOperationCount = toMove.size();
			// One association is prepared for each reduced item, but none is opened until move()
			// is called.
			CombinedCMoveHelper helper = new CombinedCMoveHelper(ps, totalOperationCount, source, DicomCompositeCMoveSCU.DefaultRetrieveClassUIDs);
			if ( ps != null ) {
				ps.setState(JobState.PROGRESSING);
				ps.setProgressTitle(MessageFormat.format(Messages.getString("CMove.TaskInfo"), source, destinationAET)); //$NON-NLS-1$
				ps.setStateMessage("");
			}
			// The loop stops starting new moves after a failure or a cancel. Helpers that were
			// never started release their latch counts after the loop.
			int index = 0;
			for (; index < totalOperationCount && helper.getLastError() == 0 && !helper.isCanceled(); index++) {
				IDataInfo el = toMove.get(index);
				SingleCMoveHelper cmove = helper.getSingleCMoveHelper(index);
			
				// Items of any other level, such as Patient, are never started, so their latch
				// count is never released.
				if ( el instanceof IStudyInfo ) {
					sendStudy(cmove, destinationAET, el);
				} else if ( el instanceof ISeriesInfo ) {
					sendSerie(cmove, destinationAET, el);
				} else if ( el instanceof IObjectInfo ) {
					sendObject(cmove, destinationAET, el);
				}
			}
			for (; index < totalOperationCount; index++) {
				helper.notifyFinished();
			}
			return helper;
		} catch (DicomException e) {
			if (ps != null) {
				ps.setState(JobState.FAILED);
			}
			throw e;
		}
	}

	/**
	 * This method moves a given list of instances from the source PACS to a remote
	 * destination. The remote destination must exist an configured in the PACS.
	 * <p>
	 * This method blocks until the move is finished.
	 * 
	 * @param source	the source PACS
	 * @param destination	the target of the move
	 * @param toMove	the instances to move
	 * @param ps	the progressState to write the progress into or {@code null}
	 * @return	the error status
	 */
	public static MoveResult moveInstancesSync(IDicomNode source, IDicomNode destination, List<? extends IDataInfo> toMove, ProgressState ps) {

		final long startTime = System.currentTimeMillis();
		final CombinedCMoveHelper wc;
		try {
			wc = moveInstancesImpl(source, destination, toMove, ps);
		} catch (DicomException e) {
			log.error("Move failed", e);
			return MoveResult.MOVE_FAILED;
		}
		wc.waitUntilFinished();
		long overallTime = System.currentTimeMillis() - startTime;
		
		// The completion audit is logged with the unreduced list, the same list the begin audit
		// used.
		List<Attributes> studies = DataInfoUtilities.forAuditing(toMove);

		int lastError = wc.getLastError();

		logAuditMessageForSentDICOMInstances(source, destination, studies, overallTime, lastError == 0);

		// These two statuses are treated as an unknown destination AE title.
		if ( lastError == AET_TITLE_NOT_FOUND_STATUS || lastError == AET_TITLE_NOT_FOUND_STATUS2 )
			return MoveResult.MOVE_NOT_CONFIGURED;
		if ( lastError != 0)
			return MoveResult.MOVE_FAILED;
		return MoveResult.MOVE_SUCCESSFUL;
	}


	/**
	 * This method moves a given list of instances from the source PACS to a remote
	 * destination. The remote destination must exist an configured in the PACS.
	 * <p>
	 * This method blocks until the move is finished.
	 * 
	 * @param source	the source PACS
	 * @param destination	the target of the move
	 * @param studyUID	the study instance uid
	 * @param seriesUID	the series instance uid
	 * @return {@code true} if the move was successful, {@code false} otherwise
	 */
	public static boolean moveInstancesSync(IDicomNode source, IDicomNode destination, String studyUID, String seriesUID) {
		try {
			String destinationAET = destination.getCalledAET();

			java.util.List<Attributes> studiesToAudit;
			if (studyUID == null) {
				studiesToAudit = Collections.<Attributes> emptyList();
			} else {
				Attributes study = new Attributes();
				study.setString(Tag.StudyInstanceUID, VR.UI, studyUID);
				studiesToAudit = Collections.singletonList(study);
			}
			Audit.getInstance().logBeginSendDICOMInstances(destination.toString(), destination.getHost(), destination.getCalledAET(), source.toString(), source.getHost(), source.getCalledAET(),
				studiesToAudit);

			CombinedCMoveHelper listener = new CombinedCMoveHelper(null, 1, source, DicomCompositeCMoveSCU.DefaultRetrieveClassUIDs);

			SingleCMoveHelper cmove = listener.getSingleCMoveHelper(0);

			final long startTime = System.currentTimeMillis();
			if (seriesUID == null) {
				// A null seriesUID selects a study-level move. studyUID is then required, although
				// the audit list would be empty if it were null.
				final Attributes ds = new Attributes();
				ds.setString(Tag.StudyInstanceUID, VR.UI, studyUID);
				cmove.move(destinationAET, ds, QueryRetrieveLevel.Study);
			} else {
				final Attributes ds = new Attributes();
				if ( studyUID != null ) {
					ds.setString(Tag.StudyInstanceUID, VR.UI, studyUID);
				}
				ds.setString(Tag.SeriesInstanceUID, VR.UI, seriesUID);
				cmove.move(destinationAET, ds, QueryRetrieveLevel.Series);
			}


			listener.waitUntilFinished();

			long overallTime = System.currentTimeMillis() - startTime;
			boolean isSuccessful = listener.getLastError() == 0;

			logAuditMessageForSentDICOMInstances(source, destination, studiesToAudit, overallTime, isSuccessful);

			return isSuccessful;

		} catch (DicomException e) {
			log.error("C-MOVE failed", e);
			return false;
		}
	}

	/**
	 * Takes a list of data items and returns a subset that still contains all necessary information.
	 * Branches of the tree where all children are selected are removed and replaced by their parent
	 * for performance considerations.
	 * 
	 * @param data the data info items to reduce
	 * @return a reduced list of items
	 */
	public static List<IDataInfo> reduceDataset(List<? extends IDataInfo> data) {
		// map holds the items still to be decided, keyed by getKey(); result holds the final
		// items. Duplicate keys collapse into one entry.
		Map<String, IDataInfo> map = new HashMap<String, IDataInfo>();
		Map<String, IDataInfo> result = new HashMap<String, IDataInfo>();

		for (IDataInfo el : data) {
			map.put(el.getKey(), el);
		}
		while (map.size() > 0) {
			IDataInfo el = map.values().iterator().next();
			// Study and patient items are kept as they are and never merged upward.
			if (el.getHierarchyLevel() == Level.Study || el.getHierarchyLevel() == Level.Patient) {
				result.put(el.getKey(), el);
				map.remove(el.getKey());
			} else {
				IDataInfo parent = el.getTreeParent();
				// If the parent is already selected, this item is covered by it and can be
				// dropped.
				if (result.containsKey(parent.getKey()) || map.containsKey(parent.getKey())) {
					map.remove(el.getKey());
				} else {
					List<? extends IDataInfo> kids = parent.children();
					int kidsAvail = 0;
					// Children are counted until the first one that is not selected, so a gap
					// stops the count.
					for (IDataInfo el1 : kids) {
						if (result.containsKey(el1.getKey()) || map.containsKey(el1.getKey())) {
							kidsAvail++;
						} else {
							break;
						}
					}
					// The DICOM count attribute covers children that are not loaded in the tree.
					// The parent replaces its children only if all of them are selected and there
					// are at least two.
					int kidsSize = Math.max(getDicomChildrenCount(parent), kids.size());
					if (kidsSize == kidsAvail && kidsSize > 1) {
						result.put(parent.getKey(), parent);

						for (IDataInfo el1 : kids) {
							result.remove(el1.getKey());
							map.remove(el1.getKey());
						}
					} else {
						map.remove(el.getKey());
						result.put(el.getKey(), el);
					}
				}
			}
		}
		List<IDataInfo> fResult = new ArrayList<IDataInfo>();
		fResult.addAll(result.values());

		return fResult;
	}

	private static int getDicomChildrenCount(IDataInfo parent) {
		// A series counts its instances and a study counts its series; any other level gives 0.
		if (parent.getHierarchyLevel() == Level.Series) {
			return (parent.getInt(Tag.NumberOfSeriesRelatedInstances));
		} else if (parent.getHierarchyLevel() == Level.Study) {
			return (parent.getInt(Tag.NumberOfStudyRelatedSeries));
		}
		return 0;
	}

	private static void sendObject(SingleCMoveHelper cmove, String destinationAET, IDataInfo di) throws DicomException {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPInstanceUID, VR.UI, di.getString(Tag.SOPInstanceUID));
		ds.setString(Tag.SeriesInstanceUID, VR.UI, di.getTreeParent().getString(Tag.SeriesInstanceUID));
		// The object's grandparent in the tree is expected to be the study.
		ds.setString(Tag.StudyInstanceUID, VR.UI, di.getTreeParent().getTreeParent().getString(Tag.StudyInstanceUID));

		cmove.move(destinationAET, ds, QueryRetrieveLevel.Image);
	}

	private static void sendSerie(SingleCMoveHelper cmove, String destinationAET, IDataInfo di) throws DicomException {
		Attributes ds = new Attributes();
		ds.setString(Tag.SeriesInstanceUID, VR.UI, di.getString(Tag.SeriesInstanceUID));
		ds.setString(Tag.StudyInstanceUID, VR.UI, di.getTreeParent().getString(Tag.StudyInstanceUID));

		cmove.move(destinationAET, ds, QueryRetrieveLevel.Series);
	}

	private static void sendStudy(SingleCMoveHelper cmove, String destinationAET, IDataInfo di) throws DicomException {
		Attributes ds = new Attributes();
		ds.setString(Tag.StudyInstanceUID, VR.UI, di.getString(Tag.StudyInstanceUID));

		cmove.move(destinationAET, ds, QueryRetrieveLevel.Study);
	}

	private static void logAuditMessageForSentDICOMInstances(IDicomNode source, IDicomNode destination, List<? extends Attributes> studies, long overallTime, boolean isSuccessful) {
		AuditMessage msg = Audit.getInstance().logSendedDICOMInstances(destination.toString(), destination.getHost(), destination.getCalledAET(), source.toString(), source.getHost(),
			source.getCalledAET(), studies, isSuccessful ? overallTime : null);
		// "0" is the audit outcome for success and "8" for a minor failure.
		Audit.getInstance().logAuditMessage(msg, isSuccessful ? "0" : "8"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
