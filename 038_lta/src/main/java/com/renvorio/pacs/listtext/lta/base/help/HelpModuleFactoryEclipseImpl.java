/*
 * Builds the help module list once, in the constructor, from the Eclipse extension registry. Each
 * configuration element of each extension of IHelpModule.EXT_PT is instantiated from its "class"
 * attribute and appended in registry order. HelpModuleFactory sorts the list later.
 */
package com.renvorio.pacs.listtext.lta.base.help;

import com.renvorio.pacs.logging.ALogger;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class HelpModuleFactoryEclipseImpl extends HelpModuleFactory
{

    private List<IHelpModule> helpModules = new Vector<IHelpModule>();

    public HelpModuleFactoryEclipseImpl() {
        IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IHelpModule.EXT_PT);
        for (final IExtension ex : extp.getExtensions()) {
            IConfigurationElement[] ce = ex.getConfigurationElements();
            // This exception leaves the constructor, and getInstance reports it wrapped in a
            // RuntimeException.
            if (ce == null || ce.length == 0)
                throw new IllegalStateException("No help module implementation found");

            try {
                for (IConfigurationElement c : ce) {
                    IHelpModule helpModule = (IHelpModule) c.createExecutableExtension("class");
                    helpModules.add(helpModule);
                }
            }
            catch (CoreException e) {
                ALogger.getLogger("Factory").error("Factory exception", e);
            }

        }

    }

    @Override
    protected List<IHelpModule> getHelpModulesInt() {
        return helpModules;
    }

}
