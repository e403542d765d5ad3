/*
 * Gets the XDS document source from a factory subclass whose class name FactorySelector returns
 * for this class's name. The nested holder creates that factory once, on the first getInstance
 * call; class initialization makes this thread-safe. getInstance then forwards to the factory's
 * getListenerSyncInt.
 */
package com.renvorio.pacs.impaxee.xds.source;

import com.renvorio.pacs.core.FactorySelector;

public abstract class XDSDocumentSourceFactory {

	private static class LazyHolder
	{
		private static final XDSDocumentSourceFactory instance = initialize();
	}
	
	public static IXDSDocumentSource getInstance()
	{
		return LazyHolder.instance.getListenerSyncInt();
	}
	
	public abstract IXDSDocumentSource getListenerSyncInt();

	private static XDSDocumentSourceFactory initialize()
	{
		Class<?> clazz = null;
		Exception exception = null;
		
		try
		{
			clazz = Class.forName( FactorySelector.createFactory( XDSDocumentSourceFactory.class.getName() ) );
			return (XDSDocumentSourceFactory)clazz.newInstance();
		}
		catch ( ClassNotFoundException e )
		{
			exception = e;
		}
		catch ( InstantiationException e )
		{
			exception = e;
		}
		catch ( IllegalAccessException e )
		{
			exception = e;
		}
		
		// If the factory class cannot be found or instantiated, the error becomes a
		// RuntimeException. Since it is thrown while the holder class initializes, the caller sees
		// ExceptionInInitializerError, and later calls get NoClassDefFoundError.
		throw new RuntimeException( "Failed to create factory " + XDSDocumentSourceFactory.class.getName(), exception );
	}
	
}
