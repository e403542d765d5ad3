/*
 * Builds the transfer-syntax-to-provider table that PixelDataEncoderFactory queries, by
 * instantiating every class registered under the encoder provider extension point when
 * constructed. Each provider is appended to the list of every UID it reports, so list order
 * follows registry order, and the first entry is the fallback the base class picks. The
 * constructor then logs the providers available per UID, the one chosen per UID, and the image
 * transfer syntaxes that no provider covers.
 */
package com.renvorio.pacs.data.shared.pixel.encoder;

import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

@SuppressWarnings("all")
public class PixelDataEncoderFactoryEclipseImpl extends PixelDataEncoderFactory
{
	private static final ALogger log = ALogger.getLogger(PixelDataEncoderFactoryEclipseImpl.class);

	/**
	 * Maps a transfer syntax UID to its providers in registration order; a provider reporting
	 * several UIDs sits in several lists.
	 */
	private Hashtable<String, List<IPixelDataEncoderProvider>> pixelDataEncoderFactories = new Hashtable<String, List<IPixelDataEncoderProvider>>();
	
	public PixelDataEncoderFactoryEclipseImpl()
	{
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IPixelDataEncoderProvider.EXT_PT);
		IExtension[] extensions = extp.getExtensions();
		for( IExtension ex : extensions )
		{
			IConfigurationElement[] ce = ex.getConfigurationElements();
			for( IConfigurationElement c : ce )
			{
				try
				{
					IPixelDataEncoderProvider pdef = (IPixelDataEncoderProvider)c.createExecutableExtension("class");
					List<String> tsUIDs = pdef.getSupportedTransferSyntaxUIDs();
					for( String tsUID : tsUIDs )
					{
						// The list is created on first sight of a UID, so a key is only ever
						// present together with at least one provider.
						if( !pixelDataEncoderFactories.containsKey(tsUID) )
							pixelDataEncoderFactories.put(tsUID, new ArrayList<IPixelDataEncoderProvider>());
						pixelDataEncoderFactories.get(tsUID).add(pdef);
					}
				}
				catch( CoreException e )
				{
					// A provider that cannot be created is logged and skipped, so the remaining
					// elements still register.
					log.error("Factory exception", e);
				}
			}
		}

		log.info("--- PixelDataEncoder --- (begin)");
		
		Set<String> tsUIDs = getSupportedTransferSyntaxUIDsInt();
				
		log.info("--- Available ---");
		for( String tsUID : tsUIDs )
		{
			List<IPixelDataEncoderProvider> factories = getIPixelDataEncoderFactoryInt(tsUID);
			StringBuffer sb = new StringBuffer();
			sb.append(tsUID);
			sb.append(" ... ");
			for( IPixelDataEncoderProvider f : factories )
			{
				sb.append(f.getType());
				sb.append(" ");
			}
			log.info(sb.toString());
		}

		log.info("--- Configured ---");
		for( String tsUID : tsUIDs )
		{
			List<IPixelDataEncoderProvider> factories = getIPixelDataEncoderFactoryInt(tsUID);
			if( factories == null || factories.size() == 0 )
			{
				log.info(tsUID + " - ERROR - no decoder for this Transfer Syntax UID");
				continue;
			}
			String type = config.getEncoderType(tsUID);
			if( type == null )
			{
				// Mirrors getProvider in the base class: with no configured type, the first
				// registered provider is used.
				log.info(tsUID + " ...... " + factories.get(0).getType() + " (default)");
				continue;
			}
			
			IPixelDataEncoderProvider factory = null;
			for( IPixelDataEncoderProvider f : factories )
			{
				if( type.equals(f.getType()) )
				{
					factory = f;
					break;
				}
			}

			if( factory != null )
			{
				log.info(tsUID + " ... " + factory.getType() + " (configured)");
				continue;
			}
			
			// A configured type that matches no provider falls back to the first one, as
			// getProvider does.
			log.info(tsUID + " ...... " + factories.get(0).getType() + " (default, configured " + type + " not found)");
		}
		
		log.info("--- Not supported ---");
		// Reports transfer syntaxes known to UIDUtilities that no provider registered, skipping
		// those that are not image types.
		List<String> allTSUIDs = UIDUtilities.getTransferSyntaxUIDs();
		for( String tsUID : allTSUIDs )
		{
			if( tsUIDs.contains(tsUID) )
				continue;
			
			if( !UIDUtilities.isTransferSyntaxType(tsUID, UIDType.Image) )
				continue;
			
			log.info(tsUID + " is not supported by any encoder");
		}
		
		log.info("--- PixelDataEncoder --- (end)");
	}

	public Set<String> getSupportedTransferSyntaxUIDsInt()
	{
		// Returns the live key set of the table rather than a copy; only
		// getSupportedTransferSyntaxUIDs in the base class wraps it unmodifiable.
		return pixelDataEncoderFactories.keySet();
	}

	protected List<IPixelDataEncoderProvider> getIPixelDataEncoderFactoryInt( String transferSyntaxUID )
	{
		// Returns null for a UID that no provider registered, which getProvider treats as unknown.
		return pixelDataEncoderFactories.get(transferSyntaxUID);
	}

}
