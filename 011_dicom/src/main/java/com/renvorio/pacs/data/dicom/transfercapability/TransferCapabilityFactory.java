/*
 * Gathers DICOM transfer capabilities from the providers of one subclass chosen at run time.
 * getInstance builds that subclass by reflection from the class name FactorySelector returns.
 * getTransferCapabilities then filters the providers' entries by role and returns newly built
 * TransferCapability objects.
 */
package com.renvorio.pacs.data.dicom.transfercapability;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.net.TransferCapability;

public abstract class TransferCapabilityFactory {

  /**
   * The shared instance, assigned only inside initialize and read under the class lock in
   * getInstance.
   */
  private static TransferCapabilityFactory implementation;
 

  /**
   * use factory selector to get the correct factory
   */
  public static synchronized TransferCapabilityFactory getInstance() {
    if (implementation == null) initialize();
    return implementation;
  }
  
  public List<TransferCapability> getTransferCapabilities(boolean scu, boolean scp) {
    List<TransferCapability> tcs = new ArrayList<TransferCapability>();
    
    // Reads the static implementation rather than this, so getInstance must have succeeded first.
    List<ITransferCapabilityProvider> tcps = implementation.getITransferCapabilityProviderInt();
    
    for(ITransferCapabilityProvider tcp: tcps) {
      List<TransferCapability> l = tcp.getTransferCapabilities();
      if(scu && scp) {
        if(l != null) {
          for (TransferCapability tc : l) {
            tcs.add(clone(tc));
          }
        }
      }
      else if(l != null) {
        for (TransferCapability tc : l) {
          // Passing scu true and scp false keeps SCU entries, and the reverse keeps SCP entries;
          // passing both true takes the branch above, which keeps every entry.
          if(tc.getRole() == TransferCapability.Role.SCP == scp && tc.getRole() == TransferCapability.Role.SCU == scu) {
            tcs.add(clone(tc));
          }
        }
      }
    }
    return tcs;
  }
   
  private TransferCapability clone(TransferCapability tc) {
    TransferCapability ntc = new TransferCapability(tc.getCommonName(), tc.getSopClass(), tc.getRole(), tc.getTransferSyntaxes());
    if(tc.getQueryOptions() != null) {
      // Query options are cloned when present, but the storage options object is shared with the
      // original.
      ntc.setQueryOptions(tc.getQueryOptions().clone());
    }
    ntc.setStorageOptions(tc.getStorageOptions());
    return ntc;
  }
  
  protected abstract List<ITransferCapabilityProvider> getITransferCapabilityProviderInt();
  
  private static synchronized void initialize() {
    Exception ex = null;
    try {
      Class<?> clazz = Class.forName(FactorySelector.createFactory(TransferCapabilityFactory.class.getName()));
      implementation = (TransferCapabilityFactory) clazz.getDeclaredConstructor().newInstance();

    }
    catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
        | InvocationTargetException | NoSuchMethodException | SecurityException e) {
      ex = e;
    }
    
    // After a failure implementation stays null, so the next getInstance call tries again.
    if (ex != null) throw new RuntimeException("failed to create factory " + TransferCapabilityFactory.class.getName(), ex);
  }
}
