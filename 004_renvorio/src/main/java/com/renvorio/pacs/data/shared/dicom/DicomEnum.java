/*
 * Lets an enum expose the string code returned by dicom().
 */
package com.renvorio.pacs.data.shared.dicom;

public interface DicomEnum
{
  public String dicom();
}
