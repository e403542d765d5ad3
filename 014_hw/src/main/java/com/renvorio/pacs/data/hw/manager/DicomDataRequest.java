/*
 * Represents a queued load request for one DICOM object or a series, hands out its retriever, and
 * relays retrieval callbacks to a main listener plus additional listeners. All callbacks are
 * synchronized on the request, so they run in sequence with each other and with listener changes.
 * Header datasets get patient attributes from the loadable merged in before being forwarded. Pixel
 * frames are counted so that finishing with too few frames is reported as an error. After the
 * expected number of instances finish, the request becomes Finished and drops its listeners, and
 * waitUntilFinished waits on the same monitor for that.
 */
package com.renvorio.pacs.data.hw.manager;

import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.data.WaitDicomDataListenerAdapter;
import com.renvorio.pacs.data.shared.dicom.UIDConfiguration;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.hw.IDicomRetriever;
import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class DicomDataRequest extends WaitDicomDataListenerAdapter implements IQueueEntry, IDicomDataRequest {

	private static final ALogger log = ALogger.getLogger(DicomDataRequest.class);

	/**
	 * Lifecycle: Initialized until the retriever is first fetched, then InProgress, then Finished
	 * after the last instance; getDicomRetriever returns null once Canceled.
	 */
	enum State {
		Initialized, InProgress, Finished, Canceled
	}

	private final ILoadableInfo toLoad;
	private IObjectInfo object;
	/** Requires cache? */
	private boolean fromCache;

	private IDicomDataListener listener;

	/**
	 * Listeners notified in addition to the main listener: the global listeners passed on construction
	 * and those added before the request was started.
	 */
	private List<IDicomDataListener> additionalListeners;

	private byte priority;
	/**
	 * Counts pixelDataAvailable calls over the whole request, not per instance; once it is
	 * nonzero, setListener refuses a new main listener.
	 */
	private int passedFrames = 0;

	/**
	 * Null until the first dicomDataAvailable; after that it holds the frame count expected before
	 * dicomDataFinished may report success.
	 */
	private Integer framesToPass;

	/**
	 * Decided from the first frame's transfer syntax; when it is a video syntax, a frame shortfall
	 * at finish is not treated as an error.
	 */
	private boolean isMPEG2;

	/**
	 * Counted down once per dicomDataFinished; it starts at the series' instance count for a Serie
	 * and at 1 otherwise, and finishing happens when it reaches zero or below.
	 */
	private int numberOfInstances = 1;

	private State state = State.Initialized;

	private IDicomRetriever retriever;

	/**
	 * object is set only for an Object-type loadable that really is an IObjectInfo, so
	 * getObjectInfo and getRequiredFrames only work for single objects. The global listeners are
	 * copied into a new list, so addListener never changes the caller's list.
	 */
	public DicomDataRequest(ILoadableInfo toLoad, byte priority, List<IDicomDataListener> globalListeners) {
		this.toLoad = toLoad;
		this.priority = priority;
		fromCache = toLoad.canBeCached();

		if (toLoad.getType() == ILoadableInfo.LoadableType.Object && toLoad instanceof IObjectInfo) {
			this.object = (IObjectInfo) toLoad;
		} else if (toLoad.getType() == ILoadableInfo.LoadableType.Serie) {
			List<IObjectInfo> objs = toLoad.getAllInstances();
			numberOfInstances = objs.size();
		}
		if (globalListeners != null) {
			this.additionalListeners = new ArrayList<IDicomDataListener>(globalListeners);
		}
	}

	public synchronized void setRetriever(IDicomRetriever retriever) {
		this.retriever = retriever;
	}

	public IInstanceInfo getInstanceInfo() {
		return toLoad.getInstanceInfo();
	}

	public IDataProviderIdentifier getDataProviderIdentifier() {
		return toLoad.getSource().getIdentifier();
	}

	/**
	 * Fetching the retriever is what moves the request out of Initialized, and from then on
	 * addListener refuses new listeners.
	 */
	public synchronized IDicomRetriever getDicomRetriever() {
		if (state == State.Canceled) {
			return null; //TODO throw exception
		}
		state = State.InProgress;
		return retriever;
	}

	public State getState() {
		return state;
	}

	public int getPriority() {
		return priority;
	}
	
	public void setPriority(byte priority) {
		this.priority = priority;
	}

	/**
	 * 
	 * @param nListener
	 * @return true if the listener was set, false if not (because pixel data has already been passed on).
	 */
	public synchronized boolean setListener(IDicomDataListener nListener) {
		if (passedFrames > 0) {
			return false;
		}
		listener = nListener;
		return true;
	}

	/**
	 * Adds a listener to the request.
	 * 
	 * This must be only called when the request was not yet started and should be called directly after instantiating the request
	 * 
	 * @param l
	 * @return true if the listener was added, false if not (because we were already started).
	 */
	public synchronized boolean addListener(IDicomDataListener l) {
		if (state == State.Initialized) {
			if (additionalListeners == null) {
				additionalListeners = new LinkedList<IDicomDataListener>();
			}
			additionalListeners.add(l);
			return true;
		} else {
			return false;
		}
	}

	public boolean isStarted() {
		return state != State.Initialized;
	}

	@Override
	public ILoadableInfo getLoadableInfo() {
		return toLoad;
	}

	/**
	 * 
	 * @return the {@link IObjectInfo} if {@link #getLoadableInfo()} is a IObjectInfo, null otherwise
	 */
	@Override
	public IObjectInfo getObjectInfo() {
		return object;
	}

	/**
	 * Example: a dataset with NumberOfFrames 12 gives 12; without that tag, an image SOP class
	 * gives 1 and any other class gives 0. A series request has no object and throws.
	 */
	int getRequiredFrames() {
		if (object == null) {
			throw new IllegalStateException();
		}
		final Attributes dcm = object.getAttributes();
		if (dcm.containsValue(Tag.NumberOfFrames)) {
			return dcm.getInt(Tag.NumberOfFrames, 0);
		}
		if (UIDConfiguration.getInstance().getBaseType(object.getSOPClassUID()) == UIDType.Image) {
			return 1;
		}
		// If it's not an image object then don't expect pixel data
		return 0;
	}

	/**
	 * Determines if the data source takes the image data from the cache.
	 */
	public boolean isFromCache() {
		return fromCache;
	}

	public void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		sb.append(toLoad.getUID());
		sb.append(']');
		return sb.toString();
	}

	@Override
	public Object getKey() {
		return toLoad;
	}

	/**
	 * Two requests are equal when their loadables have the same UID, matching hashCode, so a queue
	 * sees duplicate loads of one UID as the same entry.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DicomDataRequest)) {
			return false;
		}
		DicomDataRequest other = (DicomDataRequest) obj;
		return toLoad.getUID().equals(other.toLoad.getUID());
	}

	@Override
	public int hashCode() {
		return toLoad.getUID().hashCode();
	}

	@Override
	public synchronized void dicomDataAvailable(String instanceUID, Attributes dataset, boolean listenForPixel) {
		// Only the first dataset sets the count. Example: NumberOfFrames absent with
		// listenForPixel true gives 0, which is then raised to 1, while listenForPixel false
		// forces 0 whatever the tag says.
		if (framesToPass == null) {
			this.framesToPass = new Integer(dataset.getInt(Tag.NumberOfFrames, 0));
		}
		if (framesToPass.intValue() == 0 && listenForPixel) {
			framesToPass = new Integer(1);
		}
		if (!listenForPixel) {
			framesToPass = new Integer(0);
		}

		// Without a main listener nothing is forwarded, not even to the additional listeners,
		// unlike pixelDataAvailable.
		if (listener != null) {
			// merge c-find information with dataset
			boolean anonymizing = false;
			// An ANONYMIZING study status is stripped, and its presence stops the patient
			// attributes from the query result from overwriting the dataset's own.
			if (dataset.contains(Tag.StudyStatusID) && "ANONYMIZING".equals(dataset.getString(Tag.StudyStatusID))) {
				anonymizing = true;
				dataset.remove(Tag.StudyStatusID);
			}
			if (!anonymizing) {
				final IPatientInfo patient = toLoad.getPatient();
				if (toLoad.hasInstance(instanceUID)) { // only merge if the instance still belongs to the loadable
					dataset.addSelected(patient.getAttributes(), null, Tag.PatientName);
					// If the birth date or time cannot be copied, both are set to empty values so
					// the dataset does not keep partial birth data.
					try {
						dataset.addSelected(patient.getAttributes(), null, Tag.PatientBirthDate);
						dataset.addSelected(patient.getAttributes(), null, Tag.PatientBirthTime);
					} catch (Exception e) {
						// if birthdate/birthtime could not be copied, set these tags in the dataset to null
						log.warn("Could not copy patient birthdate from c-find");
						dataset.setNull(Tag.PatientBirthDate, VR.DA);
						dataset.setNull(Tag.PatientBirthTime, VR.TM);
					}
					dataset.addSelected(patient.getAttributes(), null, Tag.PatientSex);
				}
			}

			listener.dicomDataAvailable(instanceUID, dataset, listenForPixel);

			if (additionalListeners != null) {
				for (IDicomDataListener el : additionalListeners) {
					el.dicomDataAvailable(instanceUID, dataset, listenForPixel);
				}
			}
		}
	}

	@Override
	public synchronized void dicomDataError(String instanceUID, String message, Throwable throwable) {
		// A null UID means the whole request failed, so the error is re-dispatched once for every
		// instance of the loadable through this same method.
		if (instanceUID != null) {
			if (listener != null) {
				listener.dicomDataError(instanceUID, message, throwable);
			}
			if (additionalListeners != null) {
				for (IDicomDataListener el : additionalListeners) {
					el.dicomDataError(instanceUID, message, throwable);
				}
			}
			super.dicomDataError(instanceUID, message, throwable);
			log.error("Error on dicom retrieve:" + instanceUID, throwable);
		} else {
			for (IObjectInfo el : toLoad.getAllInstances()) {
				dicomDataError(el.getSOPInstanceUID(), message, throwable);
			}
		}
	}

	@Override
	public synchronized void dicomDataFinished(String instanceUID, IDicomDataListener.Status status, Attributes postPixelDataset) {
		if (listener != null) {
			// Example: framesToPass 3 with only 2 frames passed gives an error instead of a finish
			// event. Frame selections and video are exempt because they may legitimately deliver
			// fewer frames.
			if (framesToPass != null && passedFrames < framesToPass.intValue() && !isMPEG2 && !toLoad.isFrameSelection()) {
				Exception ex = new Exception("not enough pixel data events");
				listener.dicomDataError(instanceUID, "not enough pixel data events", ex);
				if (additionalListeners != null) {
					for (IDicomDataListener el : additionalListeners) {
						el.dicomDataError(instanceUID, "not enough pixel data events", ex);
					}
				}
			} else {
				listener.dicomDataFinished(instanceUID, status, postPixelDataset);
				if (additionalListeners != null) {
					for (IDicomDataListener el : additionalListeners) {
						el.dicomDataFinished(instanceUID, status, postPixelDataset);
					}
				}
			}
		} else {
			log.warn("Listener null in Dicom data finished");
		}
		// The countdown runs even when there is no listener, so a series still reaches Finished.
		numberOfInstances--;
		if (numberOfInstances <= 0) {
			super.dicomDataFinished(instanceUID, status, postPixelDataset);
			state = State.Finished;
			// Listeners are released here, so any callbacks arriving later are forwarded to
			// nobody.
			listener = null;
			if (additionalListeners != null) {
				additionalListeners.clear();
			}
		}
	}

	@Override
	public synchronized void pixelDataAvailable(String instanceUID, IPixelDataInfo pixelDataInfo, int frame) {
		if (listener != null) {
			listener.pixelDataAvailable(instanceUID, pixelDataInfo, frame);
		}
		if (additionalListeners != null) {
			for (IDicomDataListener el : additionalListeners) {
				el.pixelDataAvailable(instanceUID, pixelDataInfo, frame);
			}
		}
		// Counting happens after dispatch, so the first frame's transfer syntax is checked exactly
		// once.
		passedFrames++;
		if (passedFrames == 1) {
			String tsUID = pixelDataInfo.getTransferSyntaxUID();
			isMPEG2 = UIDUtilities.isTransferSyntaxType(tsUID, UIDType.Video);
		}
	}

	/**
	 * wait releases this monitor so the synchronized callbacks can proceed. A timeout of 0 waits
	 * until notified, and an interrupt is only logged, so the caller must check the returned flag.
	 */
	public synchronized boolean waitUntilFinished(int millis) {
		if (!isFinished()) {
			try {
				wait(millis);
			} catch (InterruptedException e) {
				log.error("WaitUntil Data Listener", e);
			}
		}
		return isFinished();
	}
}
