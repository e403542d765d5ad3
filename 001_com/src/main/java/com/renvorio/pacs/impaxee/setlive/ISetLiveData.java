/*
 * Read-only view of a Set Live recipe: the owning plugin, the intended secondary-capture size, the
 * indexed Set Live DICOM objects and an optional display set.
 */
package com.renvorio.pacs.impaxee.setlive;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;

import org.dcm4che3.data.Attributes;

/**
 * The Set Live data recipe.
 */
public interface ISetLiveData {

  String getPluginName();
  
  int getSecondaryCaptureWidth();
  
  int getSecondaryCaptureHeight();

  int getSetLiveDataCount();

  Attributes getSetLiveData(int index);

  IDisplaySet getSetLiveSecondaryCapture();

}
