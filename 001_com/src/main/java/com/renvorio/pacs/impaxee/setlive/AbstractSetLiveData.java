/*
 * Stores the plugin name and the list of Set Live DICOM objects shared by the concrete recipes,
 * and answers count and index lookups straight from that list. Subclasses supply the
 * secondary-capture size and the display set.
 */
package com.renvorio.pacs.impaxee.setlive;

import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * The Set Live recipe.
 */
abstract class AbstractSetLiveData implements ISetLiveData {
  
  private final String pluginName;
  private final List<Attributes> setLiveData;

  
  AbstractSetLiveData(String pluginName, List<Attributes> setLiveData) {
    this.pluginName = pluginName;
    this.setLiveData = setLiveData;
  }
  
  
  @Override
  public String getPluginName() {
    return pluginName;
  }
  
  @Override
  public int getSetLiveDataCount() {
    return setLiveData.size();
  }

  @Override
  public Attributes getSetLiveData(int index) {
    return setLiveData.get(index);
  }

}
