/*
 * Maps shutter shape codes to enum constants, either singly or for a whole multi-valued attribute.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

import java.util.ArrayList;
import java.util.List;

public enum ShutterShape
    implements DicomEnum {
  Rectangular("RECTANGULAR"),
  Circular("CIRCULAR"),
  Polygonal("POLYGONAL"),
  Bitmap("BITMAP");

  private final String dicomId;

  ShutterShape(String id) {
    this.dicomId = id;
  }

  @Override
  public String dicom() {
    return dicomId;
  }

  public static ShutterShape get(String id) {
    // Unknown or null codes give null.
    for (ShutterShape s : values())
      if (s.dicom().equals(id)) return s;

    return null;
  }

  public static ShutterShape[] get(String[] id) {
    // The result has the same length as the input, with null wherever a code is unknown; a null
    // array throws NullPointerException.
    ShutterShape[] ss = new ShutterShape[id.length];
    for (int i = 0; i < id.length; i++)
      ss[i] = get(id[i]);

    return ss;
  }

  public static List<ShutterShape> getList(String[] id) {
    List<ShutterShape> ss = new ArrayList<>();
    // Like the array form, unknown codes add null entries rather than being skipped, so positions
    // line up with the input.
    for (String s : id)
      ss.add(get(s));

    return ss;
  }
}
