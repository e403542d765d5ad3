/*
 * Gives one process-wide renderer factory. Its concrete class is named by FactorySelector for this
 * class's name and is built by reflection through its public no-argument constructor.
 */
package com.renvorio.pacs.listtext.dicomobject.renderer;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;

import org.dcm4che3.data.Attributes;

public abstract class DicomObjectRendererFactory
{
	private static class LazyHolder
	{
		/**
		 * LazyHolder is initialized on the first getInstance call, once and thread-safely, as the
		 * JVM does for any class. If initialize throws, that call fails with
		 * ExceptionInInitializerError and every later call fails with NoClassDefFoundError.
		 */
		private static final DicomObjectRendererFactory INSTANCE = initialize();

		private static DicomObjectRendererFactory initialize()
		{
			try
			{
				Class<?> clazz = Class.forName(FactorySelector.createFactory(DicomObjectRendererFactory.class.getName()));
				return (DicomObjectRendererFactory) clazz.getConstructor().newInstance();
			}
			catch (ReflectiveOperationException | IllegalArgumentException | SecurityException e)
			{
				throw new RuntimeException("Failed to create factory " + DicomObjectRendererFactory.class.getName(), e); //$NON-NLS-1$
			}
		}
	}

	public static DicomObjectRendererFactory getInstance()
	{
		return LazyHolder.INSTANCE;
	}

	/**
	 * Returns null when no renderer provider is contributed.
	 */
	public abstract IDicomObjectRenderer createDicomObjectRenderer(Attributes dicomObject, IPixelDataFrame<?> frame, int frameNumber,
			Object accelerationObject);
}
