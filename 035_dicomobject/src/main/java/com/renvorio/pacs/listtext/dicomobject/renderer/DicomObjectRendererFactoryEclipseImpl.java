/*
 * Supplies renderers by passing each request to one provider taken from the Eclipse extension
 * registry when the factory is built. The lookup runs once, in a field initializer, so registry
 * changes after construction are not seen. When no provider could be made, each request logs a
 * warning and returns null.
 */
package com.renvorio.pacs.listtext.dicomobject.renderer;

import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.logging.ALogger;

import org.dcm4che3.data.Attributes;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;

public class DicomObjectRendererFactoryEclipseImpl extends DicomObjectRendererFactory
{
	private static final ALogger LOGGER = ALogger.getLogger(DicomObjectRendererFactoryEclipseImpl.class);

	/**
	 * Runs during construction; a failing or missing contribution leaves the provider null.
	 */
	private final IDicomObjectRendererProvider provider = createProvider();

	private IDicomObjectRendererProvider createProvider()
	{
		try
		{
			// An undeclared extension point returns null here. The NullPointerException that
			// follows is caught below and logged, and the provider stays null.
			IExtensionPoint extp = RegistryFactory.getRegistry().getExtensionPoint(IDicomObjectRendererProvider.EXTENSION_POINT);
			IExtension[] extensions = extp.getExtensions();
			if (extensions.length <= 0)
				return null;
			IConfigurationElement[] ce = extensions[0].getConfigurationElements();
			if (ce == null || ce.length <= 0)
				return null;
			// Only the first extension and its first element are used.
			return (IDicomObjectRendererProvider) ce[0].createExecutableExtension("class"); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			LOGGER.error("Failed to instantiate IDicomObjectRendererProvider implementation", e); //$NON-NLS-1$
		}
		return null;
	}

	@Override
	public IDicomObjectRenderer createDicomObjectRenderer(Attributes dicomObject, IPixelDataFrame<?> frame, int frameNumber,
			Object accelerationObject)
	{
		// Once creation has failed, the provider stays null for the factory's whole life, so every
		// call takes this branch.
		if (provider == null)
		{
			LOGGER.warn("No DICOM object renderer provider"); //$NON-NLS-1$
			return null;
		}
		return provider.createDicomObjectRenderer(dicomObject, frame, frameNumber, accelerationObject);
	}
}
