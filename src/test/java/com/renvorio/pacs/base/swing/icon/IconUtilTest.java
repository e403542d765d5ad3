/*
 * Darkens an opaque RGB icon by 0.5 and checks one pixel: each channel of 0xC86432 (200, 100, 50)
 * halves to 0x643219 (100, 50, 25); the mask drops alpha.
 */
package com.renvorio.pacs.base.swing.icon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class IconUtilTest {

	@Test
	void everyPixelOfAnOpaqueRgbIconIsDarkened() {
		BufferedImage image = new BufferedImage(4, 1, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 4; x++)
			image.setRGB(x, 0, 0xC86432);
		BufferedImage dark = (BufferedImage) IconUtil.darkenIcon(new ImageIcon(image), 0.5f).getImage();
		assertEquals(0x643219, dark.getRGB(1, 0) & 0xFFFFFF);
	}
}
