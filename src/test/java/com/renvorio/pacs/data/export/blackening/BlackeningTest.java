/*
 * Checks that blackening writes the configured boxes into an exported image's pixels and overlay,
 * and passes through any image it has nothing to do for. Each test builds a one-frame 6 x 4 image
 * with image(), whose 8-bit unsigned pixels all hold 100 and sit in the shared data cache. It then
 * collects boxes in a BlackeningInfo, passes that to a fresh Blackening through prepareProcessing,
 * and calls process. The result is read back through blackened(), which also checks that the
 * output is Implicit VR Little Endian. Expected arrays are indexed row * COLUMNS + column.
 */
package com.renvorio.pacs.data.export.blackening;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.export.ImageObject;
import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProviderEclipseImpl;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.PixelDataFramePixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.CachedPixelDataInfo;

import java.util.Arrays;
import java.util.Properties;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Blackening regions of exported images: the boxes of the object's frame and of its series are
 * filled with the blackening colour (the brightest value for inverted grey), the rest of the frame
 * stays, and the result is uncompressed.
 */
class BlackeningTest {

	/** loaded by name through FactorySelector when the data tree classes initialise */
	static final Class<?> FACTORY_PROVIDER = DataInfoFactoryProviderEclipseImpl.class;

	/**
	 * Six columns by four rows gives 24 one-byte pixels, so overlay bits and pixel indices stay
	 * small enough to count by hand.
	 */
	private static final int COLUMNS = 6;
	private static final int ROWS = 4;

	/**
	 * Builds the series and object info that blackening uses to decide which boxes belong to an
	 * image.
	 */
	private final IDataInfoFactory factory = new DataInfoFactory();

	@BeforeAll
	static void platform() throws Exception {
		// Joins the pixel test platform once, before any test builds cached pixel data.
		PixelTestPlatform.join();
	}

	/**
	 * The uniform value 100 makes every blackened pixel stand out, whether it becomes 0 or 255.
	 */
	private static byte[] pixels() {
		byte[] pixels = new byte[COLUMNS * ROWS];
		Arrays.fill(pixels, (byte) 100);
		return pixels;
	}

	/**
	 * Describes one 8-bit unsigned single-sample frame and stores its bytes in the shared cache
	 * under the study UID and iuid + "F0". Each test passes its own instance UID, so each frame
	 * gets its own cache key.
	 */
	private ImageObject image(String photometric, String iuid) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, UID.SecondaryCaptureImageStorage);
		ds.setString(Tag.SOPInstanceUID, VR.UI, iuid);
		ds.setString(Tag.StudyInstanceUID, VR.UI, "1.2.3.7");
		ds.setInt(Tag.Rows, VR.US, ROWS);
		ds.setInt(Tag.Columns, VR.US, COLUMNS);
		ds.setInt(Tag.SamplesPerPixel, VR.US, 1);
		ds.setString(Tag.PhotometricInterpretation, VR.CS, photometric);
		ds.setInt(Tag.BitsAllocated, VR.US, 8);
		ds.setInt(Tag.BitsStored, VR.US, 8);
		ds.setInt(Tag.HighBit, VR.US, 7);
		ds.setInt(Tag.PixelRepresentation, VR.US, 0);
		ds.setString(Tag.TransferSyntaxUID, VR.UI, UID.ExplicitVRLittleEndian);

		// Each call makes a new series with the same series UID, a null parent and empty
		// attributes.
		ISeriesInfo series = factory.createSeriesInfo(null, new Attributes(), "1.2.3.7.1");
		IObjectInfo object = factory.createObjectInfo(series, ds, iuid);
		ImageObject image = new ImageObject();
		image.setObjectInfo(object);
		image.setDataset(ds);
		image.setNumberOfFrames(1);
		CacheID cacheID = DataCacheProviderFactory.getCache().createID("1.2.3.7", iuid + "F0", 0);
		DataCacheProviderFactory.getCache().addPersistentObject(new ByteArrayContainer(pixels()),
				ByteArrayContainer.class, cacheID);
		// The frame refers to the cached bytes by cacheID; the pixels themselves are not held in
		// the image.
		image.setFrame(new CachedPixelDataInfo(UID.ExplicitVRLittleEndian, cacheID, ds), 0);
		image.finished();
		return image;
	}

	/**
	 * Runs blackening on one image and returns frame 0 of the result as exactly COLUMNS * ROWS
	 * bytes.
	 */
	private static byte[] blackened(ImageObject image, BlackeningInfo info) {
		Blackening blackening = new Blackening();
		Properties properties = new Properties();
		properties.put(BlackeningInfo.BLACKENING_INFO, info);
		// The box set travels in the properties under BLACKENING_INFO; the second argument is null
		// here.
		blackening.prepareProcessing(properties, null);
		ImageObject result = (ImageObject) blackening.process(image);
		// The input is Explicit VR Little Endian, so this check shows the output was re-encoded
		// uncompressed rather than copied.
		assertEquals(UID.ImplicitVRLittleEndian, result.getDataset().getString(Tag.TransferSyntaxUID));
		// The cast fails with a ClassCastException unless the processed frame carries its pixels
		// as an in-memory pixel data frame.
		IPixelDataFrame<?> frame = ((PixelDataFramePixelDataInfo) result.getFrame(0)).getPixelDataFrame();
		IPixelAccessor<?> accessor = frame.getPixelAccessor();
		try {
			// Arrays.copyOf makes a new array of exactly 24 bytes, so the returned bytes no longer
			// depend on the accessor's buffer after release.
			return Arrays.copyOf((byte[]) accessor.getData(), COLUMNS * ROWS);
		} finally {
			// The accessor is released in finally, so it is released even when the cast or the
			// copy throws.
			accessor.release();
		}
	}

	@Test
	void fillsObjectAndSeriesBoxes() {
		ImageObject image = image("MONOCHROME2", "1.2.3.7.1.1");
		BlackeningInfo info = new BlackeningInfo();
		// columns 1..2 of rows 0..1 for this frame, column 5 of every row for the whole series
		info.addBlackeningForObject(image.getObjectInfo(), 0, new BlackeningBox(new double[] { 1, 0 }, new double[] { 2, 1 }));
		// The series box reaches x = 9 and y = 9, beyond the 6 x 4 frame, so only column 5 of rows
		// 0 to 3 is filled.
		info.addBlackeningForSeries(image.getObjectInfo().getSeries(), new BlackeningBox(new double[] { 5, 0 }, new double[] { 9, 9 }));

		byte[] expected = pixels();
		for (int row = 0; row < ROWS; row++) {
			expected[row * COLUMNS + 5] = 0;
		}
		// Indices 1 and 2 are row 0, and 7 and 8 are row 1, at columns 1 and 2.
		expected[1] = expected[2] = expected[COLUMNS + 1] = expected[COLUMNS + 2] = 0;
		assertArrayEquals(expected, blackened(image, info));
	}

	@Test
	void fillsInvertedGreyWithTheBrightestValue() {
		ImageObject image = image("MONOCHROME1", "1.2.3.7.1.2");
		BlackeningInfo info = new BlackeningInfo();
		// A one-pixel box at column 0, row 3, which is index 3 * 6 + 0 = 18.
		info.addBlackeningForObject(image.getObjectInfo(), 0, new BlackeningBox(new double[] { 0, 3 }, new double[] { 0, 3 }));

		byte[] result = blackened(image, info);
		// Under MONOCHROME1 a byte of 255 reads as -1, so it is masked with 0xFF before comparing.
		assertEquals(255, result[3 * COLUMNS] & 0xFF);
		// Index 19 is the right-hand neighbour of the box and keeps its value 100.
		assertEquals(100, result[3 * COLUMNS + 1]);
	}

	@Test
	void clipsBoxesStartingLeftOfOrAboveTheImage() {
		ImageObject image = image("MONOCHROME2", "1.2.3.7.1.5");
		BlackeningInfo info = new BlackeningInfo();
		// The box starts at x = -2 and y = -1 and is clipped to columns 0 to 1 of row 0, which are
		// indices 0 and 1.
		info.addBlackeningForObject(image.getObjectInfo(), 0, new BlackeningBox(new double[] { -2, -1 }, new double[] { 1, 0 }));

		byte[] expected = pixels();
		expected[0] = expected[1] = 0;
		assertArrayEquals(expected, blackened(image, info));
	}

	@Test
	void passesImagesWithoutBoxes() {
		ImageObject image = image("MONOCHROME2", "1.2.3.7.1.3");
		ImageObject other = image("MONOCHROME2", "1.2.3.7.1.4");
		BlackeningInfo info = new BlackeningInfo();
		// Boxes exist only for the other image, so the image under test has none of its own.
		info.addBlackeningForObject(other.getObjectInfo(), 0, new BlackeningBox(new double[] { 0, 0 }, new double[] { 1, 1 }));
		Blackening blackening = new Blackening();
		Properties properties = new Properties();
		properties.put(BlackeningInfo.BLACKENING_INFO, info);
		blackening.prepareProcessing(properties, null);
		// assertSame shows that an image with no boxes comes back as the same instance, not as a
		// re-encoded copy.
		assertSame(image, blackening.process(image));
	}

	/**
	 * Same setup as blackened(), but it returns the processed image unread, for tests that check
	 * identity or the dataset.
	 */
	private static ImageObject process(ImageObject image, BlackeningInfo info) {
		Blackening blackening = new Blackening();
		Properties properties = new Properties();
		properties.put(BlackeningInfo.BLACKENING_INFO, info);
		blackening.prepareProcessing(properties, null);
		return (ImageObject) blackening.process(image);
	}

	@Test
	void passesImagesWithoutObjectInfo() {
		ImageObject image = image("MONOCHROME2", "1.2.3.7.1.6");
		ImageObject other = image("MONOCHROME2", "1.2.3.7.1.7");
		BlackeningInfo info = new BlackeningInfo();
		info.addBlackeningForObject(other.getObjectInfo(), 0, new BlackeningBox(new double[] { 0, 0 }, new double[] { 1, 1 }));
		// Without object info the image cannot be matched to any object or series box.
		image.setObjectInfo(null);
		assertSame(image, process(image, info));
	}

	@Test
	void clearsOverlayBitsOfAOnePixelBox() throws Exception {
		ImageObject image = image("MONOCHROME2", "1.2.3.7.1.8");
		image.getDataset().setInt(Tag.OverlayRows, VR.US, ROWS);
		image.getDataset().setInt(Tag.OverlayColumns, VR.US, COLUMNS);
		// Overlay Origin 1,1 is 1-based in DICOM, so the overlay's first bit lies on the image's
		// first pixel.
		image.getDataset().setInt(Tag.OverlayOrigin, VR.SS, 1, 1);
		// 4 x 6 overlay bits fill exactly 3 bytes; all bits start set, so a cleared bit shows as a
		// change.
		image.getDataset().setBytes(Tag.OverlayData, VR.OW, new byte[] { -1, -1, -1 });
		BlackeningInfo info = new BlackeningInfo();
		// Bit 18 is in byte 2 at bit position 2, so that byte goes from 0xFF to 0xFF & ~0x04 =
		// 0xFB.
		info.addBlackeningForObject(image.getObjectInfo(), 0, new BlackeningBox(new double[] { 0, 3 }, new double[] { 0, 3 }));
		// only bit 18 (row 3, column 0) is cleared
		assertArrayEquals(new byte[] { -1, -1, (byte) 0xFB }, process(image, info).getDataset().getBytes(Tag.OverlayData));
	}
}
