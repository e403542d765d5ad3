/*
 * Builds the collector list once, in the constructor, by instantiating the class attribute of
 * every configuration element contributed to the collector extension point;
 * getUnsavedDataCollectors then returns this list.
 */
package com.renvorio.pacs.impaxee.save.collector;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class UnsavedDataCollectorFactoryEclipseImpl extends UnsavedDataCollectorFactory {

	private static final ALogger log = ALogger.getLogger(UnsavedDataCollectorFactoryEclipseImpl.class);

	private List<IUnsavedDataCollector> unsavedDataCollector = new ArrayList<>();

	public UnsavedDataCollectorFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IUnsavedDataCollector.EXT_PT);
		// An extension without configuration elements aborts construction with
		// IllegalStateException; the one-element array loop only binds the element array to ce.
		for (IExtension ex : extp.getExtensions())
			for (IConfigurationElement[] ce : new IConfigurationElement[][] { ex.getConfigurationElements() })
				if (ce == null || ce.length == 0)
					throw new IllegalStateException("No unsaved data collector implementation found.");
				else
					try {
						for (IConfigurationElement c : ce) {
							unsavedDataCollector.add((IUnsavedDataCollector) c.createExecutableExtension("class"));
						}
					} catch (CoreException x) {
						log.error("Factory exception", x);
					}
	}

	@Override
	protected List<IUnsavedDataCollector> getUnsavedDataCollectorInt() {
		return unsavedDataCollector;
	}

}
