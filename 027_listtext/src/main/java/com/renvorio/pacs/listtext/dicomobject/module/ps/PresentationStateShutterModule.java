/*
 * Holds the shutter presentation value and its CIELab colour for a presentation state and copies
 * both between a dataset and these fields. It declares itself a specialization of the bitmap and
 * plain display shutter modules. It also reports itself present in every dataset, so readFrom runs
 * on any object it is applied to.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.listtext.dicomobject.module.IModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PresentationStateShutterModule
    extends AbstractModule {
  private Integer shutterPresentationValue;
  private int[] shutterPresentationColorCIELabValue;

  @Override
  public Class<? extends IModule>[] specializationOf() {
    // Lists the two shutter modules this one specializes; the raw array creation gives an
    // unchecked generic array.
    return new Class[] { BitmapDisplayShutterModule.class, DisplayShutterModule.class };
  }

  public PresentationStateShutterModule() {
    super(Level.Object);
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public boolean containsModule(Attributes ds) {
    // Always true, whether or not either shutter tag is present.
    return true;
  }

  @Override
  public void readFrom(Attributes ds) {
    this.shutterPresentationValue = getInteger(ds, Tag.ShutterPresentationValue);
    // The colour is read as an integer array, one entry per value of the attribute.
    this.shutterPresentationColorCIELabValue = getIntegers(ds, Tag.ShutterPresentationColorCIELabValue);
  }

  @Override
  public void writeTo(Attributes ds) {
    set(shutterPresentationValue, ds, Tag.ShutterPresentationValue, DatasetAccessor.Type.Mandatory);
    set(shutterPresentationColorCIELabValue, ds, Tag.ShutterPresentationColorCIELabValue, DatasetAccessor.Type.Mandatory);
  }
  
  public int getShutterPresentationValue() {
    return shutterPresentationValue;
  }
  
  public int[] getShutterPresentationColorCIELabValue() {
    return shutterPresentationColorCIELabValue;
  }
}
