package com.renvorio.hap.pacs.data.collection;

import org.dcm4che3.data.Attributes;

/**
 * An indexed collection of DICOM objects.
 */
public interface IAttributesCollection {

    /**
     * Number of objects; the getters take indices from 0 up to this count minus one.
     */
    public int getAttributesCount();

    /**
     * @return the dataset of the object at index
     */
    public Attributes getAttributes(int index);

    /**
     * @return the dataset of the object at index merged with its parents' (patient, study,
     *         series) attributes
     */
    public Attributes getDicomObjectMerged(int index);

    /**
     * @return the number of frames of the object at index, or null if the dataset's Number of
     *         Frames applies
     */
    public Integer getFrameCount(int index);
}
