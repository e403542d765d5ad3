package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.impaxee.data.fetcher.IFetcher;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.dordarex.base.data.IFrameObjectData;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * Image object for an enhanced multiframe instance whose frames take their per-frame functional
 * groups from one dataset.
 */
public class EnhancedImpaxEEImageObject extends ImpaxEEImageObjectData {

	private static IFetcher fetcher = DataManager.getInstance().getFetcher();
	private boolean allowPerFrameDownload = false;
	
	EnhancedImpaxEEImageObject(IObjectInfo oi, int frameCount) {
		super(oi);
		if (oi.getInstanceInfo() != null) {
			String type = oi.getInstanceInfo().getType();
			// Only these instance source types permit fetching a single frame; all others get
			// frames marked as already loaded.
			if (type.equals("CGET") || type.equals("WADO_EE"))
				allowPerFrameDownload = true;
		}
		
		init(frameCount);		
	}

	@Override
	protected IFrameObjectData createFrameObject(int frame) {
		// The frame group may be null when the dataset has no per-frame functional groups
		// sequence.
		EnhancedSliceFrameObjectData frm = new EnhancedSliceFrameObjectData(this, getPerFrameGroup(getDicomObject(), frame),frame);
		if (!allowPerFrameDownload) {
			//prevent separate download for this frame
			frm.setDoNotDownloadPerFrame();
		}
		return frm;
	}
	
	@Override
	protected synchronized void initFromCachedDicomObject(Attributes dataset) {
		//will setup frames
		super.initFromCachedDicomObject(dataset);
		//now reinit the frames
		for (int i = 0; i < frames.length; i++) {
			((EnhancedSliceFrameObjectData)frames[i]).update(dataset, getPerFrameGroup(dataset, i));
		}
		//mark as loaded
		loadState = HeaderInitialised;
	}

	/*
	 * the pixel data available from the slice fetcher, slice fetcher might not 
	 * cancel the frame loading as it does not know which frame fetching is expected
	 */
	void pixelDataAvailableFromSlice(String instanceUID, IPixelDataInfo pdi, int frame) {
		// Bypasses the override below so that a frame delivered by its own request does not try to
		// cancel itself.
		super.pixelDataAvailable(instanceUID, pdi, frame);
	}
	
	@Override
	public void pixelDataAvailable(String instanceUID, IPixelDataInfo pdi, int frame) {
		//cancel selection load in case regular load get data
		ILoadableInfo frameSelection = ((EnhancedSliceFrameObjectData)frames[frame]).wasLoadedSeparately();
		if (frameSelection != null)
			fetcher.cancelRequest(frameSelection);
		super.pixelDataAvailable(instanceUID, pdi, frame);
	}

	private Attributes getPerFrameGroup(Attributes dcm, int frame) {
		Sequence seq = dcm.getSequence(Tag.PerFrameFunctionalGroupsSequence);
		if (seq == null)
			return null;
		// Frame is zero-based here, matching the sequence item index.
		return seq.get(frame);
	}

}
