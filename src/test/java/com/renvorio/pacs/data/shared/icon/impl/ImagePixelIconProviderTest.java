package com.renvorio.pacs.data.shared.icon.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.icon.DefaultIconFactoryEclipseImpl;
import com.renvorio.pacs.data.shared.icon.IIconInfo;
import com.renvorio.pacs.data.shared.icon.IconException;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;

import java.awt.image.BufferedImage;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Thumbnails made from the Icon Image Sequence pixels of an object (RGB and MONOCHROME2), kept
 * in the icon cache under the object's key; an object without one gets the default icon of its SOP
 * class (none is contributed at the DefaultIconProvider point); broken icon pixels are refused.
 */
class ImagePixelIconProviderTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { DefaultIconFactoryEclipseImpl.class };

	private final IDataInfoFactory factory = new DataInfoFactory();
	private final ISeriesInfo series = factory.createSeriesInfo(null, new Attributes(), "1.2.3.1");

	@BeforeAll
	static void platform() throws Exception {
		PixelTestPlatform.join(); // the icons hold their images in the memory cache
		// Declared without contributions, so an object without icon pixels finds no default icon
		// and getIcon gives null.
		BaseTestPlatform.declare(DefaultIconFactoryEclipseImpl.EXT_PT);
	}

	private IObjectInfo object(String uid) {
		Attributes ds = new Attributes();
		// All objects share one SOP class, so the missing-icon case looks up the default for that
		// class.
		ds.setString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.5.1.4.1.1.7");
		return factory.createObjectInfo(series, ds, uid);
	}

	/**
	 * 2 x 2 pixels at 8 bits, so RGB takes 12 bytes and MONOCHROME2 takes 4. SamplesPerPixel and
	 * BitsAllocated are not set, yet the icons still build.
	 */
	private static Attributes icon(String photometric, byte[] pixels) {
		Attributes ip = new Attributes();
		ip.setInt(Tag.Rows, VR.US, 2);
		ip.setInt(Tag.Columns, VR.US, 2);
		ip.setString(Tag.PhotometricInterpretation, VR.CS, photometric);
		ip.setInt(Tag.BitsStored, VR.US, 8);
		ip.setBytes(Tag.PixelData, VR.OB, pixels);
		return ip;
	}

	@Test
	void makesIconsFromPixelsAndFallsBackToTheDefault() throws Exception {
		ImagePixelIconProvider provider = new ImagePixelIconProvider();
		IObjectInfo rgb = object("1.2.3.1.1");
		IObjectInfo grey = object("1.2.3.1.2");
		IObjectInfo none = object("1.2.3.1.3");
		// Interleaved RGB: pixel (0,0) is 0x80 0x20 0x30, the next two are black, and pixel (1,1)
		// is white. These are what the checks below read back.
		provider.putIcon(rgb, icon("RGB", new byte[] { (byte) 0x80, 0x20, 0x30, 0, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff }));
		provider.putIcon(grey, icon("MONOCHROME2", new byte[] { 0, 1, 2, (byte) 200 }));

		assertTrue(provider.isIconAvailable(rgb));
		BufferedImage image = provider.getIcon(rgb, 0).getImage();
		assertEquals(2, image.getWidth());
		assertEquals(0x802030, image.getRGB(0, 0) & 0xffffff);
		assertEquals(0xffffff, image.getRGB(1, 1) & 0xffffff);
		// Sample (1,1) is the fourth byte, 200, which comes back unscaled.
		assertEquals(200, provider.getIcon(grey, 3).getImage().getRaster().getSample(1, 1, 0));
		// The second argument does not choose a different icon: index 5 still gives the one cached
		// under the object's key.
		assertSame(provider.getIconCache().getIcon(rgb.getKey()), provider.getIcon(rgb, 5));

		assertFalse(provider.isIconAvailable(none));
		assertNull(provider.getIcon(none, 0));

		// 4 bytes where 2 x 2 RGB needs 12. Construction succeeds, and the failure shows only when
		// getImage builds the image.
		IIconInfo broken = new ImagePixelIconInfo(icon("RGB", new byte[4]));
		assertThrows(IconException.class, broken::getImage);
	}
}
