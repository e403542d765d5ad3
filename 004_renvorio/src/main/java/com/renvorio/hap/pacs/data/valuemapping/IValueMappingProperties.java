/*
 * Supplies the inputs for choosing a mapping: modality LUT, acquisition time, candidate real world
 * mappings and the DICOM attributes.
 */
package com.renvorio.hap.pacs.data.valuemapping;

import java.util.Date;

import org.dcm4che3.data.Attributes;

public interface IValueMappingProperties
{
    IValueMapping getModalityLUT();

    Date getAcquisitionDateTime();

    Iterable<? extends IValueMapping> getRealWorldValueMappings();

    Attributes getAttributes();
}
