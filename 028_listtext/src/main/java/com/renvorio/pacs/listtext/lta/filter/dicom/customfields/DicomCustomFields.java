package com.renvorio.pacs.listtext.lta.filter.dicom.customfields;

import com.renvorio.pacs.config.ConfigUtilities;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Holds the custom DICOM fields that are stored as XML under CONFIG_PATH in the configuration
 * provider.
 */
public class DicomCustomFields {

	private static final ALogger log = ALogger.getLogger(DicomCustomFields.class);
	
	private static final String CONFIG_PATH = "listtext.customDicomTags";
	
	private static DicomCustomFields defaultInstance = null;
	
	/**
	 * The lazy creation is synchronized so that only one default instance is built from the global
	 * configuration.
	 */
	public static synchronized DicomCustomFields getDefaultInstance() {
		if (defaultInstance == null) {
			defaultInstance = new DicomCustomFields(ConfigurationProviderFactory.getConfig());
		}
		return defaultInstance;
	}
	
	/**
	 * Each call builds a separate instance that reads its own copy from the given provider. It is
	 * not cached.
	 */
	public static DicomCustomFields createInstance(IConfigurationProvider cp) {
		return new DicomCustomFields(cp);
	}
	
	private List<DicomCustomField> fields;
	private IConfigurationProvider cp;
	
	private DicomCustomFields(IConfigurationProvider cp) {
		assert cp != null : "Creating dicom custom fields failed: configuration-provider is null!";
		this.fields = new ArrayList<DicomCustomField>();
		this.cp = cp;
		
		initFromConfig();
	}
	
	/**
	 * Returns the size of this fields,
	 * that is the number of stored fields.
	 * 
	 * @return the size of this fields
	 */
	public int getSize() {
		return fields.size();
	}
	
	/**
	 * Returns the stored fields of this instance.
	 * 
	 * @return the stored fields of this instance.
	 */
	public Iterable<DicomCustomField> getFields() {
		// Returns the live list, so changes made by the caller act directly on this instance.
		return fields;
	}
	
	/**
	 * Checks if a dicom field with the given tag is stored in this fields.
	 * 
	 * @param tag to check if a dicom field with this tag is stored in this fields.
	 * 
	 * @return {@code true} if a field with the given tag is stored in this fields;
	 * 	{@code false} if there is no such field stored.
	 */
	public boolean hasFieldOfTag(int tag) {
		return findField(tag) != null;
	}
	
	/**
	 * Tries to find a field with the given tag in this fields
	 * and returns it if it was found.
	 * 
	 * @param tag the tag of the field to be found
	 * 
	 * @return the field, if a field of the given tag is stored in this fields;
	 * 		{@code null} if no such field was found.
	 */
	public DicomCustomField findField(int tag) {
		for (DicomCustomField field : fields) {
			if (tag == field.getTag())
				return field;
		}
		
		return null;
	}
	
	/**
	 * Get the field at the given index.
	 * 
	 * @param index the index of the field to return
	 * 
 	 * @return the field at the given index.
	 */
	public DicomCustomField getFieldAt(int index) {
		return fields.get(index);
	}
	
	/**
	 * Adds a field to this instance.
	 * This operation will do nothing if this instance already
	 * contains an equal field.
	 * 
	 * @param field the field to add to this instance
	 */
	public void addField(DicomCustomField field) {
		assert field != null : "Adding custom dicom tag failed: Field is null!";
		
		// contains() relies on equals(), and DicomCustomField does not override it here. Two
		// fields with the same tag can therefore both be added, and findField returns the first
		// one.
		if (!fields.contains(field)) {
			fields.add(field);
		}
	}
	
	/**
	 * Removes the given field from this instance
	 * if it is stored in this instance.
	 * If the field does not exist in this instance nothing will happen.
	 * 
	 * @param field the field to remove from this instance
	 */
	public void removeField(DicomCustomField field) {
		assert field != null : "Removing custom dicom tag failed: Field is null!";
		
		fields.remove(field);
	}
	
	/**
	 * Removes all fields of this instance.
	 */
	public void removeAllFields() {
		fields.clear();
	}
	
	/**
	 * Call when this instance has been modified and all pending,
	 * non-saved data should be saved to config.
	 * This method will save the data persistently to config.
	 */
	public void modified() {
		saveToConfig();
	}
	
	/**
	 * The fields count as inherited when the config value is defined for a role other than the
	 * current one. With no current role, they are inherited only if the defining role is the empty
	 * string.
	 */
	public boolean isInherited() {
		String curRole = this.cp.getRole();
		String definedRole = this.cp.getRole(CONFIG_PATH);
		if (definedRole != null) {
			if (curRole == null) {
				return definedRole.isEmpty();
			}
			return !curRole.equals(definedRole);
		}
		return false;
	}
	
	/**
	 * Removes the local value, persists that removal, refreshes the cache and reloads, so the
	 * value of the next role takes effect.
	 */
	public void resetToRole() {
		if (this.cp.exists(CONFIG_PATH)) {
			this.cp.removeValue(CONFIG_PATH);
		}
		this.cp.storeAllConfiguration();
		this.cp.updateCache(CONFIG_PATH);
		this.initFromConfig();
	}
	
	protected void initFromConfig() {
		// Clear old fields
		fields.clear();
		
		try {
			// Load config
			Document doc = ConfigUtilities.loadXMLFromConfig_UTF16(cp, CONFIG_PATH);
			
			// Retrieve custom fields
			NodeList nodes = doc.getElementsByTagName("field");
			if (nodes != null) {
				// A bad field entry is logged and skipped, and the other entries still load.
				for (int i = 0; i < nodes.getLength(); i ++) {
					try {
						// Create field from node and add it to fields
						addField(DicomCustomField.createFromNode(nodes.item(i)));
					} catch (Exception e) {
						log.error("Initializing dicom custom field from config failed! Skipped...");
					}
				}
			}
		} catch (Exception e) {
			log.error("Initializing dicom custom fields from config failed! Using empty list...", e);
		}
	}
	
	protected void saveToConfig() {
		try {
			// An empty list is never saved as "<list></list>". The value is removed instead, so a
			// role above can supply fields again after the reload.
			if (fields != null && !fields.isEmpty()) {
				// Create xml structure from fields
				StringBuilder sbuf = new StringBuilder();
				sbuf.append("<list>");
				for (DicomCustomField field : fields) {
					sbuf.append(field.toXML());
				}
				sbuf.append("</list>");
				
				// Save xml structure to config
				ConfigUtilities.saveToConfigAsXML_UTF16(cp,  CONFIG_PATH, sbuf.toString());
			} else if (cp.exists(CONFIG_PATH)) {
				cp.removeValue(CONFIG_PATH);
				cp.storeAllConfiguration();
				cp.updateCache(CONFIG_PATH);
				this.initFromConfig();
			}
		} catch (Exception e) {
			log.error("Saving custom dicom fields to config failed!", e);
		}
	}
	
}
