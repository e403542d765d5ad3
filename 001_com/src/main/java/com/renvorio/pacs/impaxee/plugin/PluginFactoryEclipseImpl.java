/*
 * Instantiates every contributed plugin and keeps only those this workstation may run, wrapping
 * each kept one with its extension in a PluginKeeper. The filtering happens once, so getPluginsInt
 * returns the same list for the object's lifetime, and licence or hardware changes after
 * construction are not reflected in it.
 */
package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.base.lic.LicenseManager;
import com.renvorio.pacs.base.swing.hardware.HardwareRestrictions;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Builds the plugin list once, in the constructor, from every contribution to the
 * "com.renvorio.pacs.impaxee.Plugin" extension point.
 */
@SuppressWarnings("restriction")
class PluginFactoryEclipseImpl extends PluginFactory {
    private List<PluginKeeper> pluginKeepers = new ArrayList<>();

    public PluginFactoryEclipseImpl() {
        IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint("com.renvorio.pacs.impaxee.Plugin");
        LicenseManager lic = LicenseManager.getInstance();
        // Whether this licence id is supported decides if plugins marked for the diagnostic
        // workstation are admitted.
        boolean isDiagnostWorkstation = lic.isLicenseIDSupported("EMPR");
        for (IExtension ex : extp.getExtensions()) {
            IConfigurationElement[] ce = ex.getConfigurationElements();
            if (ce != null) {

                // The try encloses the whole element loop, so a CoreException from one element is
                // logged and skips that extension's remaining elements; other extensions are still
                // processed.
                try {
                    for (IConfigurationElement c : ce) {
                        IPlugin plugin = (IPlugin) c.createExecutableExtension("class");
                        // Checks run in order: diagnostic workstation, then the plugin's own
                        // licence id, then required hardware only for plugins still kept; a plugin
                        // whose licence id is unsupported is dropped without its hardware being
                        // queried.
                        if (plugin.isForDiagnosticWorkstation() && !isDiagnostWorkstation) {
                            plugin = null;
                        } else if (plugin.getLicensingPluginID() != null && !lic.isLicenseIDSupported(plugin.getLicensingPluginID())) {
                            plugin = null;
                        }
                        if (plugin != null && plugin.getRequiredHardwareID() != null
                                && HardwareRestrictions.isHardwarePresent(plugin.getRequiredHardwareID()) == false) {
                            plugin = null;
                        }
                        if (plugin != null) {
                            PluginKeeper pk = new PluginKeeper(ex, plugin);
                            pluginKeepers.add(pk);
                        }
                    }
                } catch (CoreException e) {
                    ALogger.getLogger(getClass()).error("Factory exception", e);
                }
            }
        }
    }

    @Override
    protected List<PluginKeeper> getPluginsInt() {
        return pluginKeepers;
    }

}
