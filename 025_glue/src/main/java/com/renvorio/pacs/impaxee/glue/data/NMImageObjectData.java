/*
 * Image object data whose frames are created as per-frame-aware frame objects. After loading a
 * cached header it pushes the dataset into each frame's information.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.dordarex.base.data.IFrameObjectData;

import org.dcm4che3.data.Attributes;

public class NMImageObjectData extends ImpaxEEImageObjectData {

	public NMImageObjectData(IObjectInfo oi, int frameCount) {
		super(oi, frameCount, true);
	}

	@Override
	protected IFrameObjectData createFrameObject(int frame) {
		return new NMFrameObjectData(this, frame);
	}

    @Override
    protected synchronized void initFromCachedDicomObject(Attributes dataset) {
    	super.initFromCachedDicomObject(dataset);
    	for (int i=0; i<frames.length; i++) {
        	((NMFrameObjectData) frames[i]).update(dataset);
    	}
    	// Marked header-initialised only after every frame has been updated.
    	loadState = HeaderInitialised;
    }

}
