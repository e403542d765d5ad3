/*
 * Builds query filters for a DICOM archive listing and renders filters as readable HTML. Each
 * factory method creates a criterion for one DICOM tag through DicomSearchCriterionFactory and
 * wraps it in a SimpleFilterEntry of type instanceEquals at the matching Level. Patient entries
 * come either from an IPatientInfo's attributes (initPatientFilter) or from a patient key
 * (getPatientFilterEntries). Rendering runs evaluateToHtmlString, then toHtmlSubstring for each
 * AND group, then toStrings for each entry, with formatDate for date and time values. The putValue
 * helpers write a Java value into a dcm4che Attributes object using the tag's dictionary VR. Apart
 * from the constant modifier keys, no state is shared and every method is static.
 */
package com.renvorio.pacs.listtext.lta.filter;

import com.renvorio.pacs.tools.DateUtilities;
import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.filter.FilterModifiers;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.util.PatientKeyUtils;
import com.renvorio.pacs.listtext.integration.Messages;
import com.renvorio.pacs.listtext.lta.filter.advanced.AdvancedFilter;
import com.renvorio.pacs.listtext.lta.filter.advanced.IAdvancedFilterEntry;
import com.renvorio.pacs.listtext.lta.filter.dicom.DicomSearchCriterionFactory;
import com.renvorio.pacs.listtext.lta.util.DicomTagDictionaryFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.DateRange;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;

public class FilterUtilities {

    /**
     * Each anonymous subclass instance is a distinct object whose only content is its value type.
     * It can therefore act as a typed key, in the way FilterModifiers.SemanticPNMatchingRequested
     * is passed to putModifierValue in getPatient. This key carries a Boolean.
     */
    public static final FilterModifiers.IFilterModifier<Boolean> NoMatchForNoValue = new FilterModifiers.IFilterModifier<Boolean>() {};

    /**
     * Date-valued key of the same kind as the Boolean ones. It lets a Date sit under a modifier
     * key of its own type.
     */
    public static final FilterModifiers.IFilterModifier<Date> ReferenceDate = new FilterModifiers.IFilterModifier<Date>() {};
    public static final FilterModifiers.IFilterModifier<Date> PreviousDemoDate = new FilterModifiers.IFilterModifier<Date>() {};

    /**
     * Anonymous classes do not override equals, so this key and NoMatchForNoValue are different
     * keys even though their declarations are identical.
     */
    public static final FilterModifiers.IFilterModifier<Boolean> OrMatchesSupported = new FilterModifiers.IFilterModifier<Boolean>() {};

    public static final FilterModifiers.IFilterModifier<Boolean> SemanticPNMatchingRequestedSystemOverride = new FilterModifiers.IFilterModifier<Boolean>() {};

    /**
     * Searches for an item with a specific value
     * 
     * @param f
     *            the selected filter (= set of items)
     * @param val
     *            the value the item is looked for
     * @return the item with the specified value, null if no such item exists in this set
     */
    public static IFilterSelectionSetItem findItemForValue(IFilterSelectionSet f, String val) {
        // Linear scan in the set's iteration order: the first item whose value equals val wins, so
        // duplicate values resolve to the earliest item. val is only the argument to equals, so a
        // null val matches nothing, while an item with a null value would throw here.
        for (IFilterSelectionSetItem item : f.getSelectionItems()) {
            if (item.getValue().equals(val)) {
                return item;
            }
        }
        // null is the "no match" result, so callers have to check for it.
        return null;
    }

    public static IPersistantFilter getEverythingForPatient(IPatientInfo pi) {
        // Entries are added afterwards by initPatientFilter; the filter name is the only thing set
        // here.
        AdvancedFilter f = new AdvancedFilter("PATIENT");

        // A missing tag yields null, which string concatenation renders as the text "null" in the
        // name, e.g. "Everything for Patient 123 null".
        String patientID = pi.getAttributes().getString(Tag.PatientID, null);
        String patientName = pi.getAttributes().getString(Tag.PatientName, null);

        f.setFilterName("Everything for Patient " + patientID + " " + patientName);
        // Adds one equality entry for each of ID, name and issuer that the attributes contain.
        // Absent ones are left out, so the filter narrows only by what the patient record has.
        initPatientFilter(pi, f);
        return f;
    }

    /**
     * Creates a filter which shows all data for a specific patient. The patient is represented by its patient-id and issuer-of-patient-id.
     * 
     * @param patientID
     *            the patient-id of the patient to search for
     * @param issuerOfPatientID
     *            may be null
     * @return filter
     */
    public static IPersistantFilter getEverythingForPatient(String patientID, String issuerOfPatientID) {
        AdvancedFilter f = new AdvancedFilter("PATIENT");
        f.setFilterName("Everything for Patient " + patientID);

        // patientID is not checked and becomes the single equality search string exactly as given.
        FilterEntryCriterion patId = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.PatientID);
        f.addEntry(new SimpleFilterEntry(Level.Patient, patId, FilterEntryTypes.instanceEquals, new String[] {patientID}));

        // Without an issuer, no issuer entry is added and only the patient ID is constrained by
        // this filter.
        if (issuerOfPatientID != null) {
            FilterEntryCriterion fec = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.IssuerOfPatientID);
            f.addEntry(new SimpleFilterEntry(Level.Patient, fec, FilterEntryTypes.instanceEquals, new String[] {issuerOfPatientID}));
        }

        return f;
    }

    /**
     * Splits a patient key into ID, issuer and name with PatientKeyUtils and returns one
     * instanceEquals entry per part, in that order. A part is used only if it is non-null and
     * non-empty. A key with none of the parts gives an empty collection rather than null, so
     * callers can loop over the result directly.
     */
    private static Collection<SimpleFilterEntry> getPatientFilterEntries(String patKey) {
        Collection<SimpleFilterEntry> entries = new ArrayList<>();

        // The key format is known only to PatientKeyUtils; this method relies entirely on its
        // three extractors for parsing.
        String name = PatientKeyUtils.extractPatientName(patKey);
        String issuer = PatientKeyUtils.extractIssuerOfPatientId(patKey);
        String id = PatientKeyUtils.extractPatientId(patKey);

        // Empty strings are skipped as well as null. initPatientFilter, by contrast, tests only
        // for null.
        if (id != null && !id.isEmpty()) {
            FilterEntryCriterion patId = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.PatientID);
            entries.add(new SimpleFilterEntry(Level.Patient, patId, FilterEntryTypes.instanceEquals, new String[] {id}));
        }

        if (issuer != null && !issuer.isEmpty()) {
            FilterEntryCriterion fec = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.IssuerOfPatientID);
            entries.add(new SimpleFilterEntry(Level.Patient, fec, FilterEntryTypes.instanceEquals, new String[] {issuer}));
        }

        if (name != null && !name.isEmpty()) {
            FilterEntryCriterion fec = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.PatientName);
            entries.add(new SimpleFilterEntry(Level.Patient, fec, FilterEntryTypes.instanceEquals, new String[] {name}));
        }

        return entries;
    }

    /**
     * Creates a filter which shows all data for a specific patient. The patient is represented by its patient-key.
     * 
     * @param patKey
     *            the key
     * @return filter
     */
    public static IPersistantFilter getPatient(String patKey) {
        AdvancedFilter f = new AdvancedFilter("PATIENT");
        f.setFilterName("Everything for Patient " + patKey);

        // Set before the entries are added, so the patient-name entry taken from the key belongs
        // to a filter with SemanticPNMatchingRequested switched off.
        f.putModifierValue(FilterModifiers.SemanticPNMatchingRequested, false);

        Collection<SimpleFilterEntry> entries = getPatientFilterEntries(patKey);
        if (entries != null) {
            for (SimpleFilterEntry entry : entries) {
                f.addEntry(entry);
            }
        }

        return f;
    }

    public static IPersistantFilter getInstance(String instanceUID) {
        // Uses the no-argument constructor, unlike the patient factories, which pass "PATIENT".
        AdvancedFilter f = new AdvancedFilter();
        f.setFilterName("Search for instance");
        FilterEntryCriterion instance = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.SOPInstanceUID);
        // A single-element array, so exactly one SOP Instance UID is searched for.
        f.addEntry(new SimpleFilterEntry(Level.Object, instance, FilterEntryTypes.instanceEquals, new String[] {instanceUID}));
        return f;
    }

    public static IPersistantFilter getInstances(Collection<String> instanceUIDs) {
        // Delegates with a null patient key, so no patient entries are added.
        return getInstancesByKeys(instanceUIDs, null);
    }

    public static IPersistantFilter getInstancesByKeys(Collection<String> keys, String patientKey) {
        AdvancedFilter f = new AdvancedFilter();
        // Each key becomes its own element of the search-string array of one entry, rather than
        // being joined with backslashes as in getInstancesAsInfos. An empty collection gives an
        // empty array, and a null collection throws here.
        String[] sbuf = keys.toArray(new String[keys.size()]);

        f.setFilterName("Search for instances");

        FilterEntryCriterion crit = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.SOPInstanceUID);
        f.addEntry(new SimpleFilterEntry(Level.Object, crit, FilterEntryTypes.instanceEquals, sbuf));

        // A non-null key adds the patient entries from getPatientFilterEntries next to the
        // instance entry, limited to the parts present in the key.
        if (patientKey != null) {
            for (SimpleFilterEntry entry : getPatientFilterEntries(patientKey)) {
                f.addEntry(entry);
            }
        }

        return f;
    }

    /**
     * Returns a SimpleFilter whose single entry holds all SOP Instance UIDs joined into one string
     * with the DICOM multi-value separator.
     */
    public static SimpleFilter getInstancesAsInfos(List<IObjectInfo> objects) {
        SimpleFilter f = new SimpleFilter();
        FilterEntryCriterion fec = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.SOPInstanceUID);
        StringBuilder sbuf = new StringBuilder();

        for (IObjectInfo obj : objects) {
            // Every key, including the last, is followed by a backslash: keys "1.2" and "1.3" give
            // "1.2\1.3\". An empty list gives an empty search string.
            sbuf.append(obj.getKey() + "\\");
        }

        f.setFilterName("Search for instances");
        f.addEntry(new SimpleFilterEntry(Level.Object, fec, FilterEntryTypes.instanceEquals, new String[] {sbuf.toString()}));

        return f;
    }

    public static IPersistantFilter getStudyForUID(String StudyUID) {
        AdvancedFilter f = new AdvancedFilter();
        f.setFilterName("Search for StudyUID " + StudyUID);
        FilterEntryCriterion study = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.StudyInstanceUID);
        f.addEntry(new SimpleFilterEntry(Level.Study, study, FilterEntryTypes.instanceEquals, new String[] {StudyUID}));
        return f;
    }

    /**
     * The study entry is the same as in the one-argument version. A non-null patientKey also
     * extends the name, e.g. "Search for StudyUID 1.2.3 of patient K", and adds that key's patient
     * entries.
     */
    public static IPersistantFilter getStudyForUID(String studyUID, String patientKey) {
        StringBuilder filterName = new StringBuilder();

        filterName.append("Search for StudyUID ");
        filterName.append(studyUID);
        if (patientKey != null) {
            filterName.append(" of patient ");
            filterName.append(patientKey);
        }

        AdvancedFilter f = new AdvancedFilter();
        f.setFilterName(filterName.toString());
        FilterEntryCriterion study = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.StudyInstanceUID);
        f.addEntry(new SimpleFilterEntry(Level.Study, study, FilterEntryTypes.instanceEquals, new String[] {studyUID}));

        if (patientKey != null) {
            for (SimpleFilterEntry entry : getPatientFilterEntries(patientKey)) {
                f.addEntry(entry);
            }
        }

        return f;
    }

    /**
     * Works like getInstancesAsInfos at study level: the keys of all studies, each followed by a
     * backslash, form one search string of a SimpleFilter.
     */
    public static SimpleFilter getStudies(Iterable<IStudyInfo> studies) {
        SimpleFilter f = new SimpleFilter();

        f.setFilterName("Search for StudyUID's");
        FilterEntryCriterion studyTag = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.StudyInstanceUID);
        StringBuilder buf = new StringBuilder();
        for (IStudyInfo study : studies) {
            buf.append(study.getKey()).append('\\');
        }
        f.addEntry(new SimpleFilterEntry(Level.Study, studyTag, FilterEntryTypes.instanceEquals, new String[] {buf.toString()}));

        return f;
    }

    public static SimpleFilter getStudiesByKeys(Collection<String> keys) {
        SimpleFilter f = new SimpleFilter();

        f.setFilterName("Search for StudyUID's");
        // Null or empty keys give a named filter with no entry. Otherwise the first key is written
        // before the loop so that separators fall only between keys: {"a","b","c"} gives "a\b\c".
        if (keys != null && keys.size() > 0) {
            StringBuilder sbuilder = new StringBuilder();
            Iterator<String> it = keys.iterator();
            sbuilder.append(it.next());
            while (it.hasNext()) {
                sbuilder.append("\\");
                sbuilder.append(it.next());
            }
            FilterEntryCriterion crit = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.StudyInstanceUID);
            f.addEntry(new SimpleFilterEntry(Level.Study, crit, FilterEntryTypes.instanceEquals, new String[] {sbuilder.toString()}));

        }

        return f;
    }

    /**
     * Uses the same join as getStudies, with a backslash after every key, but at series level.
     */
    public static SimpleFilter getSeries(List<ISeriesInfo> series) {
        SimpleFilter f = new SimpleFilter();

        f.setFilterName("Search for Series UID's");
        FilterEntryCriterion seriesTag = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.SeriesInstanceUID);
        StringBuilder buf = new StringBuilder();
        for (ISeriesInfo serie : series) {
            buf.append(serie.getKey()).append('\\');
        }
        f.addEntry(new SimpleFilterEntry(Level.Series, seriesTag, FilterEntryTypes.instanceEquals, new String[] {buf.toString()}));

        return f;
    }

    /**
     * Uses the same join as getStudiesByKeys, but returns an AdvancedFilter and matches
     * SeriesInstanceUID at series level.
     */
    public static IPersistantFilter getSeriesByKeys(Collection<String> keys) {
        AdvancedFilter f = new AdvancedFilter();

        f.setFilterName("Search for SeriesUID's");
        if (keys != null && keys.size() > 0) {
            StringBuilder sbuilder = new StringBuilder();
            Iterator<String> it = keys.iterator();
            sbuilder.append(it.next());
            while (it.hasNext()) {
                sbuilder.append("\\");
                sbuilder.append(it.next());
            }
            FilterEntryCriterion crit = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.SeriesInstanceUID);
            f.addEntry(new SimpleFilterEntry(Level.Series, crit, FilterEntryTypes.instanceEquals, new String[] {sbuilder.toString()}));

        }

        return f;
    }

    /**
     * Builds a filter for Key Object Selection documents related to data. The SOP class entry is
     * added first, then one scope entry chosen by data's runtime type.
     */
    public static IPersistantFilter createKeyObjectsFilter(IDataInfo data) {
        AdvancedFilter filter = new AdvancedFilter();

        FilterEntryCriterion sopClassUid =
            DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.SOPClassUID);
        filter.addEntry(new SimpleFilterEntry(Level.Object, sopClassUid, FilterEntryTypes.instanceEquals,
            new String[] {UID.KeyObjectSelectionDocument}));

        // Types are tested in the order patient, study, series, object, and the first matching
        // interface decides. If data implements none of them, or is null, only the SOP class entry
        // remains and the filter is not limited to any patient, study, series or instance.
        if (data instanceof IPatientInfo) {
            initPatientFilter((IPatientInfo) data, filter);
        }
        else if (data instanceof IStudyInfo) {
            FilterEntryCriterion studyId =
                DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.StudyInstanceUID);
            // The UID is read from data's own attributes; if that tag is absent, the search-string
            // array holds a single null.
            filter.addEntry(new SimpleFilterEntry(Level.Study, studyId, FilterEntryTypes.instanceEquals,
                new String[] {data.getAttributes().getString(Tag.StudyInstanceUID, null)}));
        }
        else if (data instanceof ISeriesInfo) {
            FilterEntryCriterion seriesId =
                DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.SeriesInstanceUID);
            filter.addEntry(new SimpleFilterEntry(Level.Series, seriesId, FilterEntryTypes.instanceEquals,
                new String[] {data.getAttributes().getString(Tag.SeriesInstanceUID, null)}));
        }
        else if (data instanceof IObjectInfo) {
            FilterEntryCriterion instanceId =
                DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.SOPInstanceUID);
            filter.addEntry(new SimpleFilterEntry(Level.Object, instanceId, FilterEntryTypes.instanceEquals,
                new String[] {data.getAttributes().getString(Tag.SOPInstanceUID, null)}));
        }
        return filter;
    }

    /**
     * Has the same structure as createKeyObjectsFilter, but the object-level entry lists every
     * presentation-state SOP class UID from UIDUtilities instead of a single class.
     */
    public static IPersistantFilter createPresentationStatesFilter(IDataInfo data) {
        AdvancedFilter filter = new AdvancedFilter();

        // object filters

        FilterEntryCriterion classUIDCrit = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.SOPClassUID);
        List<String> classUIDs = UIDUtilities.getSOPClassUIDs(UIDType.Presentation);
        StringBuilder classUIDsBuf = new StringBuilder();

        if (classUIDs != null && !classUIDs.isEmpty()) {
            classUIDsBuf.append(classUIDs.get(0));

            for (int i = 1; i < classUIDs.size(); i++) {
                classUIDsBuf.append("\\" + classUIDs.get(i));
            }
        }

        filter.addEntry(new SimpleFilterEntry(Level.Object, classUIDCrit, FilterEntryTypes.instanceEquals, new String[] {classUIDsBuf
            .toString()}));

        // level filters

        if (data instanceof IPatientInfo) {
            // The scope entry is chosen by runtime type in the same order as in
            // createKeyObjectsFilter.
            initPatientFilter((IPatientInfo) data, filter);
        }
        else if (data instanceof IStudyInfo) {
            FilterEntryCriterion studyId = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.StudyInstanceUID);
            filter.addEntry(new SimpleFilterEntry(Level.Study, studyId, FilterEntryTypes.instanceEquals, new String[] {data.getAttributes()
                .getString(Tag.StudyInstanceUID, null)}));
        }
        else if (data instanceof ISeriesInfo) {
            FilterEntryCriterion seriesId = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.SeriesInstanceUID);
            filter.addEntry(new SimpleFilterEntry(Level.Series, seriesId, FilterEntryTypes.instanceEquals, new String[] {data.getAttributes()
                .getString(Tag.SeriesInstanceUID, null)}));
        }
        else if (data instanceof IObjectInfo) {
            FilterEntryCriterion instanceId = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.SOPInstanceUID);
            filter.addEntry(new SimpleFilterEntry(Level.Object, instanceId, FilterEntryTypes.instanceEquals, new String[] {data.getAttributes()
                .getString(Tag.SOPInstanceUID, null)}));
        }
        return filter;

    }

    // Filter Evaluation

    public static String evaluateToHtmlString(IFilter filter) {
        // Wraps the single filter in a one-element list so that both overloads share one rendering
        // path.
        return evaluateToHtmlString(Collections.singletonList(filter));
    }

    /**
     * Produces one HTML string. Separate filters and separate combinations are joined by a centred
     * bold "Or", and entries within a combination by a bold "And", with all labels taken from
     * Messages. A null list returns an empty string without html tags.
     */
    public static String evaluateToHtmlString(List<IFilter> filters) {
        StringBuilder sb = new StringBuilder();
        if (filters != null) {
            sb.append("<html>");

            // Only IPersistantFilter instances that report non-empty count here. If none do,
            // including when the list is empty, the whole body is the FilterEvaluate.Empty
            // message.
            boolean allEmpty = true;

            for (IFilter filter : filters) {
                if (filter instanceof IPersistantFilter && !((IPersistantFilter) filter).isEmpty()) {
                    allEmpty = false;
                    break;
                }
            }

            if (allEmpty) {
                sb.append(Messages.getString("FilterEvaluate.Empty"));
            }
            else {
                // Empty persistent filters are skipped below and get no leading "Or", because
                // firstFilter changes only after a filter has been processed.
                boolean firstFilter = true;
                for (IFilter filter : filters) {
                    // skip empty filters
                    if (filter instanceof IPersistantFilter && ((IPersistantFilter) filter).isEmpty()) {
                        continue;
                    }

                    if (!firstFilter) {
                        sb.append("<p align='center'><b>");
                        sb.append(Messages.getString("FilterEvaluate.Or"));
                        sb.append("</b></p>");
                    }

                    if (filter instanceof AdvancedFilter) {
                        // every combination of the alternatives of the enabled entries is shown as one OR branch
                        int n = 1;
                        List<IAdvancedFilterEntry> entries = ((AdvancedFilter) filter).getEntries();
                        for (IAdvancedFilterEntry entry : entries) {
                            if (entry.isEnabled()) {
                                n *= entry.getEntries().size();
                            }
                        }
                        // Decodes i as a mixed-radix number. j is the product of the sizes of the
                        // earlier enabled entries, and (i / j) % size picks this entry's
                        // alternative. With enabled entries A of size 2 and C of size 3, n is 6,
                        // and i = 4 picks A[(4/1)%2] = A[0] and C[(4/2)%3] = C[2].
                        for (int i = 0; i < n; i++) {
                            int j = 1;
                            List<ISimpleFilterEntry> and = new ArrayList<>();
                            for (IAdvancedFilterEntry entry : entries) {
                                if (entry.isEnabled()) {
                                    List<ISimpleFilterEntry> list = entry.getEntries();
                                    and.add(list.get((i / j) % list.size()));
                                    j *= list.size();
                                }
                            }
                            // The first combination already follows the separator between filters,
                            // so only the later combinations get their own "Or".
                            if (i > 0) {
                                sb.append("<p align='center'><b>");
                                sb.append(Messages.getString("FilterEvaluate.Or"));
                                sb.append("</b></p>");
                            }
                            sb.append(toHtmlSubstring(filter, and));
                        }
                    }
                    else if (filter instanceof SimpleFilter) {
                        // A SimpleFilter's entries form a single AND group with no alternatives.
                        // Filters of other types add no text but still set firstFilter to false
                        // below.
                        sb.append(toHtmlSubstring(filter, ((SimpleFilter) filter).getEntries()));
                    }

                    firstFilter = false;
                }
            }
            sb.append("</html>");
        }
        return sb.toString();
    }

    /**
     * Joins the text of all entries with bold "And" labels. A date entry may yield several strings
     * from toStrings, and these are joined with "And" as well. Entries that yield null or nothing
     * are skipped and produce no separator.
     */
    private static String toHtmlSubstring(IFilter filter, List<ISimpleFilterEntry> entries) {
        StringBuilder sb = new StringBuilder();
        boolean firstEntry = true;
        for (ISimpleFilterEntry sfe : entries) {
            List<String> strings = toStrings(filter, sfe);
            if (strings != null && !strings.isEmpty()) {
                // The separator goes before every entry except the first one that produced text.
                if (!firstEntry) {
                    sb.append(" <b>");
                    sb.append(Messages.getString("FilterEvaluate.And"));
                    sb.append("</b> ");
                }
                sb.append(strings.get(0));
                for (int i = 1; i < strings.size(); i++) {
                    sb.append(" <b>");
                    sb.append(Messages.getString("FilterEvaluate.And"));
                    sb.append("</b> ");
                    sb.append(strings.get(i));
                }
                firstEntry = false;
            }
        }
        return sb.toString();
    }

    /**
     * Describes one entry as text. If the criterion's VR is not DA, TM or DT, it returns exactly
     * one string. For those date and time VRs, it lets the entry type write the query into a
     * scratch Attributes, describes each tag written, and returns null if none was written.
     */
    private static List<String> toStrings(IFilter filter, ISimpleFilterEntry sfe) {
        VR vr = sfe.getCriterion().getVR();
        IFilterEntryType type = sfe.getType();

        if (!VR.TM.equals(vr) && !VR.DA.equals(vr) && !VR.DT.equals(vr)) {
            StringBuilder sb = new StringBuilder();

            // <tag>
            sb.append(DicomTagDictionaryFactory.getLocaleDictionary().getNameForTag(sfe.getCriterion().getTag()));
            sb.append(" ");

            // <type>
            sb.append(sfe.getType().toString());
            sb.append(" ");

            // <search_strings>
            String[] s = sfe.getSearchStrings();
            // One search string is shown as 'a'. Several are wrapped in parentheses with one pair
            // of quotes around the whole list, e.g. {"A","B"} gives ('A, B'). Null or empty search
            // strings leave only the tag name and the type.
            if (s != null && s.length > 0) {
                if (s.length > 1) {
                    sb.append(" ('");
                }
                else {
                    sb.append(" '");
                }
                for (int i = 0; i < s.length; i++) {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    sb.append(s[i]);
                }
                sb.append("'");
                if (s.length > 1) {
                    sb.append(")");
                }
            }

            return Collections.singletonList(sb.toString());
        }

        // use Attributes to calculate date string values
        Attributes attrs = new Attributes();
        // The entry type computes the date range itself, so the text shows the range it would put
        // into a query. Modifiers exist only for an AdvancedFilter; for any other filter, null is
        // passed.
        type.modifyDataset(sfe, attrs, filter instanceof AdvancedFilter ? ((AdvancedFilter) filter).getModifiers() : null);
        int[] tags = attrs.tags();

        // The tags written by modifyDataset may differ from the criterion's tag, so each written
        // tag is described with its own name and VR.
        if (tags != null && tags.length > 0) {
            List<String> strings = new ArrayList<>(tags.length);
            for (int tag : tags) {
                DateRange dateRange = attrs.getDateRange(tag);
                Date startDate = dateRange.getStartDate();
                Date endDate = dateRange.getEndDate();

                VR tagVR = ElementDictionary.vrOf(tag, null);
                // For a DA tag the time of day is cleared, and for a TM tag the date is cleared,
                // so the equality test below compares only the part the tag can hold.
                if (VR.DA.equals(tagVR)) {
                    startDate = DateUtilities.resetTime(startDate);
                    endDate = DateUtilities.resetTime(endDate);
                }
                else if (VR.TM.equals(tagVR)) {
                    startDate = DateUtilities.resetDate(startDate);
                    endDate = DateUtilities.resetDate(endDate);
                }

                // Equal bounds render as "<tag> is <value>"; different bounds render as "<tag>
                // (<start> until <end>)", with both labels taken from Messages.
                boolean isRange = !startDate.equals(endDate);

                StringBuilder sbuilder = new StringBuilder();
                sbuilder.append(DicomTagDictionaryFactory.getLocaleDictionary().getNameForTag(tag));
                if (isRange) {
                    sbuilder.append(" (");
                    sbuilder.append(formatDate(tag, startDate));
                    sbuilder.append(" ").append(Messages.getString("FilterEvaluate.Until")).append(" ");
                    sbuilder.append(formatDate(tag, endDate));
                    sbuilder.append(")");
                }
                else {
                    sbuilder.append(" ").append(Messages.getString("FilterTypes.Is")).append(" ");
                    sbuilder.append(formatDate(tag, startDate));
                }
                strings.add(sbuilder.toString());
            }
            return strings;
        }

        return null;
    }

    /**
     * The format is chosen from the dictionary VR of the tag, not from the criterion. TM uses the
     * time format, DA the short date format, and every other VR, DT included, the combined
     * date-time format.
     */
    private static String formatDate(int tag, Date value) {
        VR vr = ElementDictionary.vrOf(tag, null);
        if (VR.TM.equals(vr)) {
            return DateTimeUtils.time2String(value);
        }
        else if (VR.DA.equals(vr)) {
            return DateTimeUtils.date2ShortString(value);
        }
        else {
            return DateTimeUtils.dateTime2String(value);
        }
    }

    /**
     * Reads ID, name and issuer from the patient's attributes and adds an instanceEquals entry, in
     * that order, for each one whose value is not null. Unlike getPatientFilterEntries, an empty
     * but non-null value would still be added.
     */
    private static void initPatientFilter(IPatientInfo patient, AdvancedFilter f) {
        String patientID = patient.getAttributes().getString(Tag.PatientID, null);
        String patientName = patient.getAttributes().getString(Tag.PatientName, null);
        String patientIDIssuer = patient.getAttributes().getString(Tag.IssuerOfPatientID, null);

        if (patientID != null) {
            FilterEntryCriterion patId = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.PatientID);
            f.addEntry(new SimpleFilterEntry(Level.Patient, patId, FilterEntryTypes.instanceEquals, new String[] {patientID}));
        }

        if (patientName != null) {
            FilterEntryCriterion patName = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.PatientName);
            f.addEntry(new SimpleFilterEntry(Level.Patient, patName, FilterEntryTypes.instanceEquals, new String[] {patientName}));
        }

        if (patientIDIssuer != null) {
            FilterEntryCriterion patIdIssuer = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.IssuerOfPatientID);
            f.addEntry(new SimpleFilterEntry(Level.Patient, patIdIssuer, FilterEntryTypes.instanceEquals, new String[] {patientIDIssuer}));
        }
    }

    /**
     * Writes value into o at tag, using the VR that the standard dictionary gives for that tag. A
     * PersonName is always written as PN text. Values of any other type, and null, leave o
     * unchanged.
     */
    public static void putValue(Object value, int tag, Attributes o) {
        if (value instanceof String)
            o.setString(tag, ElementDictionary.vrOf(tag, null), (String) value);
        else if (value instanceof String[])
            o.setString(tag, ElementDictionary.vrOf(tag, null), (String[]) value);
        else if (value instanceof Date)
            o.setDate(tag, ElementDictionary.vrOf(tag, null), (Date) value);
        else if (value instanceof Integer)
            o.setInt(tag, ElementDictionary.vrOf(tag, null), (Integer) value);
        else if (value instanceof Float)
            o.setFloat(tag, ElementDictionary.vrOf(tag, null), (Float) value);
        else if (value instanceof Double)
            o.setDouble(tag, ElementDictionary.vrOf(tag, null), (Double) value);
        else if (value instanceof PersonName)
            o.setString(tag, VR.PN, ((PersonName) value).toString());
    }

    /**
     * Walks the path in steps of two: each element at an even index before the last is a sequence
     * tag, and the element after it is stepped over without being read. The final element is the
     * tag that gets written. For {seqTag, x, valueTag} the value lands in the first item of
     * seqTag; a one-element path writes straight into o.
     */
    public static void putValue(Object value, int[] tagPath, Attributes o) {
        for (int i = 0; i + 2 <= tagPath.length; i += 2) {
            // A missing sequence is created with one new empty item, which becomes the current
            // dataset. An existing sequence is entered through getNestedDataset, which returns its
            // first item. Sequences are created even when the value's type is then not written.
            if (!o.contains(tagPath[i])) {
                Sequence seq = o.newSequence(tagPath[i], 2);
                o = new Attributes();
                seq.add(o);
            }
            else
                o = o.getNestedDataset(tagPath[i]);
        }

        // now the last tag in the path
        int lastTag = tagPath[tagPath.length - 1];

        // Uses the same type dispatch as the single-tag putValue, applied to the last tag of the
        // path. An empty path makes the last-tag index -1 and throws before this point.
        if (value instanceof String)
            o.setString(lastTag, ElementDictionary.vrOf(lastTag, null), (String) value);
        else if (value instanceof String[])
            o.setString(lastTag, ElementDictionary.vrOf(lastTag, null), (String[]) value);
        else if (value instanceof Date)
            o.setDate(lastTag, ElementDictionary.vrOf(lastTag, null), (Date) value);
        else if (value instanceof Integer)
            o.setInt(lastTag, ElementDictionary.vrOf(lastTag, null), (Integer) value);
        else if (value instanceof Float)
            o.setFloat(lastTag, ElementDictionary.vrOf(lastTag, null), (Float) value);
        else if (value instanceof Double)
            o.setDouble(lastTag, ElementDictionary.vrOf(lastTag, null), (Double) value);
        else if (value instanceof PersonName)
            o.setString(lastTag, VR.PN, ((PersonName) value).toString());

    }
}
