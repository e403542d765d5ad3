/*
 * Builds the decoder table for each transfer syntax from Eclipse extensions and serves it to
 * PixelDataDecoderFactory. The constructor instantiates every contributed decoder and files it
 * under each UID it reports. It then sorts each list with DecoderSorter, and the base class tries
 * decoders in that order. With debug logging on, it also logs the available, configured and
 * unsupported syntaxes. The table is filled only during construction.
 */
package com.renvorio.pacs.data.shared.pixel.decoder;

import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class PixelDataDecoderFactoryEclipseImpl extends PixelDataDecoderFactory {
	private static final ALogger log = ALogger.getLogger(PixelDataDecoderFactoryEclipseImpl.class);

	/**
	 * Maps each transfer syntax UID to its decoders in try order. A decoder supporting several
	 * UIDs appears in each of those lists.
	 */
	private Hashtable<String, List<IPixelDataDecoder>> pixelDataDecoderFactories = new Hashtable<>();

	public PixelDataDecoderFactoryEclipseImpl() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extp = registry.getExtensionPoint(IPixelDataDecoder.EXT_PT);
		for (IExtension ex : extp.getExtensions()) {
			for (IConfigurationElement c : ex.getConfigurationElements()) {
				try {
					IPixelDataDecoder pddf = (IPixelDataDecoder) c.createExecutableExtension("class");
					// A decoder that reports null UIDs is instantiated but filed under no key.
					if (pddf.getSupportedTransferSyntaxUIDs() != null) {
						for (String tsUID : pddf.getSupportedTransferSyntaxUIDs()) {
							if (!pixelDataDecoderFactories.containsKey(tsUID)) {
								pixelDataDecoderFactories.put(tsUID, new ArrayList<IPixelDataDecoder>());
							}
							pixelDataDecoderFactories.get(tsUID).add(pddf);
						}
					}
				} catch (CoreException e) {
					log.error("Factory exception", e);
				}
			}
		}
		for (Map.Entry<String, List<IPixelDataDecoder>> entry : pixelDataDecoderFactories.entrySet()) {
			List<IPixelDataDecoder> decoders = entry.getValue();
			if (decoders != null) {
				// getDecoderType may return null, as the debug block allows. Then no decoder
				// matches the configured type, and only the SERVER rule reorders the list.
				Collections.sort(decoders, new DecoderSorter(config.getDecoderType(entry.getKey())));
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("--- PixelDataDecoder --- (begin)");
			List<String> tsUIDs = getSupportedTransferSyntaxUIDsInt();
			log.debug("--- Available ---");
			for (String tsUID : tsUIDs) {
				List<IPixelDataDecoder> factories = pixelDataDecoderFactories.get(tsUID);
				StringBuffer sb = new StringBuffer();
				sb.append(tsUID);
				sb.append(" ... ");
				for (IPixelDataDecoder f : factories) {
					sb.append(f.getType());
					sb.append(" ");
				}
				log.debug(sb.toString());
			}
			log.debug("--- Configured ---");
			for (String tsUID : tsUIDs) {
				List<IPixelDataDecoder> factories = getIPixelDataDecoderFactoryInt(tsUID);
				if (factories == null || factories.size() == 0) {
					log.debug(tsUID + " - ERROR - no decoder for this Transfer Syntax UID");
				} else {
					String type = config.getDecoderType(tsUID);
					if (type == null) {
						log.debug(tsUID + " ...... " + factories.get(0).getType() + " (default)");
					} else {
						// Only reports which decoder the configuration names. If that type is
						// absent, the sorted first element stays the effective default.
						IPixelDataDecoder factory = null;
						for (IPixelDataDecoder f : factories) {
							if (type.equals(f.getType())) {
								factory = f;
								break;
							}
						}
						if (factory != null) {
							log.debug(tsUID + " ... " + factory.getType() + " (configured)");
						} else {
							log.debug(tsUID + " ...... " + factories.get(0).getType() + " (default, configured " + type + " not found)");
						}
					}
				}
			}
			log.debug("--- Not supported ---");
			List<String> allTSUIDs = UIDUtilities.getTransferSyntaxUIDs();
			for (String tsUID : allTSUIDs) {
				if (!tsUIDs.contains(tsUID) && UIDUtilities.isTransferSyntaxType(tsUID, UIDType.Image))
					log.info(tsUID + " is not supported by any decoder");
			}
			log.debug("--- PixelDataDecoder --- (end)");
		}
	}

	@Override
	protected List<String> getSupportedTransferSyntaxUIDsInt() {
		// Returns a fresh copy of the keys in Hashtable iteration order, which is unspecified.
		return new ArrayList<>(pixelDataDecoderFactories.keySet());
	}

	@Override
	protected List<IPixelDataDecoder> getIPixelDataDecoderFactoryInt(String transferSyntaxUID) {
		// Returns the live list, or null for an unknown UID. The base class caches it and treats
		// null or empty as no decoder.
		return pixelDataDecoderFactories.get(transferSyntaxUID);
	}

	private static class DecoderSorter implements Comparator<IPixelDataDecoder> {
		private static final String SERVER = "SERVER";
		
		private String defaultType;

		public DecoderSorter(String defaultType) {
			this.defaultType = defaultType;
		}

		@Override
		public int compare(IPixelDataDecoder o1, IPixelDataDecoder o2) {
			int i1 = 0;
			int i2 = 0;
			if (Objects.equals(defaultType, o1.getType())) {
				i1 = 1;
			}
			if (o1.getType().contains(SERVER)) {
				i1 = -1;
			}

			if (Objects.equals(defaultType, o2.getType())) {
				i2 = 1;
			}
			if (o2.getType().contains(SERVER)) {
				i2 = -1;
			}
			
			return i2 - i1;
		}
	}
}
