/*
 * Maps the two recommended viewing mode codes to enum constants and back through their DICOM
 * strings.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum RecommendedViewingMode
    implements DicomEnum {
  Subtraction("SUB"),
  Native("NAT");

  private final String dicomId;

  RecommendedViewingMode(String id) {
    this.dicomId = id;
  }

  @Override
  public String dicom() {
    return dicomId;
  }

  public static RecommendedViewingMode get(String id) {
    // Linear scan over the constants; an unknown or null id gives null rather than an exception.
    for (RecommendedViewingMode s : values())
      if (s.dicom().equals(id)) return s;

    return null;
  }
}
