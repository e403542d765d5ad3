/*
 * Set Live recipe built around an existing secondary-capture DICOM object and its display set. The
 * capture size comes from that object's Columns and Rows tags.
 */
package com.renvorio.pacs.impaxee.setlive;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;

import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * The Set Live recipe.
 */
class SessionSetLiveData extends AbstractSetLiveData {

  private final IDisplaySet displaySet;
  private final Attributes secondaryCapture;

  
  SessionSetLiveData(String pluginName, IDisplaySet displaySet, Attributes secondaryCapture, List<Attributes> setLiveData) {
    super(pluginName, setLiveData);
    this.displaySet = displaySet;
    this.secondaryCapture = secondaryCapture;
  }

  Attributes getSecondaryCapture() {
    return secondaryCapture;
  }

  @Override
  public int getSecondaryCaptureWidth() {
    // Falls back to 0 when the Columns tag is absent; Rows is handled the same way below.
    return secondaryCapture.getInt(Tag.Columns, 0);
  }
  
  @Override
  public int getSecondaryCaptureHeight() {
    return secondaryCapture.getInt(Tag.Rows, 0);
  }
  
  @Override
  public IDisplaySet getSetLiveSecondaryCapture() {
    return displaySet;
  }

}
