/*
 * Holds a template identifier and mapping resource pair. It can be written as a content template
 * item, read back from one through create, and compared by value.
 */
package com.renvorio.hap.pacs.data.keyobject.content;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public final class ContentTemplate extends AbstractDatasetSource {
  private String templateIdentifier;
  private String mappingResource;
  
  public ContentTemplate(String templateIdentifier, String mappingResource) {
    this.templateIdentifier = templateIdentifier;
    this.mappingResource = mappingResource;
  }
  /**
   * Reached only through create, which has already checked that both tags are present.
   */
  private ContentTemplate(Attributes item) {
    this.templateIdentifier = getString(item, Tag.TemplateIdentifier);
    this.mappingResource = getString(item, Tag.MappingResource);
  }
  @Override
  public Attributes toDataset() {
    final Attributes dataset = new Attributes();
    set(templateIdentifier, dataset, Tag.TemplateIdentifier, DatasetAccessor.Type.Mandatory);
    set(mappingResource, dataset, Tag.MappingResource, DatasetAccessor.Type.Mandatory);
    return dataset;
  }
  
  /**
   * Returns null for a missing item or when either tag is absent. Because it uses contains, tags
   * that are present but empty still produce a template.
   */
  public static ContentTemplate create(final Attributes item) {
    if (item == null) return null;
    if ( !(item.contains(Tag.TemplateIdentifier) && item.contains(Tag.MappingResource)))
      return null;
    
    return new ContentTemplate(item);
  }
  
  public String getMappingResource() {
    return mappingResource;
  }
  public String getTemplateIdentifier() {
    return templateIdentifier;
  }
  
  /**
   * Two templates are equal when both the mapping resource and the identifier match. hashCode
   * combines the same two fields, so equal templates hash alike.
   */
  @Override
  public boolean equals(Object obj) {
    if ( !(obj instanceof ContentTemplate))
      return false;
    
    final ContentTemplate other = (ContentTemplate) obj;
    if ( !other.mappingResource.equals(mappingResource))
      return false;
    if ( !other.templateIdentifier.equals(templateIdentifier))
      return false;
    
    return true;
  }
  @Override
  public int hashCode() {
    final int prime = 37;
    int result = 17;
    result = prime * result + mappingResource.hashCode();
    result = prime * result + templateIdentifier.hashCode();
    return result;
  }
}
