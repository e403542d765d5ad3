package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.instanceinfo.impl.IMPAXEEWADOInstanceInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.util.ByteArrayOutputStreamNonCopying;
import com.renvorio.pacs.impaxee.ImpaxEEUtils;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IObjectListener;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.ImageInformation2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.io.DicomOutputStream;

public abstract class ImpaxEEObjectData extends ImpaxEEDataObject<IObjectInfo>
		implements IObjectData, IDicomDataListener {

	private static final ALogger LOGGER = ALogger.getLogger(ImpaxEEObjectData.class);
	private static final IDicomCache DICOM_CACHE = DicomCacheFactory.getInstance().getDicomCache();

	private ISeriesData parent;
	/**
	 * Load states: -1 error, 0 not loaded, 1 lossy finished, 2 header assigned, 4 fully loaded;
	 * checks use thresholds, so the order of these values matters.
	 */
	protected volatile int loadState = Empty;
	
	protected List<IObjectListener> listeners;

	private volatile IImageInformation imageInformation;

	public ImpaxEEObjectData(IObjectInfo oi) {
		super(oi);
	}

	public abstract IObjectInfo getFullDataInfo();

	/**
	 * Creates a dataset which combines the patient, study and series datasets of the query
	 * with the dataset of this object
	 */
	public Attributes getMergedDatasetFromQueryObject() {
		Attributes dcm = new Attributes();
		IDataInfo series = this.getQueryObject().getTreeParent();
		dcm.addAll(series.getTreeParent().getTreeParent().getAttributes());
		dcm.addAll(series.getTreeParent().getAttributes());
		dcm.addAll(series.getAttributes());
		dcm.addAll(this.getDicomObject());
		return dcm;
	}

	public String getSOPInstanceUID() {
		return getDataInfo().getSOPInstanceUID();
	}

	public boolean hasError() {
		return loadState == Failed;
	}

	@Override
	public ILoadableInfo getLoadableDataInfo() {
		return this.dataInfo;
	}

	public String getUID() {
		return getDataInfo().getSOPInstanceUID();
	}

	public String getSOPClassUID() {
		return getDataInfo().getSOPClassUID();
	}

	public void setParent(ISeriesData parent) {
		this.parent = parent;
	}

	@Override
	public ISeriesData getParent() {
		return parent;
	}

	public IImageInformation getImageInformation() {
		// Double-checked locking; the field is volatile so the published object is seen fully
		// constructed.
		IImageInformation imageInfo = imageInformation;
		if (imageInfo == null) {
			synchronized (this) {
				imageInfo = imageInformation;
				if (imageInfo == null) {
					imageInformation = imageInfo = new ImageInformation2(getDicomObject(), false);
				}
			}
		}
		return imageInfo;
	}

	/**
	 * Reset the data state in order to make loading again possible.
	 */
	public void resetLoadState() {
		loadState = Empty;
	}

	@Override
	public boolean isStartedBeingLoaded() {
		return loadState >= 1;
	}

	public boolean isFullyLoaded() {
		return loadState >= LoadedFinal;
	}

	public boolean isHeaderInitialised() {
		return loadState >= HeaderInitialised;
	}

	public final void addListener(IObjectListener l) {

		// A listener added after the lossy stage is told about it right away, since that
		// notification has already gone out.
		if (loadState == 1) {
			l.lossyObjectFinished(this);
		}

		// the listener must not be added anymore to our list
		if (loadState >= LoadedFinal) {
			l.objectFinished(this);
			return;
		}
		
		// The list is created lazily under the object lock, together with a recheck of the state.
		boolean finished;
		synchronized (this) {
			finished = loadState >= LoadedFinal;
			if (!finished) {
				if (listeners == null) {
					listeners = new CopyOnWriteArrayList<>();
					listeners.add(l);
				} else if (!listeners.contains(l)) {
					listeners.add(l);
				}
			}
		}
		if (finished) {
			l.objectFinished(this);
			return;
		}
		
		// With loadState 1 the listener can receive lossyObjectFinished twice, once before and
		// once after being added.
		if (loadState == 1) {
			l.lossyObjectFinished(this);
		}
		
	}

	/**
	 * Notify that loading is finished now.
	 */
	private void notifyLoadFinished() {
		// Listeners are dropped before the final notification; later adds are answered directly
		// by addListener.
		List<IObjectListener> toNotify;
		synchronized (this) {
			toNotify = listeners;
			listeners = null;
		}
		if (toNotify != null) {
			for (IObjectListener l : toNotify) {
				try {
					l.objectFinished(this);
				} catch (Throwable e) {
					log.error("Notify final exception", e);
				}
			}
		}
	}

	/**
	 * Init this object from the whole Dicom file and add it to the cache. If there is already
	 * an entry in cache, that entry is kept.
	 *
	 */
	public final synchronized void initFromDicomObject(Attributes dataset) {
		String studyKey = dataset.getString(Tag.StudyInstanceUID);
		// A missing study UID is keyed as the literal "null" so all such objects share one cache
		// bucket.
		if (studyKey == null) {
			studyKey = "null";
		}
		String instanceUID = dataset.getString(Tag.SOPInstanceUID);
		
		// guard for a non-replaceable entry in the cache
		if (!DICOM_CACHE.hasDataset(studyKey, instanceUID)) {
			String tsUID = dataset.getString(Tag.TransferSyntaxUID);
			// With a transfer syntax the dataset is stored encoded as Explicit VR Little Endian
			// together with the original syntax UID; otherwise the Attributes object itself is
			// cached.
			if (tsUID != null) {
				// put into cache as encoded DICOM data
				try (
					ByteArrayOutputStreamNonCopying bos = new ByteArrayOutputStreamNonCopying(32*1024);
					DicomOutputStream dos = new DicomOutputStream(bos, UID.ExplicitVRLittleEndian);
				) {
					dos.writeDataset(null, dataset);
					ByteArrayContainer bac = bos.toByteContainerAndClose();
					DICOM_CACHE.putDataset(studyKey, instanceUID, bac, tsUID);
				} catch (IOException e) {
					// On a write failure nothing is cached, but the object is still initialised
					// below.
					LOGGER.error("Failed to put dataset into cache", e);
				}
			} else {
				DICOM_CACHE.putDataset(studyKey, instanceUID, dataset);
			}
		}
		
		initFromCachedDicomObject(dataset);
	}

	/**
	 * Init this object from the non pixel part of the Dicom file that is found
	 * in cache. <br>
	 * This method should never be called directly but is called from
	 * {@link #initFromDicomObject(Attributes)} and
	 * {@link #dicomDataAvailable(String, Attributes, boolean)}.
	 */
	protected synchronized void initFromCachedDicomObject(Attributes dataset) {
		// Guards against assigning another instance's dataset to this object.
		if (getDataInfo() != null && !getDataInfo().getSOPInstanceUID().equals(dataset.getString(Tag.SOPInstanceUID))) {
			throw new IllegalArgumentException(
					"different SOP Instance UID: " + getDataInfo().getSOPInstanceUID() + " vs. " + dataset.getString(Tag.SOPInstanceUID));
		}
		// State 2 is below the header threshold of 3, so isHeaderInitialised stays false after
		// this.
		loadState = LoadedHeader;

		// assign the DicomObject
		setDicomObject(dataset);
		
		// keep an already created image information in sync with the new dataset
		if (imageInformation != null) {
			imageInformation.reinit(dataset);
		}

		// Runs after the image information is reinitialised, since a subclass may shrink the
		// dataset.
		replaceBySmallCopy(dataset);
		
		ISeriesData series = getParent();
		if (series != null) {
			// The series takes its header from the first instance only while the series itself has
			// not started loading.
			if (!series.isStartedBeingLoaded()) {
				series.setDicomObject(dataset);
			}
		}
	}

	/**
	 * Called after the Dicom object has been assigned. Subclasses with
	 * critical memory constraints may replace the dataset kept in memory by a
	 * smaller copy. See {@link ImpaxEEImageObjectData} for an example.
	 */
	protected abstract void replaceBySmallCopy(Attributes dataset);

	@Override
	public void dicomDataAvailable(String instanceUID, Attributes dataset, boolean listenForPixel) {
		initFromCachedDicomObject(dataset);
	}

	public void dicomDataError(String instanceUID, String reason, Throwable t) {
		loadState = Failed;
		if (!(t instanceof FileNotFoundException))
			ImpaxEEUtils.handleLoadingProblem(instanceUID, reason, t);
		log.error(reason, t);
	}

	@Override
	public void dicomDataFinished(String instanceUID, Status status, Attributes postPixelDataset) {
		if (status == IDicomDataListener.Status.Success) {
			if (postPixelDataset != null) {
				getDicomObject().addAll(postPixelDataset);
			}
			// Only the first success notifies, so repeated finish calls do not fire listeners or
			// the parent twice.
			boolean isNotificationEnabled = loadState < LoadedFinal;
			loadState = LoadedFinal;
			if (isNotificationEnabled) {
				notifyLoadFinished();
				if (parent != null) {
					parent.notifyObjectLoaded();
				}
			}
		} else if (status == IDicomDataListener.Status.LossySuccess)
			lossyDicomDataFinished();
	}

	public void postPixelDicomDataAvailable(String instanceUID, Attributes postPixelDataset) {
	}
	
	@Override
	public void pixelDataAvailable(String instanceUID, IPixelDataInfo pdi, int frame) {
	}

	@Override
	public IDicomDataListener getDataListener() {
		return this;
	}

	@Override
	public String getModality() {
		return getParent().getModality();
	}

	public String getSeriesDescription() {
		return getParent().getSeriesDescription();
	}

	@Override
	public boolean storeToCache() {
		// Drops the derived image information to free memory; getImageInformation rebuilds it on
		// demand.
		imageInformation = null;
		return true;
	}

	/**
	 * Releases the listeners and the image information.
	 */
	public void cleanUp() {
		listeners = null;		
		imageInformation = null;
	}

	private synchronized void lossyDicomDataFinished() {
		this.loadState = 1;
		((IObjectInfo) getQueryObject()).setInstanceInfo(IMPAXEEWADOInstanceInfo.singleton);
		// Assumes a parent has been set; a null parent throws here.
		this.parent.notifyObjectLoaded();
		if (this.listeners != null) {
			for (IObjectListener listener : this.listeners) {
				listener.lossyObjectFinished(this);
			}
		}
	}

}
