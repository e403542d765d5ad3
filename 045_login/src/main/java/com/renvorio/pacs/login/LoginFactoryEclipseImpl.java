/*
 * Loads the ILogin plugins once, when the factory is constructed. It creates an instance for every
 * configuration element of every extension of the login extension point and keeps them, in
 * registry order, in a synchronized list.
 */
package com.renvorio.pacs.login;

import com.renvorio.pacs.logging.ALogger;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class LoginFactoryEclipseImpl extends LoginFactory {

    private List<ILogin> loginFactories = new Vector<>();

    public LoginFactoryEclipseImpl() {

        // This is the same identifier as ILogin.EXT_PT.
        IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint("com.renvorio.pacs.login.Login");
        for (IExtension ex : extp.getExtensions()) {

            IConfigurationElement[] ce = ex.getConfigurationElements();
            if (ce == null || ce.length == 0) {
                // An extension with no elements stops construction entirely, so
                // LoginFactory.getInstance fails with a RuntimeException.
                throw new IllegalStateException("no loginfactory implementation found");
            }
            // A CoreException skips the rest of that extension's elements, but later extensions
            // are still loaded.
            try {
                for (IConfigurationElement c : ce) {
                    ILogin loginFactory = (ILogin) c.createExecutableExtension("class");
                    loginFactories.add(loginFactory);
                }
            } catch (CoreException e) {
                ALogger.getLogger("Factory").error("Factory exception", e);
            }

        }
    }

    @Override
    protected List<ILogin> getILoginsInt() {
        return loginFactories;
    }
}
