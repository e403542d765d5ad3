/*
 * Holds one typed configuration value at the end of a path. A default is written at the
 * Manufacturer level and a value at any other level, and the value shadows the default on reads.
 * initValue fixes the type and the lookup sequence on first use and parses text into Boolean,
 * Double, Long or String. setValue and removeValue change only the non-default value and mark the
 * node dirty, and internalScanCache later reports it at the first lookup level. Navigation and
 * list operations are rejected here.
 */
package com.renvorio.pacs.config.provider.internal;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.config.IConfigurationCacheVisitor;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.BundleContext;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigLeafNode  extends ConfigNode {
    private static final ALogger log = ALogger.getLogger(ConfigLeafNode.class);
	private static final String GET_STRING_METHOD_NAME = "getString";
	// Maybe null; taken from the first initValue call that provides a type
	private ConfigType type;
	
	// Sequence of config level ordinals how to lookup the value.
	// First entry is used by default.
	private byte[] lookupSequence;
	
	// value holds non-Manufacturer values and takes precedence over defaultValue
	private Object value;
	/**
	 * Written only by initValue at the Manufacturer level; setValue and removeValue never change
	 * it.
	 */
	private Object defaultValue;

	// Role of the instance returned by getRole. Could be null. The role "Default"
	// marks a value that only comes from the default value.
	private String role=null;
	
	ConfigLeafNode(ConfigType valueType) {
		type = valueType;
	}
	
	/**
	 * Appends a dot after every segment, so ["a","b"] gives "a.b.", for use in messages.
	 */
	private String pathToString(String[] path) {
		final StringBuilder buf = new StringBuilder();
		for (final String el:path) {
			buf.append(el).append('.');
		}
		return buf.toString();
	}
	
	/**
	 * path must end at this leaf. When there is no lookup sequence, or actualLevel is not in it,
	 * an exception is thrown before any value is stored. If newType or newValue is null, the type
	 * and role may still change, but no value is stored.
	 */
	@Override
	public void initValue(ConfigLevel actualLevel, String[] path,
			int pathLevel, ConfigType newType, String newValue, String newRole) {
		if (path.length != pathLevel + 1) {
			throw new IllegalArgumentException("config path too long");
		}
		
		if (newType!=null && type==null) {
			type = newType;
		}

		if (lookupSequence==null) {
			lookupSequence = getLookupSequence(path);
			if (lookupSequence==null) {
				log.info("No lookup value for:"+pathToString(path));
				throw new IllegalArgumentException();
			}
		}
		
		int alevel = actualLevel.ordinal();
		int pos = -1;
		for (int i=0;i<lookupSequence.length;i++) { 
			if (alevel == lookupSequence[i]) {
				pos = i;
				break;
			}
		}
		if (pos == -1) {
			throw new IllegalArgumentException("Not allowed configlevel in key:"+pathToString(path));
		}
		// May change the role:
		// - if no previous role was written 
		// - if the new role is given and is not "Default"
		if (role==null || (newRole != null && !newRole.equals("Default"))) { // Ignore "Default" roles!
			role = newRole;
		}


		if (newType!= null && newValue!= null) {
			try {
				// Try the correct type
				if (ConfigType.Boolean == newType) {
					newValue = newValue.trim();
					// Any text other than "true" in any case, for example "yes", becomes false.
					setValueInternal(actualLevel, "true".equalsIgnoreCase(newValue));
				} else if (ConfigType.Double == newType) {
					newValue = newValue.trim();
					setValueInternal(actualLevel, Double.parseDouble(newValue));
				} else if (ConfigType.Long == newType) {
					newValue = newValue.trim();
					setValueInternal(actualLevel, Long.parseLong(newValue));
				} else {
					setValueInternal(actualLevel, newValue);
				}
			}
			catch (Exception e) {
				boolean typeError = false;
				// Long values may be given in hex notation (e.g. 0x1F)
				if (newType==ConfigType.Long && newValue.contains("x")) {
					// The already trimmed text skips its first two characters, so "0x1F" gives 31.
					// Other text containing x, such as "12x", fails here.
					try {
						setValueInternal(actualLevel, Long.parseLong(newValue.substring(2),16));
					} catch (NumberFormatException ex) {
						typeError = true;
					}
				} else {
					typeError = true;
				}
				if (typeError) {
					log.warn("Untype configuration key not possible:"+pathToString(path));
					// Unparseable text is kept as a String, so readers may get a String where a
					// number was declared.
					setValueInternal(actualLevel, newValue);
				}
			}
		}
	}
	
	@Override
	protected Object getValue(Iterator<String> path) {
		if (path.hasNext()) {
			throw new IllegalArgumentException("config path too long");
		}
		return value != null ? value : defaultValue;
	}
	
	@Override
	protected String getRole(Iterator<String> path) {
		if (path.hasNext()) {
			throw new IllegalArgumentException("config path too long");
		}
		return role;
	}
	
	/**
	 * Splits the string value on ';' and maps each piece, in order, to the result of the static
	 * getString of the Messages class loaded from the bundle context. Duplicate pieces collapse
	 * into one entry. A non-string value, a path that is too long, or any reflection error is
	 * logged and yields null.
	 */
	@Override
	public Map<String, String> getLocalizedValues(Iterator<String> path) {
		Map<String, String> localizedStringFromNodeValue = null; 
		
		try {
			BundleContext bundleContext = BundleContext.getBundleContext();
			Class<?> messagesClass = bundleContext.loadClassFromBundle(0L, "Messages"); //$NON-NLS-1$
			Method getStringMethod = messagesClass.getMethod(GET_STRING_METHOD_NAME, String.class);
			
			// The localized values are only supported for strings!
			Object leafNodeValue = getValue(path);
			String values = null;
			if (leafNodeValue instanceof String) {
				values = (String) leafNodeValue;
			} else {
				throw new IllegalStateException("LeafNode value is not of type string");
			}
			
			String[] valuesArray = StringSplit.split(values, ';');
			
			localizedStringFromNodeValue = new LinkedHashMap<String, String>();
			
			for (int i = 0; i < valuesArray.length; i++) {
				String nodeValue = valuesArray[i];
				String localizedString = (String) getStringMethod.invoke(null, valuesArray[i]);	
				
				localizedStringFromNodeValue.put(nodeValue, localizedString);
			}
		} catch (Exception e) {
			log.error("Error in localization", e); //$NON-NLS-1$
			// set return value to null in case of exception
			localizedStringFromNodeValue = null;
		}
		return localizedStringFromNodeValue;
	}

	@Override
	public ConfigTree getNode(ConfigTree root, String prefix, Iterator<String> path) {
		if (path.hasNext()) {
			throw new IllegalArgumentException("config path too long");
		}

		throw new IllegalArgumentException("value not node");
	}

	@Override
	public IConfigurationList getList(ConfigTree root, String prefix, Iterator<String> path) {
		if (path.hasNext()) {
			throw new IllegalArgumentException("config path too long");
		}
		
		throw new IllegalArgumentException("value not node");
	}

	   


	/**
	 * Writes only when newValue is non-null and differs from the effective value, including the
	 * default, or when the current role is non-null and differs from newRole. In the second case
	 * value may become null. The reported level is the first lookup entry, so initValue must
	 * already have set lookupSequence.
	 */
	@Override
	public ValueModificationReturn setValue(String[] path, int pathLevel,String fullPath, ConfigType newType, Object newValue,
			String newRole) 
	{
		if (path.length > pathLevel) {
			throw new IllegalArgumentException("config path too long");
		}
		
		 ValueModificationReturn valueModificationReturn = null;
		 
		// This value is simply replaced if it has changed
		if (newValue != null && ! newValue.equals(getValueInternal()) || 
			role != null && ! role.equals(newRole)) {
			value = newValue;
			role = newRole;
			dirty = true;
			valueModificationReturn = new ValueModificationReturn(ConfigLevel.values()[lookupSequence[0]], type);
		}
		return valueModificationReturn;
	}

	/**
	 * Reads then fall back to the default and the role becomes "Default", or null when there is no
	 * default. Returns null when there was nothing to clear.
	 */
	@Override
	public ValueModificationReturn removeValue(Iterator<String> path) {
		if (path.hasNext()) {
			throw new IllegalArgumentException("config path too long");
		}

		ValueModificationReturn valueModificationReturn = null;
		if (value != null) {
			value = null;
			dirty = true;
			valueModificationReturn = new ValueModificationReturn(ConfigLevel.values()[lookupSequence[0]], type);
			if (defaultValue!= null) {
				role = "Default";
			} else {
				role = null;
			}
		}
		return valueModificationReturn;
	}

	/**
	 * Without a lookup sequence nothing is reported, and the dirty flag stays set.
	 */
	@Override
	protected void internalScanCache(String prefix, IConfigurationCacheVisitor visitor, boolean dirtyOnly, boolean clearDirty) {
		if (!dirtyOnly || dirty) {
			// save only if all conditions are valid
			if (lookupSequence==null)
				return;
			
			if (value!=null) {
				// Write normal values first, they have priority
				visitor.visitEntry(ConfigLevel.values()[lookupSequence[0]], 0L, prefix, type, value);
			} else if (defaultValue!=null) {
				// Only store default values if we have nothing else!
				visitor.visitEntry(ConfigLevel.Manufacturer, 0L, prefix, type, defaultValue);
			}
			if (clearDirty) {
				dirty = false;
			}
		}
	}

	@Override
	public IConfigurationList createList(ConfigTree root, String prefix,
			Iterator<String> path, String value) {
		throw new IllegalArgumentException("Cannot create list in a leaf node");
	}

	@Override
	public void removeNode(Iterator<String> path) {
		throw new IllegalArgumentException("config path too long");
	}

	@Override
	public ConfigNode getNode(Iterator<String> path) {
		if (path.hasNext()) {
			throw new IllegalArgumentException("config path too long");
		}
		throw new IllegalArgumentException("value not node");
	}

	@Override
	protected Map<ConfigLevel, Object> getMap(Iterator<String> path) {
		throw new UnsupportedOperationException();
	}
	
	private Object getValueInternal()
	{
		return value != null ? value : defaultValue;
	}
	
	private void setValueInternal(ConfigLevel level, Object newValue)
	{
		if (level != ConfigLevel.Manufacturer)
			value = newValue;
		else
			defaultValue = newValue;
	}
}
