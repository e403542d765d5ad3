/*
 * Pairs an object with a frame number as the content of one image box. A presentation state source
 * is set separately and does not affect equality. A static helper pulls the distinct or full list
 * of objects out of a list of boxes.
 */
package com.renvorio.pacs.listtext.lta.print;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationStateSource;

import java.util.ArrayList;
import java.util.List;

public class ImageBoxInfo implements IImageBoxInfo {

    private IFramePresentationStateSource framePresentationStateSource;
    private IObjectInfo objectInfo;
    private int frameNumber;

    public ImageBoxInfo(IObjectInfo objectInfo, int frameNumber) {
        this.objectInfo = objectInfo;
        this.frameNumber = frameNumber;
    }
    
    @Override
    public IFramePresentationStateSource getFramePresentationStateSource() {
        return framePresentationStateSource;
    }

    @Override
    public IObjectInfo getObjectInfo() {
        return objectInfo;
    }

    @Override
    public int getFrameNumber() {
        return frameNumber;
    }

    @Override
    public void setFramePresentationStateSource(IFramePresentationStateSource framePresentationStateSource) {
        this.framePresentationStateSource = framePresentationStateSource;
    }

    /**
     * Entries that are null or have a null object are skipped. Duplicates are detected with
     * List.contains, so IObjectInfo.equals decides. For example, [A frame 1, A frame 2, null, B]
     * yields [A, B] with removeDuplicates and [A, A, B] without it.
     */
    public static List<IObjectInfo> extractObjectInfos(
            List<IImageBoxInfo> imageBoxInfo, boolean removeDuplicates) {
        List<IObjectInfo> objectInfos = new ArrayList<IObjectInfo>();
        for (IImageBoxInfo ibi : imageBoxInfo) {
            if(ibi == null) {
                continue;
            }
            IObjectInfo oi = ibi.getObjectInfo();
            if (oi != null) {
                if (!removeDuplicates || !objectInfos.contains(oi))
                    objectInfos.add(oi);
            }
        }
        return objectInfos;
    }
    
    /**
     * Equality and hash use the object's key and the frame number, so both assume objectInfo is
     * non-null. Two boxes showing the same key and frame are equal even if their presentation
     * states differ.
     */
    @Override
    public int hashCode() {
        return objectInfo.getKey().hashCode() ^ frameNumber;
    }
    
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof ImageBoxInfo) {
            return ((ImageBoxInfo) obj).objectInfo.getKey().equals(objectInfo.getKey()) && frameNumber == ((ImageBoxInfo) obj).frameNumber;
        }
        return false;
    }
}
