package com.renvorio.pacs.data.shared.data;

import org.dcm4che3.data.Attributes;

/**
 * Provides an {@link Attributes} dataset for DICOM conversion.
 *
 */
public interface DatasetSource
{
    public Attributes toDataset();
}
