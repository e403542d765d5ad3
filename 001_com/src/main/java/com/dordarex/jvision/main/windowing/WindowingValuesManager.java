/*
 * Loads the configured windowing presets once, when the eager singleton is built, and puts each
 * one in the observable list at the position named by its "index" entry. The configuration item
 * key is stored at the same position in configProviderIDs, so both lists line up by index. write
 * copies name, center and width from the list back to each configuration item, found by that
 * item's index. resetWindowingValues deletes the item for one index, updates the presets subtree,
 * re-reads it and replaces only the list entry with the matching index.
 */
package com.dordarex.jvision.main.windowing;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.config.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * WindowingValuesManager handles the access to the configured windowing preset values
 */
public class WindowingValuesManager  {

	private static final String NAME_KEY   = "name"; //$NON-NLS-1$
	private static final String INDEX_KEY  = "index"; //$NON-NLS-1$
	private static final String CENTER_KEY = "center"; //$NON-NLS-1$
	private static final String WIDTH_KEY  = "width"; //$NON-NLS-1$
	
	/**
	 * Created during class initialization, so the configuration is read before any caller can
	 * reach the list.
	 */
	public static final WindowingValuesManager instance = new WindowingValuesManager();
	
	/** Observable list of windowing values */
	private WindowingValueList valuesList;
	
	/** List of all configuration provider IDs containing preset values */
	private List<String> configProviderIDs;
	
	private WindowingValuesManager() {
		valuesList = new WindowingValueList();
		configProviderIDs = new ArrayList<String>();
		read();
	}
	
	public WindowingValueList getWindowingValues() {
		return valuesList;
	}
	
	private void read() {
		IConfigurationList configList = Config.impaxee.jvision.windowingPresets.getList();
		Set<Map.Entry<String, IConfigurationProvider>> configWindowingValues = configList.getChildrenItems().entrySet();
		 
		// Only the IDs are cleared; valuesList keeps whatever it already holds.
		configProviderIDs.clear();
		
		for (Map.Entry<String, IConfigurationProvider> listItem : configWindowingValues ) {
			IConfigurationProvider cp = listItem.getValue();
            
			String name   = cp.getString(NAME_KEY);
            int    index  = (int)cp.getLong(INDEX_KEY);
            int    center = (int)cp.getLong(CENTER_KEY);
            int    width  = (int)cp.getLong(WIDTH_KEY);
            WindowingValue w = new WindowingValue(name, center, width);
            // Entries are placed by their stored index, not by iteration order, so the map order
            // of the configuration children does not matter.
            valuesList.set(index, w);
            
            if (index>=configProviderIDs.size()) {
            	int count = index-configProviderIDs.size();
            	// Same padding as WindowingValueList.set: index 3 on an empty list adds four
            	// nulls, keeping IDs aligned with values.
            	for (int i=0;i<=count;i++)
            		configProviderIDs.add(null);
            }
            configProviderIDs.set(index, listItem.getKey());
		}
	}
	
	public void write() {
		IConfigurationList configList = Config.impaxee.jvision.windowingPresets.getList();
		Collection<IConfigurationProvider> itemSet = configList.getChildrenItems().values();
        
        for (IConfigurationProvider listItem: itemSet) {
        	int index = (int) listItem.getLong(INDEX_KEY);
            WindowingValue w = valuesList.getValue(index);
            // Skips null gaps left by padding.
            if (w != null) {
            	listItem.setString(NAME_KEY, w.getName());
            	listItem.setLong(CENTER_KEY, w.getCenter());
            	listItem.setLong(WIDTH_KEY, w.getWidth());
            }
        }
	}
	
	public void resetWindowingValues(int index) {
		String cpID = configProviderIDs.get(index);
		IConfigurationList configList = Config.impaxee.jvision.windowingPresets.getList();
		configList.remove(cpID);
		// The list is fetched again after the subtree update instead of reusing the one the item
		// was removed from.
		ConfigurationProviderFactory.getAdministrationFactory().updateSubtree(Config.impaxee.jvision.windowingPresets.getKey());
		
		configList = Config.impaxee.jvision.windowingPresets.getList();
		Set<Map.Entry<String, IConfigurationProvider>> configWindowingValues = configList.getChildrenItems().entrySet();
		 
		for (Map.Entry<String, IConfigurationProvider> listItem : configWindowingValues ) {
			IConfigurationProvider cp = listItem.getValue();
            
            int itemIndex = (int)cp.getLong(INDEX_KEY);
            // Only the entry whose index matches is rebuilt; the name again goes through
            // translation in the WindowingValue constructor.
            if (index==itemIndex) {
            	String name   = cp.getString(NAME_KEY);
                int center = (int)cp.getLong(CENTER_KEY);
                int width  = (int)cp.getLong(WIDTH_KEY);
                WindowingValue w = new WindowingValue(name, center, width);
                // Goes through set, so listeners get a "setValue" event for the reset preset.
                valuesList.set(itemIndex, w);
            }
		}
	}
	
	
}
