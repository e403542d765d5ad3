/*
 * Holds named split-and-sort presets read from the type's configuration list and parses one into a
 * SplitAndSort on demand. init reloads the map from each configuration item's name and value
 * strings, and loadPreset parses the stored XML for a given name.
 */
package com.renvorio.pacs.impaxee.splitsort.model;

import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.xml.minijaxb.MarshalException;
import com.dordarex.config.xml.minijaxb.XmlLoader;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Registry storing the available manual split and sort criterion presets.
 * 
 *
 */
public class ManualSplitAndSortPresets {
	private static final ALogger log = ALogger.getLogger(ManualSplitAndSortPresets.class);

	private ManualSplitAndSortPresetsType type;
	
	/**
	 * Keys compare case-insensitively, so names that differ only in case collide and the later
	 * entry wins; getNames returns the names in this order.
	 */
	private final SortedMap<String, String> presets = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public ManualSplitAndSortPresets(ManualSplitAndSortPresetsType type) {
		this.type = type;
		init();
	}

	public final void init() {
		presets.clear();
		IConfigurationList list = type.getConfigList();
		if (list != null) {
			Iterator<IConfigurationProvider> it = list.iterator();

			while (it.hasNext()) {
				IConfigurationProvider listItem = it.next();
				try {
					String name = listItem.getString("name");
					String value = listItem.getString("value");
					presets.put(name, value);
				} catch (Exception e) {
					// A failing item is logged and skipped, so one bad entry does not stop the
					// rest from loading.
					log.error("Could not read preset", e);
				}
			}
		}
	}

	public String[] getNames() {
		return presets.keySet().toArray(new String[presets.size()]);
	}

	public SplitAndSort loadPreset(String name) {
		String value = presets.get(name);
		// An unknown name and a parse failure both give null.
		if (value != null) {
			try {
				return (SplitAndSort) new XmlLoader().load(value, SplitAndSort.class);
			} catch (MarshalException e) {
				log.error("Could not read preset", e);
			}
		}
		return null;
	}
}
