package com.renvorio.hap.pacs.data.collection;

import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * {@link IAttributesCollection} over a list of datasets; each dataset is complete and gives its
 * frame count itself.
 */
public class AttributesCollection extends AbstractAttributesCollection<Attributes> {

    public AttributesCollection(List<? extends Attributes> data) {
        super(data);
    }

    @Override
    public Attributes getAttributes(int index) {
        return data.get(index);
    }

    @Override
    public Attributes getDicomObjectMerged(int index) {
        // These datasets are already complete, so the merged view is the same object.
        return data.get(index);
    }

    @Override
    public Integer getFrameCount(int index) {
        // Null means each dataset's own Number of Frames applies.
        return null;
    }
}
