/*
 * Resolves processing types to wrappers for registered processors through one implementation,
 * created by reflection on first use and then kept in a static field. Each static accessor
 * initializes it if it is still null, then delegates to the abstract lookup methods. The concrete
 * class is the one whose name FactorySelector returns for this class's name. A failure to create
 * it surfaces as a RuntimeException on that first call.
 */
package com.renvorio.pacs.data.shared.export;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.logging.ALogger;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 * static factory class to access {@link IProcessingElement}s in Eclipse extension point
 * <i>com.renvorio.pacs.data.shared.ProcessingElement</i>
 */
public abstract class ProcessingElementFactory {
	private static final ALogger log = ALogger.getLogger(ProcessingElementFactory.class);
	
	private static ProcessingElementFactory implementation;
	
	static ProcessingElementWrapper getProcessingElementWrapper(String processingType) {
		if (implementation == null) {
			initialize();
		}
		return implementation.getProcessingElementInt(processingType);
	}
	
	/**
	 * use {@link #getProcessingElementWrapper} and {@link ProcessingElementWrapper#createProcessor()} instead
	 */
	public static IProcessingElement getProcessingElement(String processingType) {
		if (implementation == null) {
			initialize();
		}
		
		try {
			// Upper-cases the type with the English locale because the Eclipse implementation keys
			// its map that way, so "pdf" finds the "PDF" entry.
			return implementation.getProcessingElementInt(processingType.toUpperCase(Locale.ENGLISH))
					.createProcessor();
		} catch (CoreException e) {
			log.error("Could not instantiate processor:" + processingType, e);
			// Returns null after logging when the processor cannot be created, so callers must
			// check for null.
			return null;
		}
	}
	
	/**
	 * Returns the set of all processing types
	 */
	static Set<String> getProcessingTypes() {
		if (implementation == null) {
			initialize();
		}
		return implementation.getProcessingTypesInt();
	}
	
	protected abstract ProcessingElementWrapper getProcessingElementInt(String processingType);
	
	protected abstract Set<String> getProcessingTypesInt();
	
	private synchronized static void initialize() {

		String factoryClassName = ProcessingElementFactory.class.getName();
		Exception ex = null;
		try {
			// The selected class needs a no-argument constructor that can be called from here, and
			// it must extend this class, or the cast fails.
			Class<?> factoryClass = Class.forName(FactorySelector.createFactory(factoryClassName));
			implementation = (ProcessingElementFactory) 
					factoryClass.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		if (ex != null) {
			// Wraps every reflection failure in a RuntimeException, and implementation stays null.
			throw new RuntimeException("failed to create factory " + factoryClassName, ex);
		}
	}

}
