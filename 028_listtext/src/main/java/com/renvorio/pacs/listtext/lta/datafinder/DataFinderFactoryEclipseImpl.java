/*
 * Builds the data finders from the Eclipse extension registry when constructed. Each configuration
 * element of each extension to the data-finder extension point is instantiated from its "class"
 * attribute. The finders are kept ordered by priority, highest first, and each call returns a
 * fresh list copy.
 */
package com.renvorio.pacs.listtext.lta.datafinder;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class DataFinderFactoryEclipseImpl extends DataFinderFactory {
	
	/**
	 * The TreeSet uses only the comparator for equality, so a finder whose priority equals one
	 * already added is dropped.
	 */
	private Collection<IDataFinder> finders = new TreeSet<>(new DataFinderComparator());
	
	public DataFinderFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry()
			.getExtensionPoint("com.renvorio.pacs.listtext.integration.DataFinder");
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			// An extension with no configuration elements stops construction with an exception
			// rather than being skipped.
			if (ce == null || ce.length == 0) {
				throw new IllegalStateException("No data finder implementation found");
			}
			// A CoreException ends the loop for this extension, so its remaining elements are not
			// created, but later extensions still are.
			try {
				for (IConfigurationElement c : ce) {
					IDataFinder finder = (IDataFinder) c.createExecutableExtension("class");
					finders.add(finder);
				}
			} catch (CoreException e) {
				ALogger.getLogger("Factory").error("DataFinder instantiation failed!", e);
			}
		}
	}
	
	@Override
	protected List<IDataFinder> getDataFindersInt() {
		return new ArrayList<>(finders);
	}
	
	private static class DataFinderComparator implements Comparator<IDataFinder> {
		@Override
		public int compare(IDataFinder finder1, IDataFinder finder2) {
			// The arguments are reversed to sort in descending order: priorities 5 and 2 yield 5
			// first.
			return Integer.compare(finder2.getPriority(), finder1.getPriority());
		}
	}

}
