package com.renvorio.pacs.data.shared;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * Overlay bits are packed least significant bit first; rows are read from any bit position and
 * written padded or packed.
 */
class BitReaderWriterTest {

	@Test
	void readsRowsFromABitOffset() {
		// bits 0..15: 1,0,1,1,0,0,0,0, 1,1,1,1,0,0,0,1
		byte[] data = { 0b00001101, (byte) 0b10001111 };
		BitReader reader = new BitReader(data, 3);
		// 10 bits from bit 3: 1,0,0,0,0,1,1,1,1,0
		assertArrayEquals(new byte[] { (byte) 0b11100001, 0b01 }, reader.getBits(10));
		// the next 3 bits: 0,0,1
		assertArrayEquals(new byte[] { 0b100 }, reader.getBits(3));
		// 3 + 10 + 3 bits have used all 16, so one more bit is out of range.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> reader.getBits(1));
	}

	@Test
	void writesPaddedOrPackedRows() {
		BitWriter padded = new BitWriter();
		for (int bit : new int[] { 1, 1, 0 }) {
			padded.writeBit(bit);
		}
		// flush pads the current byte, so the next bit starts byte 1.
		padded.flush();
		padded.writeBit(1);
		assertArrayEquals(new byte[] { 0b011, 0b1 }, padded.toBytes());

		BitWriter packed = new BitWriter();
		byte[] rows = { 0b011, 0b101 };
		packed.writeBits(rows, 0, 3);
		packed.writeBits(rows, 1, 3);
		// The second row's three bits follow at bit 3 with no padding: 0b101 << 3 | 0b011.
		assertArrayEquals(new byte[] { 0b101011 }, packed.toBytes());
	}
}
