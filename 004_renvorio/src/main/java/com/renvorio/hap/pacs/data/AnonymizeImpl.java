/*
 * Removes or replaces identifying data in DICOM datasets held as dcm4che Attributes, changing each
 * dataset in place. prepareProcessing turns workflow Properties into option flags and fills
 * allTags, the table that maps each tag to a profile action; it has to run before process or
 * deidentify, because with an empty table no profile action applies. deidentify sends each dataset
 * to a PersonDeidentifier chosen by patient ID plus issuer. That object holds the per-patient
 * state: the UID map, the random value map, the study replacements and one fixed date shift, so
 * objects of the same patient get matching replacements. Each dataset goes through a tag walk that
 * applies actions, shifts dates and drops private elements, then gets replacement overlays, method
 * codes and, if set, the RSA-encrypted original identifiers. cleanUp drops the shared maps, so it
 * belongs after the last dataset.
 */
package com.renvorio.hap.pacs.data;

import com.renvorio.hap.pacs.data.deidentify.BasicProfileDelete;
import com.renvorio.hap.pacs.data.deidentify.BasicProfileReplace;
import com.renvorio.hap.pacs.data.deidentify.BasicProfileUID;
import com.renvorio.hap.pacs.data.deidentify.CryptoKey;
import com.renvorio.hap.pacs.data.deidentify.DicomDeidentificationCodes;
import com.renvorio.hap.pacs.data.deidentify.SafePrivateTags;
import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.code.CodeGlossary;
import com.renvorio.pacs.data.shared.dicom.YesNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.StandardElementDictionary;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomOutputStream;
import org.dcm4che3.util.TagUtils;
import org.dcm4che3.util.UIDUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a Anonymize process. It supports the DICOM Basic Profile with
 * modified dates and the encryption of the original identifying attributes
 * (option "ENCRYPT_IDS"). Additionally it supports the option to retain the
 * age, the sex, the descriptions, the patient dimensions or all patient data.
 */
public class AnonymizeImpl
{
    private static final Logger LOG = LoggerFactory.getLogger(AnonymizeImpl.class);

    /**
     * Defines the key for replacement DICOM Attributes. The values specified
     * here will replace the DICOM attributes with the given tags like Patient
     * Name, MRN, etc.
     */
    public static final String REPLACEMENT = "REPLACEMENT";

    /**
     * Defines the key for conditional replacement DICOM Attributes. The values
     * specified here will be add to the final anonymized DICOM if they are
     * contained in the original DICOM.
     */
    public static final String CONDITIONAL_REPLACEMENT = "CONDITIONAL_REPLACEMENT";

    /**
     * Defines the key to specify that the patient sex has to be preserved.
     */
    public static final String RETAIN_SEX = "RETAIN_SEX";

    /**
     * Defines the key to specify that the patient age has to be preserved. In
     * this case the patient age is calculated from the birth date and the
     * study date.
     */
    public static final String RETAIN_AGE = "RETAIN_AGE";

    /**
     * Defines the key to specify that the original descriptions have to be
     * preserved.
     */
    public static final String RETAIN_DESCRIPTIONS = "RETAIN_DESCRIPTIONS";

    /**
     * Defines the key to specify that the original dates and times have to be
     * preserved.
     */
    public static final String RETAIN_DATES = "RETAIN_DATES";

    /**
     * Defines the key to specify that all original patient data have to be
     * preserved.
     */
    public static final String RETAIN_ALL_DATA = "RETAIN_ALL_DATA";

    /**
     * Defines the key to specify that the original patient dimensions (size,
     * weight) have to be preserved.
     */
    public static final String RETAIN_DIMENSIONS = "RETAIN_DIMENSIONS";

    /**
     * Defines the key to specify that private tags with unknown tag value are
     * preserved.
     */
    public static final String RETAIN_PRIVATE_TAGS = "RETAIN_PRIVATE_TAGS";

    /**
     * Defines the key for the encrypted ID functionality
     */
    public static final String ENCRYPT_IDS = "ENCRYPT_IDS";

    /**
     * Defines the key to recode UIDs. This is only used when
     * RETAIN_ALL_DATA is also used.
     */
    public static final String RECODE_UIDS = "RECODE_UIDS";

    /**
     * Values of these tags are copied from each dataset before any change, and this copy is what
     * gets encrypted into the EncryptedAttributesSequence when ENCRYPT_IDS is on.
     */
    private static final int[] PRESERVED_TAGS = //
            {   Tag.SOPInstanceUID, //
                Tag.AccessionNumber, //
                Tag.PatientID, //
                Tag.IssuerOfPatientID, //
                Tag.StudyInstanceUID, //
                Tag.SeriesInstanceUID //
            };

    /**
     * Defines the key to exclude the own Secondary Capture objects
     * from Anonymization
     */
    public static final String EXCLUDE_OWN_SC  = "EXCLUDE_OWN_SC";
    /**
     * Written into every PN tag whose action is Replace, unless the patient replacement holds its
     * own value for that tag.
     */
    private static final String ANONYMOUS_PERSON = "Anonymous^Person";

    /**
     * Defines the key to include the Secondary Capture files
     */
    public static final String SECONDARY_CAPTURE_INCLUDED_IN_ANONYMIZED_EXPORT = "SECONDARY_CAPTURE_INCLUDED_IN_ANONYMIZED_EXPORT";

    /**
     * One PersonDeidentifier per patient key (PatientID followed by IssuerOfPatientID); new
     * entries are only inserted while holding this map's monitor.
     */
    private Map<String, PersonDeidentifier> map = new HashMap<>();
    /**
     * UID pairs given to fillUIDMap; each deidentifier created later is seeded with them, so
     * preset mappings also reach patients not yet seen.
     */
    private Map<String, String> centralUIDMap = new ConcurrentHashMap<>();

    /**
     * Taken from the REPLACEMENT property; each new patient gets its own copy, because
     * setPatientID writes the patient ID into that copy.
     */
    private Attributes replacement = null;
    /**
     * Taken from the CONDITIONAL_REPLACEMENT property; its values only overwrite tags that the
     * dataset already contains.
     */
    private Attributes conditionalReplacement = null;

    private boolean retainPatientAge;
    /**
     * Starts as true, so patient size and weight are kept unless RETAIN_DIMENSIONS is given as
     * false.
     */
    private boolean retainPatientNumbers = true;
    private boolean retainPatientSex;
    private boolean retainDescription;
    private boolean retainDates;
    private boolean retainPrivateTags;
    private boolean retainAllPatientData;
    private boolean recodeUIDs;
    private boolean encryptOriginalUIDs;
    /**
     * Created on first encryption, then shared by all patients and only used while holding the
     * lock on this instance.
     */
    private Cipher cipher;

    /**
     * Counts the deidentifiers that set a patient ID, and picks the ID suffix. It only changes
     * inside constructors, which run while the map lock is held.
     */
    private int patientCount = 0;

    /**
     * Static, so every instance whose prepareProcessing runs after the setter has been called gets
     * these Remove actions.
     */
    private static int[] ADDITIONAL_REMOVE_TAGS = null;

    /**
     * 26 entries, indexed by random.nextInt(26) in createRandomString.
     */
    private static final char[] RANDOM_CHARS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
            'R', 'S', 'T', 'U', 'V', 'Q', 'X', 'Y', 'Z' };

    /**
     * Stores a copy, so later changes to the caller's array have no effect; a null argument throws
     * NullPointerException when its length is read.
     */
    public static void setAdditionalTagsToBeRemoved(int[] additionalTagsToBeRemoved)
    {
        ADDITIONAL_REMOVE_TAGS = Arrays.copyOf(additionalTagsToBeRemoved, additionalTagsToBeRemoved.length);
    }

    /**
     * Clear writes an empty value, Remove deletes the element, UID maps to a new UID that stays
     * the same per patient, and Replace writes a random value of the same length (PN and SQ get
     * special handling).
     */
    private enum ACTION {
        Clear, Remove, UID, Replace
    };

    public void setRetainPatientAge(boolean retainAge)
    {
        this.retainPatientAge = retainAge;
    }

    public void setRetainPatientNumbers(boolean retainPatientNumbers)
    {
        this.retainPatientNumbers = retainPatientNumbers;
    }

    public void setRetainDates(boolean retainDates)
    {
        this.retainDates = retainDates;
    }

    public void setRetainPrivateTags(boolean retainPrivateTags) {
        this.retainPrivateTags = retainPrivateTags;
    }

    public void setEncryptOriginalUIDs(boolean encryptUIDs)
    {
        this.encryptOriginalUIDs = encryptUIDs;
    }

    public void setRetainAllPatientData(boolean retainAllData)
    {
        this.retainAllPatientData = retainAllData;
    }

    /**
     * Pushes the original-to-new UID pairs into every existing deidentifier. Since putAll
     * overwrites, a pair given here replaces a mapping that deidentifier already made for the same
     * original UID. The pairs are also stored for deidentifiers created later.
     */
    public void fillUIDMap(Map<String, String> uidMap)
    {
        for (PersonDeidentifier personDeidentifier : map.values())
        {
            personDeidentifier.fillUIDMap(uidMap);
        }
        // used for deidentifiers created later
        this.centralUIDMap.putAll(uidMap);
    }

    /**
     * Java string concatenation turns a missing PatientID with an issuer into "null" followed by
     * the issuer. With neither present the key is null, which HashMap accepts, so all such
     * datasets share one deidentifier.
     */
    private String getPatientKey(Attributes dataset) {
        String pid = dataset.getString(Tag.PatientID);
        String issuer = dataset.getString(Tag.IssuerOfPatientID);
        if (issuer != null) {
            pid += issuer;
        }
        return pid;
    }

    /**
     * The first lookup takes no lock. On a miss the map is checked again under its lock, so only
     * one deidentifier is ever registered per key. A newly created one runs outside the lock; one
     * found by the second check runs inside it and returns early.
     */
    public void deidentify(Attributes dataset) {
        if (dataset == null) {
            return;
        }

        String pid = getPatientKey(dataset);

        PersonDeidentifier personDeidentifier = map.get(pid);
        if (personDeidentifier != null) {
            personDeidentifier.deidentify(dataset);
        } else {
            synchronized (map) {
                personDeidentifier = map.get(pid);
                if (personDeidentifier == null) {
                    // A copy of the configured replacement, so that the patient ID written by
                    // setPatientID stays with this patient only.
                    personDeidentifier = new PersonDeidentifier(replacement == null ? null : new Attributes(replacement), dataset);
                    personDeidentifier.fillUIDMap(centralUIDMap);
                    map.put(pid, personDeidentifier);
                } else {
                    personDeidentifier.deidentify(dataset);
                    return;
                }
            }
            personDeidentifier.deidentify(dataset);
        }
    }

    /**
     * Changes the given object in place and returns that same object.
     */
    public Attributes getDeidentifiedAttributes(Attributes attrs) {
        deidentify(attrs);
        return attrs;
    }

    public void finishProcessing()
    {
    }

    /**
     * addSelected with the dataset itself as the selection copies only the conditional values
     * whose tags the dataset already has.
     */
    public void conditionalCopyTo(Attributes dcmds) {
        if (conditionalReplacement != null) {
            dcmds.addSelected(conditionalReplacement, dcmds);
        }
    }

    /**
     * Holds everything that must stay the same across all datasets of one patient. Its maps are
     * Hashtables, so they accept no null keys or values.
     */
    private class PersonDeidentifier {
        private Attributes patientReplacement = null;

        /**
         * Maps an original UID to its generated UID, so a UID seen again in any dataset of this
         * patient gets the same replacement.
         */
        private final Map<String, String> uidMap = new Hashtable<String, String>();
        /**
         * Keyed only by the original string and not by tag, so the same value in two different
         * Replace tags gets the same random string.
         */
        private final Map<String, String> nonUIDReplacement = new Hashtable<String, String>();
        /**
         * Keyed by StudyInstanceUID; holds the age, size and weight taken from the first dataset
         * seen for that study.
         */
        private final Map<String, Attributes> studyReplacements = new Hashtable<String, Attributes>();
        /**
         * Drawn once per patient, so time gaps between that patient's dates stay the same.
         * nextLong returns 0 up to 60*60*24*365*4 = 126,144,000 seconds, the bound excluded; that
         * product still fits in an int.
         */
        private final long shiftInSecs;

        public PersonDeidentifier(Attributes replacement, Attributes firstDataSet) {
            this.patientReplacement = replacement;
            // random shift of up to four years
            shiftInSecs = ThreadLocalRandom.current().nextLong(60 * 60 * 24 * 365 * 4);
            setPatientID();
        }

        /**
         * Runs when not all patient data is retained, or when the replacement sets a PatientID.
         * With a replacement ID "ANON", patients get "ANON", "ANON_1", "ANON_2"; with no
         * replacement ID they get "", "1", "2".
         */
        private void setPatientID() {
            // When not retaining all data and no replacement is configured, an empty replacement
            // is created to hold the patient ID.
            if (!retainAllPatientData || patientReplacement != null && patientReplacement.containsValue(Tag.PatientID))
            {
                if (patientReplacement == null)
                {
                    patientReplacement = new Attributes();
                }
                String pid = "";
                if (patientCount == 0)
                {
                    if (patientReplacement.containsValue(Tag.PatientID))
                    {
                        pid = patientReplacement.getString(Tag.PatientID);
                    }
                }
                else
                {
                    if (!patientReplacement.containsValue(Tag.PatientID))
                    {
                        pid = Integer.toString(patientCount);
                    }
                    else
                    {
                        pid = patientReplacement.getString(Tag.PatientID) + "_" + Integer.toString(patientCount);
                    }
                }
                // Storing the ID in patientReplacement makes replace() and handleReplacements
                // write it into each dataset of this patient.
                patientReplacement.setString(Tag.PatientID, VR.LO, pid);
                patientCount++;
            }
        }

        public void fillUIDMap(Map<String, String> uidMap)
        {
            this.uidMap.putAll(uidMap);
        }

        /**
         * The study replacement and the preserved copy are both taken before deidentifyImpl runs,
         * because they need the original birth date, age, size and identifiers. A dataset without
         * StudyInstanceUID makes the Hashtable lookup throw NullPointerException.
         */
        public void deidentify(Attributes attrs) {
            String studyUID = attrs.getString(Tag.StudyInstanceUID);
            Attributes studyReplacement = studyReplacements.get(studyUID);
            if (studyReplacement == null) {
                studyReplacement = createStudyReplacement(attrs, studyUID);
            }

            Attributes preserved = new Attributes(attrs, PRESERVED_TAGS);

            // Both arguments are the top-level dataset here; record stays the top-level dataset
            // during recursion so the SOP class check can still read it inside sequence items.
            deidentifyImpl(attrs, attrs);
            
            handleReplacements(attrs, studyReplacement, preserved);
        }


        /**
         * Walks the tags of one dataset or sequence item. A tag with an action gets that action. A
         * tag without one gets shifted if it is DT, DA or TM, gets recursion into its items if it
         * is SQ, or, if private, gets the private-tag filter. Tags without a value are skipped.
         */
        private void deidentifyImpl(Attributes record, Attributes attrs) {
            for (int tag : attrs.tags())
            {
                if (attrs.containsValue(tag))
                {
                    ACTION action = null;
                    // For excluded content sequences no action is looked up, so the SQ branch
                    // below recurses into the items instead of handling the whole sequence.
                    if (!isDefaultDeidentificationActionIgnored(record, tag))
                    {
                        action = allTags.get(tag);
                    }
                    // The VR comes from the dictionary for the tag, not from the element in the
                    // dataset; it picks the date branch and is the VR used to write replaced
                    // values.
                    final VR vr = ElementDictionary.vrOf(tag, null);
                    if (action != null)
                    {
                        replace(attrs, tag, vr, action);
                    }
                    else
                    {
                        // special VR handling
                        if (vr == VR.DT)
                        {
                            anonymizeDT(attrs, tag);
                        }
                        else if (vr == VR.DA)
                        {
                            anonymizeDA(attrs, tag);
                        }
                        else if (vr == VR.TM)
                        {
                            anonymizeTM(attrs, tag);
                        }
                        else if (vr == VR.SQ)
                        {
                            Sequence sq = attrs.getSequence(tag);
                            if (sq != null && !sq.isEmpty())
                            {
                                for (int i = 0; i < sq.size(); i++)
                                {
                                    deidentifyImpl(record, sq.get(i));
                                }
                            }
                        }
                        else if (!retainPrivateTags && TagUtils.isPrivateGroup(tag) && !TagUtils.isPrivateCreator(tag))
                        {
                            switch (attrs.getVR(tag)) {
                                case DS: // numeric values and sequences are kept
                                case FD: 
                                case FL: 
                                case IS: 
                                case SQ: 
                                case SS: 
                                case UL: 
                                case US: 
                                    break;
                                default:
                                    if (!SafePrivateTags.isSafeTag(tag, attrs.privateCreatorOf(tag)))
                                    {
                                        attrs.remove(tag);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns whether the default action on the content sequence is skipped.
         * This is the case for CAD SR reports and for mammo preprocessing reports.
         */
        private boolean isDefaultDeidentificationActionIgnored(Attributes attrs, int tag) {
            if (tag == Tag.ContentSequence) 
            {
                switch (attrs.getString(Tag.SOPClassUID))
                {
                    case UID.MammographyCADSRStorage:
                    case UID.ChestCADSRStorage:
                    case UID.ColonCADSRStorage:
                        return true;
                    case UID.BasicTextSRStorage:
                        return isMammoPreprocessingReport(attrs);
                }
            }
            return false;
        }

        private boolean isMammoPreprocessingReport(Attributes attrs) {
            // Compares the code in the first ConceptNameCodeSequence item, as built by
            // Code.create, with the glossary code.
            return CodeGlossary.MAMMO_PREPROCESSING_REPORT.equals(Code.create(attrs, Tag.ConceptNameCodeSequence));
        }

        /**
         * Writes the preserved attributes as an Implicit VR Little Endian dataset without file
         * meta information, then RSA-encrypts it in one doFinal call. PKCS#1 v1.5 padding allows
         * at most key bytes minus 11 as input, e.g. 245 bytes for a 2048-bit key; longer data
         * makes doFinal fail, which is logged and gives an empty result.
         */
        private Optional<byte[]> getEncryptedData(Attributes copyOfAttrs)
        {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
                            DicomOutputStream dos = new DicomOutputStream(baos, UID.ImplicitVRLittleEndian))
            {
                dos.writeDataset(null, copyOfAttrs);
                // Closing flushes the stream before the bytes are read; the try block closes it
                // again afterwards.
                dos.close();

                byte[] array = baos.toByteArray();

                // The cipher is created lazily, cached on the outer instance and used under its
                // lock; if no public key is available this is logged and yields an empty result.
                byte[] finalData;
                synchronized (AnonymizeImpl.this)
                {
                    if (cipher == null)
                    {
                        Optional<Key> publicKey = CryptoKey.getPublicKey();
                        if (!publicKey.isPresent())
                        {
                            LOG.error("Could not encrypt data: no public key available");
                            return Optional.empty();
                        }
                        Cipher newCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                        newCipher.init(Cipher.ENCRYPT_MODE, publicKey.get());
                        cipher = newCipher;
                    }

                    finalData = cipher.doFinal(array);
                }

                return Optional.of(finalData);
            }
            catch (IOException | InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException | IllegalBlockSizeException
                            | BadPaddingException e)
            {
                LOG.error("Could not encrypt data", e);
                return Optional.empty();
            }
        }

        /**
         * Moves the value back by the patient's shift; with a shift of 86,400 seconds,
         * 20200102120000 becomes 20200101120000.
         */
        private void anonymizeDT(Attributes attrs, int tag)
        {
            if (retainDates)
            {
                return;
            }
            Date date = attrs.getDate(tag);
            if (date != null)
            {
                Instant instant = date.toInstant();
                instant = instant.minus(shiftInSecs, ChronoUnit.SECONDS);
                attrs.setDate(tag, VR.DT, Date.from(instant));
            }
        }

        /**
         * dcm4che reads a long tag as a DA tag in the upper 32 bits and its TM tag in the lower
         * 32, and combines the two values into one Date. If no date can be read, both elements are
         * removed; otherwise both are written shifted.
         */
        private void anonymizeDATM(Attributes attrs, int daTag, int tmTag)
        {
            if (retainDates)
            {
                return;
            }
            long tag = daTag;
            // For StudyDate 0x00080020 and StudyTime 0x00080030 this gives 0x0008002000080030.
            tag = (tag << 32) + tmTag;
            Date date = attrs.getDate(tag);
            if (date == null)
            {
                removeDateTime(attrs, tag);
            }
            else
            {
                Instant instant = date.toInstant();
                instant = instant.minus(shiftInSecs, ChronoUnit.SECONDS);
                attrs.setDate(tag, Date.from(instant));
            }
        }

        /**
         * A TM tag that has a paired DA tag is skipped here, because it is shifted with its date
         * when the DA tag is processed. A standalone time keeps only its time of day, so a shift
         * that crosses midnight wraps around.
         */
        private void anonymizeTM(Attributes attrs, int tag)
        {
            if (retainDates)
            {
                return;
            }
            if (StandardElementDictionary.getStandardElementDictionary().daTagOf(tag) == 0)
            {
                Date date = attrs.getDate(tag);
                if (date != null)
                {
                    Instant instant = date.toInstant();
                    instant = instant.minus(shiftInSecs, ChronoUnit.SECONDS);
                    attrs.setDate(tag, VR.TM, Date.from(instant));
                }
            }
        }

        private void anonymizeDA(Attributes attrs, int tag)
        {
            if (retainDates)
            {
                return;
            }
            // A non-zero result means the dictionary pairs this date with a time tag, so both are
            // shifted together and a date change from the shift carries into the time.
            final int tmTag = StandardElementDictionary.getStandardElementDictionary().tmTagOf(tag);
            if (tmTag == 0)
            {
                Date date = attrs.getDate(tag);
                if (date != null)
                {
                    Instant instant = date.toInstant();
                    instant = instant.minus(shiftInSecs, ChronoUnit.SECONDS);
                    attrs.setDate(tag, VR.DA, Date.from(instant));
                }
            }
            else
            {
                anonymizeDATM(attrs, tag, tmTag);
            }
        }

        /**
         * Splits the combined tag back into its parts: the lower 32 bits are the TM tag and the
         * upper 32 bits the DA tag.
         */
        private void removeDateTime(Attributes attrs, long tag)
        {
            attrs.remove((int) (tag & 0xffffffffL));
            attrs.remove((int) (tag >> 32));
        }

        /**
         * The age comes from study date/time minus birth date/time. If either is missing, an
         * existing PatientAge is copied as it is; if the age calculation throws, it is logged and
         * no age is added. Size and weight are copied when retainPatientNumbers is set.
         * handleReplacements later writes these values back over what deidentifyImpl cleared.
         */
        private synchronized Attributes createStudyReplacement(Attributes attrs, String studyUID)
        {
            Attributes studyReplacement = new Attributes();
            if (retainPatientAge)
            {
                Date birthDate = null;
                Date studyDate = null;
                if (attrs.containsValue(Tag.PatientBirthDate) && attrs.containsValue(Tag.StudyDate))
                {
                    studyDate = Dcm4cheUtils.getDateTime(((long) Tag.StudyDate << 32) + Tag.StudyTime, attrs);
                    birthDate = Dcm4cheUtils.getDateTime(((long) Tag.PatientBirthDate << 32) + Tag.PatientBirthTime, attrs);
                }
                if (birthDate != null && studyDate != null)
                {
                    try
                    {
                        studyReplacement.setString(Tag.PatientAge, VR.AS, AgeUtil.getAge(birthDate, studyDate));
                    }
                    catch (Exception e)
                    {
                        LOG.warn("Could not calculate patient age", e);
                    }
                }
                else
                {
                    if (attrs.containsValue(Tag.PatientAge))
                    {
                        studyReplacement.addSelected(attrs, Tag.PatientAge);
                    }
                }
            }
            if (retainPatientNumbers)
            {
                studyReplacement.addSelected(attrs, Tag.PatientSize, Tag.PatientWeight);
            }

            studyReplacements.put(studyUID, studyReplacement);
            return studyReplacement;
        }

        /**
         * The patient replacement wins whenever it contains the tag, even with an empty value,
         * which then writes an empty value. Replace and UID results are stored in this patient's
         * maps, so the same original value always gets the same output.
         */
        private void replace(Attributes attrs, int tag, VR vr, ACTION action)
        {
            if (patientReplacement != null && patientReplacement.contains(tag))
            {
                attrs.setString(tag, vr, patientReplacement.getString(tag));
            }
            else
            {
                switch (action) {
                    case Replace:
                        switch (vr) {
                            case PN:
                                attrs.setString(tag, vr, ANONYMOUS_PERSON);
                                break;
                            case SQ:
                                // Keeps the sequence element but removes all of its items.
                                attrs.getSequence(tag).clear();
                                break;
                            default:
                                String origValue = attrs.getString(tag);
                                attrs.setString(tag, vr, nonUIDReplacement.computeIfAbsent(origValue, k -> createRandomString(k, vr)));
                                break;
                        }
                        break;
                    case Clear:
                        attrs.setNull(tag, vr);
                        break;
                    case Remove:
                        attrs.remove(tag);
                        break;
                    case UID:
                        String originalUID = attrs.getString(tag);

                        attrs.setString(tag, vr, uidMap.computeIfAbsent(originalUID, k -> UIDUtils.createUID()));
                        break;
                }
            }
        }

        /**
         * Overlays are applied in order: patient replacement, then study replacement, then
         * conditional replacement, so a later one wins on the same tag. newSequence replaces any
         * existing method code sequence, while ensureSequence keeps existing encrypted items and
         * adds one more.
         */
        private void handleReplacements(Attributes attrs, Attributes studyReplacement, Attributes preserved)
        {
            if (patientReplacement != null)
            {
                attrs.addAll(patientReplacement);
            }

            if (studyReplacement != null && !studyReplacement.isEmpty())
            {
                attrs.addAll(studyReplacement);
            }

            conditionalCopyTo(attrs);

            if (retainAllPatientData)
            {
                removeNullElements(attrs);
            }

            attrs.setString(Tag.PatientIdentityRemoved, VR.CS, YesNo.Yes.dicom());
            
            Sequence deidentificationMethodCodeSequence = attrs.newSequence(Tag.DeidentificationMethodCodeSequence, 3);
            deidentificationMethodCodeSequence.add(DicomDeidentificationCodes.BASIC_PROFILE.toDataset());
            // retainPatientNumbers starts as true, so this code is present unless dimensions are
            // turned off and neither age nor sex is retained.
            if (retainPatientAge || retainPatientSex || retainPatientNumbers)
            {
                deidentificationMethodCodeSequence.add(DicomDeidentificationCodes.RETAIN_PATIENT_CHARACTERISTICS.toDataset());
            }
            if (!retainDescription)
            {
                deidentificationMethodCodeSequence.add(DicomDeidentificationCodes.CLEAN_DESCRIPTORS.toDataset());
            }
            if (!retainPrivateTags)
            {
                deidentificationMethodCodeSequence.add(DicomDeidentificationCodes.RETAIN_SAFE_PRIVATE_TAGS.toDataset());
            }
            
            // Added whether or not retainDates is set.
            deidentificationMethodCodeSequence.add(DicomDeidentificationCodes.RETAIN_MODIFIED_DATES.toDataset());
            attrs.setString(Tag.LongitudinalTemporalInformationModified, VR.CS, "MODIFIED");

            // handle encryption
            if (encryptOriginalUIDs)
            {
                Sequence encryptedAttrsSequence = attrs.ensureSequence(Tag.EncryptedAttributesSequence, 1);
                Attributes encAttrs = new Attributes();
                encAttrs.setString(Tag.EncryptedContentTransferSyntaxUID, VR.UI, UID.ImplicitVRLittleEndian);
                // If encryption gives no data, the item holds only the transfer syntax UID and no
                // EncryptedContent.
                getEncryptedData(preserved).ifPresent(data -> encAttrs.setBytes(Tag.EncryptedContent, VR.OB, data));
                encryptedAttrsSequence.add(encAttrs);
            }
        }

        /**
         * In retain-all mode, a tag that the patient replacement contains without a value works as
         * a delete marker: addAll above copied the empty value, and this removes the element.
         */
        private void removeNullElements(Attributes attrs)
        {
            if (patientReplacement != null)
            {
                for (int tag : patientReplacement.tags())
                {
                    if (!patientReplacement.containsValue(tag))
                    {
                        attrs.remove(tag);
                    }
                }
            }
        }

        /**
         * Replaces a string by a random string of the same length.
         * <p>
         * For person names the characters '^' and '=' are preserved and all other
         * characters are replaced by random letters. For integer VRs a random number
         * is created. Otherwise the whole string consists of random letters.
         * <p>
         *
         * @param string
         *            string to be replace
         * @param vr
         *            VR of the string
         * @return
         *         random string in same format
         */
        private String createRandomString(String string, VR vr)
        {
            if (string == null)
            {
                string = "";
            }

            StringBuilder sb = new StringBuilder();
            Random random = ThreadLocalRandom.current();

            // Example: "Doe^John" becomes something like "KQP^ZTRA", with the '^' kept in place.
            if (vr.code() == VR.PN.code())
            {
                for (int i = 0; i < string.length(); i++)
                {
                    sb.append((string.charAt(i) == '^' || string.charAt(i) == '=') ? string.charAt(i) : RANDOM_CHARS[random.nextInt(26)]);
                }
            }
            else if (vr.isIntType())
            {
                sb.append(random.nextInt(9) + 1); // no numbers starting with 0
                for (int i = 1; i < string.length(); i++)
                {
                    sb.append(random.nextInt(10));
                }
            }
            else
            {
                for (int i = 0; i < string.length(); i++)
                {
                    sb.append(RANDOM_CHARS[random.nextInt(26)]);
                }
            }
            return sb.toString();
        }
    }

    /**
     * Cleanup resources since they are not needed anymore.
     */
    public void cleanUp() {
        replacement = null;
        map = null;
        centralUIDMap = null;
    }

    /**
     * Returns an optional error message why processing of a specific element
     * failed. If the element was processed without any problems, the method
     * returns <code>null</code>.
     * 
     */
    public String getErrorMessage() {
        return null;
    }

    /**
     * Returns <code>true</code> if the given properties indicate that an
     * anonymization is required.
     * @param props the properties of this workflow
     */
    public static boolean isAnonymizing(Properties props)
    {
        return //
        props.containsKey(AnonymizeImpl.CONDITIONAL_REPLACEMENT)
                || props.containsKey(AnonymizeImpl.REPLACEMENT)
                || props.containsKey(AnonymizeImpl.RECODE_UIDS);
    }

    /**
     * Accepts a Boolean, or a String parsed with Boolean.parseBoolean ("TRUE" in any case gives
     * true). Any other type is logged and gives false. Callers check containsKey first, and
     * Properties holds no null values.
     */
    private boolean getPropertyBoolean(Properties props, String key)
    {
        Object obj = props.get(key);
        if (obj instanceof Boolean)
        {
            return ((Boolean) obj).booleanValue();
        }
        if (obj instanceof String)
        {
            return Boolean.parseBoolean((String) obj);
        }
        LOG.warn("Unknown type of property {} - {}", key, obj.getClass());
        return false;
    }

    /**
     * Checks the property list for special workflow properties and sets the
     * appropriate data objects and indicators.
     */
    public void prepareProcessing(Properties props) {
        if (props.containsKey(REPLACEMENT))
        {
            replacement = (Attributes) props.get(REPLACEMENT);
        }
        if (props.containsKey(RETAIN_SEX))
        {
            retainPatientSex = getPropertyBoolean(props, RETAIN_SEX);
        }
        if (props.containsKey(RETAIN_AGE))
        {
            retainPatientAge = getPropertyBoolean(props, RETAIN_AGE);
        }
        if (props.containsKey(RETAIN_DESCRIPTIONS))
        {
            retainDescription = getPropertyBoolean(props, RETAIN_DESCRIPTIONS);
        }
        if (props.containsKey(RETAIN_DATES))
        {
            retainDates = getPropertyBoolean(props, RETAIN_DATES);
        }
        if (props.containsKey(RETAIN_DIMENSIONS))
        {
            retainPatientNumbers = getPropertyBoolean(props, RETAIN_DIMENSIONS);
        }
        if (props.containsKey(RETAIN_ALL_DATA))
        {
            retainAllPatientData = getPropertyBoolean(props, RETAIN_ALL_DATA);
        }
        if (props.containsKey(CONDITIONAL_REPLACEMENT))
        {
            conditionalReplacement = (Attributes) props.get(CONDITIONAL_REPLACEMENT);
        }
        if (props.containsKey(ENCRYPT_IDS))
        {
            encryptOriginalUIDs = getPropertyBoolean(props, ENCRYPT_IDS);
        }
        if (props.containsKey(RECODE_UIDS))
        {
            recodeUIDs = getPropertyBoolean(props, RECODE_UIDS);
        }
        if (props.containsKey(RETAIN_PRIVATE_TAGS))
        {
            retainPrivateTags = getPropertyBoolean(props, RETAIN_PRIVATE_TAGS);
        }

        if (!retainAllPatientData)
        {
            recodeUIDs = true;
        }
        
        if (props.containsKey(EXCLUDE_OWN_SC))
        {
            // The value must be a Boolean, since a String throws ClassCastException. The result is
            // written back into the caller's Properties.
            boolean exclude = (Boolean) props.get(EXCLUDE_OWN_SC);
            if (!exclude)
            {
                props.put(SECONDARY_CAPTURE_INCLUDED_IN_ANONYMIZED_EXPORT, Boolean.TRUE);
            }
        }

        // In retain-all mode with recoding, only UID actions are added. Without a replacement,
        // StudyInstanceUID is left out of them, so it keeps its original value.
        if (retainAllPatientData && recodeUIDs)
        {
            for (int tag : BasicProfileUID.TO_RECODE)
            {
                allTags.put(tag, ACTION.UID);
            }
            if (replacement == null)
            {
                allTags.remove(Tag.StudyInstanceUID);
            }
        }
        else if (!retainAllPatientData)
        {
            for (int tag : BasicProfileReplace.TAGS_TO_CLEAR)
            {
                allTags.put(tag, ACTION.Clear);
            }
            for (int tag : BasicProfileDelete.TAGS_TO_DELETE)
            {
                allTags.put(tag, ACTION.Remove);
            }
            if (ADDITIONAL_REMOVE_TAGS != null)
            {
                for (int tag : ADDITIONAL_REMOVE_TAGS)
                {
                    allTags.put(tag, ACTION.Remove);
                }
            }
            for (int tag : BasicProfileUID.TO_RECODE)
            {
                allTags.put(tag, ACTION.UID);
            }
            for (int tag : BasicProfileReplace.TAGS_TO_REPLACE)
            {
                allTags.put(tag, ACTION.Replace);
            }

            // Removing these after all lists are loaded leaves the tags with no action, so their
            // values stay as they are.
            if (retainDescription)
            {
                allTags.remove(Tag.StudyDescription);
                allTags.remove(Tag.SeriesDescription);
            }

            if (retainPatientSex)
            {
                allTags.remove(Tag.PatientSex);
            }
        }
    }

    /**
     * Deidentifies the given dataset if a replacement, a conditional
     * replacement or the recoding of UIDs while retaining all patient data is
     * configured.
     */
    public void process(Attributes dcmDataset) {
        // No dataset is changed unless a replacement, a conditional replacement, or retain-all
        // with recoding is configured; the retain flags alone do nothing.
        if (replacement != null || conditionalReplacement != null || retainAllPatientData && recodeUIDs)
        {
            deidentify(dcmDataset);
        }
    }

    /**
     * Returns <code>true</code> if datasets have to be processed (see
     * {@link #process(Attributes)}).
     */
    public boolean shouldProcess()
    {
        // Uses the same condition as process, so callers can skip datasets that process would
        // leave unchanged.
        return replacement != null || conditionalReplacement != null || retainAllPatientData && recodeUIDs;
    }

    /**
     * Filled by prepareProcessing and read by deidentifyImpl. A tag with no entry gets no profile
     * action and only the date, sequence and private-tag handling applies.
     */
    private final Map<Integer, ACTION> allTags = new HashMap<>();
}
