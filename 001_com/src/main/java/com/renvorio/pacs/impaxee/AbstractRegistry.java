package com.renvorio.pacs.impaxee;

import com.renvorio.pacs.base.swing.lists.models.GenericDataMutableListModel;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.config.ConfigUtils;
import com.renvorio.pacs.impaxee.model.xml.shared.AbstractNamedXMLElement;
import com.renvorio.pacs.impaxee.model.xml.shared.IUniqueNameGenerator;
import com.renvorio.pacs.impaxee.utils.Checksumm;
import com.renvorio.pacs.impaxee.utils.StorageStamp;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.xml.minijaxb.MarshalException;
import com.dordarex.config.xml.minijaxb.XmlLoader;
import com.dordarex.config.xml.minijaxb.XmlSaver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract implementation for a registry list
 */
public abstract class AbstractRegistry<T extends AbstractNamedXMLElement> 
	extends GenericDataMutableListModel<T> 
	implements IUniqueNameGenerator {
	
    private static final ALogger log = ALogger.getLogger(AbstractRegistry.class);
	
	/**
	 * Each registry item is stored as XML text under this key of its config entry.
	 */
	protected static final String CONTENT_KEY = "content";

	/**
	 * Maps each loaded or written item to its config ID and the checksum of its XML, so a later
	 * write can tell unchanged, modified and removed items apart.
	 */
	protected Map<T, StorageStamp> storageStamps = new HashMap<>();
	/**
	 * Set after the first successful write; every later call to writeToConfig only logs a warning
	 * and returns.
	 */
	private volatile boolean isStored = false;
	
	protected AbstractRegistry(Comparator<T> comparator) {
		super(new ArrayList<>(), comparator);
	}
	
	@Override
	public boolean isNameUnique(String name) {
		return getAll().stream().noneMatch(element->name.equals(element.getName()));
	}
	
	private IConfigurationList getConfigList(String key) {
		return ConfigUtils.getEnterpriseLevelConfiguration().getList(key);
	}

	/**
	 * Stores the modified items back to the config
	 */
	protected synchronized void writeToConfig(String key) {
		// Writing is allowed once per registry instance, which keeps a second write from working
		// against stamps the first one already replaced.
		if (isStored) {
			log.warn("Double storage of the registry:" + this);
			return;
		}

		// Get the old config-IDs and reset the store
		Map<T, StorageStamp> stored = storageStamps;
		// Stamps are rebuilt from scratch; whatever is left in 'stored' after the loop is treated
		// as deleted from the list.
		storageStamps = new HashMap<>();

		IConfigurationList configList = null;
		List<T> items = getAll();
		
		int nNew = 0;
		int nModified = 0;
		
		// Iterate all local elements and store them to the config
		for (T entry : items) {
			
			// Create XML-string for the element
			XmlSaver xmlSaver = new XmlSaver(entry);
			try {
				String xml = xmlSaver.toXmlString();
				// The checksum of the XML decides whether an item counts as modified, so an item
				// whose XML is unchanged is never rewritten.
				long crc = Checksumm.getChecksumm(xml);
				
				//Check if we have loaded the item before
				String configKey;
				if (stored.containsKey(entry)) {
					configKey = stored.get(entry).configId;
					// Yes. Check if the item has changed.
					if (crc != stored.get(entry).crc) {
						// Yes. Store the changes to the config (Addressed by the old key)
						if (configList == null) {
							// The enterprise config list is fetched lazily, only once something
							// actually has to be written.
							configList = getConfigList(key);
						}
						
						// The entry may have vanished from the config since loading; then the
						// change is dropped and the item still gets a fresh stamp below.
						IConfigurationProvider cp = configList.getChildrenItems().get(configKey);
						if(cp != null) {
							cp.setText(CONTENT_KEY, xml);
							++nModified;
						} else {
							log.warn("Items already deleted, skipping.");
						}
					}
				} else {
					// No. This is a new item -> Create a new entry in the config
					if (configList == null) {
						configList = getConfigList(key);
					}
					
					IConfigurationProvider cp = configList.appendItem();
					// The ID of the appended entry becomes the item's config key for later updates
					// and removals.
					configKey = configList.getIdOfLastNewElement();
					
					cp.setText(CONTENT_KEY, xml);
					log.info("New registry item '{}' ({}) stored to config ", entry.getName(), this.getClass().getSimpleName());
					++nNew;
				}
				
				// Add the item to the 'loaded' data...
				storageStamps.put(entry,  new StorageStamp(configKey, crc));

				// ..and remove it from the 'removal'-list (Preventing deletion)
				stored.remove(entry);
				
			} catch(Exception e) {
				// A failed item keeps its previous stamp and leaves 'stored', so its old config entry
				// is kept.
				StorageStamp previous = stored.remove(entry);
				if (previous != null) {
					storageStamps.put(entry, previous);
				}
				log.error("Cannot generate XML representation for: "+entry, e);
			}
		}
			
		// Check for the items which have been removed from the list
		if (!stored.isEmpty()) {
			if (configList == null) {
				configList = getConfigList(key); 
			}
		}
			
		int nRemoved = 0;
		// If 'stored' is empty, configList may still be null, but this loop then never runs.
		for (StorageStamp removed : stored.values()) {
			try {
				configList.remove(removed.configId);
				++nRemoved;
			} catch(Exception e) {
				log.warn("Could not remove element", e);
			}
		}
		
		log.info("Stored {} to config({} total, {} new, {} modified, {} removed)", this.getClass().getSimpleName(), items.size(), nNew, nModified, nRemoved);

		isStored = true;
	}
	
	/**
	 * Replaces the current content with the items loaded from the config
	 */
	protected void loadFromConfig(Class<T> elementClass, String key) {
		// Items that fail to parse or to be added get no stamp, so a later write treats them as
		// removed and deletes their config entries.
		removeAll();
		storageStamps.clear();
		
		// Now load from the config
		IConfigurationList configList = ConfigurationProviderFactory.getConfig().getList(key);

		int nItems = 0;
		
		for (Map.Entry<String, IConfigurationProvider> entry: configList.getChildrenItems().entrySet()) {			
			IConfigurationProvider cp = entry.getValue();
			
			if (cp.exists("content")) {
				String xml = cp.getText(CONTENT_KEY);
				T newRegistryEntry = parseXML(elementClass, xml);
				// A negative result from addElement means the item was not added, so it is not
				// stamped or counted.
				if (newRegistryEntry != null && addElement(newRegistryEntry)>=0) {
					storageStamps.put(newRegistryEntry, new StorageStamp(entry.getKey(), Checksumm.getChecksumm(xml)));
					++nItems;
				}
			}
		}
		log.info("Initialized {} from config ({} items loaded)", this.getClass().getSimpleName(), nItems);
	}

    private T parseXML(Class<T> elementClass, String xml) {
        
        XmlLoader xmlLoader = new XmlLoader();
        try {
            // Returns null on a parse failure; the XML is logged in full to help find the bad
            // entry.
            return elementClass.cast(xmlLoader.load(xml, elementClass));
        } catch(MarshalException e) {
            log.error("Parsing {} from XML failed: {}", elementClass.getSimpleName(), xml, e);
        }
        return null;

    }
}
