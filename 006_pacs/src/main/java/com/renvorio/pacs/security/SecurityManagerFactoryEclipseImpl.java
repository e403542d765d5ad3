/*
 * Chooses the security manager from the Eclipse extension registry. The base class constructor
 * calls initSecurityManager, which fills the inherited field.
 */
package com.renvorio.pacs.security;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class SecurityManagerFactoryEclipseImpl extends SecurityManagerFactory {

    private static final ALogger LOGGER = ALogger.getLogger(SecurityManagerFactoryEclipseImpl.class);

    public SecurityManagerFactoryEclipseImpl() {
        super();
    }

    @Override
    protected void initSecurityManager() {
        try {
            IConfigurationElement[] securityManagerElements = Platform.getExtensionRegistry().getConfigurationElementsFor(ISecurityManager.SECURITY_SERVICE_PROVIDER_EXTENSION_ID); //$NON-NLS-1$
            // Exactly one contribution is used. Zero or several contributions both fall back to a
            // manager whose token is always null.
            if(securityManagerElements.length==1){
                Object securityManagerExtension = securityManagerElements[0].createExecutableExtension("class"); //$NON-NLS-1$
                // If the single contribution's class is not an ISecurityManager, the field is left
                // null.
                if(securityManagerExtension instanceof ISecurityManager){
                    this.securityManagerExtension = (ISecurityManager)securityManagerExtension;
                }
            }else{
                this.securityManagerExtension = new ISecurityManager() {
                    public String getSecurityToken() {
                        return null;
                    }
                };
            }
        } catch (CoreException e) {
            // On a CoreException only a log entry is written and the field stays null.
            LOGGER.error("Can not instantiate Extension of ExtensionPoint: "+ISecurityManager.SECURITY_SERVICE_PROVIDER_EXTENSION_ID, e); //$NON-NLS-1$
        }
    }

}
