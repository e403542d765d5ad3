package com.renvorio.pacs.data.export.tce;

import com.renvorio.pacs.data.export.tce.keyword.ClinicalCodeProviderAdapter;
import com.renvorio.pacs.data.export.tce.keyword.GenericXMLKeywordProvider;
import com.renvorio.pacs.data.export.tce.keyword.IKeywordProvider;
import com.renvorio.pacs.listtext.clinicalcode.ClinicalCodeProviderFactory;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeProvider;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Builds the keyword provider list and the teaching file configuration once, at construction, from
 * the Eclipse extension registry. Providers are appended in a fixed order: classes declared in the
 * registry, then an adapter around each clinical code provider, then one XML-backed provider for
 * each dictionary name the configuration reports. Lookups by id in the base factory return the
 * first match in this order.
 */
public class TCEProviderFactoryEclipseImpl extends TCEProviderFactory {

	private static final ALogger log = ALogger
			.getLogger(TCEProviderFactoryEclipseImpl.class);

	private List<IKeywordProvider> providers = new ArrayList<IKeywordProvider>();
	private ITeachingFileConfig configurationProvider;

	public TCEProviderFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry()
				.getExtensionPoint("com.renvorio.pacs.data.export.tce.KeywordProvider");
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			// An extension with no configuration elements aborts construction entirely, whereas a
			// failure to create one class is only logged.
			if (ce == null || ce.length == 0)
				throw new IllegalStateException(
						"No keyword provider implementation found");

			// The try wraps the whole element loop, so a CoreException skips the remaining
			// elements of that extension.
			try {
				for (IConfigurationElement c : ce) {
                    IKeywordProvider cp = (IKeywordProvider) c.createExecutableExtension("class");
					providers.add(cp);
				}
			} catch (CoreException e) {
                log.error("Factory exception",e);
			}
		}
		List<IClinicalCodeProvider> clincodeProviders = ClinicalCodeProviderFactory.getInstance().getClinicalCodeProvider();
		if(clincodeProviders != null){
			for(IClinicalCodeProvider prov : clincodeProviders){
				providers.add(new ClinicalCodeProviderAdapter(prov));
			}
		}

		IExtensionPoint extp1 = Platform.getExtensionRegistry()
				.getExtensionPoint(ITeachingFileConfig.EXT_PT);
		for (IExtension ex : extp1.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			if (ce == null || ce.length == 0)
				throw new IllegalStateException(
						"No config provider implementation found");

			try {
				for (IConfigurationElement c : ce) {
					// When several elements are declared, each one overwrites the previous one and
					// the last created becomes the configuration.
					configurationProvider = (ITeachingFileConfig) c.createExecutableExtension("class");
				}
			} catch (CoreException e) {
				log.error("Factory exception",e);
			}
		}

		// look for XML Dictionaries
		Collection<String> xmlFileNames;
		// Needs configurationProvider from the step above. If it is still null, this call throws
		// and the outer handler logs it, so no XML providers are added.
		try {
			xmlFileNames = configurationProvider.getXMLKeywordProviderNames();

			for (String fileName : xmlFileNames) {
				// Each dictionary file is loaded on its own, so one unreadable file does not stop
				// the others.
				try {
					providers.add(GenericXMLKeywordProvider
							.createInstance(configurationProvider
									.getXMLKeyProviderStream(fileName)));
				} catch (Exception e) {
					log.error("Creating (remote) generic keyword provider failed!", e);
				}
			}
		} catch (Exception e) {
			log.error("Creating generic keyword providers failed!", e);
		}
	}

	@Override
	protected List<IKeywordProvider> getKeywordProviderInt() {
		return providers;
	}

	@Override
	public ITeachingFileConfig getConfigurationInt() {
		return configurationProvider;
	}

}
