/*
 * Builds the shutdown preparer list once, in the constructor, by creating each class contributed
 * to the IShutdownPreparer extension point through the Eclipse extension registry, then sorting
 * them so higher priorities come first; getShutdownPreparers hands back that same list.
 */
package com.renvorio.pacs.listtext.lta.base.shutdown;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ShutdownPreparerFactoryEclipseImpl extends ShutdownPreparerFactory {

	private static final ALogger log = ALogger.getLogger(ShutdownPreparerFactoryEclipseImpl.class);

	private final List<IShutdownPreparer> shutdownPreparers;

	public ShutdownPreparerFactoryEclipseImpl() {
		this.shutdownPreparers = new ArrayList<>();

		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IShutdownPreparer.EXT_PT);

		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();

			for (IConfigurationElement c : ce) {
				try {
					// A contribution whose class cannot be created or is not an IShutdownPreparer
					// is logged and skipped, so one bad contribution does not stop the others from
					// loading.
					this.shutdownPreparers.add((IShutdownPreparer) c.createExecutableExtension("class")); //$NON-NLS-1$
				}
				catch (Exception e) {
					ShutdownPreparerFactoryEclipseImpl.log.error("Creating shutdown preparer failed! Skip..."); //$NON-NLS-1$
				}
			}
		}

		Collections.sort(this.shutdownPreparers, new Sorter());
	}

	@Override
	public Iterable<IShutdownPreparer> getShutdownPreparers() {
		return this.shutdownPreparers;
	}

	/**
	 * Orders the preparers by descending priority.
	 */
	private static class Sorter implements Comparator<IShutdownPreparer> {

		public Sorter() {
			// nothing to do
		}

		@Override
		public int compare(IShutdownPreparer o1, IShutdownPreparer o2) {
			// The arguments are swapped so that priority 10 sorts before 5; Integer.compare avoids
			// the overflow that subtracting priorities could cause.
			return Integer.compare(o2.getPriority(), o1.getPriority());
		}
	}

}
