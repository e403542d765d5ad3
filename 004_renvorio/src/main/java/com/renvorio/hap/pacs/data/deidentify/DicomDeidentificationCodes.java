/*
 * Each constant is one coded entry built from the DCM coding scheme, a code value and its code
 * meaning. They are created once when the class loads and shared by every caller, and the private
 * constructor keeps the class from being instantiated.
 */
package com.renvorio.hap.pacs.data.deidentify;

import com.renvorio.pacs.data.shared.code.Code;

/**
 * De-identification method codes (DICOM CID 7050) written to the Deidentification Method Code
 * Sequence.
 */
public final class DicomDeidentificationCodes
{
    public static final Code BASIC_PROFILE = new Code("DCM", "113100", "Basic Application Confidentiality Profile");

    public static final Code CLEAN_DESCRIPTORS = new Code("DCM", "113105", "Clean Descriptors Option");

    public static final Code RETAIN_MODIFIED_DATES = new Code("DCM", "113107", "Retain Longitudinal Temporal Information Modified Dates Option");

    public static final Code RETAIN_PATIENT_CHARACTERISTICS = new Code("DCM", "113108", "Retain Patient Characteristics Option");

    public static final Code RETAIN_SAFE_PRIVATE_TAGS = new Code("DCM", "113111", "Retain Safe Private Option");

    private DicomDeidentificationCodes()
    {
    }
}
