/*
 * Groups an optional observation time with the child content items nested under a content item.
 * Content.toDataset writes it into the same item as the document content.
 */
package com.renvorio.hap.pacs.data.keyobject.content;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class DocumentRelationship extends AbstractDatasetSource {
  private Date observationDateTime;
  
  // C
  private List<Content> content;
  
  /**
   * Starts with an empty list, so content() never returns null and callers can add children
   * directly.
   */
  public DocumentRelationship() {
    content = new ArrayList<Content>();
  }

  @Override
  public Attributes toDataset() {
    final Attributes dataset = new Attributes();
    
    set(observationDateTime, dataset, Tag.ObservationDateTime, DatasetAccessor.Type.ConditionalMandatory);
    
    set(content, dataset, Tag.ContentSequence, DatasetAccessor.Type.ConditionalMandatory);
    
    return dataset;
  }
  
  public Date getObservationDateTime() {
    return copyDate(observationDateTime);
  }
  /**
   * Returns the live list rather than a copy. Additions made through it appear in the next
   * toDataset call.
   */
  public List<Content> content() {
    return content;
  }
  
  /**
   * Stored through copyDate, and the getter returns through it as well.
   */
  public void setObservationDateTime(Date date) {
    this.observationDateTime = copyDate(date);
  }
}
