package com.renvorio.pacs.data.shared.pixel.encoder;

import com.renvorio.pacs.data.shared.pixel.IImagePixel;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.UID;

/**
 * Provides the encoder for the uncompressed little endian transfer syntaxes (native pixel data).
 */
public class NativeDicomPixelDataEncoderProvider implements IPixelDataEncoderProvider
{
	private final List<String> supportedTransferSyntaxUIDs = new ArrayList<String>();

	public NativeDicomPixelDataEncoderProvider()
	{
		// Only the little endian native syntaxes are listed; big endian is not offered.
		supportedTransferSyntaxUIDs.add(UID.ImplicitVRLittleEndian);
		supportedTransferSyntaxUIDs.add(UID.ExplicitVRLittleEndian);
	}

	public String getType()
	{
		// Returns "NATIVE", the type name this provider reports.
		return "NATIVE";
	}

	public List<String> getSupportedTransferSyntaxUIDs()
	{
		// Returns a copy, so callers cannot change what this provider supports.
		return new ArrayList<String>(supportedTransferSyntaxUIDs);
	}

	public boolean canEncode(IImagePixel pixel, String transferSyntaxUID)
	{
		// The pixel description is not consulted. Any layout is accepted for the two listed
		// syntaxes.
		return supportedTransferSyntaxUIDs.contains(transferSyntaxUID);
	}

	/**
	 * A new encoder for each call; null for a transfer syntax this provider does not support.
	 */
	public IPixelDataEncoder createPixelDataEncoder(String transferSyntaxUID)
	{
		return supportedTransferSyntaxUIDs.contains(transferSyntaxUID) ? new NativeDicomPixelDataEncoder() : null;
	}
}
