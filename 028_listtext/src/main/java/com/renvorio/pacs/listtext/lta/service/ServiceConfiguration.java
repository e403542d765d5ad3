/*
 * Reads the listtext.service.actors list once, at construction, and keeps the Properties of each
 * accepted actor type; isActorActive and getActorProperties answer only from that map. An actor
 * type counts only if IntegrationFactory knows its property names. Its values come from the
 * actor's properties node, with IntegrationFactory defaults filling the gaps.
 */
package com.renvorio.pacs.listtext.lta.service;

import com.renvorio.integration.IntegrationFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ServiceConfiguration {
	
	private static final ALogger log = ALogger.getLogger(ServiceConfiguration.class);
	private static final String ROOT = "listtext.service";
	
	/**
	 * Keyed by the entry's type, so a later entry with the same type replaces the earlier one.
	 */
	private Map<String,Properties> configuredActors = new HashMap<String, Properties>();

	public ServiceConfiguration(IConfigurationProvider provider) {
		
		IConfigurationList list = provider.getList(ROOT + ".actors");
		
		for (IConfigurationProvider cp : list) {
			// An entry that throws IllegalArgumentException is logged and skipped, and the entries
			// after it are still read.
			try {
				String name = cp.getString("type");
				String[] props = IntegrationFactory.getPropertiesForActor(name);
				// A type with no known property names is skipped, so isActorActive returns false
				// for it.
				if (props == null ) {
					continue;
				}
				Properties p = null;
				if (cp.exists("properties")) {
					p = readProperties(cp.getNode("properties"), props, IntegrationFactory.getDefaultsForActor(name));
				} else {
					// Without a properties node the actor is still active, but with empty
					// Properties: defaults are applied only through readProperties.
					p = new Properties();
				}
				if (p==null) {
					continue;
				}
				configuredActors.put(name, p);
			} catch (IllegalArgumentException e) {
				log.warn("Incorrect actor configured", e);
			}
		}
		
	}

	/**
	 * defaults is read at the same index as list. Example: list {a, b}, defaults {x, null}, and a
	 * node holding only b=5 give {a=x, b=5}. A key missing from the node whose default is null is
	 * left out.
	 */
	private Properties readProperties(IConfigurationProvider cp,
			String[] list, String[] defaults) {
		
		Properties p = new Properties();
		for (int i=0; i<list.length; i++) {
			if (!cp.exists(list[i])) {
				if (defaults[i]!= null) {
					p.put(list[i], defaults[i]);
				}
			} else {
				p.put(list[i], cp.getString(list[i]));
			}
		}
		return p;
	}
	
	public boolean isActorActive(String name) {
		return configuredActors.containsKey(name);
	}
	
	public Properties getActorProperties(String name) {
		return configuredActors.get(name);
	}

}
