package com.renvorio.pacs.data.shared;

/**
 * Reads a bit stream packed least significant bit first, as DICOM packs overlay data: bit 0 of
 * the first byte is the first bit.
 */
public class BitReader {

	private final byte[] data;

	/** position of the next bit */
	private int position;

	public BitReader(byte[] data) {
		this(data, 0);
	}

	/**
	 * @param bitOffset
	 *            the bit to start reading at
	 */
	public BitReader(byte[] data, int bitOffset) {
		this.data = data;
		this.position = bitOffset;
	}

	/**
	 * Reads the next count bits into a new array of (count + 7) / 8 bytes, packed the same way;
	 * the unused bits of the last byte are 0.
	 * 
	 * @throws ArrayIndexOutOfBoundsException
	 *             if the data ends before count bits are read
	 */
	public byte[] getBits(int count) {
		// Rounds up to whole bytes: count 9 gives 2 bytes, count 0 an empty array.
		byte[] result = new byte[(count + 7) / 8];
		for (int i = 0; i < count; i++, position++) {
			// position >> 3 picks the byte and position & 7 the bit in it; position 10 is bit 2 of
			// data[1].
			int bit = (data[position >> 3] >> (position & 7)) & 1;
			result[i >> 3] |= bit << (i & 7);
		}
		return result;
	}
}
