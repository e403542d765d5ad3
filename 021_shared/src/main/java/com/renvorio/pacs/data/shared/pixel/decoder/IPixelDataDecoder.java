/*
 * Contract for pluggable pixel data decoders registered under EXT_PT. Each reports a type name and
 * the transfer syntax UIDs it handles, and decodes encoded bytes for one syntax.
 */
package com.renvorio.pacs.data.shared.pixel.decoder;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.PixelDataException;

import java.util.List;

public interface IPixelDataDecoder {
	
	public static final String EXT_PT = "com.renvorio.pacs.data.shared.PixelDataDecoderProvider";

	public String getType();

	public List<String> getSupportedTransferSyntaxUIDs();

	/**
	 * PixelDataDecoderFactory treats a null result as failure and tries the next decoder for the
	 * same UID.
	 */
	public Object decode(IImagePixel imagePixel, ByteArrayContainer data, String transferSyntaxUID)
			throws PixelDataException;

	public Object decode(IImagePixel imagePixel, byte[] data, String transferSyntaxUID) throws PixelDataException;
}
