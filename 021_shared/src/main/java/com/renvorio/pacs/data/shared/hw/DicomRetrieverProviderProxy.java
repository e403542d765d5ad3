/*
 * Creates a provider contributed through the registry only when first needed and then delegates to
 * it; the priority is read from the same configuration element.
 */
package com.renvorio.pacs.data.shared.hw;

import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;
import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class DicomRetrieverProviderProxy implements IDicomRetrieverProvider {

	private IDicomRetrieverProvider provider = null;
	private IConfigurationElement configElem = null;
	
	public DicomRetrieverProviderProxy(IConfigurationElement configElem) {
		this.configElem = configElem;
	}
	
	/**
	 * On CoreException only a warning is logged and provider stays null, so the next call tries to
	 * create it again.
	 */
	private void createProvider() {
		try {
			provider = (IDicomRetrieverProvider) configElem.createExecutableExtension("class");
		} catch (CoreException e) {
			ALogger.getLogger(DicomRetrieverProviderProxy.class).warn("Could not create provider", e);
		}
	}
	
	public IDicomRetrieverProvider getProvider()
	{
		if(provider == null)
			createProvider();
		return provider;
	}
	
	@Override
	public boolean canRetrieve(IInstanceInfo instanceInfo) {
		// A provider that cannot be created answers false instead of throwing.
		if(provider == null)
			createProvider();
		if(provider == null)
			return false;
		return provider.canRetrieve(instanceInfo);
	}
	
	@Override
	public IDicomRetriever createDicomRetriever() {
		if(provider == null)
			createProvider();
		return provider.createDicomRetriever();
	}
	
	/**
	 * A missing, empty or non-numeric value counts as 0; for example "5" gives 5, while "high"
	 * logs a warning and gives 0.
	 */
	public int getPriority() {
		String prioS = configElem.getAttribute("priority");
		if (prioS == null || prioS.length() == 0) {
			return 0;
		}

		try {
			return Integer.parseInt(prioS);
		} catch (NumberFormatException e) {
			ALogger.getLogger(DicomRetrieverProviderProxy.class).warn("Priority could not be parsed", e);
		}

		return 0;
	}

}
