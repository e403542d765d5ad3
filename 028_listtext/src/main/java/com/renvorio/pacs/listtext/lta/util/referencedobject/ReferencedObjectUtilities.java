/*
 * Collects referenced and referring DICOM objects for loading. getReferencedObjects asks the
 * provider that supports each item's source for the objects it references. It appends only those
 * not already covered by the given data, judged through a set of key-plus-level strings built by
 * walking the hierarchy with the completeness checks. The remaining helpers filter objects by
 * ReferringObjectType: the matches overloads test a type list, and the key-object checks map an
 * object's concept name code to a ReferringObjectTypeCode before testing the types.
 */
package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.util.PerformanceUtils;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ReferencedObjectUtilities {

    private final static ALogger log = ALogger.getLogger(ReferencedObjectUtilities.class);

    /**
     * Returns each distinct non-null object of the references in first-seen order. Duplicates are
     * found through the list's contains, so by equals, and a null collection yields an empty list.
     */
    public static List<IObjectInfo> extractReferencedObjects(Collection<? extends IObjectReference> references) {
        List<IObjectInfo> objects = new ArrayList<IObjectInfo>();
        if (references != null) {
            for (IObjectReference refObjectDesc : references) {
                IObjectInfo objectInfo = refObjectDesc.getObject();
                if (objectInfo != null && !objects.contains(objectInfo)) {
                    objects.add(objectInfo);
                }
            }
        }
        return objects;
    }

    /**
     * Walks the object-level descendants of data and keeps those matching any of the given types.
     * Null data or a null or empty type collection returns an empty list, not every object.
     */
    public static List<IObjectInfo> findReferringObjects(IDataInfo data, Collection<ReferringObjectType> types) {
        List<IObjectInfo> objects = new ArrayList<IObjectInfo>();
        if (data != null && types != null && !types.isEmpty()) {
            List<? extends IObjectInfo> infos;

            // Study-level input gets its objects through PerformanceUtils, and every other level
            // uses the generic DataInfoUtilities level lookup.
            if (data.getHierarchyLevel() == Level.Study) {
                infos = PerformanceUtils.getObjectLevel((IStudyInfo) data);
            } else {
                infos = DataInfoUtilities.getLevel(data, IObjectInfo.class);
            }

            for (IObjectInfo info : infos) {
                if (matches(info, types)) {
                    objects.add(info);
                }
            }
        }
        return objects;
    }

    /**
     * Builds a new modifiable list on each call with four types: all key objects, presentation
     * states, teaching file reports and sessions.
     */
    public static List<ReferringObjectType> getAllTypes() {
        List<ReferringObjectType> filter = new ArrayList<ReferringObjectType>();
        filter.add(ReferringObjectType.ALL_KO);
        filter.add(ReferringObjectType.PRESENTATION_STATE);
        filter.add(ReferringObjectType.TEACHING_FILE_REPORT);
        filter.add(ReferringObjectType.SESSION);
        return filter;
    }

    /**
     * Result of getReferencedObjects. toOpen is the input data followed by the added referenced
     * objects, and mergedData keeps the referring objects that belong to a temporary merged
     * patient.
     */
    public static class ReferencedResult {
        public final List<IDataInfo> toOpen;
        private final List<ReferringObject> mergedData;

        public ReferencedResult(List<IDataInfo> toOpen) {
            this.toOpen = toOpen;
            this.mergedData = new ArrayList<ReferringObject>(2);
        }

        /**
         * Other referring objects are dropped, so the merged-data accessors count only temporary
         * merged patients.
         */
        void addReferringObject(ReferringObject referringObject) {
            if (referringObject.isTemporaryMergedPatient()) {
                this.mergedData.add(referringObject);
            }
        }

        public boolean containsMergedData() {
            return !this.mergedData.isEmpty();
        }

        public int getMergedDataCount() {
            return this.mergedData.size();
        }

        /**
         * Returns the entry at the given index.
         */
        public ReferringObject getMergedData(int index) {
            return this.mergedData.get(index);
        }
    }

    /**
     * For each input item whose supporting provider reports referenced objects, adds the objects
     * not yet covered to the toOpen copy. Example: for one complete study S1 the key set holds
     * S1's key plus Study. A referenced object in S1 is skipped because its study key is found,
     * while one in another study S2 is added and its key recorded, so a second reference to it is
     * skipped too. A provider exception stops the whole call.
     */
    public static ReferencedResult getReferencedObjects(Collection<? extends IDataInfo> dataList, List<ReferringObjectType> types, boolean reportMissing)
            throws InvalidSessionLoadAbortion, ReferencesNotFoundException {
        List<IDataInfo> toOpen = new ArrayList<IDataInfo>(dataList);
        ReferencedResult dataToLoad = new ReferencedResult(toOpen);

        // The set is built only once some provider has referenced objects, so inputs without
        // references never walk the hierarchy.
        Set<String> keysOfOpened = null; // create the hashsets lazy
        for (IDataInfo data : dataList) {
            IReferencedObjectProvider p =
                    ReferencedObjectProviderFactory.getInstance().getSupportedReferencedObjectProvider(data.getSource());

            if (p != null && p.referencedObjectsAvailable(data, types, false)) {
                if (keysOfOpened == null) {
                    keysOfOpened = createDataKeysSet(dataList);
                }
                try {
                    List<ReferencedObject> result = p.getReferencedObjects(data, types, false, reportMissing);
                    if (result != null && !result.isEmpty()) {

                        for (ReferencedObject d : result) {
                            IObjectInfo refObject = d.getObject();
                            // The chain expects every referenced object to carry its series, study
                            // and patient.
                            ISeriesInfo serie = refObject.getSeries();
                            IStudyInfo study = serie.getStudy();
                            IPatientInfo patient = study.getPatient();

                            // Keys join the key with its hierarchy level, so equal keys at
                            // different levels stay distinct. An object is new only if neither it
                            // nor any ancestor is already covered.
                            if (!keysOfOpened.contains(refObject.getKey() + refObject.getHierarchyLevel())
                                    && !keysOfOpened.contains(serie.getKey() + serie.getHierarchyLevel())
                                    && !keysOfOpened.contains(study.getKey() + study.getHierarchyLevel())
                                    && !keysOfOpened.contains(patient.getKey() + patient.getHierarchyLevel())) {
                                toOpen.add(refObject);
                                keysOfOpened.add(refObject.getKey() + refObject.getHierarchyLevel());
                            }
                        }
                        // Only the first result's referring object is offered to the merged-data
                        // list.
                        dataToLoad.addReferringObject(result.get(0).getReferringObject());
                    }
                }
                catch (InvalidSessionLoadAbortion e) {
                    throw e;
                }
                catch (ReferencesNotFoundException e) {
                    // Logged with the item's key before being passed on, whereas
                    // InvalidSessionLoadAbortion above is passed on unlogged.
                    log.error("Getting referenced objects of '" + data.getKey() + "' failed", e); //$NON-NLS-1$ //$NON-NLS-2$
                    throw e;
                }
            }
        }

        return dataToLoad;
    }

    /**
     * Seeds the covered-key set with one recursive walk per input item.
     */
    private static Set<String> createDataKeysSet(Collection<? extends IDataInfo> dataList) {
        Set<String> keys = new HashSet<String>(dataList.size());
        for (IDataInfo el : dataList) {
            addDataKeys(keys, el);
        }

        return keys;
    }

    /**
     * Adds the key of the highest node that is complete and otherwise descends into its children.
     * A patient is never complete, so it always descends, and an object is always complete.
     * Example: a patient with a complete study S and an incomplete study T adds S's key, then the
     * keys of T's complete series, then the single objects of T's incomplete series.
     */
    private static void addDataKeys(Set<String> keys, IDataInfo el) {
        boolean isComplete;
        switch (el.getHierarchyLevel()) {
            case Patient:
                isComplete = false;
                break;
            case Study:
                isComplete = isCompleteStudy(el);
                break;
            case Series:
                isComplete = isCompleteSeries(el);
                break;
            case Object:
                isComplete = true;
                break;
            default:
                isComplete = false;
                break;
        }

        if (isComplete) {
            keys.add(el.getKey() + el.getHierarchyLevel());
        }
        else {
            for (IDataInfo child : el.children()) {
                addDataKeys(keys, child);
            }
        }
    }

    /**
     * Complete when the loaded series reach the total series count, e.g. 3 loaded with
     * NumberOfStudyRelatedSeries 3. Without loaded children or that attribute, the loaded instance
     * count must be positive and equal NumberOfStudyRelatedInstances. That fails when the
     * attribute is absent, because the count is then -1.
     */
    public static boolean isCompleteStudy(IDataInfo study) {
        if (study.childrenAvailable() && study.getAttributes().containsValue(Tag.NumberOfStudyRelatedSeries)) { // check
                                                                                                                 // loaded
                                                                                                                 // series
                                                                                                                 // and
                                                                                                                 // total
                                                                                                                 // series
                                                                                                                 // count
            int numberOfStudyRelatedSeries = study.getInt(Tag.NumberOfStudyRelatedSeries);
            return study.children().size() >= numberOfStudyRelatedSeries;
        }
        else { // compare loaded instances with total instance count
            int numberOfLoadedInstances = DataInfoUtilities.getExpandedObjects(study).size();
            return numberOfLoadedInstances > 0 && numberOfLoadedInstances == getNumberOfStudyRelatedInstances(study);
        }
    }

    /**
     * Complete when the loaded instance count equals NumberOfSeriesRelatedInstances, e.g. 12 of
     * 12. A series with no loaded instances counts as complete, and without the attribute only
     * such an empty series does.
     */
    private static boolean isCompleteSeries(IDataInfo series) {
        // check number of all instances
        int numberOfLoadedInstances = DataInfoUtilities.getExpandedObjects(series).size();
        return numberOfLoadedInstances == 0 || numberOfLoadedInstances == getNumberOfSeriesRelatedInstances(series);
    }

    /**
     * -1 marks a missing attribute, and since callers compare it with a count that cannot be
     * negative, it never equals.
     */
    private static int getNumberOfStudyRelatedInstances(IDataInfo study) {
        if (study.getAttributes().containsValue(Tag.NumberOfStudyRelatedInstances)) {
            return study.getInt(Tag.NumberOfStudyRelatedInstances);
        }
        return -1;
    }

    /**
     * Same -1 convention as the study variant.
     */
    private static int getNumberOfSeriesRelatedInstances(IDataInfo series) {
        if (series.getAttributes().containsValue(Tag.NumberOfSeriesRelatedInstances)) {
            return series.getInt(Tag.NumberOfSeriesRelatedInstances);
        }
        return -1;
    }

    /**
     * True if any type is a key-object type per isKOType, which includes sessions and the quality
     * types. Null or empty gives false.
     */
    public static boolean hasKOType(Collection<ReferringObjectType> types) {
        if (types != null) {
            for (ReferringObjectType type : types) {
                if (type.isKOType()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if any entry is PRESENTATION_STATE, and null or empty gives false.
     */
    public static boolean hasPresentationStateType(Collection<ReferringObjectType> types) {
        if (types != null) {
            for (ReferringObjectType type : types) {
                if (type.isPresentationStateType()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null type collection means no filter and accepts everything, even a null object. An empty
     * collection, or a null object with types given, rejects.
     */
    public static boolean matches(Attributes object, Collection<ReferringObjectType> types) {
        if (types == null) {
            return true;
        }

        if (object != null) {
            for (ReferringObjectType type : types) {
                if (type.match(object)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rules as the Attributes overload, applied to an object info.
     */
    public static boolean matches(IObjectInfo object, Collection<ReferringObjectType> types) {
        if (types == null) {
            return true;
        }

        if (object != null) {
            for (ReferringObjectType type : types) {
                if (type.match(object)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every key object is judged; the result is true as soon as one of them matches.
     */
    public static boolean containsMatchingObject(Collection<IObjectInfo> objects, Collection<ReferringObjectType> types) {
        for (IObjectInfo object : objects) {
            // Only objects whose SOP class UID is of key-object type are tested, so any other
            // object is ignored even if a type would match it.
            if (UIDUtilities.isType(object.getSOPClassUID(), UIDType.KeyObject) && matchPreferedKOTypes(object, types)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the object's concept name code to the first ReferringObjectTypeCode whose title has the
     * same code value, comparing the value only. It then reports whether any given type lists that
     * code. Example: a title that resolves to FOR_PRINTING matches both FOR_PRINTING and ALL_KO.
     * No concept name, or a value no code knows, gives false.
     */
    public static boolean matchPreferedKOTypes(IObjectInfo object, Collection<ReferringObjectType> types) {
        final Code objectTitle = Code.create(object.getAttributes(), Tag.ConceptNameCodeSequence);
        if (objectTitle == null) {
            return false;
        }

        ReferringObjectTypeCode myCode = null;
        for (ReferringObjectTypeCode code : ReferringObjectTypeCode.values()) {
            if (code.getTitle() != null && code.getTitle().getCodeValue().equals(objectTitle.getCodeValue())) {
                myCode = code;
                break;
            }
        }
        if (myCode == null) {
            return false;
        }

        for (ReferringObjectType type : types) {
            if (type.hasCode(myCode)) {
                return true;
            }
        }

        return false;
    }
}
