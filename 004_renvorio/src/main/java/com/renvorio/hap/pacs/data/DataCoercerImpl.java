/*
 * Coerces DICOM datasets during an import: study-level values from a modality worklist item
 * replace those in each image, the replaced image values are recorded in an Original Attributes
 * Sequence item, and default, per-series and per-SOP-instance coercions are applied on top. The
 * same per-study state also builds MPPS messages, first IN PROGRESS and later COMPLETED.
 * prepareProcessing loads the coercion bundle and creates per-study state and the IN PROGRESS
 * messages, process is then called for each dataset, generateMPPSComplete ends the steps, and
 * cleanUp drops the bundle state. Per-study state lives in importObjects, keyed by Study Instance
 * UID or by a fixed fallback key, and is shared by all these calls.
 */
package com.renvorio.hap.pacs.data;

import com.renvorio.pacs.data.shared.code.Code;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.UIDUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataCoercerImpl {

    private static final Logger LOG = LoggerFactory.getLogger(DataCoercerImpl.class);

    /**
     * Keys looked up in the Properties coercion bundle passed to prepareProcessing.
     */
    public static final String MWL_ITEM = "MWL_ITEM";
    public static final String MWL_NODE = "MWL_NODE";
    public static final String DEFAULT_COERCION = "DEFAULT_COERCION";
    /**
     * Bundle entry mapping a Study Instance UID to the accession number written into that study's
     * MPPS.
     */
    private static final String STUDY_TO_ACCESSION_NUMBER = "studyToAccessionNumber";
    public static final String SERIES_COERCION = "SERIES_COERCION";
    public static final String OBJECT_COERCION = "OBJECT_COERCION";
    public static final String SEND_MPPS = "sendMpps";

    protected static final String PROTOCOL_NAME = "Import";
    /**
     * Key used for datasets without a Study Instance UID, so all of them share one study entry.
     */
    protected static final String DEFAULT_STUDY_UID = "XX";

    private final String productName;
    private final String stationAET;

    /**
     * When true, imported studies get the worklist's Study Instance UID or a new one instead of
     * the UID in the images.
     */
    private final boolean studyUIDFromMWL;

    private Attributes mwlItem = null;
    /**
     * Per-study import state; entries come from prepareProcessing or are created lazily by
     * process.
     */
    private Map<String, ImportingInformation> importObjects = new Hashtable<String, ImportingInformation>();
    private Attributes defaultCoercion;
    private Map<String, Attributes> seriesCoercion = null;
    private Map<String, Attributes> objectCoercion = null;
    private String targetAET;
    private Map<String, String> study2accNRMap;


    /**
     * Creates a new {@link DataCoercerImpl}
     *
     * @param productName  Applied on {@link Tag#ModifyingSystem}
     * @param stationAET Used in MPPS for {@link Tag#PerformedStationAETitle}
     */
    public DataCoercerImpl(String productName, String stationAET) {
        this(productName, stationAET, false);
    }

    public DataCoercerImpl(String productName, String stationAET, boolean studyUIDFromMWL) {
        this.productName = productName;
        this.stationAET = stationAET;
        this.studyUIDFromMWL = studyUIDFromMWL;
    }

    /**
     * Expects the map key to be a study-level dataset and the value its series-level datasets.
     * Bundle values are cast unchecked, so an entry of another type fails with ClassCastException.
     * One IN PROGRESS MPPS is returned per study entry, or an empty list when the map is empty.
     */
    public List<MPPSMessage> prepareProcessing(Properties coercionBundle, Map<Attributes, List<Attributes>> series, String targetAET) {

        mwlItem = (Attributes) coercionBundle.get(MWL_ITEM);
        defaultCoercion = (Attributes) coercionBundle.get(DEFAULT_COERCION);
        seriesCoercion = (Map<String, Attributes>) coercionBundle.get(SERIES_COERCION);
        objectCoercion = (Map<String, Attributes>) coercionBundle.get(OBJECT_COERCION);

        this.targetAET = targetAET;
        study2accNRMap = (Map<String, String>) coercionBundle.get(STUDY_TO_ACCESSION_NUMBER);

        if(studyUIDFromMWL) {
        	LOG.info("Creating new Study Instance UIDs for imported studies");
        }
        if (!series.isEmpty()) {
        	List<MPPSMessage> res = new ArrayList<MPPSMessage>();
        	for(Map.Entry<Attributes, List<Attributes>> entry : series.entrySet()) {
                ImportingInformation information = new ImportingInformation(targetAET);

                String studyKey = entry.getKey().getString(Tag.StudyInstanceUID);
                // Entries whose studies have no UID share the fallback key, so a later one
                // replaces an earlier one in importObjects.
                importObjects.put(studyKey != null ? studyKey : DEFAULT_STUDY_UID, information);
                if (mwlItem != null) {
                    prepareReplacementDataset(mwlItem, information, entry.getKey(),studyUIDFromMWL, productName);
                } else if(studyUIDFromMWL) {
                    String studyUID = UIDUtils.createUID();
                    information.studyReplacement.setString(Tag.StudyInstanceUID, VR.UI, studyUID);
                    information.mpps.setString(Tag.StudyInstanceUID, VR.UI, studyUID);
                }

                // This state is not marked delayed, so process applies replacements to later
                // datasets for this study but does not collect their instances.
                res.add(createMPPS(information, entry.getKey(), entry.getValue(), targetAET));
        	}
        	return res;
        }
        return Collections.emptyList();
    }

    /**
     * One-off coercion without any MPPS handling: the replacements, with an empty modifying
     * system, go to a new Attributes built from ds, not to ds itself.
     */
    public static Attributes performMWLCoercion(Attributes ds, Attributes mwl, boolean studyUidFromMwl) {
        ImportingInformation information = new ImportingInformation(null);
        prepareReplacementDataset(mwl, information, ds, studyUidFromMwl, "");
        Attributes result = new Attributes(ds);
        information.applyReplacementDatasetsTo(result);
        return result;
    }

    private Attributes getImportCode() {
        // A fresh dataset on each call, so every sequence it is added to gets its own item.
        return new Code("DCM", "IMPORT", null, "Import Action").toDataset();
    }

    /**
     * Called with ds and series from prepareProcessing, or with both null for a delayed study,
     * where the accession/UID data and series items come from the collected ImportingInformation
     * instead.
     */
    private MPPSMessage createMPPS(ImportingInformation importinfo, Attributes ds,
            List<Attributes> series, String targetAET) {

        Attributes mpps = importinfo.mpps;

        // Only the first scheduled step item gets the import code, and only when it has no
        // requested procedure code of its own.
        if (mpps.containsValue(Tag.ScheduledProcedureStepSequence)) {
            Attributes scheduled = mpps.getSequence(Tag.ScheduledProcedureStepSequence).get(0);
            if (!scheduled.containsValue(Tag.RequestedProcedureCodeSequence)) {
                scheduled.newSequence(Tag.RequestedProcedureCodeSequence, 1).add(getImportCode());
            }
        }

        // Present after worklist coercion; otherwise a single item is built from the study's
        // accession number and UID, with the import code as its scheduled step.
        if (!mpps.containsValue(Tag.ScheduledStepAttributesSequence)) {
            Attributes code = new Attributes();
            if (ds == null) {
                code.addSelected(importinfo.getStudyData(), new int[] { Tag.AccessionNumber, Tag.StudyInstanceUID });
            } else {
                code.addSelected(ds, new int[] { Tag.AccessionNumber, Tag.StudyInstanceUID });
            }
            code.newSequence(Tag.ScheduledProcedureStepSequence, 1).add(getImportCode());
            mpps.newSequence(Tag.ScheduledStepAttributesSequence, 1).add(code);
        }

        // Only the non-delayed path applies the override here; delayed studies get it in
        // setMPPSDelayed.
        if (study2accNRMap != null && ds != null) {
            String accessionNumber = study2accNRMap.get(ds.getString(Tag.StudyInstanceUID));
            if (accessionNumber != null) {
                ((Attributes) mpps.ensureSequence(Tag.ScheduledStepAttributesSequence, 1).get(0)).setString(Tag.AccessionNumber, VR.SH, accessionNumber);
            }
        }

        // The MPPS modality is taken from the first series item that has one.
        String modality = null;
        Sequence performedSeries = mpps.newSequence(Tag.PerformedSeriesSequence, 10);
        if (ds != null) {
            for (Attributes sd : series) {
                if (modality == null) {
                    modality = sd.getString(Tag.Modality);
                }
                // Every performed series item ends up with this sequence, empty if needed; the
                // caller's series datasets are changed in place.
                if (sd.getSequence(Tag.ReferencedNonImageCompositeSOPInstanceSequence) == null) {
                    sd.newSequence(Tag.ReferencedNonImageCompositeSOPInstanceSequence, 0);
                }
                performedSeries.add(sd);
            }
        } else {
            for (Attributes sd : importinfo.seriesMap.values()) {
                if (modality == null) {
                    modality = sd.getString(Tag.Modality);
                }
                performedSeries.add(sd);
            }
        }
        mpps.setString(Tag.Modality, VR.CS, modality);

        // "1" is used only when neither the worklist nor the image supplied a step ID.
        if (!mpps.containsValue(Tag.PerformedProcedureStepID)) {
            mpps.setString(Tag.PerformedProcedureStepID, VR.SH, "1");
        }

        mpps.setDate(Tag.PerformedProcedureStepStartDateAndTime, new Date());
        mpps.setString(Tag.PerformedStationAETitle, VR.AE, getStationAET());
        mpps.setString(Tag.PerformedProcedureStepStatus, VR.CS, "IN PROGRESS");

        return new MPPSMessage(importinfo.targetAET, mpps, true);

    }

    private String getStationAET() {
        return stationAET;
    }

    /**
     * Fills three datasets of info: studyReplacement, later applied to every image of the study;
     * mpps, which starts as a full copy of the worklist item; and the original-attributes item.
     * originalAttributes collects the image values that worklist values replace. For each tag the
     * worklist value wins when the worklist has the tag, otherwise the image value is kept.
     */
    private static void prepareReplacementDataset(Attributes mwl,
            ImportingInformation info, Attributes imageAttributes,
            boolean studyUidFromMwl, String modifyingSystem) {

        Attributes datasetForStudyLevel = info.studyReplacement;
        Attributes originalAttributes = new Attributes();
        Attributes mpps = info.mpps;
        info.mpps.addAll(mwl);

        copyOver(datasetForStudyLevel, Tag.SpecificCharacterSet, mwl, originalAttributes, imageAttributes);
        copyOver(datasetForStudyLevel, Tag.PatientName, mwl, originalAttributes, imageAttributes);
        copyOver(datasetForStudyLevel, Tag.PatientID, mwl, originalAttributes, imageAttributes);
        copyOver(datasetForStudyLevel, Tag.IssuerOfPatientID, mwl, originalAttributes, imageAttributes);
        mergeOtherPatientIDs(datasetForStudyLevel, mwl, imageAttributes, originalAttributes);
        copyOver(datasetForStudyLevel, Tag.PatientBirthDate, mwl, originalAttributes, imageAttributes);
        copyOver(datasetForStudyLevel, Tag.PatientSex, mwl, originalAttributes, imageAttributes);

        mergeSequence(datasetForStudyLevel,
                Tag.ReferencedStudySequence, mwl, imageAttributes);

        // The accession number is always taken from the worklist, and the image's value is always
        // recorded as original.
        datasetForStudyLevel.addSelected(mwl, new int[] { Tag.AccessionNumber });
        originalAttributes.addSelected(imageAttributes, new int[] { Tag.AccessionNumber });

        Attributes requestAttrs = new Attributes();
        copyOver(requestAttrs, Tag.RequestedProcedureID, mwl,
                originalAttributes, imageAttributes);
        copyOver(requestAttrs, Tag.RequestedProcedureDescription, mwl,
                originalAttributes, imageAttributes);
        // The step ID from the first scheduled step item may be overwritten by the copyOver that
        // follows, with the top-level worklist value or the image's value.
        copySPSID(requestAttrs, mwl);
        copyOver(requestAttrs, Tag.ScheduledProcedureStepID, mwl,
                originalAttributes, imageAttributes);
        // The step description comes from the image, not the worklist.
        requestAttrs.addSelected(imageAttributes,
                new int[] { Tag.ScheduledProcedureStepDescription });
        datasetForStudyLevel.newSequence(Tag.RequestAttributesSequence, 1). //
        add(requestAttrs);

        // The replacement's StudyID is always the worklist RequestedProcedureID; only the MPPS
        // keeps the image's StudyID when the image has one.
        datasetForStudyLevel.setString(Tag.StudyID, VR.SH,
                mwl.getString(Tag.RequestedProcedureID));

        if (imageAttributes.contains(Tag.StudyID)) {
            mpps.addSelected(imageAttributes, new int[] { Tag.StudyID });
        } else {
            String studyID = mwl.getString(Tag.RequestedProcedureID);
            mpps.setString(Tag.StudyID, VR.SH, studyID);
            datasetForStudyLevel.setString(Tag.StudyID, VR.SH, studyID);
        }
        mpps.addSelected(imageAttributes, new int[] {
                Tag.PerformedProcedureStepID,
                Tag.PerformedProcedureStepDescription,
        });

        // The worklist RequestedProcedureCodeSequence is stored as ProcedureCodeSequence, then
        // mirrored into the MPPS.
        copySeq(datasetForStudyLevel,
                Tag.RequestedProcedureCodeSequence,
                Tag.ProcedureCodeSequence, mwl);
        mpps.addSelected(datasetForStudyLevel, new int[] { Tag.ProcedureCodeSequence });

        // Links every coerced image to this MPPS through the SOP class and instance UIDs set in
        // the ImportingInformation constructor.
        Attributes postAttributes = new Attributes(mpps, new int[] { Tag.SOPClassUID, Tag.SOPInstanceUID });
        datasetForStudyLevel.newSequence(Tag.ReferencedPerformedProcedureStepSequence, 1).add(postAttributes);

        // The worklist UID or a new UID is used when forced by the flag or when the image has no
        // UID of its own; otherwise the MPPS keeps the image's UID.
        if (studyUidFromMwl || !imageAttributes.containsValue(Tag.StudyInstanceUID)) {
            if (mwl.containsValue(Tag.StudyInstanceUID)) {
                datasetForStudyLevel.addSelected(mwl,
                        new int[] { Tag.StudyInstanceUID });
                mpps.addSelected(mwl,
                        new int[] { Tag.StudyInstanceUID });
            } else {
                String studyUID = UIDUtils.createUID();
                datasetForStudyLevel.setString(Tag.StudyInstanceUID, VR.UI,
                        studyUID);
                mpps.setString(Tag.StudyInstanceUID, VR.UI, studyUID);
            }
        } else {
            mpps.addSelected(imageAttributes, new int[] { Tag.StudyInstanceUID });
        }

        // The study date/time comes from the image, else from the MPPS (copied from the worklist),
        // else from the first scheduled step's start, else the current time; the replacement gets
        // it only when the image has none.
        Date studyStartDateAndTime = imageAttributes
                .getDate(Tag.StudyDateAndTime);
        if (studyStartDateAndTime == null) {
            if (mpps.containsValue(Tag.StudyDate)) {
                studyStartDateAndTime = mpps
                        .getDate(Tag.StudyDateAndTime);
            } else {

                Sequence scheduled = mwl.getSequence(Tag.ScheduledProcedureStepSequence);
                if (scheduled != null && !scheduled.isEmpty()) {
                    Attributes scheduledProcedureStep = scheduled.get(0);
                    if (scheduledProcedureStep.containsValue(Tag.ScheduledProcedureStepStartDate)) {
                        studyStartDateAndTime = scheduledProcedureStep
                                .getDate(Tag.ScheduledProcedureStepStartDateAndTime);
                    }
                }
                if (studyStartDateAndTime == null) {
                    studyStartDateAndTime = new Date();
                }
            }
            datasetForStudyLevel.setDate(Tag.StudyDateAndTime,
                    studyStartDateAndTime);
        }
        mpps.setDate(Tag.StudyDateAndTime,
                studyStartDateAndTime);

        // The worklist description is used only when the image has none; the image's description
        // is then taken when it has one.
        if (!imageAttributes.contains(Tag.StudyDescription)
                && mpps.contains(Tag.StudyDescription)) {
            datasetForStudyLevel.addSelected(mpps, new int[] { Tag.StudyDescription });
        }
        datasetForStudyLevel.addSelected(imageAttributes,
                new int[] { Tag.StudyDescription });

        // Built after the study UID is chosen, so this item carries the final UID; the new
        // sequence replaces the one copied from the worklist.
        Attributes performedProcedureStepAttrs = new Attributes();
        performedProcedureStepAttrs.addSelected(mpps, new int[] { Tag.AccessionNumber,
                Tag.StudyInstanceUID });
        performedProcedureStepAttrs.addSelected(imageAttributes, new int[] { Tag.ReferencedStudySequence });
        if (datasetForStudyLevel.contains(Tag.RequestAttributesSequence)) {
            performedProcedureStepAttrs.addAll(datasetForStudyLevel
                    .getNestedDataset(Tag.RequestAttributesSequence));
        }
        copySeq(performedProcedureStepAttrs, Tag.ScheduledProtocolCodeSequence,
                mwl);
        mpps.newSequence(Tag.ScheduledStepAttributesSequence, 2)
                .add(performedProcedureStepAttrs);

        // The accession number stays only inside the scheduled step item, not at the MPPS top
        // level.
        mpps.remove(Tag.AccessionNumber);

        // This item is added to each coerced image's Original Attributes Sequence, with the
        // replaced image values as its modified attributes.
        Attributes originalAttributesSequenceItem = info.originalAttributesSequenceItem;
        originalAttributesSequenceItem.setDate(Tag.AttributeModificationDateTime,
                VR.DT, new Date[] { new Date() });
        originalAttributesSequenceItem.setString(Tag.ModifyingSystem,
                VR.CS, modifyingSystem);
        originalAttributesSequenceItem.setString(Tag.ReasonForTheAttributeModification, VR.CS,
                "COERCE");
        originalAttributesSequenceItem.newSequence(
                Tag.ModifiedAttributesSequence, 1)
                .add(originalAttributes);
    }

    private static void copySPSID(Attributes requestAttrs, Attributes mwl) {
        Sequence scheduled = mwl.getSequence(Tag.ScheduledProcedureStepSequence);
        if (scheduled != null && !scheduled.isEmpty()) {
            Attributes scheduledProcedureStep = scheduled.get(0);
            if (scheduledProcedureStep.contains(Tag.ScheduledProcedureStepID)) {
                requestAttrs.addSelected(scheduledProcedureStep,
                        new int[] { Tag.ScheduledProcedureStepID });
            }
        }
    }

    /**
     * Example: if the worklist has PatientName, the target gets it and the image's name is
     * recorded as original; otherwise the target gets the image's name and nothing is recorded.
     */
    private static void copyOver(Attributes target, int tag, Attributes src, Attributes original,
            Attributes imageAttributes) {
        if (src.contains(tag)) {
            target.addSelected(src, new int[] { tag });
            original.addSelected(imageAttributes, new int[] { tag });
        } else {
            target.addSelected(imageAttributes, new int[] { tag });
        }
    }

    private static void copySeq(Attributes target, int tag, Attributes src) {
        copySeq(target, tag, tag, src);
    }

    /**
     * Items are copied one by one into a new target sequence; an absent source leaves the target
     * unchanged.
     */
    private static void copySeq(Attributes target, int srcTag, int dstTag, Attributes src) {
        Sequence seq = src.getSequence(srcTag);
        if (seq != null) {
            addSeq(target, dstTag, seq);
        }
    }

    private static void addSeq(Attributes target, int dstTag, Sequence seq) {
        Sequence seq2 = target.newSequence(dstTag, seq.size());
        for (int i = 0; i < seq.size(); ++i) {
            seq2.add(new Attributes(seq.get(i)));
        }
    }

    /**
     * Image IDs come first, then worklist IDs, without removing duplicates. Example: image [A] and
     * worklist [B, C] give [A, B, C], and [A] is recorded as original. Without worklist IDs
     * nothing is set.
     */
    private static void mergeOtherPatientIDs(Attributes target, Attributes mwl, Attributes imageAttributes, Attributes original) {

        String[] otherPatientIds = mwl.getStrings(Tag.OtherPatientIDs);
        String[] imageOtherPatientIds = imageAttributes.getStrings(Tag.OtherPatientIDs);

        if (imageOtherPatientIds == null) {
            imageOtherPatientIds = new String[0];
        }

        if (otherPatientIds != null) {
            String[] res = Arrays.copyOf(imageOtherPatientIds, imageOtherPatientIds.length + otherPatientIds.length);
            for (int k = imageOtherPatientIds.length; k < res.length; k++) {
                res[k] = otherPatientIds[k - imageOtherPatientIds.length];
            }

            target.setString(Tag.OtherPatientIDs, VR.LO, res);
            if (imageOtherPatientIds.length != 0) {
                original.setString(Tag.OtherPatientIDs, VR.LO, imageOtherPatientIds);
            }
        }
    }

    /**
     * When both datasets have the sequence, the target holds copies of the src items followed by
     * the src2 items; when only one has it, addSeq replaces the merged sequence with copies of
     * that one.
     */
    private static void mergeSequence(Attributes target, int tag,
            Attributes src, Attributes src2) {
        Sequence seq = src.getSequence(tag);
        Sequence seq2 = src2.getSequence(tag);
        if (seq == null && seq2 == null) {
            return;
        }
        Sequence seq3 = target.newSequence(tag, 4);
        if (seq != null) {
            for (int i = 0; i < seq.size(); ++i) {
                seq3.add(new Attributes(seq.get(i)));
            }
        }
        if (seq2 != null) {

            for (int i = 0; i < seq2.size(); ++i) {
                seq3.add(new Attributes(seq2.get(i)));
            }
        }
        if (seq != null && seq2 != null) {
            return;
        } else {
            addSeq(target, tag, seq == null ? seq2 : seq);
        }
    }


    /**
     * For each study, a delayed IN PROGRESS message is built first so its PerformedSeriesSequence,
     * filled from the collected instances, can be copied into the COMPLETED message that follows.
     * The COMPLETED message carries only status, end time, performed series and the MPPS SOP
     * Instance UID.
     */
    public List<MPPSMessage> generateMPPSComplete() {
        List<MPPSMessage> res = new ArrayList<MPPSMessage>();
        for(ImportingInformation issuingInfo: importObjects.values()) {
            if(issuingInfo.mppsCreationDelayed) {
                res.add(createMPPS(issuingInfo, null, null, issuingInfo.targetAET));
            }
            if (issuingInfo.mpps != null) {
                Attributes mpps = new Attributes();
                mpps.setString(Tag.PerformedProcedureStepStatus, VR.CS, "COMPLETED");
                mpps.setDate(Tag.PerformedProcedureStepEndDateAndTime, new Date());
                mpps.addSelected(issuingInfo.mpps, new int[]{Tag.PerformedSeriesSequence});
                mpps.addSelected(issuingInfo.mpps, new int[]{Tag.SOPInstanceUID});
                res.add(new MPPSMessage(issuingInfo.targetAET, mpps, false));
            }
        }
        return res;
    }

    /**
     * The series and object maps are cleared in place, so the map objects held by the caller's
     * bundle end up empty too.
     */
    public void cleanUp() {
        importObjects.clear();
        defaultCoercion = null;
        if (seriesCoercion != null) {
            seriesCoercion.clear();
        }
        if (objectCoercion != null) {
            objectCoercion.clear();
        }

        mwlItem = null;
    }

    /**
     * Returns the same dataset, changed in place. The second lookup under the lock ensures that
     * concurrent calls for a new study create and register only one ImportingInformation.
     */
    public Object process(Attributes ds) {
        String studyUID = ds.getString(Tag.StudyInstanceUID);
        if (studyUID == null) {
            studyUID = DEFAULT_STUDY_UID; // in case that Study Instance UID is
            // not set, we use a default key
        }

        ImportingInformation info = importObjects.get(studyUID);
        if (info == null) {
            synchronized (this) {
                info = importObjects.get(studyUID);
                if (info == null) {
                    info = new ImportingInformation(this.targetAET);

                    if (mwlItem != null) {
                        prepareReplacementDataset(mwlItem, info, ds, studyUIDFromMWL, productName);
                    }

                    // Studies not seen in prepareProcessing get a delayed MPPS; with the flag set
                    // they get a new UID, otherwise their own UID or the fallback key.
                    info.setMPPSDelayed(ds, studyUIDFromMWL ? UIDUtils.createUID() : studyUID, study2accNRMap);

                    importObjects.put(studyUID, info);
                }
            }
        }

        if (info.mppsCreationDelayed) {
            info.addInstance(ds);
        }

        // Order matters: worklist replacements first, then default, series and object coercions,
        // so later sets override earlier ones for the same tag.
        info.applyReplacementDatasetsTo(ds);

        if (defaultCoercion != null) {
            ds.addAll(defaultCoercion);
        }

        if (seriesCoercion != null) {
            Attributes seriesCoercionAttrs = seriesCoercion.get(ds
                    .getString(Tag.SeriesInstanceUID));
            if (seriesCoercionAttrs != null) {

                ds.addAll(seriesCoercionAttrs);
            }
        }

        if (objectCoercion != null) {
            Attributes objectCoercionAttrs = objectCoercion.get(ds
                    .getString(Tag.SOPInstanceUID));
            if (objectCoercionAttrs != null) {
                ds.addAll(objectCoercionAttrs);
            }
        }
        return ds;
    }

    /**
     * Per-study state: replacement values, the original-attributes item, the MPPS dataset, and,
     * for delayed studies, collected series and study data.
     */
    private static class ImportingInformation {
        private final Attributes studyReplacement = new Attributes();
        private final Attributes originalAttributesSequenceItem = new Attributes();
        private final Attributes mpps = new Attributes();
        private boolean mppsCreationDelayed;
        public Map<String, Attributes> seriesMap;
        private Attributes studyData;
        private String targetAET;

        /**
         * Each study's MPPS gets a fixed SOP Class UID and a newly generated instance UID.
         */
        public ImportingInformation(String targetAET) {
            mpps.setString(Tag.SOPClassUID, VR.UI,
                    "1.2.840.10008.3.1.2.3.3");
            mpps.setString(Tag.SOPInstanceUID, VR.UI, UIDUtils.createUID());
            this.targetAET = targetAET;
        }

        /**
         * A study UID already set from the worklist is kept. When no accession number is mapped
         * for the fallback key, the entry under the empty string is used. A found accession number
         * goes to the first scheduled step item when the worklist created one, otherwise to
         * studyData, which createMPPS reads.
         */
        public void setMPPSDelayed(Attributes ds, String studyUID, Map<String, String> study2accNRMap) {
            this.mppsCreationDelayed = true;
            this.seriesMap = new Hashtable<String, Attributes>();
            this.studyData = new Attributes(ds, new int[] { Tag.AccessionNumber,
                    Tag.StudyInstanceUID });

            if (!this.studyReplacement.containsValue(Tag.StudyInstanceUID)) {
                this.studyReplacement.setString(Tag.StudyInstanceUID, VR.UI, studyUID);
            }

            if (!this.studyData.containsValue(Tag.StudyInstanceUID)) {
                this.studyData.addSelected(studyReplacement, new int[] { Tag.StudyInstanceUID });
            }

            if (study2accNRMap != null) {
                String accessionNumber = study2accNRMap.get(studyData.getString(Tag.StudyInstanceUID));
                if (accessionNumber == null) {
                    if (studyUID.equals(DEFAULT_STUDY_UID)) {
                        accessionNumber = study2accNRMap.get("");
                    }
                }
                if (accessionNumber != null) {
                    Sequence steps = mpps.getSequence(Tag.ScheduledStepAttributesSequence);
                    ((steps != null && !steps.isEmpty()) ? steps.get(0) : studyData)
                    .setString(Tag.AccessionNumber, VR.SH, accessionNumber);
                }
            }

        }

        public Attributes getStudyData() {
            return this.studyData;
        }

        /**
         * Synchronized because process may add instances of one study concurrently. Datasets with
         * PhotometricInterpretation count as images, others as non-image references. Every call
         * adds a reference item with RetrieveAETitle set to the target AE, so an instance passed
         * twice is listed twice.
         */
        public synchronized void addInstance(Attributes ds) {
            String seriesUID = ds.getString(Tag.SeriesInstanceUID);
            Attributes series = seriesMap.get(seriesUID);

            int pntToUpdate;
            if (ds.containsValue(Tag.PhotometricInterpretation)) {
                pntToUpdate = Tag.ReferencedImageSequence;
            } else {
                pntToUpdate = Tag.ReferencedNonImageCompositeSOPInstanceSequence;
            }

            if (series == null) {
                series = new Attributes();
                series.addSelected(ds, new int[] { Tag.Modality,
                        Tag.SeriesDescription,
                        Tag.SeriesInstanceUID });
                series.setString(Tag.ProtocolName, VR.LO, PROTOCOL_NAME);

                series.newSequence(Tag.ReferencedImageSequence, 10);
                series.newSequence(Tag.ReferencedNonImageCompositeSOPInstanceSequence, 2);

                seriesMap.put(seriesUID, series);
            }

            Sequence seq = series.getSequence(pntToUpdate);
            Attributes referencedDS = new Attributes(3);
            referencedDS.addSelected(ds, new int[] { Tag.SOPClassUID,
                    Tag.SOPInstanceUID });

            referencedDS.setString(Tag.RetrieveAETitle, VR.AE, this.targetAET);
            seq.add(referencedDS);
        }

        /**
         * A new copy of the original-attributes item is appended for each dataset, so a dataset
         * that already has an Original Attributes Sequence gains one more item.
         */
        void applyReplacementDatasetsTo(Attributes ds) {
            ds.addAll(studyReplacement);
            ds.ensureSequence(Tag.OriginalAttributesSequence, 1).add(
                    new Attributes(originalAttributesSequenceItem));
        }
    }

}
