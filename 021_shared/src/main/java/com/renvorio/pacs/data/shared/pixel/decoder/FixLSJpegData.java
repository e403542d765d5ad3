package com.renvorio.pacs.data.shared.pixel.decoder;

import com.renvorio.pacs.cache.ByteArrayContainer;

/**
 * Repairs JPEG-LS streams with 13 to 16 bit precision that lack an LSE preset-parameters segment.
 * The LSE is inserted right after an 11-byte SOF55 segment, just before SOS.
 */
public abstract class FixLSJpegData {

	private final static	int	SOI 		= 0xffd8;		// Start of image 
	private final static	int	SOF55		= 0xffF7;		// JPEG-LS sof
	private final static	int	SOS			= 0xffda;		// Start of scan

	
	/**
	 * Each table is 15 bytes: marker 2, length 2, ID 1, then five 2-byte parameters. MAXVAL here
	 * is 0x1FFF = 2^13-1, matching the precision.
	 */
	private final static	byte[] LSE_13 = new byte[]{
		(byte)0xFF, (byte)0xF8, // LSE
		0x00,0x0D, // length
		0x01, // ID
		// MAXVAL, T1, T2, T3, RESET (two bytes each)
		0x1F,
		(byte)0xFF,
		0x00,
		0x22,
		0x00,
		(byte)0x83,
		0x02,
		0x24,
		0x00,
		0x40
	};
	
	private final static	byte[] LSE_14 = new byte[]{
		(byte)0xFF, (byte)0xF8, // LSE
		0x00,0x0D, // length
		0x01, // ID
		// MAXVAL, T1, T2, T3, RESET (two bytes each)
		0x3F,
		(byte)0xFF,
		0x00,
		0x42,
		0x01,
		0x03,
		0x04,
		0x44,
		0x00,
		0x40
	};
	
	private final static	byte[] LSE_15 = new byte[]{
		(byte)0xFF, (byte)0xF8, // LSE
		0x00,0x0D, // length
		0x01, // ID
		// MAXVAL, T1, T2, T3, RESET (two bytes each)
		0x7F,
		(byte)0xFF,
		0x00,
		(byte)0x82,
		0x02,
		0x03,
		0x08,
		(byte)0x84,
		0x00,
		0x40
	};
	
	private final static	byte[] LSE_16 = new byte[]{
		(byte)0xFF, (byte)0xF8, // LSE
		0x00,0x0D, // length
		0x01, // ID
		// MAXVAL, T1, T2, T3, RESET (two bytes each)
		(byte)0xFF,
		(byte)0xFF,
		0x01,
		0x02,
		0x04,
		0x03,
		0x11,
		0x04,
		0x00,
		0x40
	};
	
	/**
	 * 2 bytes SOI + 2 bytes SOF55 marker + 11 bytes segment = 15, the offset of the SOS marker.
	 */
	private final static int LSE_INJECT_INDEX = 15;
	
	/**
	 * Returns null when the stream does not match the expected layout, so callers can skip the
	 * retry. Example: 1000 bytes in gives 1015 bytes out.
	 */
	public static byte[] patchJpegData(ByteArrayContainer pixelData) {
		// select patch
		byte[] patch = selectPatch(pixelData);
		if(patch == null)
			 return null;
		
		byte[] patchedPixelData = new byte[pixelData.getDataLength() + patch.length];	
		System.arraycopy(pixelData.getData(), pixelData.getOffset(), patchedPixelData, 0, LSE_INJECT_INDEX);
		System.arraycopy(patch, 0, patchedPixelData, LSE_INJECT_INDEX, patch.length);
		System.arraycopy(pixelData.getData(), pixelData.getOffset() + LSE_INJECT_INDEX, patchedPixelData, LSE_INJECT_INDEX + patch.length, pixelData.getDataLength() - LSE_INJECT_INDEX);
		return patchedPixelData;
	}
	
	public static byte[] patchJpegData(byte[] pixelData) {
		return patchJpegData(new ByteArrayContainer(pixelData));
	}
	
	private static int toInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xFF);
	}
	
	/**
	 * Reads at least 17 bytes from the offset. A shorter array throws
	 * ArrayIndexOutOfBoundsException instead of returning null.
	 */
	private static byte[] selectPatch(ByteArrayContainer pixelData) {
		//test SOI
		if (toInt(pixelData.getData(), 0 + pixelData.getOffset()) != SOI)
				return null;
		
		// test SOF55
		if (toInt(pixelData.getData(), 2 + pixelData.getOffset()) != SOF55)
			return null;
		
		// test SOF55 segment length
		if (toInt(pixelData.getData(), 4 + pixelData.getOffset()) != 11)
			return null;
				
		// test SOS
		if (toInt(pixelData.getData(), LSE_INJECT_INDEX + pixelData.getOffset()) != SOS)
			return null;
		
		// test precision
		switch (pixelData.getData()[6 + pixelData.getOffset()]) {
		// Byte 6 is the SOF sample precision, the first byte after the 2-byte segment length.
		case 13:
			return LSE_13;
		case 14:
			return LSE_14;
		case 15:
			return LSE_15;
		case 16:
			return LSE_16;
		}
		
		return null;
	}
	
	
}
