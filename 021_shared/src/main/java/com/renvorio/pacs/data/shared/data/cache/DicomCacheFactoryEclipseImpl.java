/*
 * Supplies a DicomCacheFactory whose IDicomCache comes from the Eclipse extension registry. The
 * cache is created once, in the constructor, and the same instance is handed out on every call.
 */
package com.renvorio.pacs.data.shared.data.cache;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class DicomCacheFactoryEclipseImpl extends DicomCacheFactory {
	private final static ALogger log = ALogger.getLogger(DicomCacheFactoryEclipseImpl.class);
    private IDicomCache dicomCache;
    
    /**
     * Public no-argument constructor, needed because DicomCacheFactory.initialize creates this
     * class reflectively through getDeclaredConstructor().newInstance().
     */
    public DicomCacheFactoryEclipseImpl(){
        // retrieve the available extensions from the extension registry
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IExtensionPoint extp = reg.getExtensionPoint(IDicomCache.EXT_PT);
        
        if ((extp.getExtensions() == null) || (extp.getExtensions().length == 0)) return;

        // Only the first extension and its first configuration element are used; any further
        // contributions are ignored.
        IExtension ex = extp.getExtensions()[0];
        IConfigurationElement[] ce = ex.getConfigurationElements();
        if ((ce != null) && (ce.length > 0)){
        	try{
                // If creation fails, the error is logged and dicomCache stays null, so
                // getDicomCacheInt then returns null.
                dicomCache = (IDicomCache) ce[0].createExecutableExtension("class");
	        } catch (CoreException e) {
	            log.error("Factory exception", e);
	        }
        }
    }
    
    @Override
    protected IDicomCache getDicomCacheInt() {
        return dicomCache;
    }

}
