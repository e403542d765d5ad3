package com.renvorio.pacs.data.shared.pixel.encoder;

import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.PixelDataException;

/**
 * Lays decoded pixels out as uncompressed (native) little endian pixel data of one frame, as the
 * pixel description says: every sample in BitsAllocated / 8 bytes, low byte first. Decoded samples
 * come as byte[], short[] or int[]; packed RGB (int[] with three samples per pixel) is split into
 * its red, green and blue bytes, interleaved or, with planar configuration 1, as three planes.
 */
public class NativeDicomPixelDataEncoder implements IPixelDataEncoder
{
	/**
	 * Bits per pixel of the last encoded frame.
	 */
	private float bitRate;

	/**
	 * Native pixel data is not compressed, so the rate is not used.
	 */
	public void setCompressionRate(float rate)
	{
	}

	public boolean isEncapsulated()
	{
		return false;
	}

	public String getDescription()
	{
		return "NATIVE uncompressed little endian";
	}

	public float getBitRate()
	{
		return bitRate;
	}

	public byte[] encode(IImagePixel pixel, Object param) throws PixelDataException
	{
		// This is an int product; 512 x 512 gives 262144 pixels.
		int pixels = pixel.getRows() * pixel.getColumns();
		int samplesPerPixel = pixel.getSamplesPerPixel();

		// An int[] with three samples is taken as packed 0xRRGGBB. BitsAllocated is ignored and
		// each sample takes one byte.
		if( param instanceof int[] && samplesPerPixel == 3 )
		{
			int[] rgb = (int[]) param;
			if( rgb.length < pixels )
				throw new PixelDataException("pixel data holds " + rgb.length + " of " + pixels + " pixels");
			// Two pixels give 6 bytes. Interleaved order is R0 G0 B0 R1 G1 B1; planar order is R0
			// R1 G0 G1 B0 B1.
			byte[] out = new byte[3 * pixels];
			boolean planar = pixel.getPlanarConfiguration() == 1;
			for( int i = 0; i < pixels; i++ )
			{
				for( int c = 0; c < 3; c++ )
				{
					// red is bits 16..23 of the packed value, blue bits 0..7
					byte value = (byte) (rgb[i] >> (16 - 8 * c));
					if( planar )
						out[c * pixels + i] = value;
					else
						out[3 * i + c] = value;
				}
			}
			// Always 24 for packed RGB, whatever BitsAllocated says.
			bitRate = 24;
			return out;
		}

		int samples = pixels * samplesPerPixel;
		// Rounds up to whole bytes: 12 bits allocated gives 2 bytes, and 1 bit gives 1 byte.
		int bytesPerSample = (pixel.getBitsAllocated() + 7) / 8;
		int length;
		if( param instanceof byte[] )
			length = ((byte[]) param).length;
		else if( param instanceof short[] )
			length = ((short[]) param).length;
		else if( param instanceof int[] )
			length = ((int[]) param).length;
		else
			throw new PixelDataException("cannot encode pixel data of " + (param == null ? null : param.getClass()));
		// Longer arrays are accepted, and samples past pixels * samplesPerPixel are ignored.
		if( length < samples )
			throw new PixelDataException("pixel data holds " + length + " of " + samples + " samples");

		// unsigned samples are not sign extended into wider words: byte 0xff stays 0x00ff
		boolean signed = pixel.isSigned();
		byte[] out = new byte[samples * bytesPerSample];
		for( int i = 0; i < samples; i++ )
		{
			int value;
			// int[] values are taken as they are, so the signed flag only affects byte[] and
			// short[] input.
			if( param instanceof byte[] )
				value = signed ? ((byte[]) param)[i] : ((byte[]) param)[i] & 0xff;
			else if( param instanceof short[] )
				value = signed ? ((short[]) param)[i] : ((short[]) param)[i] & 0xffff;
			else
				value = ((int[]) param)[i];
			// Little endian. With 2 bytes per sample, 0x1234 is written as 0x34 then 0x12.
			for( int b = 0; b < bytesPerSample; b++ )
				out[i * bytesPerSample + b] = (byte) (value >> (8 * b));
		}
		// One 16-bit sample per pixel gives 16, and three 8-bit samples give 24.
		bitRate = 8 * bytesPerSample * samplesPerPixel;
		return out;
	}
}
