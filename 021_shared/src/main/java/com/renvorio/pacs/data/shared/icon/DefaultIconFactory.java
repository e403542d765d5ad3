/*
 * Lazily creates one process-wide icon factory whose concrete class name comes from
 * FactorySelector. Default icons are then looked up by SOP class UID in the map that subclass
 * supplies.
 */
package com.renvorio.pacs.data.shared.icon;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * This class defines a factory to create the default icon provider
 * 
 * 
 */
public abstract class DefaultIconFactory {

	private static DefaultIconFactory implementation;

	/**
	 * Synchronized, so concurrent first calls create only one implementation. If initialize
	 * throws, implementation stays null and the next call tries again.
	 */
	public static synchronized DefaultIconFactory getInstance() {
		if (null == implementation) {
			initialize();
		}
		return implementation;
	}

	/**
	 * Reads the singleton's map, not this instance's own; a UID with no entry yields whatever that
	 * map returns for a missing key.
	 */
	public IIconInfo getDefaultIcon(final String sopClassUID) {
		return implementation.getDefaultIconsInt().get(sopClassUID);
	}

	protected abstract Map<String, IIconInfo> getDefaultIconsInt();

	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(DefaultIconFactory.class.getName()));
			// The chosen class needs an accessible no-argument constructor; any reflection failure
			// is rethrown below as a RuntimeException.
			implementation = (DefaultIconFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		if (null != ex) {
			throw new RuntimeException("failed to create factory " + DefaultIconFactory.class.getName(), ex);
		}
	}
}
