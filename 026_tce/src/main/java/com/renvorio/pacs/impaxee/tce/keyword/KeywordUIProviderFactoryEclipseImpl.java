/*
 * Fills the map of keyword provider UIs from the Eclipse extension registry once, in the
 * constructor. Each configuration element of each extension at IKeywordProviderUI.EXT_PT is
 * instantiated from its class attribute and stored under its getUIType. A later element with the
 * same type replaces the earlier one.
 */
package com.renvorio.pacs.impaxee.tce.keyword;

import com.renvorio.pacs.logging.ALogger;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class KeywordUIProviderFactoryEclipseImpl extends KeywordUIProviderFactory {

	private static final ALogger log = ALogger.getLogger(KeywordUIProviderFactoryEclipseImpl.class);
	private Map<String,IKeywordProviderUI> providers = new HashMap<String, IKeywordProviderUI>();
	
	public KeywordUIProviderFactoryEclipseImpl() {
		
		final IExtensionPoint extp = 
                Platform.getExtensionRegistry().getExtensionPoint(IKeywordProviderUI.EXT_PT);
        for(IExtension ex : extp.getExtensions()){
        	IConfigurationElement[] ce = ex.getConfigurationElements();
        	// An extension with no configuration elements aborts construction with
        	// IllegalStateException. A CoreException is only logged and skips the rest of that
        	// extension's elements.
        	if (ce == null || ce.length == 0) throw new IllegalStateException("No keyword provider implementation found");
        	try {
	        	for (IConfigurationElement c : ce) {
	        		IKeywordProviderUI provider = (IKeywordProviderUI)c.createExecutableExtension("class");
	        		providers.put(provider.getUIType(), provider);
	        	}
        	} catch(CoreException e){
        		log.error("Factory exception", e);
			}
        }
	}

	@Override
	protected Map<String, IKeywordProviderUI> getKeywordUIProvidersInt() {
		
		return providers;
	}
}
