/*
 * Holds one public constant, the tags of the UID attributes that get new UIDs; the private
 * constructor keeps the class from being instantiated.
 */
package com.renvorio.hap.pacs.data.deidentify;

import org.dcm4che3.data.Tag;

/**
 * UIDs the Basic Application Level Confidentiality Profile (DICOM PS3.15 Annex E) replaces by new
 * UIDs (action U), consistently within the de-identified data.
 */
public final class BasicProfileUID
{
    /**
     * The entries are sorted by attribute name, not by tag number, so a lookup has to scan the
     * array or copy it into a set rather than binary-search it.
     */
    public static final int[] TO_RECODE = {
        Tag.ConcatenationUID,
        Tag.DeviceUID,
        Tag.DimensionOrganizationUID,
        Tag.DoseReferenceUID,
        Tag.FailedSOPInstanceUIDList,
        Tag.FiducialUID,
        Tag.FrameOfReferenceUID,
        Tag.InstanceCreatorUID,
        Tag.IrradiationEventUID,
        Tag.MediaStorageSOPInstanceUID,
        Tag.ReferencedFrameOfReferenceUID,
        Tag.ReferencedGeneralPurposeScheduledProcedureStepTransactionUID,
        Tag.ReferencedSOPInstanceUID,
        Tag.RelatedFrameOfReferenceUID,
        Tag.RequestedSOPInstanceUID,
        Tag.SeriesInstanceUID,
        Tag.SOPInstanceUID,
        Tag.StorageMediaFileSetUID,
        Tag.StudyInstanceUID,
        Tag.SynchronizationFrameOfReferenceUID,
        Tag.TemplateExtensionCreatorUID,
        Tag.TemplateExtensionOrganizationUID,
        Tag.TransactionUID,
        Tag.UID,
    };

    private BasicProfileUID()
    {
    }
}
