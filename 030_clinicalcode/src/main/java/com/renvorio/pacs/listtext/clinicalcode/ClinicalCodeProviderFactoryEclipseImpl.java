/*
 * Loads every clinical code provider registered in the Eclipse extension registry once, when the
 * object is built. Lookups are then served from that list. The constructor walks each extension of
 * IClinicalCodeProvider.EXT_PT and creates the "class" attribute of each configuration element.
 * The providers are kept in registration order, and the type list and lookup by id both scan that
 * same list.
 */
package com.renvorio.pacs.listtext.clinicalcode;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ClinicalCodeProviderFactoryEclipseImpl extends ClinicalCodeProviderFactory {

	/**
	 * Holds the providers in the order the registry returned them, duplicates included. It is
	 * filled only in the constructor.
	 */
	private List<IClinicalCodeProvider> codeProvider = new Vector<IClinicalCodeProvider>();
	
	public ClinicalCodeProviderFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IClinicalCodeProvider.EXT_PT);

		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			// An extension with no configuration elements aborts the whole construction.
			// Reflective creation wraps this exception, and initialize rethrows it as a
			// RuntimeException.
			if (ce == null || ce.length == 0) {
				throw new IllegalStateException("No teaching file code provider implementation found");
			}
			// The try wraps the inner loop. A CoreException on one element therefore skips the
			// remaining elements of that extension, but the next extension is still read.
			try {
				for (IConfigurationElement c : ce) {
					IClinicalCodeProvider cp = (IClinicalCodeProvider) c.createExecutableExtension("class");
					
					codeProvider.add(cp);
				}
			} catch (CoreException e) {
				ALogger.getLogger("Factory").error("Factory exception", e);
			} 
		}		
	}

	@Override
	protected List<IClinicalCodeProvider> getClinicalCodeProviderInt() {
		return codeProvider;
	}
	
	@Override
	protected List<String> getClinicalCodeProviderTypesInt() {
		// Ids come back in list order, so two providers with the same id give that id twice.
		List<String> types = new ArrayList<String>(codeProvider.size());
		for (IClinicalCodeProvider cp : codeProvider) {
			types.add(cp.getId());
		}
		return types;
	}

	@Override
	protected IClinicalCodeProvider getClinicalCodeProviderInt(String type) {
		// The first provider whose id equals type wins. A null or unknown type matches none and
		// yields null.
		for (IClinicalCodeProvider cp : codeProvider) {
			if (cp.getId().equals(type)) {
				return cp;
			}
		}
		return null;
	}

}
