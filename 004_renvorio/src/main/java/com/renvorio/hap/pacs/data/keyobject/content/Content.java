/*
 * Writes one content item: the relationship type always, then either the wrapped document content
 * and its nested relationship, or, when a referenced content item identifier is set, only that
 * identifier in their place.
 */
package com.renvorio.hap.pacs.data.keyobject.content;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.listtext.dicomobject.type.RelationshipType;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class Content extends AbstractDatasetSource {
  private RelationshipType relationshipType;
  private DocumentContent documentContent;
  private DocumentRelationship documentRelationship;
  
  private int[] referencedContentItemIdentifier;
  
  public Content(RelationshipType relationshipType, DocumentContent content, DocumentRelationship relationship) {
    this.relationshipType = relationshipType;
    this.documentContent = content;
    this.documentRelationship = relationship;
  }
  
  @Override
  public Attributes toDataset() {
    final Attributes dataset = new Attributes();
    
    set(relationshipType, dataset, Tag.RelationshipType, DatasetAccessor.Type.Mandatory);
    
    // The identifier takes priority. Once it is set, documentContent and documentRelationship stay
    // in the object but are left out of the dataset.
    if (referencedContentItemIdentifier == null) {
      set(documentContent, dataset);
      set(documentRelationship, dataset);
    } else {
      set(referencedContentItemIdentifier, dataset, Tag.ReferencedContentItemIdentifier, DatasetAccessor.Type.Mandatory);
    }
    
    return dataset;
  }
  
  public DocumentContent getDocumentContent() {
    return documentContent;
  }
  public DocumentRelationship getDocumentRelationship() {
    return documentRelationship;
  }
  /**
   * Both this getter and the setter pass through copyArray, so callers hand over and receive their
   * own arrays.
   */
  public int[] getReferencedContentItemIdentifier() {
    return copyArray(referencedContentItemIdentifier);
  }
  public RelationshipType getRelationshipType() {
    return relationshipType;
  }
  
  public void setDocumentContent(DocumentContent documentContent) {
    this.documentContent = documentContent;
  }
  public void setDocumentRelationship(DocumentRelationship documentRelationship) {
    this.documentRelationship = documentRelationship;
  }
  public void setReferencedContentItemIdentifier(int[] referencedContentItemIdentifier) {
    this.referencedContentItemIdentifier = copyArray(referencedContentItemIdentifier);
  }
  public void setRelationshipType(RelationshipType relationshipType) {
    this.relationshipType = relationshipType;
  }
}
