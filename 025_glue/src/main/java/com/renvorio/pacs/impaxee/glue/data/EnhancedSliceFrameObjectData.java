/*
 * Represents one frame of an enhanced multi-frame image as its own data object. Tag lookups go
 * first to an ImageInformationEnhanced built from the owning image's dataset and this frame's
 * per-frame functional group. After that they go to a dataset loaded for this frame alone, and
 * then to the owning image. The object is its own DICOM listener. getLoadableDataInfo creates a
 * one-frame request, and when pixels arrive the request is cleared and the data passed to the
 * owning EnhancedImpaxEEImageObject.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.impl.FrameSelectionInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.dordarex.base.data.EnhancedMapping;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.ImageInformationEnhanced;
import com.dordarex.base.data.Orientation;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class EnhancedSliceFrameObjectData extends ImpaxEEFrameObjectData implements IDicomDataListener {

	private static final PrivateTagDictionary PRIVATE_TAG_DICTIONARY = TagDictionary.getInstance().getPrivateTagDictionary();
	/**
	 * Built lazily by getImageInformation or set by update, and null again after storeToCache.
	 */
	private ImageInformationEnhanced imageInformation;
	private boolean headerLoaded = false;
	/**
	 * The pending single-frame request. It stays null until getLoadableDataInfo and is cleared
	 * when pixels arrive or when wasLoadedSeparately hands it out.
	 */
	private FrameSelectionInfo frameSelection;
	/**
	 * Set only by dicomDataAvailable, and lookups prefer it over the owning image's dataset.
	 */
	private Attributes datasetOfSingleFrameLoad = null;
	
	public EnhancedSliceFrameObjectData(final AbstractImageObjectData mainFrame, final Attributes frameGroup, final int frameNumber) {
		super(mainFrame, frameNumber);
		
	}
	
	@Override
	public IImageInformation getImageInformation() {
		// Reads the field once, then re-checks it under the lock so only one thread builds the
		// info. A dataset without the per-frame sequence gives a null frame group.
		ImageInformationEnhanced imageInformation = this.imageInformation;
		if (imageInformation == null) {
			synchronized (this) {
				imageInformation = this.imageInformation;
				if (imageInformation == null) {
					Attributes data = getDicomObject();
					Sequence seq = data.getSequence(Tag.PerFrameFunctionalGroupsSequence);
					this.imageInformation = imageInformation = new ImageInformationEnhanced(data, seq == null ? null : seq.get(frameNumber), frameNumber);
				}
			}
		}
		return imageInformation;		
	}
	
	@Override
	public boolean isEnhancedSliceObject() {
		return true;
	}
	
	@Override
	public IObjectInfo getDataInfo() {
		return ((ImpaxEEImageObjectData)mainFrame).getDataInfo();
	}
	
	@Override
	public IObjectInfo getFullDataInfo() {
		return ((ImpaxEEImageObjectData)mainFrame).getFullDataInfo();
	}


	@Override
	public Attributes getPerFrameDicomObject() {
		if (imageInformation == null)
			getImageInformation();

		return imageInformation.getDatasetPerFrame();
	}
	
	public void update(Attributes dataset, Attributes frameDataset) {
		// An existing info is re-initialised in place, so it stays the same object that
		// getImageInformation already returned.
		if (imageInformation != null)
			imageInformation.reinit(dataset, frameDataset);
		else
			imageInformation = new ImageInformationEnhanced(dataset, frameDataset, frameNumber);
	}
	
	private static boolean isEnhancedMappingAvailable(int tagNumber) {
		// Private wrapper tags are converted to their public tag before asking whether enhanced
		// mapping covers them.
		return EnhancedMapping.hasMappingFor(PRIVATE_TAG_DICTIONARY.convertToPublicTag(tagNumber));
	}

	@Override
	public String resolveString(int tag) {
		//bases on enhanced dataset
		if (isEnhancedMappingAvailable(tag))
			return ((ImageInformationEnhanced) getImageInformation()).resolveString(tag);
		
		//frame number and frame orientation pseudo tags
		if (PrivateTagDictionary.frameNumberTag == tag) {
			// Zero-based: the third frame (frameNumber 2) reports "2".
			return Integer.toString(frameNumber);
		} else if (PrivateTagDictionary.displaySetOrientationTag == tag) {
			Orientation so = Orientation.getOrientation(getImageInformation());
			return so == null ? null : so.getValue();
		}
		if (datasetOfSingleFrameLoad != null)
			return datasetOfSingleFrameLoad.getString(tag);
		return mainFrame.resolveString(tag);
	}
	
	@Override
	public Attributes resolveStringEnhanced(int[] tagPath, int tag) {
		//bases on enhanced dataset
		if (isEnhancedMappingAvailable(tag))
			return ((ImageInformationEnhanced) getImageInformation()).resolveStringEnhanced(tagPath, tag);
		
		if (datasetOfSingleFrameLoad != null) {
			return Dcm4cheUtils.getNestedDataset(tagPath, datasetOfSingleFrameLoad, false);
		}
		return mainFrame.resolveStringEnhanced(tagPath, tag);
	}

	@Override
	public String[] resolveStrings(int tag) {
		//bases on enhanced dataset
		if (isEnhancedMappingAvailable(tag))
			return ((ImageInformationEnhanced) getImageInformation()).resolveStrings(tag);
		
		if (datasetOfSingleFrameLoad != null)
			return datasetOfSingleFrameLoad.getStrings(tag);
		return mainFrame.resolveStrings(tag);
	}
	
	@Override
	public IDicomDataListener getDataListener() {
		return this;
	}
	
	@Override
	public synchronized ILoadableInfo getLoadableDataInfo() {
		if (frameSelection == null)
			frameSelection = new FrameSelectionInfo(mainFrame.getDataInfo(),frameNumber+1,frameNumber+1, 1);
		return frameSelection;
	}
	
	/**
	 * return the frame selection request and set it null to prevent notification
	 * @return the frame selection, or null if none was requested
	 */
	ILoadableInfo wasLoadedSeparately() {
		// EnhancedImpaxEEImageObject.pixelDataAvailable calls this and cancels the returned
		// request with the fetcher, so a second call gets null.
		FrameSelectionInfo original = frameSelection;
		frameSelection = null;
		return original;
	}
	
	@Override
	public boolean isStartedBeingLoaded() {
		// True once the frame is marked not to download separately, or once its own pixels have
		// arrived.
		return headerLoaded;
	}

	private Attributes getFirstPerFrameGroup(Attributes dcm) {
		return dcm.getNestedDataset(Tag.PerFrameFunctionalGroupsSequence);
	}

	/**
	 * marks this frame as already loaded, so it is not downloaded separately
	 */
	void setDoNotDownloadPerFrame() {
		headerLoaded = true;
	}

	/*
	 *Listener interface
	 */
	@Override
	public void dicomDataAvailable(String instanceUID,
			Attributes dataset,
			boolean listenForPixel) {
		// Kept so that later resolveString, resolveStrings and resolveStringEnhanced calls read
		// this frame's own dataset.
		datasetOfSingleFrameLoad = dataset;
		update(dataset, getFirstPerFrameGroup(dataset));
	}

	public void dicomDataError(String instanceUID, String message,
			Throwable throwable) {
		mainFrame.dicomDataError(instanceUID, message, throwable);
	}

	@Override
	public void dicomDataFinished(String instanceUID,
			Status status,
			Attributes postPixelDataset) {
	}

	public void postPixelDicomDataAvailable(String instanceUID,
			Attributes postPixelDataset) {
	}

	public void pixelDataError(String instanceUID, int frame, String message,
			Throwable throwable) {
		mainFrame.pixelDataError(instanceUID, frame, message, throwable);
	}

	@Override
	public void pixelDataAvailable(String instanceUID, IPixelDataInfo pdi,
			int frame) {
		//the frame has been fetched separately and is now complete
		headerLoaded = true;
		// With the request cleared, the owning image finds nothing to cancel.
		// pixelDataAvailableFromSlice skips that cancel step anyway.
		frameSelection = null;
		((EnhancedImpaxEEImageObject)mainFrame).pixelDataAvailableFromSlice(instanceUID, pdi,frame);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public void storeToCache() {
		//override behavior, don't store anything
		this.imageInformation = null;
		// The next getImageInformation rebuilds from getDicomObject, and lookups fall back to the
		// owning image until another single-frame load arrives.
		this.datasetOfSingleFrameLoad = null;
	}
	
}
