/*
 * Holds the process-wide IDicomDataRequester, created in the static initializer: FactorySelector
 * names the concrete subclass, which is instantiated through its no-arg constructor and asked for
 * its requester.
 */
package com.renvorio.pacs.data.shared.hw;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

public abstract class DicomDataRequester {

	private static IDicomDataRequester instance;

	static {
		initialize();
	}

	public static IDicomDataRequester getInstance() {
		return instance;
	}

	public abstract IDicomDataRequester getRequester();

	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(DicomDataRequester.class.getName()));
			DicomDataRequester implementation = (DicomDataRequester) clazz.getDeclaredConstructor().newInstance();
			DicomDataRequester.instance = implementation.getRequester();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		// The JVM wraps this exception in ExceptionInInitializerError, and later uses of the class
		// fail with NoClassDefFoundError.
		if (ex != null)
			throw new RuntimeException("failed to create factory " + DicomDataRequester.class.getName(), ex);
	}
}
