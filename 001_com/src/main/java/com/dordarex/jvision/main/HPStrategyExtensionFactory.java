/*
 * Finds the IHPStrategy contributed to an Eclipse extension point, creating one factory lazily on
 * the first getInstance call through a commons-lang LazyInitializer. The constructor instantiates
 * every contributed element's "class" attribute in turn, so with several contributions the last
 * one wins, and with none the result stays empty. A CoreException becomes an
 * IllegalStateException, which escapes getInstance because its catch handles only
 * ConcurrentException.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.logging.ALogger;

import java.util.Optional;

import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.apache.commons.lang3.concurrent.ConcurrentInitializer;
import org.apache.commons.lang3.concurrent.LazyInitializer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Lazily loads, once, the IHPStrategy contributed to the "com.renvorio.pacs.impaxee.HPStrategy"
 * extension point.
 */
public class HPStrategyExtensionFactory {

	
	/**
	 * Stays empty unless a contribution creates a non-null object.
	 */
	private Optional<IHPStrategy> implementations;
	
	private static final ConcurrentInitializer<HPStrategyExtensionFactory> INSTANCE = new LazyInitializer<HPStrategyExtensionFactory>() {

		@Override
		protected HPStrategyExtensionFactory initialize()
				throws ConcurrentException {
			return new HPStrategyExtensionFactory();
		}
	};
	
	private HPStrategyExtensionFactory(){
		implementations=Optional.empty();
		IExtensionPoint extp=Platform.getExtensionRegistry().getExtensionPoint("com.renvorio.pacs.impaxee.HPStrategy");
		try {
	        IConfigurationElement[] ces = extp.getConfigurationElements();
	        for (IConfigurationElement ce : ces) {
				// Overwrites on each pass, so only the last element's instance is kept.
				implementations = Optional.ofNullable((IHPStrategy)
						  ce.createExecutableExtension("class")
						  );
	        }
	    } catch (CoreException e) {
	    	throw new IllegalStateException(e);
	    }
	}
	
	public Optional<IHPStrategy> getImplementation(){
		return this.implementations;
	}
	
	/**
	 * Returns the shared factory, built on first call; null is returned only when the initializer
	 * throws ConcurrentException.
	 */
	public static HPStrategyExtensionFactory getInstance(){
		try {
			
			return INSTANCE.get();
		} catch (ConcurrentException e) {
			ALogger.getLogger(HPStrategyExtensionFactory.class).error("Error in init",e);
		}
		return null;
	}
}
