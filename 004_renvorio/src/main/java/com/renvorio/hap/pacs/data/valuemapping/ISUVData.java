/*
 * Adds what a per-image SUV calculation needs to the study data: isotope, injected dose, injection
 * time and an acquisition delay that is either computed from image attributes or set explicitly.
 */
package com.renvorio.hap.pacs.data.valuemapping;

import java.util.Date;

import org.dcm4che3.data.Attributes;

public interface ISUVData extends ISUVStudyData
{
    boolean isDataFromDicomComplete();

    IIsotope getIsotopeFromData();

    IIsotope getIsotope();

    void setIsotope(IIsotope isotope);

    Double getInjectedDose();

    void setInjectedDose(Double injectedDose);

    Date getInjectionTime();

    Double getAcquisitionDelay(Attributes imageAttributes);

    void setAcquisitionDelay(Date baseDateTime, Double acquisitionDelay);

    AcquisitionDelayStatus getAcquisitionDelayStatus(Iterable<Attributes> imageAttributes);
    
    /**
     * Narrows the copy's return type to ISUVData.
     */
    @Override
    ISUVData createCopy();
    
    enum AcquisitionDelayStatus
    {
        UNKNOWN,
        NULL_VALUES,
        DIFFERENT,
        ALL_EQUAL;
    }

}
