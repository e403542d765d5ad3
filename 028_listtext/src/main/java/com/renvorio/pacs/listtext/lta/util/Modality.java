/*
 * Holds a fixed registry of DICOM modality codes plus a configurable subset used by the list text.
 * Each public constant is built through a factory that appends it to one shared synchronized list,
 * so registration order equals declaration order, and lookups and the default configuration walk
 * that list. The configured subset is read from configuration once during class initialization,
 * after every constant is registered, and is replaced only through setValuesConfigured. Names that
 * are not in the registry become unregistered user-specified instances.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.hap.pacs.data.ModalityConfigUtils;
import com.renvorio.pacs.base.util.DicomModalityComparator;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.code.CodeDictionary;
import com.renvorio.pacs.data.shared.dicom.DicomEnum;
import com.renvorio.pacs.listtext.integration.Messages;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Modality implements DicomEnum {

    private static final ALogger log = ALogger.getLogger(Modality.class);
    private static final String CONFIG_PATH = "listtext.modalitiesXML";

    /**
     * Must stay declared above the constants: static initializers run in textual order, so each
     * createModality call needs this list to exist already. The initial capacity of 64 leaves room
     * for all constants below.
     */
    private static final List<Modality> modalities = Collections.synchronizedList(new ArrayList<>(64));

    /**
     * Standard constants carry a dictionary code and are not retired. Retired constants below have
     * no code but are registered too, so lookups find them. The order here sets the order of
     * getModalities and of the default configured list.
     */
    public static final Modality CR = createModality("CR",
            CodeDictionary.AcquisitionModality.ComputedRadiography);

    public static final Modality CT = createModality("CT", CodeDictionary.AcquisitionModality.ComputedTomography);

    public static final Modality MR = createModality("MR", CodeDictionary.AcquisitionModality.MagneticResonance);

    public static final Modality NM = createModality("NM", CodeDictionary.AcquisitionModality.NuclearMedicine);

    public static final Modality US = createModality("US", CodeDictionary.AcquisitionModality.Ultrasound);

    public static final Modality OT = createModality("OT", CodeDictionary.AcquisitionModality.Other);

    public static final Modality BI = createModality("BI", CodeDictionary.AcquisitionModality.BiomagneticImaging);

    public static final Modality DG = createModality("DG", CodeDictionary.AcquisitionModality.Diaphanography);

    public static final Modality ES = createModality("ES", CodeDictionary.AcquisitionModality.Endoscopy);

    public static final Modality LS = createModality("LS", CodeDictionary.AcquisitionModality.LaserSurfaceScan);

    public static final Modality PT = createModality("PT",
            CodeDictionary.AcquisitionModality.PositronEmissionTomography);

    public static final Modality RG = createModality("RG", CodeDictionary.AcquisitionModality.RadiographicImaging);

    public static final Modality TG = createModality("TG", CodeDictionary.AcquisitionModality.Thermography);

    public static final Modality XA = createModality("XA", CodeDictionary.AcquisitionModality.XRayAngiography);

    public static final Modality RF = createModality("RF", CodeDictionary.AcquisitionModality.Radiofluoroscopy);

    public static final Modality RTIMAGE = createModality("RTIMAGE",
            CodeDictionary.AcquisitionModality.RadiotherapyImage);

    public static final Modality RTDOSE = createModality("RTDOSE", CodeDictionary.AcquisitionModality.RadiotherapyDose);

    public static final Modality RTSTRUCT = createModality("RTSTRUCT",
            CodeDictionary.AcquisitionModality.RadiotherapyStructureSet);

    public static final Modality RTPLAN = createModality("RTPLAN",
            CodeDictionary.AcquisitionModality.RadiotherapyPlan);

    public static final Modality RTRECORD = createModality("RTRECORD",
            CodeDictionary.AcquisitionModality.RadiotherapyTreatmentRecord);

    public static final Modality HC = createModality("HC", CodeDictionary.AcquisitionModality.HardCopy);

    public static final Modality DX = createModality("DX", CodeDictionary.AcquisitionModality.DigitalRadiography);

    public static final Modality MG = createModality("MG", CodeDictionary.AcquisitionModality.Mammography);

    public static final Modality IO = createModality("IO", CodeDictionary.AcquisitionModality.IntraOralRadiography);

    public static final Modality PX = createModality("PX", CodeDictionary.AcquisitionModality.PanoramicXRay);

    public static final Modality GM = createModality("GM", CodeDictionary.AcquisitionModality.GeneralMicroscopy);

    public static final Modality SM = createModality("SM", CodeDictionary.AcquisitionModality.SlideMicroscopy);

    public static final Modality XC = createModality("XC", CodeDictionary.AcquisitionModality.ExternalCameraPhotography);

    public static final Modality AU = createModality("AU", CodeDictionary.AcquisitionModality.Audio);

    public static final Modality ECG = createModality("ECG", CodeDictionary.AcquisitionModality.Electrocardiography);

    public static final Modality EPS = createModality("EPS",
            CodeDictionary.AcquisitionModality.CardiacElectrophysiology);

    public static final Modality HD = createModality("HD", CodeDictionary.AcquisitionModality.HemodynamicWaveform);

    public static final Modality IVUS = createModality("IVUS",
            CodeDictionary.AcquisitionModality.IntravascularUltrasound);

    public static final Modality OP = createModality("OP", CodeDictionary.AcquisitionModality.OphthalmicPhotography);

    public static final Modality SMR = createModality("SMR",
            CodeDictionary.AcquisitionModality.StereometricRelationship);

    public static final Modality SR = createModality("SR", CodeDictionary.AcquisitionModality.StructuredReport);

    public static final Modality PR = createModality("PR", CodeDictionary.AcquisitionModality.PresentationState);

    public static final Modality KO = createModality("KO", CodeDictionary.AcquisitionModality.KeyObjectSelection);

    public static final Modality SC = createModality("SC", CodeDictionary.AcquisitionModality.SecondaryCapture);

    /* retired acquisition modalities */

    public static final Modality CD = createRetiredModality("CD");
    public static final Modality DS = createRetiredModality("DS");
    public static final Modality CF = createRetiredModality("CF");
    public static final Modality DD = createRetiredModality("DD");
    public static final Modality DF = createRetiredModality("DF");
    public static final Modality VF = createRetiredModality("VF");
    public static final Modality AS = createRetiredModality("AS");
    public static final Modality CS = createRetiredModality("CS");
    public static final Modality EC = createRetiredModality("EC");
    public static final Modality LP = createRetiredModality("LP");
    public static final Modality FA = createRetiredModality("FA");
    public static final Modality CP = createRetiredModality("CP");
    public static final Modality DM = createRetiredModality("DM");
    public static final Modality FS = createRetiredModality("FS");
    public static final Modality MA = createRetiredModality("MA");
    public static final Modality MS = createRetiredModality("MS");
    public static final Modality ST = createRetiredModality("ST");

    /**
     * Runs after every constant is registered, so a missing or empty configuration falls back to
     * the full registry. Arrays.asList gives a fixed-size list, so callers of valuesConfigured
     * cannot add or remove entries.
     */
    private static List<Modality> configuredModalities = Arrays.asList(getConfiguredModalities(ConfigurationProviderFactory.getConfig()));

    /**
     * Returns the shared registry itself, not a copy, in declaration order and with retired
     * entries included.
     */
    public static List<Modality> getModalities() {
        return modalities;
    }

    private final boolean retired;
    private final String name;
    /**
     * Null for retired and user-specified modalities.
     */
    private final Code code;

    /**
     * Private, so only the factories create instances. There is no equals or hashCode override, so
     * two instances with the same name are still different objects.
     */
    private Modality(String name, Code code, boolean retired) {
        this.name = name;
        this.retired = retired;
        this.code = code;
    }

    /**
     * Creates a dynamic modality from a configured extra modality name.
     * 
     * @param name
     *            DICOM name
     * @return new modality
     */
    public static Modality createUserSpecifiedModality(String name) {
        // Not added to the registry, so getForDicomString never finds it. Each call yields a
        // distinct object: reading a configuration that names "XYZ" twice produces two unequal
        // instances.
        return new Modality(name, null, false);
    }

    /**
     * Registering before returning is what makes the constant visible to getForDicomString,
     * valuesNonRetired and the default configuration.
     */
    private static Modality createModality(String name, Code code) {
        Modality modality = new Modality(name, code, false);
        modalities.add(modality);
        return modality;
    }

    private static Modality createRetiredModality(String name) {
        Modality modality = new Modality(name, null, true);
        modalities.add(modality);
        return modality;
    }

    /**
     * Get all modalities, which were specified in the configuration.
     * 
     * @return modalities
     */
    public static List<Modality> valuesConfigured() {
        // Returns the list cached at class initialization or by the last successful
        // setValuesConfigured; it does not reread configuration.
        return configuredModalities;
    }

    public static Modality[] valuesConfigured(IConfigurationProvider cp) {
        // Rereads and parses the provider's setting on every call and leaves the cached list
        // untouched. It falls back to the registry just as class initialization does.
        return getConfiguredModalities(cp);
    }

    /**
     * List of all non retired modalities
     */
    public static Modality[] valuesNonRetired() {
        // Walks the registry in declaration order and keeps entries whose retired flag is false;
        // user-specified modalities are never in the registry, so they never appear here.
        List<Modality> retired = new ArrayList<>();
        for (Modality modality : modalities) {
            if (!modality.isRetired()) {
                retired.add(modality);
            }
        }
        return retired.toArray(new Modality[retired.size()]);
    }

    public static String[] dicomStringsConfigured() {
        List<String> s = new ArrayList<>();
        // Uses the cached configured list, so names come out in configured order; a configuration
        // of CT then MR gives {"CT", "MR"}.
        for (Modality modality : valuesConfigured()) {
            s.add(modality.dicom());
        }
        return s.toArray(new String[s.size()]);
    }

    public static void setValuesConfigured(IConfigurationProvider cp, Modality[] modalities) {
        setConfiguredModalities(cp, modalities);
    }

    /**
     * Create a comparator to compare Strings equal to DICOM modalities
     * independent of case. E.g. <code>ct</code> equals <code>CT</code>.
     * 
     * @return a comparator comparing DICOM modalities. The objects to compare
     *         must be of type String
     */
    public static Comparator<String> createDicomComparator() {
        return new DicomModalityComparator();
    }

    /**
     * Returns a modality with the same DICOM string. The string comparison is
     * case insensitive.
     * 
     * @param mod
     *            the modality
     * @return a modality with the same DICOM string or <code>null</code> if the
     *         DICOM string is unknown
     * 
     */
    public static Modality getForDicomString(String mod) {
        // Linear, case-insensitive scan returning the first registered match, so "ct" returns the
        // CT constant. A null argument matches nothing because equalsIgnoreCase(null) is false,
        // and null is returned.
        for (Modality el : modalities) {
            if (el.dicom().equalsIgnoreCase(mod)) {
                return el;
            }
        }
        return null;
    }

    @Override
    public String dicom() {
        return name;
    }

    public Code getCode() {
        return code;
    }

    public boolean isRetired() {
        return retired;
    }

    public String toLocalizedString() {
        // The message key is "Modality." followed by the DICOM name, e.g. "Modality.CT";
        // user-specified modalities build their key the same way from their configured name.
        return Messages.getString("Modality." + name);
    }

    @Override
    public String toString() {
        return dicom();
    }

    // Config
    private static Modality[] getConfiguredModalities(IConfigurationProvider cp) {
        // Any exception while reading or parsing is logged as a warning and treated as no
        // configuration. A null or empty result is replaced by the whole registry, retired entries
        // included. For example, a setting listing "ct" and "XYZ" yields the CT constant followed
        // by a new user-specified XYZ.
        List<Modality> mods = null;
        try {
            String xml = cp.getString(CONFIG_PATH);
            mods = createModalities(xml);
        } catch (Exception e) {
            log.warn("Reading modalities from configuration failed!");
        }
        if (mods == null || mods.isEmpty()) {
            log.info("No modalities configured. Using defaults...");
            if (mods == null) {
                mods = new ArrayList<>();
            }
            mods.addAll(modalities);
        }
        return mods.toArray(new Modality[mods.size()]);
    }

    private static void setConfiguredModalities(IConfigurationProvider cp, Modality[] modalities) {
        try {
            // The cache changes only after both the XML conversion and the write succeed. If
            // either throws, the error is logged and the previous configured list stays. A null
            // array that gets written leaves an empty mutable list as the cache.
            String xml = ModalityConfigUtils.toXML(modalities);
            cp.setText(CONFIG_PATH, xml);
            configuredModalities = (modalities != null) ? Arrays.asList(modalities) : new ArrayList<>();
        } catch (Exception e) {
            log.error("Writing modalities to configuration failed!", e);
        }
    }

    /**
     * Returns null when the XML yields no list, so the caller falls back to defaults. Otherwise
     * each name maps in order, reusing registered constants through the case-insensitive lookup
     * and creating user-specified ones for unknown names. Duplicate names are kept.
     */
    private static List<Modality> createModalities(String xml) {
        List<String> values = ModalityConfigUtils.fromXML(xml);
        if (values == null) {
            return null;
        }
        List<Modality> modalitiesXML = new ArrayList<>(values.size());
        for (String modality : values) {
            Modality mod = getForDicomString(modality);
            if (mod == null) {
                mod = createUserSpecifiedModality(modality);
            }
            modalitiesXML.add(mod);
        }
        return modalitiesXML;
    }

}
