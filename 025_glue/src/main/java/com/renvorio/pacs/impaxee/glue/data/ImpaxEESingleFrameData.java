/*
 * An image object that always holds exactly one frame. It creates that frame at index 0 in the
 * constructor and returns it for every frame number. The frame count is fixed at 1, and the object
 * counts as fully loaded once that frame's pixel data is set. Headers restored from cache are
 * checked against that single-frame count.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.impaxee.ImpaxEEUtils;
import com.renvorio.pacs.impaxee.glue.cycling.Messages;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.dordarex.base.data.IFrameObjectData;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * {@link IImageObjectData} that holds only one frame.
 *
 */
public class ImpaxEESingleFrameData extends AbstractImageObjectData {
    /**
     * Created in the constructor and returned for every frame request.
     */
    private IFrameObjectData frame = null;

    ImpaxEESingleFrameData(IObjectInfo oi) {
        super(oi);
        frame = new ImpaxEEFrameObjectData(this, 0);
    }

    /**
     * Both arguments are ignored, because there is only one frame.
     */
    public IFramePresentationState getFramePresentationState(int frameNumber, IPixelDataFrame pdf) {
        return frame.getFramePresentationState();
    }

   /**
    * A missing or zero NumberOfFrames counts as 1, so only an explicit value above 1, such as 3,
    * is reported as a mismatch.
    */
   @Override
    protected synchronized void initFromCachedDicomObject(Attributes object) {
        super.initFromCachedDicomObject(object);
        // assure that data from cache has the same frame count as the data from the query
        if (Math.max(1, object.getInt(Tag.NumberOfFrames, 0)) != getFrameCount()) {
            ImpaxEEUtils.handleDisplayProblem(getSOPInstanceUID(), Messages.getString("ImpaxEEImageObjectData.NumberFramesMismatch"));
        }
    }

   @Override
    public IFrameObjectData getFrame(int frameNumber) {
        return frame;
    }

   @Override
    public int getFrameCount() {
        return 1;
    }

    /**
     * Setting the single frame completes the pixel data, so the load state becomes final.
     */
    @Override
    public void setFrame(IPixelDataFrame pdf, int frame) {
        super.setFrame(pdf, frame);
        // the only frame is set, so the pixel data is completely loaded
        super.loadState = LoadedFinal;
    }

   @Override
    public boolean isMultiframe() {
        return false;
    }

   @Override
    public IFrameObjectData[] frames() {
        return new IFrameObjectData[] { frame };
    }

    public IFrameObjectData getFirstFrame() {
       return frame;
   }

   /**
    * The frame is stored only after the object itself was stored successfully.
    */
   @Override
    public boolean storeToCache() {
       if (super.storeToCache()) {
           frame.storeToCache();
           return true;
       }
       return false;
   }
}
