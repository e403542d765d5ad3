package com.renvorio.pacs.data.dicom.transfercapability;

import java.util.List;

import org.dcm4che3.net.TransferCapability;
import org.dcm4che3.net.pdu.ExtendedNegotiation;

/**
 * 
 * Interface to add transfer capabilities
 * 
 */
public interface ITransferCapabilityProvider {

  /**
   * Extension point id read by the Eclipse factory to find provider classes.
   */
  public static final String EXT_PT = "com.renvorio.pacs.data.dicom.TransferCapabilityProvider";
  
  /**
   * Returns a List of TransferCapability objects which are added 
   * @return List of TransferCapability
   */
  public List<TransferCapability> getTransferCapabilities();
  
  /**
   * Returns a List of ExtendedNegotiation objects, which are belonging to this class
   * @return List of ExtendedNegotiation
   */
  public List<ExtendedNegotiation> getExtendedNegotiation();
}
