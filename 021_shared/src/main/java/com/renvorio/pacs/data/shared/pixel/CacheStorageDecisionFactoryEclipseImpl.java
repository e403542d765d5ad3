/*
 * Collects, once when the factory is built, every cache storage decision contributed to the EXT_PT
 * extension point. The base factory reads them through getDecisions.
 */
package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class CacheStorageDecisionFactoryEclipseImpl extends CacheStorageDecisionFactory {

	public static final String EXT_PT = "com.renvorio.pacs.data.shared.CacheStorageDecision"; //$NON-NLS-1$

	private final List<ICacheStorageDecision> decisions = new ArrayList<>();

	public CacheStorageDecisionFactoryEclipseImpl() {
		for (IConfigurationElement c : Platform.getExtensionRegistry().getConfigurationElementsFor(EXT_PT)) {
			try {
				// createExecutableExtension instantiates the class named by the element's class
				// attribute. An element whose class cannot be created is logged and skipped, so
				// the list can be shorter than the contributions.
				decisions.add((ICacheStorageDecision) c.createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException e) {
				ALogger.getLogger(CacheStorageDecisionFactoryEclipseImpl.class).error("CacheStorageDecision", e);
			}
		}
	}

	@Override
	protected List<ICacheStorageDecision> getDecisions() {
		// Returns the live list, not a copy.
		return decisions;
	}
}
