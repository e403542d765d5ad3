/*
 * Chooses the URL provider from all configuration elements of every extension of the URL-provider
 * extension point. They are put in a TreeSet ordered by descending integer priority attribute, and
 * the first element's class attribute is instantiated once in the constructor. getProviderInt
 * returns that instance, or null when creation failed with a CoreException, which is only logged.
 */
package com.renvorio.pacs.login;

import com.renvorio.pacs.logging.ALogger;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Implementation that reads the extension point UrlProvider to get the URL via
 * client list.
 *
 */
public class URLProviderFactoryEclipseImpl extends URLProviderFactory {

	/**
	 * A simple comparator used to create a {@link SortedSet} of {@link IConfigurationElement}s in parameter-less constructor.
	 * 
	 *
	 */
	private static class ConfigurationElementComparator implements Comparator<IConfigurationElement>,
			Serializable {

		private static final long serialVersionUID= -8817150858231556009L;

		/**
		 * Higher priority sorts first, and a null element sorts before all others. compare never
		 * returns 0, so the TreeSet keeps elements with equal priority instead of dropping them as
		 * duplicates. A newly added equal element goes after the existing one, so with two
		 * elements at priority 5 the one added first wins.
		 */
		@Override
		public int compare(IConfigurationElement ce1, IConfigurationElement ce2) {
			Integer priority1= (ce1 == null) ? null : getConfigurationElementPriority(ce1);
			Integer priority2= (ce2 == null) ? null : getConfigurationElementPriority(ce2);

			if (priority1 == null && priority2 == null)
				return 1;

			if (priority1 == null)
				return -1;

			if (priority2 == null)
				return 1;

			final int cvalue= priority2.compareTo(priority1);
			return (cvalue == 0) ? 1 : cvalue;
		}

		private static Integer getConfigurationElementPriority(IConfigurationElement ce) {
			try {
				return Integer.valueOf(ce.getAttribute("priority"));
			} catch (Exception e) {
				// A missing or non-numeric priority counts as the lowest possible value, so that
				// element sorts last.
				return Integer.MIN_VALUE;
			}
		}
	}

	private static final ALogger LOGGER = ALogger.getLogger(URLProviderFactoryEclipseImpl.class);

	private IURLProvider urlProvider;

	public URLProviderFactoryEclipseImpl() {

		IExtensionPoint extp = RegistryFactory.getRegistry().getExtensionPoint(IURLProvider.EXT_PT);
		IExtension[] ext = extp.getExtensions();
		if (ext == null || ext.length == 0) {
			throw new IllegalStateException("no Url provider implementation found");
		}

		try {
			SortedSet<IConfigurationElement> ceSorted= new TreeSet<>(new ConfigurationElementComparator());
			for (IExtension ex : ext) {
				ceSorted.addAll(Arrays.asList(ex.getConfigurationElements()));
			}
			// If the extensions contribute no elements the set is empty, and next() throws
			// NoSuchElementException, which the CoreException handler does not catch.
			this.urlProvider = (IURLProvider) ceSorted.iterator().next().createExecutableExtension("class");
		} catch (CoreException e) {
			// After this, urlProvider stays null and getProvider returns null.
			LOGGER.error("Cannot create instance of URL Provider!", e);
		}

	}

	@Override
	protected IURLProvider getProviderInt() {
		return this.urlProvider;
	}
}
