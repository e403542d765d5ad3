/*
 * A factory that takes the XDS document source from the Eclipse extension registry. It uses only
 * the "class" attribute of the first configuration element of the first extension that plugs into
 * the IXDSDocumentSource extension point. Lookup errors are logged, and both they and a missing
 * extension lead to the dummy source.
 */
package com.renvorio.pacs.impaxee.xds.source;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;

public class XDSDocumentSourceFactoryEclipseImpl extends XDSDocumentSourceFactory {

	private static final ALogger log = ALogger.getLogger( XDSDocumentSourceFactoryEclipseImpl.class );
	/**
	 * A static field set by the constructor and returned by getListenerSyncInt.
	 */
	private static IXDSDocumentSource instance = null;
	
	public XDSDocumentSourceFactoryEclipseImpl() {
		try {
			// If the extension point is not registered, getExtensionPoint returns null, and the
			// NullPointerException on the next line ends in the catch block below.
			IExtensionPoint extp = RegistryFactory.getRegistry().getExtensionPoint(IXDSDocumentSource.EXT_PT);
			IExtension[] extensions = extp.getExtensions();
			if(extensions.length > 0) {
				IConfigurationElement[] ce = extensions[0].getConfigurationElements();
				if(ce != null && ce.length > 0) {
					instance = (IXDSDocumentSource)ce[0].createExecutableExtension("class");
				}
			}
		} catch (Exception ex) {
			log.error("Failed to instantiate xds document source implementation", ex);
		}

		if(instance == null) {
			log.debug("Using dummy implementation for xds document source");
			instance = new DummyXDSDocumentSource();
		}
	}
	
	@Override
	public IXDSDocumentSource getListenerSyncInt() {
		return instance;
	}
}
