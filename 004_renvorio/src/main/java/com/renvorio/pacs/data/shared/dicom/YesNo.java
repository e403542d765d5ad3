/*
 * Maps the YES and NO codes to a two-value enum and converts between it and boolean both ways.
 */
package com.renvorio.pacs.data.shared.dicom;

public enum YesNo implements DicomEnum
{
  Yes("YES"),
  No("NO");

  private final String dicomId;

  private YesNo(String dicomId)
  {
    this.dicomId = dicomId;
  }

  @Override
  public String dicom()
  {
    return dicomId;
  }

  public static YesNo get(String id)
  {
    for(YesNo type : YesNo.values())
    {
      // The match is case-sensitive, so "yes" returns null.
      if(type.dicom().equals(id))
        return type;
    }
    return null;
  }

  public static YesNo get(boolean yn)
  {
    return yn ? Yes : No;
  }

  public boolean bool()
  {
    return this == Yes ? true : false;
  }
}
