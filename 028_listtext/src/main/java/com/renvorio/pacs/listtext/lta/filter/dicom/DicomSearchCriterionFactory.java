/*
 * Singleton that builds the search criterion for a DICOM tag. A custom field definition, if
 * present, supplies the display name and can return a selection criterion at once; otherwise the
 * name comes from the locale tag dictionary. Several well-known tags then get fixed selection
 * sets, and every other tag gets a criterion chosen by its value representation, or null when that
 * representation has none here.
 */
package com.renvorio.pacs.listtext.lta.filter.dicom;

import com.renvorio.pacs.listtext.lta.filter.FilterEntryCriterion;
import com.renvorio.pacs.listtext.lta.filter.FilterSelectionSets;
import com.renvorio.pacs.listtext.lta.filter.dicom.customfields.DicomCustomField;
import com.renvorio.pacs.listtext.lta.filter.dicom.customfields.DicomCustomFields;
import com.renvorio.pacs.listtext.lta.util.DicomTagDictionaryFactory;

import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class DicomSearchCriterionFactory {

    private static DicomSearchCriterionFactory instance = new DicomSearchCriterionFactory();

    private DicomSearchCriterionFactory() {
    }

    public static DicomSearchCriterionFactory getInstance() {
        return DicomSearchCriterionFactory.instance;
    }

    public FilterEntryCriterion createSearchCriterion(int tag) {
        // A null private creator means the lookup uses only dcm4che's standard element dictionary.
        VR vr = ElementDictionary.vrOf(tag, null);
        String name;
        DicomCustomField customField = DicomCustomFields.getDefaultInstance().findField(tag);
        // A custom field without a selection set keeps its own name and still falls through to the
        // tag switch below.
        if (customField != null) {
            name = customField.getName();
            if (customField.hasSelectionSet()) {
                return new DicomSearchCriterionSelection(tag, vr, name, customField.getSelectionSet());
            }
        } else {
            name = DicomTagDictionaryFactory.getLocaleDictionary().getNameForTag(tag);
        }
        // Tag-specific selection sets take precedence over the value-representation mapping in the
        // default branch.
        switch (tag) {
            case Tag.PatientSex:
                return new DicomSearchCriterionSelection(tag, vr, name, FilterSelectionSets.PATIENT_SEX_SELECTION_SET);
            case Tag.StudyStatusID:
                return new DicomSearchCriterionSelection(tag, vr, name, FilterSelectionSets.STUDY_STATUS_SELECTION_SET);
            case Tag.Modality:
            case Tag.ModalitiesInStudy:
                return new DicomSearchCriterionSelection(tag, vr, name, FilterSelectionSets.MODALITY_SELECTION_SET);
            case Tag.ClinicalTrialSeriesDescription:
                return new DicomSearchCriterionSelection(tag, vr, name, FilterSelectionSets.CLINICAL_TRIAL_SERIES_DECRIPTION_SELECTION_SET);
            default:
                // Text-like representations (AE, CS, DS, IS, LO, LT, SH, ST, UT, UI) all share the
                // plain string criterion; ages, dates, date-times, times, floats, person names and
                // integers each get their own type.
                if (vr.code() == VR.AE.code()) {
                    return new DicomSearchCriterionString(tag, vr, name);
                } else if (vr.code() == VR.AS.code()) {
                    return new DicomSearchCriterionAS(tag, vr, name);
                } else if (vr.code() == VR.CS.code()) {
                    return new DicomSearchCriterionString(tag, vr, name);
                } else if (vr.code() == VR.DA.code()) {
                    return new DicomSearchCriterionDA(tag, vr, name);
                } else if (vr.code() == VR.DS.code()) {
                    return new DicomSearchCriterionString(tag, vr, name);
                } else if (vr.code() == VR.DT.code()) {
                    return new DicomSearchCriterionDT(tag, vr, name);
                } else if (vr.code() == VR.FL.code()) {
                    return new DicomSearchCriterionFL(tag, vr, name);
                } else if (vr.code() == VR.FD.code()) {
                    return new DicomSearchCriterionFD(tag, vr, name);
                } else if (vr.code() == VR.IS.code()) {
                    return new DicomSearchCriterionString(tag, vr, name);
                } else if (vr.code() == VR.LO.code()) {
                    return new DicomSearchCriterionString(tag, vr, name);
                } else if (vr.code() == VR.LT.code()) {
                    return new DicomSearchCriterionString(tag, vr, name);
                } else if (vr.code() == VR.PN.code()) {
                    return new DicomSearchCriterionPN(tag, vr, name);
                } else if (vr.code() == VR.SH.code()) {
                    return new DicomSearchCriterionString(tag, vr, name);
                } else if (vr.code() == VR.SL.code()) {
                    // Signed integer ranges follow the width of each type: SL accepts -2147483648
                    // to 2147483647, SS -32768 to 32767.
                    return new DicomSearchCriterionLong(tag, vr, name, Integer.MIN_VALUE, Integer.MAX_VALUE);
                } else if (vr.code() == VR.SS.code()) {
                    return new DicomSearchCriterionLong(tag, vr, name, Short.MIN_VALUE, Short.MAX_VALUE);
                } else if (vr.code() == VR.ST.code()) {
                    return new DicomSearchCriterionString(tag, vr, name);
                } else if (vr.code() == VR.TM.code()) {
                    return new DicomSearchCriterionTM(tag, vr, name);
                } else if (vr.code() == VR.UL.code()) {
                    // The cast to long comes before the subtraction: in int arithmetic 2147483647
                    // - (-2147483648) wraps to -1, while in long it gives 4294967295, the largest
                    // unsigned 32-bit value.
                    return new DicomSearchCriterionLong(tag, vr, name, 0, (long) Integer.MAX_VALUE - Integer.MIN_VALUE);
                } else if (vr.code() == VR.US.code()) {
                    // Short operands are promoted to int, so 32767 - (-32768) gives 65535, the
                    // largest unsigned 16-bit value.
                    return new DicomSearchCriterionLong(tag, vr, name, 0, (long) Short.MAX_VALUE - Short.MIN_VALUE);
                } else if (vr.code() == VR.UT.code()) {
                    return new DicomSearchCriterionString(tag, vr, name);
                } else if (vr.code() == VR.UI.code()) {
                    return new DicomSearchCriterionString(tag, vr, name);
                } else {
                    // Any other representation, such as SQ, yields null, so callers must handle a
                    // missing criterion.
                    return null;
                }
        }
    }

}
