/*
 * Set Live recipe whose secondary-capture width and height are given explicitly at construction
 * instead of being read from an image, and which has no secondary-capture display set.
 */
package com.renvorio.pacs.impaxee.setlive;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;

import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * The Set Live recipe.
 */
class HangingProtocolSetLiveData extends AbstractSetLiveData {

  private final int scWidth;
  private final int scHeight;

  
  HangingProtocolSetLiveData(String pluginName, int scWidth, int scHeight, List<Attributes> setLiveData) {
    super(pluginName, setLiveData);
    this.scWidth = scWidth;
    this.scHeight = scHeight;
  }

  @Override
  public int getSecondaryCaptureWidth() {
    return scWidth;
  }
  
  @Override
  public int getSecondaryCaptureHeight() {
    return scHeight;
  }

  @Override
  public IDisplaySet getSetLiveSecondaryCapture() {
    // There is no display set for this recipe, so callers must handle a null result.
    return null;
  }

}
