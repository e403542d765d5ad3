/*
 * Lazily creates one process-wide implementation and exposes its feature defaults and per-feature
 * add-on panels through the two abstract hooks that subclasses fill in. The implementation's class
 * name comes from FactorySelector for this class's name. getInstance builds it on first use under
 * the class lock. Later calls read the features or ask for a panel, and the panel request returns
 * null when no provider is registered for the id.
 */
package com.renvorio.pacs.base.swing.hardware.impl;

import com.renvorio.pacs.base.swing.hardware.IHardwareAddOnPanel;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.swing.JPanel;

public abstract class HardwareFeatures {
	
    private static HardwareFeatures implementation;
    
    static final String EXT_PT = "com.renvorio.pacs.base.swing.HardwareRestriction";
    
    public static synchronized HardwareFeatures getInstance() {
    	if(implementation==null) {
    		initialize();
		}	    		
	    return implementation;
	}
	
    public Map<String, Boolean> getHardwareFeatures() {
    	return getFeaturesInt();
    }
    
	public JPanel getAdditionalConfigurationPanel(final String hardwareRestriction,final IConfigurationProvider configuration) {
		IHardwareAddOnPanel provider = getAddOnPanelInt(hardwareRestriction);
		if(provider == null) {
			return null;
		} else {
			return provider.getAdditionalConfigurationPanel(configuration);
		}
	}
    
    protected abstract Map<String, Boolean> getFeaturesInt();
    protected abstract IHardwareAddOnPanel getAddOnPanelInt(final String hardwareRestriction);
    
    /*
     * PRIVATE
     */
    private static synchronized void initialize() {
    	
    	// Any reflective failure is kept and rethrown as a RuntimeException, so getInstance throws
    	// rather than returning null.
    	Exception ex = null;
    	try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(HardwareFeatures.class.getName()));
			implementation = (HardwareFeatures)clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}

		if (ex != null) {
			throw new RuntimeException("Failed to create factory " + HardwareFeatures.class.getName(), ex);
		}
    }
}
