/*
 * Names categories of UIDs, each with the lowercase code from dicom() and a flag that marks it as
 * a base type. The first nine constants are base types and the rest are not. get maps a code back
 * to its constant by a linear scan.
 */
package com.renvorio.pacs.data.shared.dicom;

public enum UIDType implements DicomEnum
{
  Image("image", true),
  Video("video", true),
  KeyObject("keyobject", true),
  Composite("composite", true),
  StructuredReport("structuredreport", true),
  Presentation("presentation", true),
  Waveform("waveform", true),
  HangingProtocol("hangingprotocol", true),
  USVolume("usvolume", true),
  CC("cc", false),
  Multiframe("multiframe", false),
  SecondaryCapture("sc", false),
  ComputedReport("computedreport", false),
  ForProcessing("forprocessing", false),
  ECG("ecg", false),
  Ophthalmic("ophthalmic", false),
  Default("default", false),
  Lossless("lossless", false),
  Lossy("lossy", false),
  Encapsulated("encapsulated", false), ;

  private final String dicomId;
  private final boolean baseType;

  private UIDType(String dicomId, boolean baseType)
  {
    this.dicomId = dicomId;
    this.baseType = baseType;
  }

  @Override
  public String dicom()
  {
    return dicomId;
  }

  public boolean isBaseType()
  {
    return baseType;
  }

  public static UIDType get(String id)
  {
    for(UIDType type : UIDType.values())
    {
      // The match is case-sensitive; an unknown or null id yields null.
      if(type.dicom().equals(id))
        return type;
    }
    return null;
  }
}
