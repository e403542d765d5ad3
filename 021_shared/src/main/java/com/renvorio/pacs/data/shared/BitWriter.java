package com.renvorio.pacs.data.shared;

import java.io.ByteArrayOutputStream;

/**
 * Writes a bit stream packed least significant bit first, as DICOM packs overlay data.
 */
public class BitWriter {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	/** the byte being filled */
	private int current;

	/** number of bits in current */
	private int bitCount;

	/**
	 * Appends the lowest bit of bit.
	 */
	public void writeBit(int bit) {
		current |= (bit & 1) << bitCount;
		// A full byte goes to the stream at once, so bytes holds only whole bytes and current
		// fewer than 8 bits.
		if (++bitCount == 8) {
			bytes.write(current);
			current = 0;
			bitCount = 0;
		}
	}

	/**
	 * Appends count bits of data, starting at bit 0 of data[byteOffset].
	 */
	public void writeBits(byte[] data, int byteOffset, int count) {
		for (int i = 0; i < count; i++) {
			// Negative bytes are sign-extended by the shift, but writeBit keeps only the lowest
			// bit.
			writeBit(data[byteOffset + (i >> 3)] >> (i & 7));
		}
	}

	/**
	 * Pads the current byte with 0 bits, so the next bit starts a new byte.
	 */
	public void flush() {
		if (bitCount > 0) {
			bytes.write(current);
			current = 0;
			bitCount = 0;
		}
	}

	/**
	 * @return the bytes written so far, a partly filled last byte included
	 */
	public byte[] toBytes() {
		byte[] written = bytes.toByteArray();
		if (bitCount == 0) {
			return written;
		}
		byte[] result = new byte[written.length + 1];
		System.arraycopy(written, 0, result, 0, written.length);
		// Unlike flush, current is left as it is, so writing can go on after this call.
		result[written.length] = (byte) current;
		return result;
	}
}
