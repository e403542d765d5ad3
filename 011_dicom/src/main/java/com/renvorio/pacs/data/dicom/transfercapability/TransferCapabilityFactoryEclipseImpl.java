/*
 * Supplies TransferCapabilityFactory with providers found in the Eclipse extension registry. When
 * this class is built, the constructor creates the object named by the "class" attribute of each
 * configuration element contributed to the ITransferCapabilityProvider.EXT_PT extension point.
 * getITransferCapabilityProviderInt then returns that list.
 */
package com.renvorio.pacs.data.dicom.transfercapability;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class TransferCapabilityFactoryEclipseImpl extends TransferCapabilityFactory {
   
  private List<ITransferCapabilityProvider> transferCapabilityProvider = new ArrayList<ITransferCapabilityProvider>();
  static private ALogger log = ALogger.getLogger(TransferCapabilityFactoryEclipseImpl.class);
  
  public TransferCapabilityFactoryEclipseImpl() {
    IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(ITransferCapabilityProvider.EXT_PT);
    for(IExtension ex : extp.getExtensions()) {
      IConfigurationElement[] ce = ex.getConfigurationElements();
      for(IConfigurationElement c : ce) {
        try {
          // A contribution that fails to load is logged and skipped, so the remaining providers
          // still register.
          ITransferCapabilityProvider tcp = (ITransferCapabilityProvider) c.createExecutableExtension("class");
          transferCapabilityProvider.add(tcp);
        }
        catch (CoreException e) {
          log.error("TransferCapabilityProvider", e);
        }
          
      }
      
    }
  }

  @Override
  protected List<ITransferCapabilityProvider> getITransferCapabilityProviderInt() {
    // Returns the live list, not a copy.
    return transferCapabilityProvider;
  }

}
