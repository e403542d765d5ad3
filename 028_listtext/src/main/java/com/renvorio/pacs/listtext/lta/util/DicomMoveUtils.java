/*
 * Runs DICOM C-MOVE transfers from a source node to a destination AE title, either for one study
 * or series given by UID, or for a mixed selection of studies, series and instances. For a
 * selection, reduceDataset first collapses fully selected children into their parent, then
 * moveInstancesImpl issues one move per remaining entry over one connection. The private
 * MoveListener follows the responses, drives the ProgressState and holds a latch with one count
 * per move. The sync variants block on that latch and map the last error status to a result.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.auditing.Audit;
import com.renvorio.pacs.base.ProgressState;
import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.ICMoveSCU;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Utility class to perform a DICOM move action
 */
public class DicomMoveUtils {
	
	/**
	 * Statuses the sync methods treat as MOVE_NOT_CONFIGURED (or false) rather than as a general
	 * failure.
	 */
	private static final int AET_TITLE_NOT_FOUND_STATUS = 0x0110;
	private static final int AET_TITLE_NOT_FOUND_STATUS1 = 0xA801;
	
	/**
	 * count holds the sub-operations still open for the current move and allCount its total; the
	 * latch starts at the number of moves and drops by one whenever a move reports nothing
	 * remaining, so it reaches zero once every move has finished, failed or been skipped.
	 */
	private static class MoveListener implements ICMoveSCUListener, WaitCancelable
	{
		private int count;
		private int allCount;
		private int allOperations;
		private CountDownLatch mutex = null;
		private int lastError = 0;
		private boolean canceled = false;
		private ProgressState ps;
		private ICMoveSCU cmove = null;
		
		public MoveListener(ProgressState ps, ICMoveSCU cmove, int numOperations)
		{
			this.cmove = cmove;
			mutex = new CountDownLatch(numOperations);
			this.allOperations = numOperations;
			this.ps = ps;
		}
		
		/**
		 * Any status other than 0 or 0xff00 is a failure: the status is kept, the connection
		 * closed and the job marked FAILED.
		 */
		public void cmoveFinished(int cstatus, Integer remaining, Integer completed)
		{
			if (cstatus != 0 && cstatus != 0xff00)
			{
				lastError = cstatus;
				if (cmove != null)
					try { cmove.close(); } catch (DicomException e){}
				// Setting count to 0 lets the latch drop below, so a failed move does not leave
				// waiters blocked.
				count = 0;
				if (ps != null)
					ps.setState(JobState.FAILED);
			}
			else
			{
				if( cstatus == 0 ) {
					// Move completed, nothing remains
					remaining = 0;
				}
				
				// When the response carries counters, remaining replaces count and completed plus
				// remaining becomes the total; without them each response just decrements count.
				if( remaining != null ) {
					
					count = remaining.intValue();
					if( completed != null ) {
						this.allCount = completed.intValue() + remaining.intValue();
					}
					
				}
				else {
					// Not available
					count--;
				}
			}

			if( ps != null ) {
				// The current move's share plus the moves already done: with 2 moves, none done, 6
				// of 10 sub-operations complete, this gives (10-4)/10/2 + (2-2)/2 = 0.3.
				ps.setProgress( ((allCount - count) / (float)allCount / mutex.getCount()) + ((allOperations - mutex.getCount()) / (float)allOperations) );
			}
			
			if (count == 0)
				mutex.countDown();

			// Only once the latch is at zero is the job forced to full progress and FINISHED.
			if (count <= 0 && mutex.getCount() == 0) {
				
				if( ps != null ) {
					ps.setProgress( 1.0f );
					ps.setState(JobState.FINISHED);
				}
			}
		}
		
		public int getLastError()
		{
			return lastError;
		}
		
		/**
		 * Interruptions are logged and the wait resumed, so this returns only when the latch
		 * reaches zero.
		 */
		public void waitUntilFinished() {
			while (true) {
				try {
					mutex.await();
					return;
				}
				catch (InterruptedException e)
				{
					ALogger.getLogger(DicomMoveUtils.class).warn("Interruption", e);
				}
			}
		}

		public boolean isCanceled() {
			return canceled;
		}

		/**
		 * Only sets the flag; moveInstancesImpl checks it before each next move, and moves already
		 * issued are not stopped here.
		 */
		public void cancel() {
			canceled = true;
		}

		public boolean isRunning() {
			if( mutex.getCount() > 0 ) return true;
			return false;
		}

		public void waitUntilFinished(int timeout) {
			this.waitUntilFinished();		
		}
	}
	
	
	/**
	 * Result of moveInstancesSync for a selection: NOT_CONFIGURED for the two unknown-AE statuses,
	 * FAILED for any other error status or a DicomException while starting.
	 */
	public enum MoveResult {
		MOVE_SUCCESSFUL,
		MOVE_FAILED,
		MOVE_NOT_CONFIGURED,
	}
	
	/**
	 * Moves the instances from the specified <code>sourceNode</code> to the application entity title <code>destinationAET</code>.
	 * @param sourceNode where to move from
	 * @param destinationAET where to copy the instances
	 * @param propertiesList list of studies, series and instances
	 * @param ps progress indicator
	 * @return {@link MoveResult}
	 */
	public static MoveResult moveInstancesSync(IDicomNode sourceNode, String destinationAET,
			List<? extends IDataInfo> propertiesList, ProgressState ps)
	{

		MoveListener cmfl;
		try
		{
			cmfl = moveInstancesImpl(sourceNode, destinationAET, propertiesList, ps);
		}
		catch (DicomException e)
		{
			ALogger.getLogger(DicomMoveUtils.class).error("Move failed", e);
			return MoveResult.MOVE_FAILED;
		}
		// Blocks until every move has reported completion or failure, or was skipped after an
		// earlier error or cancel.
		cmfl.waitUntilFinished();
		
		// The audit entry is written whatever the result, using the original, unreduced selection.
		Audit.getInstance().logSendedDICOMInstances(sourceNode.toString(), sourceNode.getHost(), sourceNode.getCalledAET(), DataInfoUtilities.forAuditing(propertiesList)); 
		
		int lastError = cmfl.getLastError();
		if (lastError == AET_TITLE_NOT_FOUND_STATUS || lastError == AET_TITLE_NOT_FOUND_STATUS1) {
			return MoveResult.MOVE_NOT_CONFIGURED;
		}
		else if (lastError != 0)
			return MoveResult.MOVE_FAILED;
		return MoveResult.MOVE_SUCCESSFUL;
	}

	/**
	 * Moves the specified instances to the destination application entity title. If <code>seriesInstanceUID</code> is <code>null</code>,
	 * the whole <code>studyInstanceUID</code> is moved.
	 * 
	 * This is BLOCKING!!!
	 * 
	 * @param sourceNode where to move from
	 * @param destinationAET where to move
	 * @param studyInstanceUID the study to move
	 * @param seriesInstanceUID the series to move, or <code>null</code> for the whole study
	 * @return <code>true</code> if everything was successfully, <code>false</code> in case of an error
	 */
	public static boolean moveInstancesSync(IDicomNode sourceNode, String destinationAET, 
			String studyInstanceUID, String seriesInstanceUID)
	{
		try
		{
			MoveListener mfl;
			DicomCompositeCMoveSCU cmove = null;
			cmove = new DicomCompositeCMoveSCU(sourceNode, DicomCompositeCMoveSCU.DefaultRetrieveClassUIDs);
			// One operation and no ProgressState, so only the latch and the last error matter
			// here.
			mfl = new MoveListener(null, cmove, 1);
			
			cmove.connect();
			
			// Without a series UID the whole study is moved at study level; with one, a
			// series-level move is sent and the study UID is added only when given.
			if (seriesInstanceUID == null)
			{
				Attributes dataSet = new Attributes();
				dataSet.setString(Tag.StudyInstanceUID, VR.UI, studyInstanceUID);

				cmove.move(destinationAET, dataSet, QueryRetrieveLevel.Study, mfl);
			}
			else
			{
				Attributes dataSet = new Attributes();
				if(studyInstanceUID != null)
					dataSet.setString(Tag.StudyInstanceUID, VR.UI, studyInstanceUID);
				dataSet.setString(Tag.SeriesInstanceUID, VR.UI, seriesInstanceUID);
				cmove.move(destinationAET, dataSet, QueryRetrieveLevel.Series, mfl);
			}

			mfl.waitUntilFinished();
			
			// Any nonzero status, the unknown-AE ones included, yields false; only status 0 counts
			// as success.
			int lastError = mfl.getLastError();
			if (lastError == AET_TITLE_NOT_FOUND_STATUS || lastError == AET_TITLE_NOT_FOUND_STATUS1) {
				return false;
			}
			else if (lastError == 0)
				return true;
		}
		catch (DicomException e)
		{
			ALogger.getLogger(DicomMoveUtils.class).error("Move failed", e);
		}
		return false;
	}

	/**
	 * Moves the specified instances from the specified <code>sourceNode</code>.
	 * The returned <code>WaitCancelable</code> object can be used to block until the transfer is finished or
	 * to cancel the transfer.
	 * <p>
	 * This function is non-blocking
	 * 
	 * @param sourceNode where to move from
	 * @param destinationAET where to move
	 * @param propertiesList a list of studies, series and instances
	 * @param ps progress indicator
	 * @return a WaitCancelable
	 * @throws DicomException in case of an error
	 */
	public static WaitCancelable moveInstances(IDicomNode sourceNode, String destinationAET,
			List<IDataInfo> propertiesList, ProgressState ps)
		throws DicomException
	{
		return moveInstancesImpl(sourceNode, destinationAET, propertiesList, ps);
	}
	
	private static MoveListener moveInstancesImpl(IDicomNode sourceNode, String destinationAET,
					List<? extends IDataInfo> propertiesList, ProgressState ps) 
	throws DicomException 
	{
		MoveListener mfl;
		DicomCompositeCMoveSCU cmove = null;
		
		// The selection may contain studies, series and instances mixed together.
		// Reduce it, so that a parent whose children are all selected is moved as a whole.
		
		List<IDataInfo> reducedList = reduceDataset(propertiesList);
		
		try {
			cmove = new DicomCompositeCMoveSCU(sourceNode, DicomCompositeCMoveSCU.DefaultRetrieveClassUIDs);
			// Setup listener and start progressing
			mfl = new MoveListener(ps, cmove, reducedList.size());
			ps.setState(JobState.PROGRESSING);
			ps.setProgressTitle("Moving from "+sourceNode.getCalledAET()+" to "+destinationAET);
			ps.setStateMessage("");
			cmove.connect();
			
			int sent = 0;
			for (IDataInfo studyProperties : reducedList) {
				// After a failure or cancel, the counts of all unsent entries are released so
				// waiters are not left blocked; with 5 entries and an error after 2 were sent, 3
				// counts drop here.
				if (mfl.getLastError() != 0 || mfl.isCanceled()) {
					for (int i = sent; i < reducedList.size(); i++)
						mfl.mutex.countDown();
					break;
				}
				sent++;
				if (studyProperties instanceof IStudyInfo) {
					sendStudy(cmove, destinationAET, mfl, studyProperties);
				}
				if (studyProperties instanceof ISeriesInfo) {
					sendSerie(cmove, destinationAET, mfl, studyProperties);
				}
				if (studyProperties instanceof IObjectInfo) {
					sendObject(cmove, destinationAET, mfl, studyProperties);
				}
			}
		} catch(DicomException de) {
			// Marks the job failed before rethrowing, so the state is visible even to callers that
			// only catch the exception.
			ps.setState(JobState.FAILED);
			throw de;
		}
		return mfl;
	}
	
	/**
	 * Entries are taken in hash order, so which is tried first is arbitrary; studies are kept, an
	 * entry whose parent is selected or already kept is dropped, and a parent replaces its
	 * children when all of them are selected and the count matches.
	 */
	private static List<IDataInfo> reduceDataset(List<? extends IDataInfo> propertiesList)
	{
		Map<String, IDataInfo> allProps = new HashMap<String, IDataInfo>();
		Map<String, IDataInfo> reduced = new HashMap<String, IDataInfo>();
		for (IDataInfo c : propertiesList) {
			allProps.put(c.getKey(), c);
		}
		while (allProps.size() > 0) {
			IDataInfo minCi = allProps.values().iterator().next();
			if (minCi.getHierarchyLevel() == Level.Study) {
				// Add all studies
				reduced.put(minCi.getKey(), minCi);
				allProps.remove(minCi.getKey());
				continue;
			}
			IDataInfo parent = minCi.getTreeParent();
			if (reduced.containsKey(parent.getKey()) || allProps.containsKey(parent.getKey()))
			{
				// One of the parents is already in the list
			    allProps.remove(minCi.getKey());
				continue;
			}
			// Counts the parent's selected children, stopping at the first unselected one in
			// children() order.
			List<IDataInfo> children = parent.children();
			int soll;
			int myCount = 0;
			for (IDataInfo ci : children) {
				if (reduced.containsKey(ci.getKey()) || allProps.containsKey(ci.getKey())) {
					myCount++;
				}
				else {
					break;
				}
			}
			// Expected count is the larger of the count stored on the parent and the selected run:
			// a series with 3 children and count 3 but only two selected gives myCount 2, soll 3,
			// so the instance is moved on its own.
			soll = Math.max(getDicomChildrenCount(parent), myCount);
			if (children.size() == soll && myCount == soll) {
				// Count complies, add the parent and remove all children
				reduced.put(parent.getKey(), parent);
				// Children leave both maps, so none is moved again next to the parent.
				for (IDataInfo ci : children) {
					reduced.remove(ci.getKey());
					allProps.remove(ci.getKey());
				}
			}
			else {
				// Still with children
				allProps.remove(minCi.getKey());
				reduced.put(minCi.getKey(), minCi);
			}
		}
		
		List<IDataInfo> ret = new ArrayList<IDataInfo>();
		ret.addAll(reduced.values());
		return ret; 
	}
	
	/**
	 * Reads the expected child count from a tag on series and study entries; any other level gives
	 * 0, leaving the selected run alone to decide.
	 */
	private static int getDicomChildrenCount(IDataInfo parent)
	{
		if (parent.getHierarchyLevel() == Level.Series) {
			return parent.getInt(0x00201209);
		}
		else if (parent.getHierarchyLevel() == Level.Study) {
			return parent.getInt(0x00201206);
		}
		return 0;
	}
 
	/**
	 * Image-level identifier built by walking up three parents to reach the patient entry; the
	 * issuer is added only when the patient entry has one.
	 */
	private static void sendObject(DicomCompositeCMoveSCU scu,
			String destinationAET, MoveListener mfl, IDataInfo objectProperties) throws DicomException 
	{
		Attributes dataSet = new Attributes();
		dataSet.setString(Tag.SOPInstanceUID, VR.UI, objectProperties.getString(Tag.SOPInstanceUID));
		dataSet.setString(Tag.SeriesInstanceUID, VR.UI, objectProperties.getTreeParent().getString(Tag.SeriesInstanceUID));
		dataSet.setString(Tag.StudyInstanceUID, VR.UI, objectProperties.getTreeParent().getTreeParent().getString(Tag.StudyInstanceUID));
		objectProperties = objectProperties.getTreeParent().getTreeParent().getTreeParent();
		dataSet.setString(Tag.PatientID, VR.LO, objectProperties.getString(Tag.PatientID));
		if (objectProperties.containsValue(Tag.IssuerOfPatientID))
			dataSet.setString(Tag.IssuerOfPatientID, VR.LO, objectProperties.getString(Tag.IssuerOfPatientID));

		scu.move(destinationAET, dataSet, QueryRetrieveLevel.Image, mfl);
	}

	/**
	 * Series-level identifier; the patient entry is two levels up.
	 */
	private static void sendSerie(DicomCompositeCMoveSCU scu,
			String destinationAET, MoveListener mfl, IDataInfo serieProperties) throws DicomException 
	{
		Attributes dataSet = new Attributes();
		dataSet.setString(Tag.SeriesInstanceUID, VR.UI, serieProperties.getString(Tag.SeriesInstanceUID));
		dataSet.setString(Tag.StudyInstanceUID, VR.UI, serieProperties.getTreeParent().getString(Tag.StudyInstanceUID));
		serieProperties = serieProperties.getTreeParent().getTreeParent();
		dataSet.setString(Tag.PatientID, VR.LO, serieProperties.getString(Tag.PatientID));
		if (serieProperties.containsValue(Tag.IssuerOfPatientID))
			dataSet.setString(Tag.IssuerOfPatientID, VR.LO, serieProperties.getString(Tag.IssuerOfPatientID));

		scu.move(destinationAET, dataSet, QueryRetrieveLevel.Series, mfl);
	}

	/**
	 * Study-level identifier; the patient entry is the study's direct parent.
	 */
	private static void sendStudy(DicomCompositeCMoveSCU scu, String destinationAET, MoveListener mfl,
		IDataInfo studyProperties)	throws DicomException 
	{
		Attributes dataSet = new Attributes();
		dataSet.setString(Tag.StudyInstanceUID, VR.UI, studyProperties.getString(Tag.StudyInstanceUID));
		IDataInfo studyParent = studyProperties.getTreeParent();
		dataSet.setString(Tag.PatientID, VR.LO, studyParent.getString(Tag.PatientID));
		if (studyParent.containsValue(Tag.IssuerOfPatientID))
			dataSet.setString(Tag.IssuerOfPatientID, VR.LO, studyParent.getString(Tag.IssuerOfPatientID));
		
		scu.move(destinationAET, dataSet, QueryRetrieveLevel.Study, mfl);
	}
}
