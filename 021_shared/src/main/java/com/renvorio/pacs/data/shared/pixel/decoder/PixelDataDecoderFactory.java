package com.renvorio.pacs.data.shared.pixel.decoder;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.PixelDataConfiguration;
import com.renvorio.pacs.data.shared.pixel.PixelDataException;
import com.renvorio.pacs.logging.ALogger;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PixelDataDecoderFactory {

	private static final ALogger log = ALogger.getLogger(PixelDataDecoderFactory.class);

	private static PixelDataDecoderFactory implementation;

	private Map<String, List<IPixelDataDecoder>> providerCache = new ConcurrentHashMap<>();

	/**
	 * Lazily creates the single implementation chosen through FactorySelector. Creation failure
	 * surfaces as RuntimeException.
	 */
	public static synchronized PixelDataDecoderFactory getInstance() {
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}

	protected PixelDataConfiguration config = PixelDataConfiguration.instance;

	/**
	 * Returns all supported transfer syntax UIDs
	 * 
	 * @return a list with all supported transfer syntax UIDs
	 */
	public List<String> getSupportedTransferSyntaxUIDs() {
		// Delegates to the singleton, not to this instance, so any subclass instance answers for
		// the global implementation.
		return implementation.getSupportedTransferSyntaxUIDsInt();
	}

	/**
	 * Checks which transfer syntax UIDs are supported by the available decoders
	 * 
	 * @param transferSyntaxUIDs
	 *            the transfer Syntax UIDs to check
	 * 
	 * @return the subset of transferSyntaxUIDs that are supported
	 */
	public List<String> filterTransferSyntaxUIDs(String[] transferSyntaxUIDs) {
		List<String> out = new ArrayList<>();
		List<String> supported = getSupportedTransferSyntaxUIDs();
		for (String tsUID : transferSyntaxUIDs) {
			if (supported.contains(tsUID)) {
				out.add(tsUID);
			}
		}
		return out;
	}

	/**
	 * Convenience method. See {@link #decode(IImagePixel, byte[], String)}
	 */
	public Object decode(IImagePixel pd, ByteArrayContainer data, String tsUID) throws PixelDataException {
		// Decoders are tried in sorted order until one returns non-null.
		List<IPixelDataDecoder> factory = getProvider(tsUID);
		if (factory == null) {
			throw new PixelDataException("no decoder for " + tsUID);
		}

		Object result = factory.get(0).decode(pd, data, tsUID);
		if (result == null) {
			log.warn("Could not decode image.Trying different decoder");
			for (int i = 1; result == null && i < factory.size(); i++) {
				result = factory.get(i).decode(pd, data, tsUID);
			}
		}

		// try to fix pixeldata and decode again
		if (result == null) {
			// Only for JPEG-LS lossless: if every decoder failed, the stream is patched with an
			// LSE segment and all decoders, including the first, are tried again on the patched
			// copy.
			if (tsUID.equals("1.2.840.10008.1.2.4.80")) {
				byte[] lsPatchedData = FixLSJpegData.patchJpegData(data);
				if (lsPatchedData != null) {
					log.warn("Patched LS jpeg pixel data");

					for (int i = 0; result == null && i < factory.size(); i++) {
						result = factory.get(i).decode(pd, lsPatchedData, tsUID);
					}
				}
			}
		}

		// Null if every decoder and the patched retry failed. A missing decoder throws instead.
		return result;
	}

	/**
	 * Decodes byte array with the given transfer syntax.
	 * 
	 * @param pd
	 *            image pixel description
	 * @param data
	 *            pixel data to decode
	 * @param tsUID
	 *            transfer syntax uid of the pixel data
	 * @return the decoded pixel data, or null if no decoder could decode it
	 * @throws PixelDataException
	 *             if there is no decoder for the transfer syntax uid
	 */
	public Object decode(IImagePixel pd, byte[] data, String tsUID) throws PixelDataException {
		List<IPixelDataDecoder> factory = getProvider(tsUID);
		if (factory == null) {
			throw new PixelDataException("no decoder for " + tsUID);
		}

		Object result = factory.get(0).decode(pd, data, tsUID);
		if (result == null) {
			log.warn("Could not decode image.Trying different decoder");
			for (int i = 1; result == null && i < factory.size(); i++) {
				result = factory.get(i).decode(pd, data, tsUID);
			}
		}

		// try to fix pixeldata and decode again
		if (result == null) {
			if (tsUID.equals("1.2.840.10008.1.2.4.80")) {
				byte[] lsPatchedData = FixLSJpegData.patchJpegData(data);
				if (lsPatchedData != null) {
					log.warn("Patched LS jpeg pixel data");

					for (int i = 0; result == null && i < factory.size(); i++) {
						result = factory.get(i).decode(pd, lsPatchedData, tsUID);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Get all factories that support the given transfersyntax uid.
	 * 
	 * @return null if no factory was found 1st element is default factory
	 */
	protected List<IPixelDataDecoder> getProvider(String transferSyntaxUID) {
		// Lists found are cached per transfer syntax. Absent syntaxes are not cached and are
		// looked up again on every call.
		List<IPixelDataDecoder> result = providerCache.get(transferSyntaxUID);
		if (result != null) {
			return result;
		}
		List<IPixelDataDecoder> factories = implementation.getIPixelDataDecoderFactoryInt(transferSyntaxUID);
		if (factories == null || factories.size() == 0) {
			return null;
		} 
		// The check-then-put keeps the first cached list when two threads race. The caller may
		// still receive its own equal list.
		synchronized (this) {
			if(!providerCache.containsKey(transferSyntaxUID)) {
				providerCache.put(transferSyntaxUID, factories);
			}
		}
		return factories;

	}

	protected abstract List<String> getSupportedTransferSyntaxUIDsInt();

	protected abstract List<IPixelDataDecoder> getIPixelDataDecoderFactoryInt(String transferSyntaxUID);

	/**
	 * Any reflective failure is wrapped, so getInstance never returns null silently.
	 */
	private static synchronized void initialize() {

		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(PixelDataDecoderFactory.class.getName()));
			implementation = (PixelDataDecoderFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		if (ex != null) {
			throw new RuntimeException("failed to create factory " + PixelDataDecoderFactory.class.getName(), ex);
		}
	}
}
