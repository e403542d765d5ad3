/*
 * Collects the node providers once, at construction, by instantiating the "class" attribute of
 * every configuration element contributed to the provider extension point. The lookup methods then
 * work from that fixed list in registry order.
 */
package com.renvorio.pacs.data.shared.node;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class DataInfoNodeProviderFactoryEclipseImpl extends DataInfoNodeProviderFactory {
	
	private List<IDataInfoNodeProvider> dataNodeProvider;
	
	private final static ALogger log = ALogger.getLogger(DataInfoNodeProviderFactoryEclipseImpl.class);
	
	public DataInfoNodeProviderFactoryEclipseImpl() {
		dataNodeProvider = new ArrayList<IDataInfoNodeProvider>();
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IDataInfoNodeProvider.EXT_PT);
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			for (IConfigurationElement c : ce) {
				try {
					IDataInfoNodeProvider dataNodeFactory = (IDataInfoNodeProvider) c
							.createExecutableExtension("class"); //$NON-NLS-1$
					dataNodeProvider.add(dataNodeFactory);
				} catch (CoreException e) {
					log.error("DataInfoNode Provider", e); //$NON-NLS-1$
				}
			}
		}
	}

	@Override
	public List<IDataInfoNodeProvider> getIDataNodeProvider() {
		// Returns the internal list itself, not a copy.
		return dataNodeProvider;
	}

	@Override
	public List<String> getDataNodeProviderTypes() {
		List<String> l = new ArrayList<String>();
		for (IDataInfoNodeProvider dnf : dataNodeProvider) {
			l.add(dnf.getType());
		}
		return l;
	}

	@Override
	public IDataInfoNodeProvider getDataNodeProvider(String type) {
		// Returns the first provider whose type equals the argument, or null if none matches.
		for ( IDataInfoNodeProvider dnf : dataNodeProvider ) {
			if ( dnf.getType().equals( type ) ) {
				return dnf;
			}
		}
		return null;
	}

}
