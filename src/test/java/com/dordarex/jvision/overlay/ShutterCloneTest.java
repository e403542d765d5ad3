package com.dordarex.jvision.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordarex.jvision.ViewerTestPlatform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A shutter copied with its overlay to another view fills the shuttered pixels with the same value.
 */
class ShutterCloneTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	@Test
	void cloneKeepsTheShutterValue() {
		// a bitmap shutter copied before its mask was first built
		Shutter bitmap = new BMPShutter(32768);
		// The bitmap shutter's clone must carry the value even though no mask exists yet.
		assertEquals(bitmap.getShutterValue(), bitmap.clone().getShutterValue());
		// The left/right shutter is checked the same way through its own clone.
		Shutter leftRight = new LRShutter(32768);
		assertEquals(leftRight.getShutterValue(), leftRight.clone().getShutterValue());
	}
}
