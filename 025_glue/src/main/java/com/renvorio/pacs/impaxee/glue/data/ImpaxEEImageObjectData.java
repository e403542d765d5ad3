/*
 * Holds an image object as an array of frame objects, one per frame, created at construction
 * through createFrameObject so subclasses can supply their own frame type. Frame lookups index the
 * array directly, and cache storage is passed down to every frame once the superclass has stored
 * itself. When the cached dataset is loaded, its declared frame count can be checked against the
 * frames created.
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

public class ImpaxEEImageObjectData extends AbstractImageObjectData {
    /**
     * Indexed by frame number, 0 to frameCount - 1; stays null when the one-argument constructor
     * is used.
     */
    protected IFrameObjectData[] frames = null;
    private boolean isFrameCountCheckEnabled = true;

    ImpaxEEImageObjectData(IObjectInfo oi) {
        super(oi);
    }

    ImpaxEEImageObjectData(IObjectInfo oi, int frameCount) {
        this(oi, frameCount, true);
    }

    protected ImpaxEEImageObjectData(IObjectInfo oi, int frameCount, boolean isFrameCountCheckEnabled) {
        this(oi);
        this.isFrameCountCheckEnabled = isFrameCountCheckEnabled;
        init(frameCount);
    }

    protected IFrameObjectData createFrameObject(int frame) {
        return new ImpaxEEFrameObjectData(this, frame);
    }

    /**
     * Frame i is created with number i, so each frame's number equals its array index.
     */
    protected void init(int frameCount) {
        frames = new IFrameObjectData[frameCount];
        for (int i = 0; i < frameCount; i++) {
            frames[i] = createFrameObject(i);
        }
    }

    public IFramePresentationState getFramePresentationState(int frameNumber, IPixelDataFrame pdf) {
        return frames[frameNumber].getFramePresentationState();
    }

    @Override
    protected synchronized void initFromCachedDicomObject(Attributes dataset) {
        super.initFromCachedDicomObject(dataset);
        if (isFrameCountCheckEnabled) {
            int numberOfFrames = dataset.getInt(Tag.NumberOfFrames, 0);
            // A missing or zero NumberOfFrames counts as one frame. For example, a value of 0 with
            // one frame passes, while a value of 5 with 4 frames reports a display problem.
            if (Math.max(1, numberOfFrames) != getFrameCount()) {
                // the dataset's frame count does not match the frames created
                ImpaxEEUtils.handleDisplayProblem(
                        getSOPInstanceUID(), Messages.getString(
                                "ImpaxEEImageObjectData.NumberFramesMismatch")); //$NON-NLS-1$
            }
        }

    }

    @Override
    public IFrameObjectData getFrame(int frameNumber) {
        return frames[frameNumber];
    }

    @Override
    public int getFrameCount() {
        return frames.length;
    }

    @Override
    public boolean isMultiframe() {
        return frames.length > 1;
    }

    @Override
    public IFrameObjectData[] frames() {
        return frames;
    }

    public IFrameObjectData getFirstFrame() {
        return frames[0];
    }

    @Override
    public boolean storeToCache() {
        // Frames are stored only when the superclass reports that it stored the object.
        if (super.storeToCache()) {
            if (frames != null)
                for (IFrameObjectData el : frames)
                    el.storeToCache();
            return true;
        }

        return false;
    }
}
