/*
 * Exposes a list of object infos through the attributes-collection interface, answering each index
 * from the object at that position in the inherited data list.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.hap.pacs.data.collection.AbstractAttributesCollection;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.pixeldata.frame.IFrameSelection;

import java.util.List;

import org.dcm4che3.data.Attributes;

public class ObjectInfoCollection extends AbstractAttributesCollection<IObjectInfo> {

    public ObjectInfoCollection(List<IObjectInfo> data) {
        super(data);
    }

    @Override
    public Attributes getAttributes(int index) {
        return data.get(index).getAttributes();
    }

    @Override
    public Attributes getDicomObjectMerged(int index) {
        return data.get(index).getDicomObjectMerged();
    }
    
    @Override
    public Integer getFrameCount(int index) {
        // Returns null for objects that are not frame selections, and otherwise at least 1.
        // Contained frames {0, 2, 5} give 3, while null, empty or single-entry arrays give 1.
        IObjectInfo obj = data.get(index);
        if (obj instanceof IFrameSelection) {
            int frameCount = 1;
            int[] frames = ((IFrameSelection) obj).getContainedFrames();
            if (frames != null && frames.length > 1) {
                frameCount = frames.length;
            }
            return frameCount;
        } else {
            return null;
        }
    }

}
