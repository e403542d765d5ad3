/*
 * Open set of rescale types: three shared constants with their scale factors, plus fresh instances
 * for any other code. get maps a code to a constant when it matches and otherwise creates a new
 * type with scale 1.0.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public class RescaleType
    implements DicomEnum {
  public static final RescaleType OpticalDensity = new RescaleType("OD", 0.001);
  public static final RescaleType HounsfieldUnits = new RescaleType("HU", 1.0);
  public static final RescaleType Unspecified = new RescaleType("US", 1.0);
  
  private final String dicomId;
  private double scale;
  
  RescaleType(String id, double scale) {
    this.dicomId = id;
    this.scale = scale;
  }
  
  @Override
  public String dicom() {
    return dicomId;
  }
  
  public double scale() {
    return scale;
  }
  
  public static RescaleType get(String id) {
    // A null code gives null rather than a new type.
    if(id == null)
      return null;
    if(HounsfieldUnits.dicom().equals(id))
      return HounsfieldUnits;
    if(OpticalDensity.dicom().equals(id))
      return OpticalDensity;
    if(Unspecified.dicom().equals(id))
      return Unspecified;
    // Unknown codes get a new object on each call, so compare types with dicom() rather than ==;
    // for example, get("ABC") twice gives two distinct instances, each with scale 1.0.
    return new RescaleType(id, 1.0);
  }
}
