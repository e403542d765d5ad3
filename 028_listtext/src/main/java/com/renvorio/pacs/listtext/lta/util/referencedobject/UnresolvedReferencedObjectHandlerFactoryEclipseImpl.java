/*
 * Supplies a handler contributed through the Eclipse extension registry: the constructor reads the
 * UnresolvedReferencedObjectHandler extension point once and instantiates the class attribute of
 * the first configuration element of the first extension, and getHandlerInt returns that same
 * instance on every call.
 */
package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class UnresolvedReferencedObjectHandlerFactoryEclipseImpl extends
		UnresolvedReferencedObjectHandlerFactory {

private final IUnresolvedReferencedObjectHandler handler;
	
	public UnresolvedReferencedObjectHandlerFactoryEclipseImpl() {
		handler = createUnresolvedReferenceObjectHandler();
	}
	
	

	private static IUnresolvedReferencedObjectHandler createUnresolvedReferenceObjectHandler() {
		IConfigurationElement ce[];
		IExtensionPoint extp; //extension point
		IExtension ext[];  // extensions

		extp = Platform.getExtensionRegistry().getExtensionPoint("com.renvorio.pacs.listtext.integration.UnresolvedReferencedObjectHandler");  
		ext = extp.getExtensions();    //Get all extensions 

		// With no extension or no configuration element the handler stays null, which
		// UnresolvedReferencedObjectsUtil treats as having no handler and answers false.
		if (ext == null || ext.length == 0) {
			return null;
		}
		
		// Further extensions and further elements are ignored, so only one contribution takes
		// effect.
		ce = ext[0].getConfigurationElements();
		
		if (ce == null || ce.length == 0) {
			return null;
		}
		
		try {
			return (IUnresolvedReferencedObjectHandler) ce[0].createExecutableExtension("class"); // retrieve the class implementation
		} catch (CoreException e) {
			ALogger.getLogger(UnresolvedReferencedObjectHandlerFactoryEclipseImpl.class).error("Instantiating "
					+ IUnresolvedReferencedObjectHandler.class.getName() + " failed", e);
		}
		
		return null;
	}
	
	@Override
	protected IUnresolvedReferencedObjectHandler getHandlerInt() {
		return handler;
	}

}
