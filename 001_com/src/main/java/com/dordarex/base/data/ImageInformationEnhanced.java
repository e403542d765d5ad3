/*
 * Supplies image information for one frame of an enhanced multi-frame DICOM object by combining
 * the shared dataset held by the superclass with a per-frame dataset. Tag lookups map private tags
 * to public ones, then ask EnhancedMapping for the attribute set holding the tag, with sequence
 * searches cached per instance in sequenceMap. Frame LUTs and the temporal position are built in
 * frameInit from the frame-level sequences, both at construction and on each two-argument reinit.
 * The key joins the SOP Instance UID and frame number so each frame is distinct.
 */
package com.dordarex.base.data;

import com.renvorio.hap.pacs.data.valuemapping.RealWorldValueMapping;
import com.dordarex.base.data.EnhancedMapping;
import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.data.shared.dicom.Laterality;
import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;
import com.renvorio.pacs.impaxee.valuemapping.RealWorldValueMappingFactory;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PaletteColorLUTModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.VOILUT;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ImageInformationEnhanced extends ImageInformation2 {
  
  /**
   * Private frame-number tag; resolveStrings answers it from the frameNumber field instead of
   * looking it up in the datasets.
   */
  private static final int FrameNumberTag = PrivateTagDictionary.frameNumber.getNumber();

  /**
   * Separates SOP Instance UID and frame number in the key, e.g. UID 1.2.3 with frame 4 gives
   * 1.2.3_4.
   */
  public final static char DELIMITER = '_';

  private final static PrivateTagDictionary PRIVATE_TAG_DICTIONARY = TagDictionary.getInstance()
          .getPrivateTagDictionary();

  /* caches the per frame dicom header */
  private Attributes frameDcm;

  /**
   * Cache of sequence lookups keyed by sequence tag; null results are stored as well, so a missing
   * sequence is searched only once until reinit clears the map.
   */
  private Map<Integer, Attributes> sequenceMap = new HashMap<Integer, Attributes>();

  private String key;

  /**
   * The cache is cleared before frameInit so LUTs and temporal position are rebuilt from the new
   * datasets, not from sequences found in the old ones; unlike the constructor, a null newFrameDcm
   * is stored as is.
   */
  public void reinit(Attributes sharedDcm, Attributes newFrameDcm) {
    super.reinit(sharedDcm);
    this.frameDcm = newFrameDcm;
    sequenceMap.clear();
    frameInit();
  }

  /**
   * A frame needs both shared and per-frame data, so only the two-argument reinit is accepted.
   */
  @Override
  public void reinit(Attributes newData) {
    throw new UnsupportedOperationException();
  }

  /**
   * When perFrameDcm is null the shared dataset also serves as the frame dataset; sopInstanceUID
   * comes from the superclass, so the super call must run before the key is built.
   */
  public ImageInformationEnhanced(Attributes sharedDcm, Attributes perFrameDcm, int frameNumber) {
    super(sharedDcm, false);
    this.frameDcm = perFrameDcm != null ? perFrameDcm : sharedDcm;
    key = new StringBuilder(sopInstanceUID).append(DELIMITER).append(frameNumber).toString();
    this.frameNumber = frameNumber;
    frameInit();
  }

  // Cached value - temporal position value of the current frame.
  private int temporalPosition = -1;

  private int frameNumber;

  /**
   * LUTs are set first, then TemporalPositionIndex is read from the per-frame
   * FrameContentSequence, with -1 when the item lacks that index.
   */
  private void frameInit() {
    frameInitLUTs();

    Attributes frameContent = getDatasetPerFrame().getNestedDataset(Tag.FrameContentSequence);

    if (frameContent != null) {
      temporalPosition = frameContent.getInt(Tag.TemporalPositionIndex, -1);
    }
  }

  /**
   * VOI and modality LUTs come from frame-level sequences resolved through the cache, the
   * presentation LUT is cleared, and indexed-color images get a window derived from the palette
   * descriptor.
   */
  private void frameInitLUTs() {
    vLUT = VOILUT.create(getDicomSequence(Tag.FrameVOILUTSequence));
    pLUT = null;
    mLUT = ModalityLUT.create(getDicomSequence(Tag.PixelValueTransformationSequence));

    if (PaletteColorLUTModule.hasLookupTable(dcm)) {
      properties.add(ImageProperties.HasColorLUT);
      PhotometricInterpretation photoMetric = PhotometricInterpretation.get(dcm.getString(Tag.PhotometricInterpretation));
      if (photoMetric == PhotometricInterpretation.IndexedColor) {
        // The palette descriptor holds entry count, first mapped value and bit depth; an entry
        // count of 0 stands for 65536 entries.
        int[] desc = dcm.getInts(Tag.RedPaletteColorLookupTableDescriptor);
        if (desc != null && desc.length == 3) {
          int number = desc[0];
          if (number == 0) {
            number = 65536;
          }
          
          // First argument is (number - 1 + desc[1]) / 2 with integer division, second is number -
          // 1; e.g. 256 entries starting at 0 give 127 and 255.
          vLUT = VOILUT.create((number - 1 + desc[1]) / 2, number - 1);
        }
      }
    }

    /* if there is no VOI LUT and color LUT then build a default window. */
    if (vLUT == null) {
      vLUT = createMissingWindow(this);
    }
  }

  /**
   * Empty, so any call from the superclass builds nothing; this class sets its LUTs in
   * frameInitLUTs.
   */
  @Override
  protected void initLUTs(PhotometricInterpretation photoMetric) {
  }

  /* begin: ImageInformation */

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public int getFrameNumber() {
    return frameNumber;
  }

  @Override
  public Attributes getDatasetPerFrame() {
    return frameDcm;
  }

  /**
   * Returns null when no shared or per-frame attribute set holds the mapped public tag.
   */
  @Override
  public String resolveString(int tagNumber) {
    int tag = PRIVATE_TAG_DICTIONARY.convertToPublicTag(tagNumber);
    Attributes elem = getDicomElement(tag);
    if (elem == null) {
      return null;
    }
    return elem.getString(tag);
  }

  @Override
  public Attributes resolveStringEnhanced(int[] tagPath, int tag) {
	// Without a path, returns the attribute set containing the mapped tag; with a path, walks
	// nested datasets from the shared dataset and the tag argument is not used.
	return tagPath == null
        ? getDicomElement(PRIVATE_TAG_DICTIONARY.convertToPublicTag(tag))
        : Dcm4cheUtils.getNestedDataset(tagPath, getDataset(), false);
  }

  @Override
  public String[] resolveStrings(int tagNumber) {
    // Answered from the field, e.g. frame 3 yields the single string "3".
    if (tagNumber == FrameNumberTag) {
      return new String[] { Integer.toString(frameNumber) };
    }
    int tag = PRIVATE_TAG_DICTIONARY.convertToPublicTag(tagNumber);
    Attributes elem = getDicomElement(tag);
    if (elem == null) {
      return null;
    }
    return elem.getStrings(tag);
  }

  /**
   * Every element lookup goes through here, passing the cached getDicomSequence so repeated
   * lookups reuse earlier sequence searches.
   */
  private Attributes getDicomElement(int tag) {
    return EnhancedMapping.getDicomElement(dcm, tag, this::getDicomSequence);
  }

  private double[] getDoubles(int tag) {
	Attributes el = getDicomElement(tag);
    if (el == null) {
      return null;
    }
    return el.getDoubles(tag);
  }

  private Double getDouble(int tag) {
	Attributes el = getDicomElement(tag);
    if (el == null) {
      return null;
    }
    // Yields 0 when the containing set is found but holds no value for the tag.
    return el.getDouble(tag, 0);
  }

  private Attributes getDicomSequence(int sequenceTag) {
    // check cache first
    if (!sequenceMap.containsKey(sequenceTag)) {
      sequenceMap.put(sequenceTag, EnhancedMapping.findSequence(sequenceTag, dcm, frameDcm));
    }
    return sequenceMap.get(sequenceTag);
  }

  @Override
  public Date getAcquisitionDateTime() {
	Attributes el = getDicomElement(Tag.AcquisitionDateTime);
    // Looked up and read under AcquisitionDateTime.
    return el == null ? null : el.getDate(Tag.AcquisitionDateTime);
  }

  @Override
  public Integer getAcquisitionNumber() {
	Attributes el = getDicomElement(Tag.AcquisitionNumber);
    // Yields 0 when the containing set is found but holds no value for the tag.
    return el == null ? null : el.getInt(Tag.AcquisitionNumber, 0);
  }

  @Override
  public Laterality getImageLaterality() {
    // Laterality is read from FrameLaterality, not from ImageLaterality.
    String s = resolveString(Tag.FrameLaterality);
    return Laterality.get(s);
  }

  @Override
  public double[] getImageOrientation() {
    return getDoubles(Tag.ImageOrientationPatient);
  }

  @Override
  public String[] getPatientOrientation() {
	Attributes el = getDicomElement(Tag.PatientOrientation);
    if (el == null) {
      return null;
    }
    return el.getStrings(Tag.PatientOrientation);
  }

  @Override
  public double[] getImagePosition() {
    return getDoubles(Tag.ImagePositionPatient);
  }

  @Override
  public int getTemporalPosition() {
    return temporalPosition;
  }

  @Override
  public double[] getPixelSpacing() {
    /*
     * if imageRegionSpacing is set then we let it overwrite the PixelSpacingTag (0x0028,0x0030)
     */
    if (hasImageRegionSpacing()) {
      return null;
    }
    return getDoubles(Tag.PixelSpacing);
  }

  @Override
  public Double getSliceLocation() {
    return getDouble(Tag.SliceLocation);
  }

  @Override
  public Double getSliceThickness() {
    return getDouble(Tag.SliceThickness);
  }

  @Override
  public Double getTriggerTime() {
    // Trigger time is not resolved for enhanced frames, so this is always null.
    return null;
  }

  @Override
  protected List<RealWorldValueMapping> createRealWorldValueMappings() {
    // Mappings from the per-frame dataset are added first, then those from the shared functional
    // groups item.
    List<RealWorldValueMapping> realWorldValueMappings = new ArrayList<RealWorldValueMapping>(1);

    realWorldValueMappings.addAll(RealWorldValueMappingFactory.create(frameDcm));
    realWorldValueMappings.addAll(RealWorldValueMappingFactory.create(dcm.getNestedDataset(Tag.SharedFunctionalGroupsSequence)));
    return realWorldValueMappings;
  }

  @Override
  public Double getDiffusionBValue() {
	// Only the first value is used; a missing or empty value yields null.
	double[] values = getDoubles(Tag.DiffusionBValue);
    if (values == null) {
      return null;
    }
    if (values.length == 0) {
      return null;
    }
    return values[0];
  }

  @Override
  public Double getRepetitionTime() {
    return getDouble(Tag.RepetitionTime);
  }

  @Override
  public Double getInversionTime() {
    return getDouble(Tag.InversionTime);
  }

  @Override
  public Double getEchoTime() {
    return getDouble(Tag.EchoTime);
  }

  /* end: ImageInformation */

}
