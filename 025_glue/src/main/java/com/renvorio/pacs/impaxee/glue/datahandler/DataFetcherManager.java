/*
 * Adapts fetchable objects to the DICOM data requester: each operation maps IFetchable items to
 * their loadable info and forwards queueing, priority changes and cancels to the one
 * DicomDataManager4 obtained at construction. appendData reuses an existing request when it
 * accepts the object's listener and otherwise queues a new one, while fetchImmediatly queues at
 * visible priority and blocks. The class also keeps a static set of SOP class UIDs that callers
 * can test as ignored, and starts background exports of objects to DICOM files.
 */
package com.renvorio.pacs.impaxee.glue.datahandler;

import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.base.ProgressState;
import com.renvorio.pacs.data.hw.manager.DicomDataManager4;
import com.renvorio.pacs.data.shared.dicom.UIDConfiguration;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.export.BackgroundProcessingTask;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.util.Waitable;
import com.renvorio.pacs.impaxee.data.fetcher.IFetchable;
import com.renvorio.pacs.impaxee.data.fetcher.IFetcher;
import com.renvorio.pacs.impaxee.glue.data.DataObjectUtilities;
import com.renvorio.pacs.listtext.lta.util.job.JobControl;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IObjectData;
import com.dordarex.jvision.main.MouseIdleChecker;

import org.dcm4che3.data.UID;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Forwards data requests of fetchable objects to the DICOM data requester.
 */
@SuppressWarnings("nls")
public class DataFetcherManager implements IFetcher {

	private static final ALogger log = ALogger.getLogger(DataFetcherManager.class);

	/**
	 * Obtained once from DicomDataRequester and cast to DicomDataManager4, so construction fails
	 * with a ClassCastException if the requester is of another type.
	 */
	private DicomDataManager4 requester;
	private IdleListener idleListener;
	/**
	 * Static and shared by every manager; each constructor adds the same entries again, and the
	 * set absorbs them as duplicates.
	 */
	private static final Set<String> ignoredSOPClassUIDs = new HashSet<String>();

	DataFetcherManager() {
		requester = (DicomDataManager4) DicomDataRequester.getInstance();
		ignoredSOPClassUIDs.add("1.2.840.10008.5.1.4.1.1.4.2"); //$NON-NLS-1$
		ignoredSOPClassUIDs.addAll(UIDConfiguration.getInstance().getSOPClassUIDs(UIDType.Video));
		idleListener = new IdleListener();
		// Each new manager registers its own idle listener with the mouse idle checker.
		MouseIdleChecker.getInstance().registerGuiUsageListener(idleListener);
	}

	public void resetState() {
		requester.clearQueues(prioVisible, prioNextPatient);
	}

	public void clear() {
		requester.clearAllQueues();
	}

	/**
	 * Adds requests for the given objects unless a usable request already exists.
	 * @param objects the objects to fetch
	 * @param priority the priority of all objects
	 */
	@Override
	public void appendData(List<? extends IFetchable> objects, byte priority) {
		// Worked example: for objects A (its queued request accepts the listener), B (its queued
		// request rejects it) and C (no request), A is skipped, while B and C get new requests at
		// the given priority and are sent together through addRequests.
		List<IDicomDataRequest> requests = new ArrayList<>(objects.size());
		IDicomDataRequest newRequest = null;
		for (IFetchable obj : objects) {
			IDicomDataRequest req = requester.findRequest(obj.getLoadableDataInfo());
			if (req != null) { // already requested
				// A false return means the existing request could not take this listener, so
				// control falls through and a separate request is created for the object.
				if (!req.addListener(obj.getDataListener())) {
					// existing request could not be used
					log.info("Object request not usable");
				} else {
					// data already (being) fetched
					continue;
				}
			}
			// not already being fetched : 
			newRequest = requester.createDicomDataRequest(obj.getLoadableDataInfo(), priority);
			newRequest.setListener(obj.getDataListener());
			requests.add(newRequest);
		}
		// Nothing is sent when every object was already covered; a single request goes through
		// addRequest, several go in one addRequests call.
		if (!requests.isEmpty()) {
			if (requests.size() == 1)
				requester.addRequest(requests.get(0));
			else
				requester.addRequests(requests);
		}

	}

	/**
	 * Explicit removal of requests via the cancel of ILoadableObjects
	 */
	public void removeDatas(List<? extends IFetchable> objects) {
		// remove from requester
		List<ILoadableInfo> toRemove = new ArrayList<ILoadableInfo>(objects.size());
		for (IFetchable obj : objects) {
			toRemove.add(obj.getLoadableDataInfo());
		}
		requester.cancelObjectRequests(toRemove);
	}

	public void changeToHigherPriorityIfExists(Collection<? extends IFetchable> fetchables, byte priority) {
		List<ILoadableInfo> toLoad = new ArrayList<>(fetchables.size());
		for (IFetchable el : fetchables) {
			toLoad.add(el.getLoadableDataInfo());
		}
		requester.changePriorityToHigherAndAdvance(toLoad, priority);
	}

	@Override
	public void changeToHigherPriorityIfExists(IFetchable frame, byte priority) {
		requester.changePriorityToHigherAndAdvance(frame.getLoadableDataInfo(), priority);
	}
	public void changePriorityIfExists(List<? extends IFetchable> fetchables, byte priority) {
		List<ILoadableInfo> toLoad = new ArrayList<>(fetchables.size());
		for (IFetchable el : fetchables) {
			toLoad.add(el.getLoadableDataInfo());
		}
		requester.changePriority(toLoad, priority);
	}

	/**
	 * Raises a queued request and returns null. If no request was found and the frame has not
	 * started loading, it queues a fresh request at the given priority and returns it. A frame
	 * that is already loading gets no new request, so its load is not started twice.
	 */
	private IDicomDataRequest changeToHigherPriorityInt(IFetchable frame, byte priority) {
		boolean found = requester.changePriorityToHigherAndAdvance(frame.getLoadableDataInfo(), priority);

		if (!found) {
			if (frame.isStartedBeingLoaded()) {
				return null;
			}

			log.debug("Need to recreate Request");
			IDicomDataRequest req = requester.createDicomDataRequest(frame.getLoadableDataInfo(), priority);
			req.setListener(frame.getDataListener());
			requester.addRequest(req);
			return req;
		}

		return null;
	}

	@Override
	public void cancelRequest(ILoadableInfo loadable) {
		requester.cancelObjectRequests(Collections.singletonList(loadable));
	}

	@Override
	public void changeToHigherPriority(IFetchable frame, byte priority) {
		changeToHigherPriorityInt(frame, priority);
	}

	/**
	 * Always queues a new request at prioVisible without looking for an existing one, then blocks
	 * the calling thread until the request completes.
	 */
	@Override
	public void fetchImmediatly(IFetchable frame) {
		IDicomDataRequest request = requester.createDicomDataRequest(frame.getLoadableDataInfo(), prioVisible);
		request.setListener(frame.getDataListener());
		requester.addRequest(request);
		// A Waitable frame decides completion itself; otherwise the wait is on the request just
		// added.
		if (frame instanceof Waitable) {
			((Waitable) frame).waitUntilFinished();
		} else {
			request.waitUntilFinished();
		}
	}

	/**
	 * @param sopClassUID
	 * @return Whether this sop class is "ignored"
	 */
	public boolean isIgnoredSOPClass(String sopClassUID) {
		return ignoredSOPClassUIDs.contains(sopClassUID);
	}
	
	/**
	 * Returns at once: the export runs as a JobControl on a new minimum-priority thread, and ps is
	 * told everythingDone(true) when the task's RUNNING_STATE turns false.
	 */
	public void exportDicomObjects(List<IObjectData> dataToTransmit, File destination, boolean createDicomDir,
			ProgressState ps) {

		BackgroundProcessingTask process = new BackgroundProcessingTask("Retrieve->Transcode->DicomFile");
		
		// DICOM( + DICOMDIR)
		Properties options = new Properties();
		options.put("CREATE_DICOM_DIR", createDicomDir); //$NON-NLS-1$
		options.put("DICOM_DIRECTORY", destination); //$NON-NLS-1$
		// only uncompressed transfer syntax
		options.put("ALLOWED_TRANSFER_SYNTAXES", Collections.singleton(UID.ImplicitVRLittleEndian)); //$NON-NLS-1$

		
		// The object infos are built once and shared by the background task and the JobControl.
		List<IObjectInfo> objectInfos = DataObjectUtilities.createObjectInfos(dataToTransmit);
		IBackgroundTask task = process
				.createTask(objectInfos, options, new ExportImagesFinishedListener(ps));

		JobControl myJob = new JobControl(task.getInfo(), destination.getAbsolutePath(), objectInfos);
		myJob.addTask(task);
		Thread myThread = new Thread(myJob, "Export for third-party");
		myThread.setPriority(Thread.MIN_PRIORITY);
		myThread.start();
	}

	private static class ExportImagesFinishedListener implements PropertyChangeListener {

		private ProgressState ps;

		public ExportImagesFinishedListener(ProgressState ps) {
			this.ps = ps;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// The property name is matched case-insensitively and its new value must be a Boolean;
			// only a change to false ends the progress.
			if (evt.getPropertyName().equalsIgnoreCase("RUNNING_STATE")) {
				if (!(Boolean) evt.getNewValue()) {
					ps.everythingDone(true);
				}
			}
		}
	}



}
