/*
 * Extends a filter entry with enabled and modified flags, setters for type and search strings, and
 * two persistence forms: configuration provider keys and an XML fragment read back from a DOM
 * node.
 */
package com.renvorio.pacs.listtext.lta.filter;

import com.renvorio.pacs.config.IConfigurationProvider;

import java.io.IOException;

import org.w3c.dom.Node;

public interface ISimpleFilterEntry extends IFilterEntry {

  boolean isModified();
  
  public boolean isEnabled();
  public void setEnabled(boolean enabled);
  
  public void setType(IFilterEntryType type);
  public void setSearchStrings(String[] sstrings);

  public void save(IConfigurationProvider provider) throws IOException;
  public void init(IConfigurationProvider provider) throws IOException;
  
  public String saveToXML() throws IOException;
  public void initFromXML(Node node) throws IOException;
}
