/*
 * Collects every drop handler registered at the platform extension point during construction and
 * orders them by descending priority. This is the order in which VisDisplayDropTargetListener
 * consults them.
 */
package com.dordarex.jvision.vis.dnd;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class VisDisplayDropHandlerFactoryEclipseImpl extends VisDisplayDropHandlerFactory {

	private static ALogger log = ALogger.getLogger(VisDisplayDropHandlerFactoryEclipseImpl.class);
	private List<IVisDisplayDropHandler> visDisplayDropHandler = new ArrayList<>();

	public VisDisplayDropHandlerFactoryEclipseImpl() {
		// locate all registered VisDisplayDropHandler
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IVisDisplayDropHandler.EXT_PT);
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			// An extension without configuration elements aborts construction with
			// IllegalStateException. The exception passes through getInstance, because initialize
			// catches only the reflection exceptions.
			if (ce == null || ce.length == 0) {
				throw new IllegalStateException("no data retriever implementation found");
			}
			// The try encloses the whole loop, so a CoreException is logged and skips the
			// remaining elements of that extension, while handlers already added stay in the list.
			try {
				for (IConfigurationElement c : ce) {
					IVisDisplayDropHandler dicomRetrieverFactory = (IVisDisplayDropHandler) c
							.createExecutableExtension("class");
					visDisplayDropHandler.add(dicomRetrieverFactory);
				}
			}
			catch (CoreException e) {
				log.error("Factory exception", e);
			}
		}
		// Sort drop handler with descending priority:
		Collections.sort(visDisplayDropHandler, new DropHandlerComparator());
	}

	@Override
	protected List<IVisDisplayDropHandler> getIVisDisplayDropHandlerInt() {
		return visDisplayDropHandler;
	}

	/**
	 * Passing handler2 before handler1 reverses the natural order, so larger priorities sort
	 * first. Because Collections.sort is stable, handlers with equal priority keep their registry
	 * order; for example, 10, 50, 10 becomes 50, 10, 10.
	 */
	private static class DropHandlerComparator implements Comparator<IVisDisplayDropHandler> {

		@Override
		public int compare(IVisDisplayDropHandler handler1, IVisDisplayDropHandler handler2) {
			// Sort with descending priority, that is the handler with the
			// highest priority is placed first in the list.
			return Integer.compare(handler2.getPriority(), handler1.getPriority());
		}
	}
}
