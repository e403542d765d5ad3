package com.renvorio.pacs.base.swing.hardware;

import com.renvorio.pacs.base.swing.hardware.impl.HardwareFeatures;
import com.renvorio.pacs.base.swing.util.RestartNotifier;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.security.role.RoleManagerFactory;
import com.renvorio.pacs.tools.ComputerName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

/** 
 * This class provides a static interface to access hardware restrictions. It also contains the logic 
 * for keeping the enabled/disabled status of features up-to date. 
 * The features specified in the extension point 
 * <code>com.renvorio.pacs.base.swing.HardwareRestriction</code>  are loaded.
 * It also provides the logic for cooperating with the configuration so that hardware restrictions
 * set by an administrator will be honored. 
 */
public class HardwareRestrictions {
	
	private static final ALogger log = ALogger.getLogger(HardwareRestrictions.class);

	/**
	 * Created eagerly when the class loads, so the hardware features and the workstation
	 * configuration must be reachable at that point.
	 */
	private static HardwareRestrictions instance = new HardwareRestrictions();
	
	// Determine the role and machine name. If roles are not supported, then null will be used as role.
	private static String workstationRole = ConfigurationProviderFactory.getConfig().isSupportingRoles() ? "WORKSTATION" : null;
	private static String workstationName = ComputerName.getComputerId();
    
	/**
	 * Determines if the hardware is present.
	 * @param id the identification of the hardware restriction
	 * @return true if hardware is present. False if not or id was not correctly set. 
	 */
	public static boolean isHardwarePresent(String id) {
		// Ids that no extension declared are absent from the map and read as not present.
		Boolean enabled = instance.enabledFeatures.get(id);
		log.debug("Hardware restriction:" + id + " is " + enabled);
    	if(enabled==null) {
    		return false;
    	} else {
    		return enabled;
    	}
    }
    
    /**
     * Determines if the hardware is present. Useful for getting the restrictions outside of the workstation configuration. 
     * @param role the role the configuration entry should reside in
     * @param id the identification of the hardware restriction
     * @return true if hardware is present. False if not or id was not correctly set. 
     */
    public static boolean isHardwarePresent(String role, String id) {
    	// Reads the given role's configuration directly and bypasses the cached workstation map,
    	// so it sees changes made for other roles.
    	IConfigurationProvider config = ConfigurationProviderFactory.getAdministrationFactory().getConfigForRole(role).getNode("hardware");
    	if (config.exists(id)) {
    		return config.getBoolean(id);
    	} else {
    		// Falls back to the extension default; an unknown id gives false.
    		Boolean enabled = HardwareFeatures.getInstance().getHardwareFeatures().get(id);
    		return enabled != null && enabled;
    	}
    }
    
    /**
     * This method gets the identifications of all hardware restrictions.
     * @return The set of all hardware IDs
     */
    public static Set<String> getHardwareIds() {
    	// Returns a copy so callers cannot change the cached map.
    	return new HashSet<String>(instance.enabledFeatures.keySet());
    }
    
    /**
     * Gets an additional configuration panel for a hardware feature. This can be either <code>null</code> or an additional
     * panel.
     * @param id The id to configure
     * @param configuration A configuration object that is based on the actual workstation role or a preview.
     * @return The panel if present or <code>null</code>
     */
    public static JPanel getHardwareAddOnPanel(final String id, final IConfigurationProvider configuration) {
    	return HardwareFeatures.getInstance().getAdditionalConfigurationPanel(id, configuration);
    }

    /**
     * Set if hardware is present or not
     * @param role the role where the restriction will be valid. If it is <code>null</code> then the enabled feature is set for the workstation. 
     * @param id the ID of the restriction
     * @param value true if present
     */
	public static void setHardwarePresent(String role, String id, boolean value) {
		// A null role stands for this workstation's own role.
		if (role==null) {
			role = workstationRole;
		}
		
		// When roles are unsupported, workstationRole is null, so a null role also means this workstation.
		if (role == null || role.equals(workstationRole)) {
			instance.enabledFeatures.put(id, value);
      RestartNotifier.setRestartRequired();
		} else if (workstationName != null
				&& role.startsWith(RoleManagerFactory.getInstance().getWorkstationsRole().toString())
				&& role.contains(workstationName)) {
			instance.enabledFeatures.put(id, value);
			RestartNotifier.setRestartRequired();
		}
		
   	// The value is always persisted, even for roles that do not affect this machine; the cache
   	// changes only for the roles matched above.
   	IConfigurationProvider config = ConfigurationProviderFactory.getAdministrationFactory().getConfigForRole(role);
   	config.getNode("hardware").setBoolean(id, value);
	}

	/*
     * PRIVATE
     */
	private Map<String, Boolean> enabledFeatures;

	/**
	 * Constructor, this should only be used once. It loads the known features and takes over the configured or default values.
	 */
	private HardwareRestrictions() {
		
		// A configured value takes precedence over the extension's default; only ids declared by
		// extensions appear in the map.
		enabledFeatures = new HashMap<String, Boolean>();
		Map<String, Boolean> features = HardwareFeatures.getInstance().getHardwareFeatures();
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig().getNode("hardware");
		for (Map.Entry<String, Boolean> entry : features.entrySet()) {
        	if(config.exists(entry.getKey())) {
        		enabledFeatures.put(entry.getKey(), config.getBoolean(entry.getKey()));
        	} else {
        		enabledFeatures.put(entry.getKey(), entry.getValue());
        	}
        }
	}
}
