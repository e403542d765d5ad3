/*
 * Models one image object and chooses the concrete subclass for it from the object's type, SOP
 * class and frame count. Header data first comes from a hierarchical view of the object info.
 * After setDicomObject it comes from a dataset that storeToCache can release and that is reloaded
 * from the DICOM cache on demand, with large private byte values optionally stripped. Incoming
 * pixel data is wrapped in a raw data container chosen by its array type. Some large single-frame
 * images are queued on one shared low-priority daemon thread for decoding, and that thread pauses
 * while critical memory alerts keep arriving. A lossless download can replace a lossy prefetch by
 * re-queuing the object once the lossy version finishes.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.base.lic.LicenseManagerFactory;
import com.renvorio.pacs.cache.IMemoryAlertListener;
import com.renvorio.pacs.cache.MemoryAlertHandler;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.PixelDataFrameUtilities;
import com.renvorio.pacs.data.shared.primitives.ArrayIntList;
import com.renvorio.pacs.data.shared.primitives.IntList;
import com.renvorio.pacs.impaxee.ImpaxEEUtils;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.fetcher.IFetcher;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.glue.cycling.Messages;
import com.dordarex.base.data.EnhancedMapping;
import com.dordarex.base.data.HierarchicalAttributes;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IObjectListener;
import com.dordarex.base.data.ImageInformation2;
import com.dordarex.base.data.RawDataContainer;
import com.dordarex.base.data.RawDataContainer16CT;
import com.dordarex.base.data.RawDataContainer16NM;
import com.dordarex.base.data.RawDataContainer3x8;
import com.dordarex.base.data.RawDataContainer8CT;
import com.dordarex.base.data.RawDataContainer8NM;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.Timer;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.TagUtils;

public abstract class AbstractImageObjectData extends ImpaxEEObjectData implements IImageObjectData {

	/**
	 * Both thresholds are compared with columns times rows. Only sizes strictly between them are
	 * queued for background decoding: 2000x2000 = 4,000,000 is queued, while 1000x1000 = 1,000,000
	 * is not.
	 */
	private static final int LARGE_IMAGE = 1500000;
	private static final int VERY_LARGE_IMAGE = 30000000;
	/**
	 * One decoder is shared by every instance; the static block starts it once, when the class
	 * loads.
	 */
	private static final DecoderRunnable DECODER = new DecoderRunnable();
	private static final IFetcher FETCHER = DataManager.getInstance().getFetcher();
	/**
	 * Evaluated once at class load. Filtering is on only when the configuration enables it and
	 * neither of the two named licence IDs is supported.
	 */
	private static final boolean filterPrivateTags =
			Config.impaxee.workstation.FilterPrivateTags.get() &&
					!LicenseManagerFactory.getInstance().isLicenseIDSupported("TOMTEC") &&
					!LicenseManagerFactory.getInstance().isLicenseIDSupported("ORTHOGON");
	/**
	 * Private byte values longer than this are removed; a value of exactly 128 bytes is kept.
	 */
	private static final int SIZE_OF_PRIVATE_TAG_TO_FILTER = 128;

	static {
		Thread decoderThread = new Thread(DECODER, "ImageDecoderThread");
		// As a daemon the decoder thread does not keep the JVM alive, and minimum priority keeps
		// it behind interactive work.
		decoderThread.setDaemon(true);
		decoderThread.setPriority(Thread.MIN_PRIORITY);
		decoderThread.start();

		// Registration lets critical memory alerts pause decoding through
		// DecoderRunnable.memoryAlert.
		MemoryAlertHandler.addMemoryAlertListener(DECODER);
	}

	/**
	 * Order matters. Video and US volume types win first, then multiframe SOP classes, then NM
	 * images, and only then the frame count. Math.max makes a frame count of 0 or less count as 1,
	 * so such an object becomes ImpaxEESingleFrameData unless an earlier branch matched.
	 */
	public static AbstractImageObjectData createObjectData(IObjectInfo oi, String sopClassUID, UIDType type) {
		if (type == UIDType.Video) {
			return new ImpaxEEVideoObjectData(oi);
		}

		if (type == UIDType.USVolume) {
			return new ImpaxEEUSVolumeObjectData(oi);
		}

		int frameCount = Math.max(1, oi.getInt(Tag.NumberOfFrames));
		if (EnhancedMapping.isMultiframeSOPClass(sopClassUID)) {
			return new EnhancedImpaxEEImageObject(oi, frameCount);
		}

		IImageInformation.ImageClass imageClass = ImageInformation2.getImageClass(sopClassUID);
		if (IImageInformation.ImageClass.NM == imageClass) {
			return new NMImageObjectData(oi, frameCount);
		}

		if (frameCount > 1) {
			return new ImpaxEEImageObjectData(oi, frameCount);
		} else {
			return new ImpaxEESingleFrameData(oi);
		}
	}

	public static AbstractImageObjectData createObjectData(IObjectInfo oi) {
		String sopClassUID = oi.getSOPClassUID();
		return createObjectData(oi, sopClassUID, UIDUtilities.getBaseType(sopClassUID));
	}

	private final long updateTimeStamp;

	@Override
	public long getObjectUpdateTimestamp() {
		return updateTimeStamp;
	}

	private class CachedDicomObject {

		/**
		 * A null value means the dataset was released to the cache. It is read without a lock in
		 * getDelegate and reloaded under the lock, which is why the field is volatile.
		 */
		private volatile Attributes myDelegate;

		public CachedDicomObject(Attributes original) {
			super();
			myDelegate = filterOutPrivateTags(original);
		}

		public Attributes getDelegate() {
			Attributes dcm = myDelegate;
			if (dcm != null) {
				return dcm;
			}

			// If the cache load fails, myDelegate stays null, so after the problem is reported
			// this method returns null.
			getFromCache();
			return myDelegate;
		}

		public void putToCache() {
			this.myDelegate = null;
		}

		private synchronized void getFromCache() {
			if (myDelegate != null) {
				// other thread already loaded the dicom object from cache
				return;
			}

			// The study UID needed for the cache key is found two levels up the parent chain.
			final String studyUID = getParent().getParent().getStudyInstanceUID();
			try {
				myDelegate = filterOutPrivateTags(ImpaxEEDataObject.dicomCache.getDataset(studyUID, getSOPInstanceUID()));
			} catch (Throwable t) {
				log.error("Cache problem", t);
				ImpaxEEUtils.handleProblem(
						Messages.getString("AbstractImageObjectData.CacheProblem"), //$NON-NLS-1$
						Messages.getString("AbstractImageObjectData.CacheProblemExplanation"), //$NON-NLS-1$
						true);
			}
		}

		/**
		 * The dataset is changed in place, and the same instance is returned.
		 */
		private Attributes filterOutPrivateTags(Attributes dataset) {
			if (filterPrivateTags) {
				DeleteLargePrivateTags deleter = new DeleteLargePrivateTags();
				try {
					// With false, nested sequence items are not visited, so private tags inside
					// items stay. Tags are collected first and removed only after the walk, so the
					// dataset is not changed while it is being visited. If the walk throws, the
					// tags found so far are still removed.
					dataset.accept(deleter, false);
				} catch (Exception e) {
					log.warn("Could not delete tags", e);
				}
				IntList toDelete = deleter.getTags2delete();
				if (toDelete != null) {
					for (int i = 0; i < toDelete.size(); i++) {
						dataset.remove(toDelete.get(i));
					}
				}
			}
			return dataset;
		}
	}

	/**
	 * Visitor to detect all large private tags with value that are byte[] like
	 */
	private static class DeleteLargePrivateTags implements Attributes.Visitor {

		/**
		 * This stays null until the first match, so a dataset with nothing to remove yields null,
		 * which the caller checks.
		 */
		private IntList tags2delete;

		@Override
		public boolean visit(Attributes attrs, int tag, VR vr, Object value) {
			if (TagUtils.isPrivateGroup(tag) && !isDordarexTagGroup(tag)) {
				if (value instanceof byte[]) {
					if (((byte[]) value).length > SIZE_OF_PRIVATE_TAG_TO_FILTER) {
						if (tags2delete == null) {
							tags2delete = new ArrayIntList();
						}
						tags2delete.add(tag);
					}
				}
			}
			// Returning true keeps the visit going over all remaining attributes.
			return true;
		}

		/** Dordarex Private Groups are 0x0029 and 0x0071 (do not filter them out) */
		private boolean isDordarexTagGroup(int tag) {
			// Masking off the low 16 bits leaves only the group: 0x00291010 & ~0xffff gives
			// 0x00290000.
			return (tag & (~0xffff)) == 0x00290000 || (tag & (~0xffff)) == 0x00710000;
		}

		public IntList getTags2delete() {
			return tags2delete;
		}
	}

	private final int instanceNumber;
	/**
	 * This is non-null until setDicomObject is called, and getDicomObject prefers it over the
	 * cached dataset.
	 */
	private Attributes dataInfoDicomObject;
	private CachedDicomObject dicomObject;

	@Override
	protected void replaceBySmallCopy(Attributes dataset) {
		Attributes oldDataset = dataInfo.getAttributes();
		// Only these four tags of the current attributes survive, plus the transfer syntax taken
		// from the given dataset.
		Attributes newDataset = new Attributes(oldDataset, Tag.SOPClassUID, Tag.SOPInstanceUID, Tag.NumberOfFrames, Tag.MIMETypeOfEncapsulatedDocument);

		newDataset.addSelected(dataset, Tag.TransferSyntaxUID);

		dataInfo.setAttributes(newDataset);
	}

	public AbstractImageObjectData(IObjectInfo oi) {
		super(oi);

		// If the attribute cannot be read, the instance number stays 0.
		int instanceNumber = 0;
		try {
			instanceNumber = oi.getInt(Tag.InstanceNumber);
		} catch (Exception e) {
			log.error("Could not parse Instance number", e);
		}
		this.instanceNumber = instanceNumber;
		this.dataInfoDicomObject = new HierarchicalAttributes(oi);

		// The timestamp is -1 when the attribute is absent or cannot be parsed.
		this.updateTimeStamp = readUpdateTimeStamp(oi);
	}

	private static long readUpdateTimeStamp(IObjectInfo objectInfo) {
		try {
			// This reads a private date attribute under the private creator shown.
			final Date updateTimeStamp = objectInfo.getAttributes().getDate("dcm4che/archive", 0x00430016);
			if (updateTimeStamp == null) {
				return -1;
			}
			return updateTimeStamp.getTime();
		} catch (Exception e) {
			log.warn("Parsing server time stamp failed", e);
			return -1;
		}
	}

	private static final class DecoderRunnable implements Runnable, IMemoryAlertListener, ActionListener {

		/**
		 * Weak references let queued frames still be garbage collected; entries that have been
		 * collected are skipped.
		 */
		private final BlockingQueue<WeakReference<IPixelDataFrame<?>>> queue =
				new LinkedBlockingQueue<WeakReference<IPixelDataFrame<?>>>();
		/**
		 * A non-null timer means decoding is paused.
		 */
		private volatile Timer timer;

		void queueForDecoding(IPixelDataFrame<?> pdf) {
			if (!queue.offer(new WeakReference<IPixelDataFrame<?>>(pdf))) {
				log.error("Internal error: Image decoding queue does not accept additional entry");
			}
		}

		@Override
		public void run() {
			for (;;) {
				try {
					// While paused, the thread checks every 500 ms. A thread already blocked in
					// take only sees a pause after its next item.
					if (timer != null) {
						Thread.sleep(500);
					} else {
						WeakReference<IPixelDataFrame<?>> reference = queue.take();
						IPixelDataFrame<?> toDecode = reference.get();
						if (toDecode != null) {
							toDecode.decodeData();
						}
					}
				} catch (Exception e) {
					log.warn("Decoding of image failed", e);
				}
			}
		}

		@Override
		public long memoryAlert(long neededMemory, boolean isCritical) {
			// Only critical alerts pause decoding. Each further critical alert restarts the 2000
			// ms timer, so decoding resumes 2 s after the last one.
			if (isCritical) {
				if (timer != null) {
					// reschedule timer
					timer.restart();
				} else {
					// no timer so far
					Timer newTimer = new Timer(2000, this);
					newTimer.setRepeats(false);
					newTimer.start();
					timer = newTimer;
				}
			}

			return 0;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// back to decoding
			timer = null;
		}
	}

	public abstract boolean isMultiframe();

	/**
	 * The effective value also needs the flag of the object three parents up.
	 */
	private volatile boolean isPrefetchingLossyImageEnabled = true;

	@Override
	public boolean isPrefetchingLossyImageEnabled() {
		return isPrefetchingLossyImageEnabled && getParent().getParent().getParent().isPrefetchingLossyImagesEnabled();
	}

	@Override
	public synchronized void requestDownloadOfLosslessImage(byte priority) {
		if (isPrefetchingLossyImageEnabled) {
			isPrefetchingLossyImageEnabled = false;

			addListener(new LossyObjectListener(priority));

			FETCHER.changeToHigherPriorityIfExists(this, priority);
		}
	}

	private class LossyObjectListener implements IObjectListener {

		private final byte priority;

		public LossyObjectListener(byte priority) {
			this.priority = priority;
		}

		@Override
		public void objectFinished(IObjectData objectData) {
		}

		@Override
		public void lossyObjectFinished(IObjectData objectData) {
			getParent().decreaseLoadedObjectCount();
			resetLoadState();
			FETCHER.appendData(Collections.singletonList((IObjectData) AbstractImageObjectData.this), this.priority);
		}

	}

	public int getInstanceNumber() {
		return instanceNumber;
	}

	@Override
	public Attributes getDicomObject() {
		// This may reload the dataset from the cache if it was released.
		Attributes result = dataInfoDicomObject;
		if (result == null) {
			return dicomObject.getDelegate();
		}
		return result;
	}

	@Override
	public IObjectInfo getFullDataInfo() {
		IObjectInfo copy = (IObjectInfo) dataInfo.copy(true);
		if (dicomObject != null) {
			// The full dataset, possibly reloaded from the cache, is merged into the copied
			// attributes when one has been set.
			copy.getAttributes().addAll(dicomObject.getDelegate());
		}

		return copy;
	}

	@Override
	public void setDicomObject(Attributes dicomObject) {
		// Dropping the hierarchical view makes getDicomObject switch to the cached dataset.
		this.dicomObject = new CachedDicomObject(dicomObject);
		this.dataInfoDicomObject = null;
	}

	/**
	 * Called after the pixel data is available.
	 */
	@Override
	public void pixelDataAvailable(String instanceUID, IPixelDataInfo pdi, int frameNumber) {
		IFrameObjectData frame = getFrame(frameNumber);
		// A frame that already has data is replaced only when it was lossy-prefetched and the new
		// data is not marked LOSSY, and a missing property counts as not lossy. For example, a
		// lossy-prefetched frame that receives data with LOSSY=true keeps its current data.
		if (frame.getRawDataContainer() != null) {
			if (frame.isBeingLossyPrefetched() && !(Boolean) pdi.getDescription().getProperty("LOSSY", Boolean.FALSE)) {
				frame.resetFramePresentationState();
			} else {
				return;
			}
		}

		IPixelDataFrame<?> pdf = PixelDataFrameUtilities.createPixelDataFrame(PixelDataFrameUtilities.DefaultPixelDataFrameProvider,
				pdi, instanceUID);
		setFrame(frame, pdf);
	}

	public void pixelDataError(String instanceUID, int frame, String message, Throwable throwable) {
		// The error is reported upward first, then set on only the named frame. A null message is
		// replaced by the throwable's text.
		super.dicomDataError(instanceUID, message, throwable);
		if (message == null) {
			message = throwable.toString();
		}
		getFrame(frame).setHasError(message);
	}

	@Override
	public void dicomDataError(String instanceUID, String message, Throwable throwable) {
		super.dicomDataError(instanceUID, message, throwable);
		if (message == null) {
			message = throwable.toString();
		}
		// propagate error to all contained frames.
		for (int i = 0; i < getFrameCount(); i++) {
			// Unlike pixelDataError, this marks every frame of the object.
			getFrame(i).setHasError(message);
		}
	}

	@Override
	public boolean storeToCache() {
		// The dataset is only released when the cache can hold metadata and the load state is at
		// least 2; otherwise the object stays in memory with its listeners and false is returned.
		if (this.cacheSupportsMetadata && loadState >= LoadedHeader) {
			// The listeners and the dataset are released; a later getDicomObject reloads the
			// dataset from the cache.
			listeners = null;
			dicomObject.putToCache();
			super.storeToCache();
			return true;
		}

		return false;
	}

	public void setFrame(IPixelDataFrame pdf, int frame) {
		setFrame(getFrame(frame), pdf);
	}

	private void setFrame(IFrameObjectData fod, IPixelDataFrame pdf) {

		Object o = null;
		Class<?> pdc = pdf.getPixelDataClass();
		// Byte and short pixel arrays get the NM-style container for the three listed SOP classes
		// and the CT-style container for all others. Int arrays use the 3x8 container. Any other
		// pixel class leaves o null.
		if (pdc == byte[].class) {
			String sopClass = getSOPClassUID();
			if (!"1.2.840.10008.5.1.4.1.1.20".equals(sopClass)
					&& !"1.2.840.10008.5.1.4.1.1.5".equals(sopClass)
					&& !"1.2.840.10008.5.1.4.1.1.128".equals(sopClass)) {
				o = new RawDataContainer8CT(pdf);
			} else {
				o = new RawDataContainer8NM(pdf);
			}
		}
		if (pdc == short[].class) {
			String sopClass = getSOPClassUID();
			if (!"1.2.840.10008.5.1.4.1.1.20".equals(sopClass)
					&& !"1.2.840.10008.5.1.4.1.1.5".equals(sopClass)
					&& !"1.2.840.10008.5.1.4.1.1.128".equals(sopClass)) {
				o = new RawDataContainer16CT(pdf);
			} else {
				o = new RawDataContainer16NM(pdf);
			}
		}
		if (pdc == int[].class) {
			o = new RawDataContainer3x8(pdf);
		}

		boolean willBeDecompressed = fod.setRawDataContainer((RawDataContainer) o);

		// Queue large single-frame images for background decoding
		if (!willBeDecompressed) {
			IImagePixel ip = pdf.getImagePixel();
			int size = ip.getColumns() * ip.getRows();

			// Queued only for single-frame objects whose main frame's parent has fewer than 4
			// frames and whose size is between the thresholds. For example, 6000x6000 = 36,000,000
			// exceeds VERY_LARGE_IMAGE and is not queued.
			if (size > LARGE_IMAGE && size < VERY_LARGE_IMAGE && getFrameCount() == 1 && fod.getMainFrame().getParent().getNumberOfFrames() < 4) {
				DECODER.queueForDecoding(pdf);
			}
		}
	}
}
