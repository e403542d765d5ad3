package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Pixel data settings, read from the configuration node com.renvorio.pacs.data.pixeldata: the
 * lists "encoders" and "decoders" name for a transfer syntax ("transferSyntaxUID") the encoder or
 * decoder type ("type") to use first when several support it.
 */
public class PixelDataConfiguration {

	private static final String ENCODERS = "encoders"; //$NON-NLS-1$
	private static final String DECODERS = "decoders"; //$NON-NLS-1$
	private static final String TRANSFER_SYNTAX_UID = "transferSyntaxUID"; //$NON-NLS-1$
	private static final String TYPE = "type"; //$NON-NLS-1$

	/**
	 * loaded through the registered {@link IPixelDataFrameProvider}
	 */
	public static final PixelDataConfiguration instance = PixelDataFrameProvider.getInstance().loadPixelDataConfiguration();

	private final Map<String, String> encoderTypes = new HashMap<>();
	private final Map<String, String> decoderTypes = new HashMap<>();

	public PixelDataConfiguration(IConfigurationProvider config) {
		readTypes(config, ENCODERS, encoderTypes);
		readTypes(config, DECODERS, decoderTypes);
	}

	private static void readTypes(IConfigurationProvider config, String listKey, Map<String, String> types) {
		// A missing list leaves the map empty, so the getters return null for every transfer
		// syntax.
		if (config.exists(listKey)) {
			IConfigurationList list = config.getList(listKey);
			for (Iterator<IConfigurationProvider> it = list.iterator(); it.hasNext();) {
				IConfigurationProvider item = it.next();
				// When a transfer syntax is listed twice, the later entry overwrites the earlier
				// one.
				types.put(item.getString(TRANSFER_SYNTAX_UID), item.getString(TYPE));
			}
		}
	}

	/**
	 * @return the configured encoder type for the transfer syntax, or null if none is configured
	 */
	public String getEncoderType(String transferSyntaxUID) {
		// The lookup is by exact UID string, so padding or case differences find nothing.
		return encoderTypes.get(transferSyntaxUID);
	}

	/**
	 * @return the configured decoder type for the transfer syntax, or null if none is configured
	 */
	public String getDecoderType(String transferSyntaxUID) {
		return decoderTypes.get(transferSyntaxUID);
	}
}
