/*
 * Builds both maps once, in the constructor, from the configuration elements contributed to the
 * hardware restriction extension point. Each element's id maps to its enabledByDefault flag. An
 * element naming a class also gets an add-on panel instance under that id. The two hooks then only
 * look the id up in these maps.
 */
package com.renvorio.pacs.base.swing.hardware.impl;

import com.renvorio.pacs.base.swing.hardware.IHardwareAddOnPanel;
import com.renvorio.pacs.logging.ALogger;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class HardwareFeaturesEclipseImpl extends HardwareFeatures {

	private Map<String, Boolean> features;
	private Map<String,IHardwareAddOnPanel> addOnPanels;
	
	public HardwareFeaturesEclipseImpl() { 
        
        features = new HashMap<String, Boolean>();
        addOnPanels = new HashMap<String,IHardwareAddOnPanel>();
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(EXT_PT);
        for(IExtension ex : extp.getExtensions()) {
        	IConfigurationElement[] ce = ex.getConfigurationElements();
        	for(IConfigurationElement c : ce) {
        		String id = c.getAttribute("id");
        		boolean enabledByDefault = true;
        		try {
        			// Boolean.parseBoolean returns false for a missing or unrecognised attribute
        			// rather than throwing, so an element without enabledByDefault ends up
        			// disabled; the initial true survives only if getAttribute itself throws.
        			enabledByDefault = Boolean.parseBoolean(c.getAttribute("enabledByDefault"));
        		} catch(Exception ex2) {
        			//If exception, restriction is enabled by default.
        		}
        		features.put(id, enabledByDefault);
        		
        		String impl = c.getAttribute("class");
        		if(impl!=null) {
            		try {
                        // A panel that cannot be created is logged and skipped, while its feature
                        // stays registered with its flag.
                        IHardwareAddOnPanel panel = (IHardwareAddOnPanel)c.createExecutableExtension("class");
                        addOnPanels.put(id, panel);
            		} catch(CoreException ex2) {
            			ALogger.getLogger(HardwareFeaturesEclipseImpl.class).error("Could not create extension",ex2);
            		}
        		}
        	}
        }
                
	}
	
	@Override
	protected IHardwareAddOnPanel getAddOnPanelInt(String id) {
        return addOnPanels.get(id);
	}

	@Override
	protected Map<String, Boolean> getFeaturesInt() {	
		return features;		
	}
}
