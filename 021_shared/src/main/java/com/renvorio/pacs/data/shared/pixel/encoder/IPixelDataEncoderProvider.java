/*
 * Contract for plug-in encoder providers registered under EXT_PT: each reports the transfer syntax
 * UIDs it handles and a type string, which the factory matches against the configured encoder type
 * to choose among providers for one UID.
 */
package com.renvorio.pacs.data.shared.pixel.encoder;

import com.renvorio.pacs.data.shared.pixel.IImagePixel;

import java.util.List;

/**
 * Provides pixel data encoding and related functionality.
 *
 */
public interface IPixelDataEncoderProvider
{
	public static final String EXT_PT = "com.renvorio.pacs.data.shared.PixelDataEncoderProvider";

	String getType();
	
	List<String> getSupportedTransferSyntaxUIDs();
	
	boolean canEncode(IImagePixel pixel, String transferSyntaxUID);
	
	IPixelDataEncoder createPixelDataEncoder(String transferSyntaxUID);
}
