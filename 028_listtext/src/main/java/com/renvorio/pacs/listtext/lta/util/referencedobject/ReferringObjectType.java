/*
 * Groups ReferringObjectTypeCode values into categories of referring objects: presentation states,
 * sessions, teaching file reports and kinds of key objects. An object matches a type when any of
 * the type's codes matches it, and the first listed code supplies the type's DICOM title and
 * description. The saveable flag is set only for OF_INTEREST, FOR_CONFERENCE, FOR_PRINTING and
 * FOR_XDS. Display text comes from the localized message catalogue, not from the constant name.
 */
package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.code.CodeDictionary;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.integration.Messages;

import org.dcm4che3.data.Attributes;

public enum ReferringObjectType {

    SESSION(ReferringObjectTypeCode.SESSION),

    PRESENTATION_STATE(ReferringObjectTypeCode.PRESENTATION_STATE),

    TEACHING_FILE_REPORT(ReferringObjectTypeCode.TEACHING_FILE_REPORT),

    /** Key object "of interest". */
    OF_INTEREST(true, ReferringObjectTypeCode.OF_INTEREST),
    /** Key object for "conference". */
    FOR_CONFERENCE(true, ReferringObjectTypeCode.FOR_CONFERENCE),
    /** Key object for printing. */
    FOR_PRINTING(true, ReferringObjectTypeCode.FOR_PRINTING, ReferringObjectTypeCode.FOR_PRINTING_DORDAREX),
    /** KO for XDS. */
    FOR_XDS(true, ReferringObjectTypeCode.FOR_XDS),

    /** Key object for "quality issue". */
    QUALITY_ISSUE(ReferringObjectTypeCode.QUALITY_ISSUE,
            ReferringObjectTypeCode.QUALITY_ISSUE_DETECTOR_ARTEFACTS,
            ReferringObjectTypeCode.QUALITY_ISSUE_DOUBLE_EXPOSURE,
            ReferringObjectTypeCode.QUALITY_ISSUE_ELECTRICAL_FAILURE,
            ReferringObjectTypeCode.QUALITY_ISSUE_GRID_ARTEFACTS,
            ReferringObjectTypeCode.QUALITY_ISSUE_IMAGE_ARTEFACTS,
            ReferringObjectTypeCode.QUALITY_ISSUE_INAPPROPRIATE_IMAGEPROCESSING,
            ReferringObjectTypeCode.QUALITY_ISSUE_MECHANICAL_FAILURE,
            ReferringObjectTypeCode.QUALITY_ISSUE_MOTION_BLUR,
            ReferringObjectTypeCode.QUALITY_ISSUE_NO_IMAGE,
            ReferringObjectTypeCode.QUALITY_ISSUE_OTHER_ARTEFACTS,
            ReferringObjectTypeCode.QUALITY_ISSUE_OTHER_FAILURE,
            ReferringObjectTypeCode.QUALITY_ISSUE_OVEREXPOSED,
            ReferringObjectTypeCode.QUALITY_ISSUE_UNDEREXPOSED,
            ReferringObjectTypeCode.QUALITY_ISSUE_POSITIONING,
            ReferringObjectTypeCode.QUALITY_ISSUE_SOFTWARE_FAILURE,
            ReferringObjectTypeCode.QUALITY_ISSUE_UNKNOWN_FAILURE),

    /** Key object for "rejected for quality reasons". */
    REJECTED_FOR_QUALITY_REASONS(ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS,
            ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS_DETECTOR_ARTEFACTS,
            ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS_DOUBLE_EXPOSURE,
            ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS_ELECTRICAL_FAILURE,
            ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS_GRID_ARTEFACTS,
            ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS_IMAGE_ARTEFACTS,
            ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS_INAPPROPRIATE_IMAGEPROCESSING,
            ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS_MECHANICAL_FAILURE,
            ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS_MOTION_BLUR,
            ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS_NO_IMAGE,
            ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS_OTHER_ARTEFACTS,
            ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS_OTHER_FAILURE,
            ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS_OVEREXPOSED,
            ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS_UNDEREXPOSED,
            ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS_POSITIONING,
            ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS_SOFTWARE_FAILURE,
            ReferringObjectTypeCode.REJECTED_FOR_QUALITY_REASONS_UNKNOWN_FAILURE),

    /** All key objects. */
    ALL_KO(ReferringObjectTypeCode.OF_INTEREST, ReferringObjectTypeCode.FOR_CONFERENCE, ReferringObjectTypeCode.FOR_PRINTING, ReferringObjectTypeCode.FOR_PRINTING_DORDAREX,
            ReferringObjectTypeCode.FOR_PEER_REVIEW, ReferringObjectTypeCode.FOR_SURGERY, ReferringObjectTypeCode.FOR_RESEARCH, ReferringObjectTypeCode.FOR_TEACHING,
            ReferringObjectTypeCode.FOR_THERAPY, ReferringObjectTypeCode.FOR_REPORT_ATTACHMENT, ReferringObjectTypeCode.FOR_PATIENT, ReferringObjectTypeCode.FOR_REFERRING_PROVIDER,
            ReferringObjectTypeCode.BEST_IN_SET,
            ReferringObjectTypeCode.MANIFEST, ReferringObjectTypeCode.SIGNED_MANIFEST,
            ReferringObjectTypeCode.COMPLETE_STUDY_CONTENT, ReferringObjectTypeCode.SIGNED_COMPLETE_STUDY_CONTENT,
            ReferringObjectTypeCode.COMPLETE_ACQUISITION_CONTENT, ReferringObjectTypeCode.SIGNED_COMPLETE_ACQUISITION_CONTENT);

    /**
     * Matching codes, where index 0 is the primary code used for the DICOM title and description.
     */
    private ReferringObjectTypeCode[] codes;
    /**
     * True only for constants built through the two-argument constructor with true.
     */
    private boolean saveable;

    /**
     * Constants given only codes are not saveable.
     */
    private ReferringObjectType(ReferringObjectTypeCode... codes) {
        this(false, codes);
    }

    private ReferringObjectType(boolean saveable, ReferringObjectTypeCode... codes) {
        this.codes = codes;
        this.saveable = saveable;
    }

    /**
     * Returns a fresh array on each call with four key-object choices, ALL_KO first, leaving out
     * FOR_XDS and the quality types.
     */
    public static ReferringObjectType[] koValues() {
        return new ReferringObjectType[] {
                ReferringObjectType.ALL_KO,
                ReferringObjectType.OF_INTEREST,
                ReferringObjectType.FOR_CONFERENCE,
                ReferringObjectType.FOR_PRINTING,
        };
    }

    /**
     * Returns the first constant in declaration order that matches, or null. Because OF_INTEREST
     * is declared before ALL_KO, an object matched by OF_INTEREST's code yields OF_INTEREST rather
     * than ALL_KO unless an earlier constant also matches, so reordering constants changes the
     * result.
     */
    public static ReferringObjectType valueOf(IObjectInfo object) {
        for (ReferringObjectType type : values()) {
            if (type.match(object)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Looks up a localized label under "ReferringObjectType." plus the constant name, e.g.
     * ReferringObjectType.ALL_KO, so the result is display text and name() is the stable identity.
     */
    @Override
    public String toString() {
        return Messages.getString("ReferringObjectType." + name()); //$NON-NLS-1$
    }

    public ReferringObjectTypeCode[] getCodes() {
        return codes;
    }

    /**
     * Identity comparison suffices because codes are enum constants, and a null array gives false.
     */
    public boolean hasCode(ReferringObjectTypeCode code) {
        if (codes == null) {
            return false;
        }

        for (ReferringObjectTypeCode el : codes) {
            if (el == code) {
                return true;
            }
        }

        return false;
    }

    /**
     * Title of the first listed code, so ALL_KO yields the OF_INTEREST title.
     */
    public Code getDicomCode() {
        return codes[0].getTitle();
    }

    /**
     * Localized meaning of that same first code.
     */
    public String getDescription() {
        return CodeDictionary.getLocalizedCodeMeaning(codes[0].getTitle());
    }

    /**
     * True if any listed code matches the data, and a null code array never matches.
     */
    public boolean match(IDataInfo object) {
        if (codes != null) {
            for (ReferringObjectTypeCode code : codes) {
                if (code.match(object)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rule applied to a raw attribute set.
     */
    public boolean match(Attributes object) {
        if (codes != null) {
            for (ReferringObjectTypeCode code : codes) {
                if (code.match(object)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Everything except presentation states and teaching file reports counts, so SESSION and the
     * quality types do too.
     */
    public boolean isKOType() {
        return !isPresentationStateType() && !isTeachingFileReportType();
    }

    public boolean isPresentationStateType() {
        return PRESENTATION_STATE == this;
    }
    
    public boolean isSessionType() {
      return SESSION == this;
    }

    public boolean isTeachingFileReportType() {
        return TEACHING_FILE_REPORT == this;
    }

    public boolean isSaveable() {
        return saveable;
    }
}
