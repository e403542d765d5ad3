/*
 * Holds one printer configuration item: supported SOP classes, memory and bit depths, installed
 * and other media, supported image display formats, magnification and smoothing choices, and crop
 * behaviour. The dataset constructor reads these fourteen attributes, building the media and
 * format lists through their own createList helpers, and toDataset writes the same fourteen back,
 * each marked mandatory. The DPI, annotation boxes, annotation ID and character set flag are held
 * only in the object; no dataset method here reads or writes them. createList turns a
 * configuration sequence into items, and PrinterConfigurationModule uses it.
 */
package com.renvorio.pacs.listtext.dicomobject.module.print;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.type.print.DecimateCropResult;
import com.renvorio.pacs.listtext.dicomobject.type.print.MagnificationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class PrinterConfigurationItem extends AbstractDatasetSource {

    private String[] sopClassesSupported;
    private Integer maximumMemoryAllocation;

    private Integer printingBitDepth;
    private Integer memoryBitDepth;

    private List<Media> otherMediaAvailable;

    private List<Media> installedMedia;

    private List<ImageFormat> supportedImageFormats;

    /**
     * Set only through setPrinterDPI and never taken from or put into a dataset.
     */
    private Integer defaultPrinterDPI = null;

    private MagnificationType defaultMagnificationType;

    private List<MagnificationType> otherMagnificationTypesAvailable;

    private String defaultSmoothingType;
    private String[] otherSmoothingTypesAvailable;

    private String configurationInformation;

    private Integer maximumCollatedFilms;

    private DecimateCropResult decimateCropResult;

    /**
     * Stored as the caller's map without a copy; getAnnotationBoxes hands out a read-only view of
     * it.
     */
    private Map<Integer, String> annotationBoxes;

    private String annotationID;

    /**
     * Starts as true and is only stored here; no dataset method in this class consults it.
     */
    private boolean setCharacterSet = true;

    /**
     * The four lists start empty so callers can add to them through the list accessors. The crop
     * result defaults to FailIfReqDCNotSupp, while the SOP classes, depths and other scalar fields
     * stay null until set.
     */
    public PrinterConfigurationItem() {
        this.otherMediaAvailable = new ArrayList<>();
        this.installedMedia = new ArrayList<>();
        this.supportedImageFormats = new ArrayList<>();
        this.otherMagnificationTypesAvailable = new ArrayList<>();

        this.decimateCropResult = DecimateCropResult.FailIfReqDCNotSupp;
    }

    /**
     * Each of the fourteen attributes is read on its own, so their order does not matter. The
     * media lists come from Media.createList, which gives an empty list when a sequence is absent.
     * The DPI, annotation fields and character set flag keep their field defaults: null, null,
     * null and true.
     */
    protected PrinterConfigurationItem(Attributes ds) {
        sopClassesSupported = getStrings(ds, Tag.SOPClassesSupported);
        maximumMemoryAllocation = getInteger(ds, Tag.MaximumMemoryAllocation);
        memoryBitDepth = getInteger(ds, Tag.MemoryBitDepth);
        printingBitDepth = getInteger(ds, Tag.PrintingBitDepth);
        installedMedia = Media.createList(ds, Tag.MediaInstalledSequence);
        otherMediaAvailable = Media.createList(ds, Tag.OtherMediaAvailableSequence);
        supportedImageFormats = ImageFormat.createList(ds, Tag.SupportedImageDisplayFormatsSequence);
        defaultMagnificationType = MagnificationType.get(getString(ds, Tag.DefaultMagnificationType));
        otherMagnificationTypesAvailable = MagnificationType.getList(getStrings(ds, Tag.OtherMagnificationTypesAvailable));
        defaultSmoothingType = getString(ds, Tag.DefaultSmoothingType);
        otherSmoothingTypesAvailable = getStrings(ds, Tag.OtherSmoothingTypesAvailable);
        configurationInformation = getString(ds, Tag.ConfigurationInformation);
        maximumCollatedFilms = getInteger(ds, Tag.MaximumCollatedFilms);
        decimateCropResult = DecimateCropResult.get(getString(ds, Tag.DecimateCropResult));
    }

    /**
     * A null item gives null, which lets createList skip it.
     */
    public static PrinterConfigurationItem create(Attributes ds) {
        if (ds == null) {
            return null;
        }
        return new PrinterConfigurationItem(ds);
    }

    /**
     * If the sequence is absent, the result is an empty list rather than null; null items are left
     * out, so the list can be shorter than the sequence.
     */
    public static List<PrinterConfigurationItem> createList(Attributes ds, int tag) {
        List<PrinterConfigurationItem> list = new ArrayList<>();
        Sequence sequence = ds.getSequence(tag);
        if (sequence == null) {
            return list;
        }
        for (int i = 0; i < sequence.size(); ++i) {
            PrinterConfigurationItem item = create(sequence.get(i));
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Writes the fourteen dataset attributes, each marked mandatory, including the three lists and
     * the two string arrays. The DPI, annotation boxes, annotation ID and character set flag are
     * not written, so they do not survive a round trip through a dataset.
     */
    public Attributes toDataset() {
        Attributes ds = new Attributes();
        set(sopClassesSupported, ds, Tag.SOPClassesSupported, Type.Mandatory);
        set(maximumMemoryAllocation, ds, Tag.MaximumMemoryAllocation, Type.Mandatory);
        set(memoryBitDepth, ds, Tag.MemoryBitDepth, Type.Mandatory);
        set(printingBitDepth, ds, Tag.PrintingBitDepth, Type.Mandatory);
        set(installedMedia, ds, Tag.MediaInstalledSequence, Type.Mandatory);
        set(otherMediaAvailable, ds, Tag.OtherMediaAvailableSequence, Type.Mandatory);
        set(supportedImageFormats, ds, Tag.SupportedImageDisplayFormatsSequence, Type.Mandatory);
        set(defaultMagnificationType, ds, Tag.DefaultMagnificationType, Type.Mandatory);
        set(otherMagnificationTypesAvailable, ds, Tag.OtherMagnificationTypesAvailable, Type.Mandatory);
        set(defaultSmoothingType, ds, Tag.DefaultSmoothingType, Type.Mandatory);
        set(otherSmoothingTypesAvailable, ds, Tag.OtherSmoothingTypesAvailable, Type.Mandatory);
        set(configurationInformation, ds, Tag.ConfigurationInformation, Type.Mandatory);
        set(maximumCollatedFilms, ds, Tag.MaximumCollatedFilms, Type.Mandatory);
        set(decimateCropResult, ds, Tag.DecimateCropResult, Type.Mandatory);
        return ds;
    }

    public boolean isSetCharacterSet() {
        return setCharacterSet;
    }

    public void setSetCharacterSet(boolean setCharacterSet) {
        this.setCharacterSet = setCharacterSet;
    }

    public String getConfigurationInformation() {
        return configurationInformation;
    }

    public void setConfigurationInformation(String configurationInformation) {
        this.configurationInformation = configurationInformation;
    }

    public DecimateCropResult getDecimateCropResult() {
        return decimateCropResult;
    }

    public void setDecimateCropResult(DecimateCropResult decimateCropResult) {
        this.decimateCropResult = decimateCropResult;
    }

    public MagnificationType getDefaultMagnificationType() {
        return defaultMagnificationType;
    }

    public void setDefaultMagnificationType(MagnificationType defaultMagnificationType) {
        this.defaultMagnificationType = defaultMagnificationType;
    }

    /**
     * The getter and setter names drop the word default that the field carries; both work on
     * defaultPrinterDPI.
     */
    public Integer getPrinterDPI() {
        return defaultPrinterDPI;
    }

    public void setPrinterDPI(Integer dpi) {
        this.defaultPrinterDPI = dpi;
    }

    public String getDefaultSmoothingType() {
        return defaultSmoothingType;
    }

    public void setDefaultSmoothingType(String defaultSmoothingType) {
        this.defaultSmoothingType = defaultSmoothingType;
    }

    public Integer getMaximumCollatedFilms() {
        return maximumCollatedFilms;
    }

    public void setMaximumCollatedFilms(Integer maximumCollatedFilms) {
        this.maximumCollatedFilms = maximumCollatedFilms;
    }

    public Integer getMaximumMemoryAllocation() {
        return maximumMemoryAllocation;
    }

    public void setMaximumMemoryAllocation(Integer maximumMemoryAllocation) {
        this.maximumMemoryAllocation = maximumMemoryAllocation;
    }

    public Integer getMemoryBitDepth() {
        return memoryBitDepth;
    }

    public void setMemoryBitDepth(Integer memoryBitDepth) {
        this.memoryBitDepth = memoryBitDepth;
    }

    public String[] getOtherSmoothingTypesAvailable() {
        return otherSmoothingTypesAvailable;
    }

    public void setOtherSmoothingTypesAvailable(String[] otherSmoothingTypesAvailable) {
        this.otherSmoothingTypesAvailable = otherSmoothingTypesAvailable;
    }

    public Integer getPrintingBitDepth() {
        return printingBitDepth;
    }

    public void setPrintingBitDepth(Integer printingBitDepth) {
        this.printingBitDepth = printingBitDepth;
    }

    public String[] getSopClassesSupported() {
        return sopClassesSupported;
    }

    public void setSopClassesSupported(String[] sopClassesSupported) {
        this.sopClassesSupported = sopClassesSupported;
    }

    /**
     * Null stays null; otherwise the caller gets a read-only view, and later changes to the map
     * passed to setAnnotationBoxes still show through it.
     */
    public Map<Integer, String> getAnnotationBoxes() {
        if (annotationBoxes == null) {
            return null;
        }
        return Collections.unmodifiableMap(annotationBoxes);
    }

    public void setAnnotationBoxes(Map<Integer, String> annotationBoxes) {
        this.annotationBoxes = annotationBoxes;
    }

    /**
     * Returns the live list and no setter exists, so callers change installed media by editing
     * this list; those edits go out in the next toDataset.
     */
    public List<Media> installedMedia() {
        return installedMedia;
    }

    /**
     * Returns the live list, so edits made through it go out in the next toDataset.
     */
    public List<MagnificationType> otherMagnificationTypesAvailable() {
        return otherMagnificationTypesAvailable;
    }

    public List<Media> otherMediaAvailable() {
        return otherMediaAvailable;
    }

    public List<ImageFormat> supportedImageFormats() {
        return supportedImageFormats;
    }

    public String getAnnotationID() {
        return annotationID;
    }

    public void setAnnotationID(String annotationID) {
        this.annotationID = annotationID;
    }
}
