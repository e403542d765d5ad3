package com.renvorio.pacs.data.shared.dicom;

/**
 * The interface {@link IPresentationContextData}
 * 
 * 
 */
public interface IPresentationContextData
{
  /**
   * Returns the associated TransferSyntaxUID.
   * 
   * @return TransferSyntaxUID the TransferSyntaxUID.
   */
  public String getTransferSyntaxUID();

  /**
   * Returns the SOP Class UID
   * 
   * @return the SOP Class UID
   */
  public String getSOPClassUID();
}
