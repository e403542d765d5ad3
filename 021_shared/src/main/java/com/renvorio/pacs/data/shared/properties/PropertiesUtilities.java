package com.renvorio.pacs.data.shared.properties;

import com.renvorio.pacs.config.IConfigurationProvider;

import java.util.Properties;

/**
 * Utility class for working with properties
 * 
 * 
 */
public class PropertiesUtilities {

	/**
	 * read the mandatory and optional properties specified for pu from the
	 * configuration
	 * 
	 * @param cp
	 *            configuration provider
	 * @param pu
	 *            user of the configuration information
	 * @param defProperties
	 *            default properties. If not null, they will be contained in the
	 *            created properties. A change in this parameter afterwards will
	 *            change the returned properties!
	 */
	public static Properties readPropertiesFromConfig(IConfigurationProvider cp,
			PropertiesUser pu, Properties defProperties) {
		// defProperties becomes the live fallback table, not a copy, so later changes to it show
		// through keys not set here.
		Properties properties = new Properties(defProperties);
		String[] mps = pu.getMandatoryPropertyList();
		if (mps != null) {
			for (String mp : mps) {
				// Mandatory keys are always read, with no exists check.
				properties.setProperty(mp, cp.getString(mp));
			}
		}
		String[] ops = pu.getOptionalPropertyList();
		if (ops != null) {
			for (String op : ops) {
				// Absent optional keys are left unset, so lookups fall through to defProperties.
				if (cp.exists(op)) {
					properties.setProperty(op, cp.getString(op));
				}
			}
		}
		return properties;
	}

}
