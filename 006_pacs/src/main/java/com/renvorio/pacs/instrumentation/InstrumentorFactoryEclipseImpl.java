package com.renvorio.pacs.instrumentation;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Picks the instrumentor once, in the constructor, from the first extension on
 * IInstrumentor.EXT_PT. It falls back to the no-op instrumentor when there is no extension, no
 * configuration element, or the class cannot be created.
 */
public class InstrumentorFactoryEclipseImpl extends InstrumentorFactory {
	
	private static final ALogger LOGGER = ALogger.getLogger(InstrumentorFactoryEclipseImpl.class);

	private IInstrumentor instrumentor;
	
	public InstrumentorFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IInstrumentor.EXT_PT);
		if (extp.getExtensions().length == 0) {
			instrumentor = new DummyInstrumentor();
			return;
		}
		// Only the first extension and its first element are used; any further ones are ignored.
		IConfigurationElement[] ce = extp.getExtensions()[0].getConfigurationElements();
		if (ce.length == 0) {
			instrumentor = new DummyInstrumentor();
			return;
		}
		try {
			instrumentor = (IInstrumentor) ce[0].createExecutableExtension("class");
		} catch (CoreException e) {
			// The failure is logged, not rethrown, so construction still succeeds.
			instrumentor = new DummyInstrumentor();
			LOGGER.error("Error occured in InstrumentorFactoryEclipseImpl() {}", e);
		}
	}
	

	@Override
	protected IInstrumentor getInstrumentorInt() {
		return instrumentor;
	}

}
