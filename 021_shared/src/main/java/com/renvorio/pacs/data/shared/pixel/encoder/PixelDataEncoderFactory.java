package com.renvorio.pacs.data.shared.pixel.encoder;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.data.shared.pixel.PixelDataConfiguration;
import com.renvorio.pacs.data.shared.pixel.PixelDataException;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A factory provid access to instances of IPixelDataEncoderProvider
 *
 */
@SuppressWarnings("all")
public abstract class PixelDataEncoderFactory
{
	/**
	 * Created lazily on the first getInstance call and kept for the life of the class.
	 */
	private static PixelDataEncoderFactory implementation;

	public synchronized static PixelDataEncoderFactory getInstance()
	{
		if( implementation == null )
			initialize();
		return implementation;
	}

	protected PixelDataConfiguration config = PixelDataConfiguration.instance;

	/**
	 * Get all supported and configured Transfer Syntax UIDs
	 * 
	 */
	public Set<String> getSupportedTransferSyntaxUIDs()
	{
		// Instance methods go through the static implementation rather than this, so they need
		// getInstance to have run first.
		return Collections.unmodifiableSet(implementation.getSupportedTransferSyntaxUIDsInt());
	}

	/**
	 * Get all configured Transfer Syntax UIDs
	 * 
	 */
	public String[] getSupportedTransferSyntaxUIDArray()
	{
		return implementation.getSupportedTransferSyntaxUIDsInt().toArray(new String[0]);
	}

	/**
	 * Filters a list of transfer syntax UIDs
	 * 
	 * @param transferSyntaxUIDs
	 * @return a list of TS UIDs that are supported by an available encoder.
	 */
	public Set<String> filterTransferSyntaxUIDs( String[] transferSyntaxUIDs )
	{
		return filterTransferSyntaxUIDs(transferSyntaxUIDs, null);
	}

	/**
	 * Filters a list of transfer syntax UIDs
	 * 
	 * @param transferSyntaxUIDs
	 * @param srcTransferSyntax transfer syntax that is kept even without an encoder
	 * @return a list of TS UIDs that are supported by an available encoder or equal the source transfer syntax.
	 */
	public Set<String> filterTransferSyntaxUIDs( String[] transferSyntaxUIDs, String srcTransferSyntax)
	{
		// Returned as a new set, so callers may change it without touching the registry; a null
		// input array yields an empty set.
		Set<String> out = new HashSet<String>();
		Set<String> supported = implementation.getSupportedTransferSyntaxUIDsInt();

		if( transferSyntaxUIDs != null )
		{
			// A null element throws a NullPointerException at equals when it is not in the
			// supported set.
			for( String tsUID : transferSyntaxUIDs )
				if( supported.contains(tsUID) )
					out.add(tsUID);
				else if( tsUID.equals(srcTransferSyntax))
					out.add(tsUID);
		}
		return out;
	}

	/**
	 * Create an instance of IPixelDataEncoder for the given Transfer Syntax
	 * UID.
	 * 
	 * @param transferSyntaxUID
	 * @throws PixelDataException
	 */
	public IPixelDataEncoder createPixelDataEncoder( String transferSyntaxUID ) throws PixelDataException
	{
		IPixelDataEncoderProvider factory = getProvider(transferSyntaxUID);
		// Both an unknown transfer syntax and one with an empty provider list end up here as a
		// checked exception.
		if( factory == null )
		{
			throw new PixelDataException("no encoder for " + transferSyntaxUID);
		}
		return factory.createPixelDataEncoder(transferSyntaxUID);
	}

	/**
	 * Get the configured implementation of IPixelDataEncoderProvider for the
	 * given transfer syntax UID.
	 * 
	 * @param tsUID
	 * @return factory configured for the given transfer syntax UID
	 */
	private IPixelDataEncoderProvider getProvider( String tsUID )
	{
		List<IPixelDataEncoderProvider> factories = implementation.getIPixelDataEncoderFactoryInt(tsUID);
		if( factories == null )
			return null; // unknown ts uid
		
		if( factories.size() == 0 )
			return null; // no encoder

		// Selection rule: the configured type wins, otherwise the first registered provider, whose
		// position depends on extension load order.
		String type = config.getEncoderType(tsUID);
		if( type == null )
			return factories.get(0); // no config means the first 
		
		for( IPixelDataEncoderProvider f : factories )
		{
			if( type.equals(f.getType()) )
				return f;
		}
		// configuration failure
		return factories.get(0);
	}

	protected abstract Set<String> getSupportedTransferSyntaxUIDsInt();

	protected abstract List<IPixelDataEncoderProvider> getIPixelDataEncoderFactoryInt( String tsUID );

	private synchronized static void initialize()
	{

		try
		{
			// FactorySelector maps the abstract class name to a concrete class name, which must
			// have a public no-argument constructor.
			Class<?> clazz = Class.forName(FactorySelector.createFactory(PixelDataEncoderFactory.class.getName()));
			implementation = (PixelDataEncoderFactory) clazz.getDeclaredConstructor().newInstance();
		}
		catch( ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e )
		{
			// Wrapped unchecked so getInstance declares no exception; implementation stays null
			// and the next call tries again.
			throw new RuntimeException("failed to create factory " + PixelDataEncoderFactory.class.getName(), e);
		}
	}
}
