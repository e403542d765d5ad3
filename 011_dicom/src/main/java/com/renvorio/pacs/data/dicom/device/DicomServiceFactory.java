/*
 * Supplies the list of DICOM services through a subclass chosen at run time. getInstance loads the
 * class whose name FactorySelector returns for this class's name, creates it through its
 * no-argument constructor and keeps it. Later calls return that stored instance. Any reflection
 * failure is rethrown as a RuntimeException.
 */
package com.renvorio.pacs.data.dicom.device;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class DicomServiceFactory {

	private static DicomServiceFactory implementation;

	/**
	 * Synchronized so that concurrent first calls create only one implementation.
	 */
	public synchronized static DicomServiceFactory getInstance() {
		if (implementation == null)
			initialize();

		return implementation;
	}

	/**
	 * Delegates to the stored implementation, not to this, so calling it on any instance gives the
	 * selected subclass's list.
	 */
	public List<IDicomService> getDicomServiceProvider() {
		return implementation.getDicomServiceProviderInt();
	}
	protected abstract List<IDicomService> getDicomServiceProviderInt();

	private synchronized static void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(DicomServiceFactory.class.getName()));
			implementation = (DicomServiceFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		// The checked reflection exceptions are wrapped in a RuntimeException that carries the
		// factory name, and implementation stays null.
		if (ex != null) {
			throw new RuntimeException("failed to create factory " + DicomServiceFactory.class.getName(), ex);
		}
	}
}
