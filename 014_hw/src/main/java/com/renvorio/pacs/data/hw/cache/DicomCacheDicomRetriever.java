/*
 * Serves instances from the local DICOM cache and reports them to the request as header, per-frame
 * pixel data and finished status. First, the archive timestamp in the object's attributes is
 * compared with the cache's timestamp for the study. If the archive is newer, the cached instance
 * is evicted and a fresh request is queued with the original request as its listener. Otherwise
 * the cached dataset is split at the pixel data: attributes before it go out with
 * dicomDataAvailable, and those after it go out with dicomDataFinished.
 */
package com.renvorio.pacs.data.hw.cache;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.data.hw.manager.DicomDataRequest;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.hw.AbstractDicomRetriever;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.logging.ALogger;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;

public class DicomCacheDicomRetriever extends AbstractDicomRetriever {

	private static final IDicomCache dicomCache = DicomCacheFactory.getInstance().getDicomCache();
	private static final ALogger log = ALogger.getLogger(DicomCacheDicomRetriever.class);

	/**
	 * Returns null when the attribute cannot be read, which makes processImpl skip the staleness
	 * check.
	 */
	private Date fetchTimestamp(Attributes dataset) {
		try {
			// private archive attribute (0043,0016)
			return dataset.getDate("dcm4che/archive", 4390934);
		} catch (Exception e) {
			log.error("Could not read timestamp", e);
			return null;
		}
	}

	@Override
	protected void processImpl(IDicomDataRequest request) {
		IDicomDataListener listener = request;
		IObjectInfo oi = request.getObjectInfo();
		
		Date serverCacheDate = fetchTimestamp(oi.getAttributes());
		String instanceUID = oi.getSOPInstanceUID();
		String studyKey = oi.getStudyUID();
		
		if (serverCacheDate != null) {
			Date cacheDate = dicomCache.getCacheTimestamp(studyKey);
			// Only a strictly newer archive timestamp evicts; an equal timestamp or no cached
			// timestamp uses the cache as is.
			if (cacheDate != null && serverCacheDate.after(cacheDate)) {
				log.warn("Detected changed cache timestamp removing instance from cache:" + instanceUID + " Server:"
						+ DateTimeUtils.dateTime2String(serverCacheDate) + " Cache:"
						+ DateTimeUtils.dateTime2String(cacheDate));
				IDicomCache cache = DicomCacheFactory.getInstance().getDicomCache();
				// The frame count, default 1, tells removeInstance how many frames to drop.
				int frameNumber = oi.getAttributes().getInt(Tag.NumberOfFrames, 1);
				cache.removeInstance(studyKey, instanceUID, frameNumber);
				
				// Results of the new request go to the original listener; this method sends that
				// listener no status of its own for the evicted copy.
				DicomDataRequest nRequest = new DicomDataRequest(oi, (byte) 0, null);
				nRequest.setListener(request);
				DicomDataRequester.getInstance().addRequest(nRequest);
				return;
			}
		}
		
		int numberOfFrames = 1;
		PostPixelVisitor postPixel = new PostPixelVisitor();
		boolean failed = false;
		try {
			Attributes dataset = dicomCache.getDataset(studyKey, instanceUID);
			postPixel = new PostPixelVisitor();
			// The second argument false visits only top-level attributes, not nested sequence
			// items.
			dataset.accept(postPixel, false);
			// Pixel frames are sent only for image SOP classes and RT Dose.
			boolean listenForPixel = UIDUtilities.isType(dataset.getString(Tag.SOPClassUID), UIDType.Image)
					|| dataset.getString(Tag.SOPClassUID).equals(UID.RTDoseStorage);
			// The dataset is modified in place: post-pixel tags are removed before it is passed
			// on.
			listener.dicomDataAvailable(instanceUID, postPixel.getNotPostPixel(dataset), listenForPixel);
			if (listenForPixel) {
				// Without a NumberOfFrames value the single-frame default of 1 stays.
				if (dataset.containsValue(Tag.NumberOfFrames)) {
					numberOfFrames = dataset.getInt(Tag.NumberOfFrames, 0);
				}

				// Frames are indexed from 0 when read from the cache and reported.
				for (int f = 0; f < numberOfFrames; f++) {
					IPixelDataInfo pdi = dicomCache.getPixelDataInfo(studyKey, instanceUID, f, dataset);
					listener.pixelDataAvailable(instanceUID, pdi, f);
				}
			}
		} catch (Exception e) {
			failed = true;
			listener.dicomDataError(instanceUID, "notify cached object", e);
			return;
		} finally {
			// This also runs after the error branch returns, so a failed load is followed by a
			// Failed status.
			listener.dicomDataFinished(instanceUID, failed ? IDicomDataListener.Status.Failed
					: IDicomDataListener.Status.Success, postPixel.getPostPixel());
		}

	}

	/**
	 * Collects every top-level attribute that follows the pixel data, so it can be removed from
	 * the header and reported at the end.
	 */
	private static class PostPixelVisitor implements Attributes.Visitor {
		private Attributes postPixel;

		@Override
		public boolean visit(Attributes attrs, int tag, VR vr, Object value) throws Exception {
			// Tags are signed ints, so groups from 0x8000 upward are negative and count as
			// trailing attributes too.
			if (tag > Tag.PixelData || tag < 0) {
				if (postPixel == null) {
					postPixel = new Attributes();
				}
				postPixel.addSelected(attrs, tag);
			}
			// Returning true keeps the visit going over all attributes.
			return true;
		}

		/**
		 * Null when no attribute follows the pixel data.
		 */
		public Attributes getPostPixel() {
			return postPixel;
		}

		public Attributes getNotPostPixel(Attributes overall) {
			if (postPixel == null) {
				return overall;
			}
			for (int tag : postPixel.tags()) {
				overall.remove(tag);
			}
			return overall;
		}
	}
}
