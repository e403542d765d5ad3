package com.renvorio.hap.pacs.data.deidentify;

import org.dcm4che3.data.Tag;

/**
 * Attributes the Basic Application Level Confidentiality Profile (DICOM PS3.15 Annex E) keeps
 * with an empty value (action Z) or with a dummy value (action D).
 */
public final class BasicProfileReplace
{
    /**
     * Action Z: the attribute stays, with an empty value.
     */
    public static final int[] TAGS_TO_CLEAR = {
        Tag.AccessionNumber,
        Tag.ContentCreatorName,
        Tag.ContrastBolusAgent,
        Tag.FillerOrderNumberImagingServiceRequest,
        Tag.PatientBirthDate,
        Tag.PatientID,
        Tag.PatientName,
        Tag.PatientSex,
        Tag.PlacerOrderNumberImagingServiceRequest,
        Tag.ReferringPhysicianName,
        Tag.StudyDate,
        Tag.StudyID,
        Tag.StudyTime,
        Tag.VerifyingObserverIdentificationCodeSequence,
    };

    /**
     * Action D: the value is replaced by a dummy value of the same VR.
     */
    public static final int[] TAGS_TO_REPLACE = {
        Tag.DetectorID,
        Tag.DeviceSerialNumber,
        Tag.InstitutionCodeSequence,
        Tag.InstitutionName,
        Tag.OperatorsName,
        Tag.PersonName,
        Tag.ProtocolName,
        Tag.ReferencedPerformedProcedureStepSequence,
        Tag.StationName,
        Tag.VerifyingObserverName,
    };

    /**
     * Holds constants only. The arrays are shared by every caller, so changing an element changes
     * it for all de-identifications.
     */
    private BasicProfileReplace()
    {
    }
}
