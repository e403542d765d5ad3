/*
 * Represents the typed value of a content item. The base class writes the ValueType tag, and each
 * nested subclass fixes that type in its constructor. Each subclass calls the base toDataset
 * first, then adds its own reference under the referenced SOP sequence tag. So the shape of every
 * variant is a value type plus one reference.
 */
package com.renvorio.hap.pacs.data.keyobject.content;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedWaveform;
import com.renvorio.pacs.listtext.dicomobject.type.ValueType;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public abstract class DocumentContent extends AbstractDatasetSource {
  private ValueType valueType;
  
  /**
   * Being private, this constructor allows only the nested classes below to extend
   * DocumentContent, which keeps the set of value types closed.
   */
  private DocumentContent(ValueType valueType) {
    this.valueType = valueType;
  }
  
  @Override
  public String toString() {
    // Returns the value type alone, so two items of the same kind print the same text whatever
    // they reference.
    return valueType.toString();
  }
  @Override
  public Attributes toDataset() {
    Attributes dataset = new Attributes();
    set(valueType, dataset, Tag.ValueType, DatasetAccessor.Type.Mandatory);
    return dataset;
  }
  
  public static class CompositeContent extends DocumentContent {
    private ReferencedSOP referencedSOP;
    
    public CompositeContent(ReferencedSOP sop) {
      super(ValueType.Composite);
      this.referencedSOP = sop;
    }
    
    @Override
    public Attributes toDataset() {
      final Attributes dataset = super.toDataset();
      set(referencedSOP, dataset, Tag.ReferencedSOPSequence, DatasetAccessor.Type.Mandatory);
      return dataset;
    }
  }
  
  public static class WaveformContent extends DocumentContent {
    private ReferencedWaveform referencedWaveform;
    
    public WaveformContent(ReferencedWaveform waveform) {
      super(ValueType.Waveform);
      this.referencedWaveform = waveform;
    }
    
    @Override
    public Attributes toDataset() {
      final Attributes dataset = super.toDataset();
      set(referencedWaveform, dataset, Tag.ReferencedSOPSequence, DatasetAccessor.Type.Mandatory);
      return dataset;
    }
  }
  
  public static class ImageContent extends DocumentContent {
    private SRReferencedImage referencedImage;
    
    public ImageContent(SRReferencedImage image) {
      super(ValueType.Image);
      this.referencedImage = image;
    }
    
    @Override
    public Attributes toDataset() {
      final Attributes dataset = super.toDataset();
      set(referencedImage, dataset, Tag.ReferencedSOPSequence, DatasetAccessor.Type.Mandatory);
      return dataset;
    }
  }
}
