package com.dordarex.jvision.image.fithandler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.jvision.image.OutputDeviceMetric;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Copying a fit handler: the copy shows the image as its source does.
 */
class AreaFitHandlerTest {

	@BeforeAll
	static void platform() throws Exception {
		// the screen device reads the configured pixel size
		ViewerTestPlatform.join();
	}

	@Test
	void aCopyKeepsTheZoomOfItsSourceOnANonSquarePixelDevice() {
		PixelIdentityFitHandler source = new PixelIdentityFitHandler();
		source.setOutputDevice(new OutputDeviceMetric(0.5, 0.25));
		source.setZoomFactor(2, null, null);
		PixelIdentityFitHandler copy = new PixelIdentityFitHandler(source);
		assertEquals(source.getAbsoluteZoomFactorX(), copy.getAbsoluteZoomFactorX(), 1e-9);
		assertEquals(source.getAbsoluteZoomFactorY(), copy.getAbsoluteZoomFactorY(), 1e-9);
	}
}
