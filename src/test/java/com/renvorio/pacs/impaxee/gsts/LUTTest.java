package com.renvorio.pacs.impaxee.gsts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.renvorio.pacs.data.shared.lut.ILookupTable;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * A modality LUT whose stored values exceed its declared output bits is shifted down into them, its
 * values read as unsigned 16-bit numbers.
 */
class LUTTest {

	@Test
	void modalityValuesAboveTheDeclaredBitsAreShiftedDownUnsigned() {
		// The proxy answers only these three methods; any other call fails the test.
		ILookupTable table = (ILookupTable) Proxy.newProxyInstance(ILookupTable.class.getClassLoader(),
				new Class<?>[] { ILookupTable.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getOutputBits":
						return 12;
					case "getFullLUT":
						// Read as unsigned 16-bit: a shift by 4 gives 32768 >> 4 = 2048 and 65535
						// >> 4 = 4095, and 0 stays 0.
						return new int[] { 0, 32768, 65535 };
					case "getLUTDescription":
						return "12 bit";
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
		// the maximum 65535 needs a shift by 4 to fit 12 bits
		LUT lut = new LUT(table, 12, false, false, true);
		assertArrayEquals(new short[] { 0, 2048, 4095 }, lut.getData());
	}
}
