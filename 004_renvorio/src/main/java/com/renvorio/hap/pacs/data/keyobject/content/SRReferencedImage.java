/*
 * Describes an image reference inside a structured report content item. It holds the referenced
 * class and instance UIDs, optional frame numbers, an optional presentation state and an optional
 * real world value mapping. It is built either from UIDs and frames, as KeyObjectBuilder does, or
 * from an existing item through create. toDataset writes the UIDs as mandatory and the other three
 * fields under their own requirement types.
 */
package com.renvorio.hap.pacs.data.keyobject.content;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class SRReferencedImage extends AbstractDatasetSource {
  private String sopInstanceUID;
  private String sopClassUID;
  // 1-n
  private int[] referencedFrameNumber;
  
  // O
  private ReferencedSOP softcopyPresentationState;
  
  // C
  private ReferencedSOP realWorldValueMapping;
  
  /**
   * Reads both nested references from the item. Either is left as ReferencedSOP.create returns it
   * when the item has no such nested dataset.
   */
  private SRReferencedImage(Attributes item) {
    this.sopClassUID = getString(item, Tag.ReferencedSOPClassUID);
    this.sopInstanceUID = getString(item, Tag.ReferencedSOPInstanceUID);
    this.referencedFrameNumber = getIntegers(item, Tag.ReferencedFrameNumber);
    this.softcopyPresentationState = ReferencedSOP.create(item.getNestedDataset(Tag.ReferencedSOPSequence));
    this.realWorldValueMapping = ReferencedSOP.create(item.getNestedDataset(Tag.ReferencedRealWorldValueMappingInstanceSequence));
  }
  
  /**
   * This path sets no presentation state or value mapping, so only the UIDs and frames are written
   * for images added by the builder.
   */
  public SRReferencedImage(String sopClassUID, String sopInstanceUID, int[] frameNumbers) {
    this.sopClassUID = sopClassUID;
    this.sopInstanceUID = sopInstanceUID;
    this.referencedFrameNumber = copyArray(frameNumbers);
  }
  
  @Override
  public Attributes toDataset() {
    final Attributes dataset = new Attributes();
    
    set(sopClassUID, dataset, Tag.ReferencedSOPClassUID, DatasetAccessor.Type.Mandatory);
    set(sopInstanceUID, dataset, Tag.ReferencedSOPInstanceUID, DatasetAccessor.Type.Mandatory);
    
    set(referencedFrameNumber, dataset, Tag.ReferencedFrameNumber, DatasetAccessor.Type.ConditionalMandatory);
    set(softcopyPresentationState, dataset, Tag.ReferencedSOPSequence, DatasetAccessor.Type.Optional);
    set(realWorldValueMapping, dataset, Tag.ReferencedRealWorldValueMappingInstanceSequence, DatasetAccessor.Type.Optional);
    return dataset;
  }
  
  /**
   * Returns null for a missing item, or when the class or instance UID tag is absent. Otherwise it
   * reads the item through the private constructor.
   */
  public static SRReferencedImage create(final Attributes item) {
    if (item == null) return null;
    if ( !(item.contains(Tag.ReferencedSOPClassUID) && item.contains(Tag.ReferencedSOPInstanceUID)))
      return null;
    
    return new SRReferencedImage(item);
  }
  
  /**
   * Goes through copyArray, matching how the constructor stores the frames.
   */
  public int[] getReferencedFrameNumbers() {
    return copyArray(referencedFrameNumber);
  }
  public ReferencedSOP getSoftcopyPresentationState() {
    return softcopyPresentationState;
  }
  public String getSOPClassUID() {
    return sopClassUID;
  }
  public String getSOPInstanceUID() {
    return sopInstanceUID;
  }
}
