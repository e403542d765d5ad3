/*
 * Registry-backed variant: the constructor wraps each configuration element of the
 * DicomRetrieverProvider extension point in a lazy proxy and keeps them sorted by ascending
 * priority, so getProvider tries lower numbers first.
 */
package com.renvorio.pacs.data.shared.hw;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class DicomRetrieverProviderFactoryEclipseImpl extends DicomRetrieverProviderFactory {

	private final List<DicomRetrieverProviderProxy> dicomRetrieverFactories = new ArrayList<>();

	public DicomRetrieverProviderFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint("com.renvorio.pacs.data.shared.DicomRetrieverProvider");

		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
		
			// An extension that declares no elements aborts construction; if there are no
			// extensions, the list stays empty and no error is raised.
			if (ce == null || ce.length == 0)
				throw new IllegalStateException("no DicomRetrieverProvider implementation found");

			for (IConfigurationElement c : ce) {
				DicomRetrieverProviderProxy dicomRetrieverFactory = new DicomRetrieverProviderProxy(c);
				dicomRetrieverFactories.add(dicomRetrieverFactory);
			}
			// Sorting after each extension keeps the whole list ordered; Collections.sort is
			// stable, so equal priorities keep registry order.
			Collections.sort(dicomRetrieverFactories, new ProxySorter());
		}
	}
	
	
	@Override
	protected List<DicomRetrieverProviderProxy> getIDicomRetrieverFactoriesInt() {
		return this.dicomRetrieverFactories;
	}


	private static class ProxySorter implements Comparator<DicomRetrieverProviderProxy> {
		@Override
		public int compare(DicomRetrieverProviderProxy o1, DicomRetrieverProviderProxy o2) {
			return o1.getPriority() - o2.getPriority();
		}
	}
	
}
