/*
 * Builds the set-aside handlers from Eclipse extension-registry contributions to
 * ISetAsideHandler.EXT_PT. The constructor gathers every configuration element into a set ordered
 * by its "priority" attribute, then instantiates each element's "class" in that order.
 * getHandlersInt returns a new array of the resulting handlers on each call, so callers cannot
 * alter the stored list.
 */
package com.renvorio.pacs.listtext.setaside;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class SetAsideHandlerFactoryEclipseImpl extends SetAsideHandlerFactory {

	private Collection<ISetAsideHandler> handlers;

	public SetAsideHandlerFactoryEclipseImpl() {
		handlers = new ArrayList<>();
		// Sorting here is what fixes the order in which SetAsideManager later runs updateState and
		// applyState on the handlers.
		SortedSet<IConfigurationElement> configurationElements = new TreeSet<>(
				new ConfigurationElementByPriorityComparator());
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(ISetAsideHandler.EXT_PT);
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			// One extension without configuration elements aborts construction, and with it the
			// whole factory creation.
			if (ce == null || ce.length == 0) {
				throw new IllegalStateException("No Set Aside handler implementation found");
			}
			for (IConfigurationElement c : ce) {
				configurationElements.add(c);
			}
		}
		// The try spans the whole loop, so a CoreException keeps the handlers already created,
		// skips the remaining ones and is only logged.
		try {
			for (IConfigurationElement c : configurationElements) {
				ISetAsideHandler handler = (ISetAsideHandler) c.createExecutableExtension("class"); //$NON-NLS-1$
				handlers.add(handler);
			}
		} catch (CoreException e) {
			ALogger.getLogger(SetAsideHandlerFactoryEclipseImpl.class).error("SetAsideHandler-instantiation failed!",
					e);
		}
	}

	@Override
	protected ISetAsideHandler[] getHandlersInt() {
		return handlers.toArray(new ISetAsideHandler[handlers.size()]);
	}

	private static class ConfigurationElementByPriorityComparator implements Comparator<IConfigurationElement> {
		@Override
		public int compare(IConfigurationElement ce1, IConfigurationElement ce2) {
			// A null element passes a null priority on to CompareUtils.compareAdvanced.
			Integer priority1 = ce1 == null ? null : getConfigurationElementPriority(ce1);
			Integer priority2 = ce2 == null ? null : getConfigurationElementPriority(ce2);
			return CompareUtils.compareAdvanced(priority1, priority2);
		}

		/**
		 * A missing attribute makes Integer.valueOf(null) throw, as does a non-numeric one; either
		 * way the element gets Integer.MAX_VALUE, e.g. "5" yields 5 and an absent priority yields
		 * Integer.MAX_VALUE.
		 */
		private static Integer getConfigurationElementPriority(IConfigurationElement ce) {
			try {
				return Integer.valueOf(ce.getAttribute("priority"));
			} catch (Exception e) {
				return Integer.MAX_VALUE;
			}
		}
	}
}
