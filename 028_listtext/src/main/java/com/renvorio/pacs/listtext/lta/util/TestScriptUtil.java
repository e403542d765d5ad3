/*
 * Compares ARGB images pixel by pixel for test scripts and stores and loads them as PNG files.
 * compareArrays handles the null and size checks on IArrayWrapper values and passes the arrays to
 * a pluggable IArrayContentChecker; the image checker counts differing pixels against a tolerance
 * and, when given an array, marks them in a difference image. writeImageDifference ties these
 * together: it tries the main reference, then any alternates, and saves the difference image next
 * to the base path only when all of them fail.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.base.util.ImageUtils;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class TestScriptUtil {

	private static final ALogger log = ALogger.getLogger(TestScriptUtil.class);

	private static final String IMAGE_FORMAT = "png";
	/**
	 * Images read from disk are converted to this type so that their rasters are int-backed, which
	 * the wrapper used for comparing requires.
	 */
	private static final int IMAGE_TYPE = BufferedImage.TYPE_INT_ARGB;


	/**
	 * Compare two buffered images, optional produces difference image.
	 * Throws no exception
	 * @param referenceImage reference image or <code>null</code>
	 * @param actualImage result image to compare or <code>null</code>
	 * @param differenceImage optional difference image output or <code>null</code>. The size of this image must match the size of the two source images. If <code>null</code>, no difference image is generated.
	 * @param desc optional description for logging
	 * @param maxPixelDiffCount number of differing pixels that is still accepted
	 * @return <code>true</code> if source images are of same size and differ in at most <code>maxPixelDiffCount</code> pixels
	 */
	static boolean compareImagesInt(BufferedImage referenceImage, BufferedImage actualImage, BufferedImage differenceImage, String desc, int maxPixelDiffCount) {
		log.debug("Comparing two images: " + desc);

		try {
			// A reference or result that is not int-backed makes the wrapper throw
			// IllegalArgumentException, which is turned into false below.
			return compareArrays(BufferedImageWrapper.create(referenceImage), BufferedImageWrapper.create(actualImage), differenceImage,
					new BufferedImageContentChecker(maxPixelDiffCount));
		} catch (IllegalArgumentException e) {
			log.warn("Comparing images failed", e);
			return false;
		}
	}


	/**
	 * Two nulls count as equal; one missing side or unequal lengths give false and, if a
	 * difference image is given, draw the reason into it. Lengths are total pixel counts, so a
	 * 100x50 and a 50x100 image pass this check.
	 */
	public static <T extends IArrayWrapper> boolean compareArrays(T reference, T result, BufferedImage differenceImage, IArrayContentChecker<T> comparator) {
		if (reference == null && result == null) {
			return true;
		}
		if (reference == null) {
			createErrorImage("Reference image missing", differenceImage);
			return false;
		}
		if (result == null) {
			createErrorImage("Result image missing", differenceImage);
			return false;
		}
		final int length = reference.getLength();

		// Same size?
		if (result.getLength() != length) {
			final String msg = "Not the same length";
			log.warn(msg);
			createErrorImage(msg, differenceImage);
			return false;
		}

		// compare content
		final int[] differenceData;
		if (differenceImage == null) {
			differenceData = null;
		} else {
			// Writes straight into the difference image's own backing array, so it must be
			// int-backed for this cast.
			differenceData = ((DataBufferInt) differenceImage.getRaster().getDataBuffer()).getData();
			// Checked before comparing because the checker writes differenceData at the same
			// indices it reads from the two sources.
			if (differenceData.length != length) {
				log.warn("Internal length error");
				return false;
			}
		}

		return comparator.compare(reference, result, differenceData);
	}

	public interface IArrayContentChecker<T extends IArrayWrapper> {

		boolean compare(T reference, T result, int[] differenceData);
	}

	/**
	 * Exposes the image's backing int array itself, not a copy, so comparisons read the live pixel
	 * data.
	 */
	private static class BufferedImageWrapper implements IArrayWrapper {

		private final int[] data;

		private BufferedImageWrapper(BufferedImage image) {
			DataBuffer dataBuffer = image.getRaster().getDataBuffer();
			if (dataBuffer instanceof DataBufferInt) {
				data = ((DataBufferInt) dataBuffer).getData();
			} else {
				throw new IllegalArgumentException("Unsupported data buffer class: " + dataBuffer.getClass());
			}
		}

		static BufferedImageWrapper create(BufferedImage image) {
			if (image == null)
				return null;

			return new BufferedImageWrapper(image);
		}

		@Override
		public int getLength() {
			return data.length;
		}

		int[] getData() {
			return data;
		}
	}

	private static class BufferedImageContentChecker implements IArrayContentChecker<BufferedImageWrapper> {

		private final int maxPixelDiffCount;

		BufferedImageContentChecker(int maxPixelDiffCount) {
			this.maxPixelDiffCount = maxPixelDiffCount;
		}

		@Override
		public boolean compare(BufferedImageWrapper reference, BufferedImageWrapper result, int[] differenceData) {
			int[] referenceData = reference.getData();
			int[] resultData = result.getData();

			final int length = reference.getLength();

			// compare content
			int actualPixelDiffCount = 0;
			// Without a difference array the loop stops at the first pixel over the tolerance;
			// with one it runs to the end so every differing pixel gets marked.
			for (int i = 0; i < length; i++) {
				if (referenceData[i] != resultData[i]) {
					actualPixelDiffCount++;
					if (differenceData == null && actualPixelDiffCount > maxPixelDiffCount) {
						return false;
					} else if (differenceData != null) {
						// XOR of the two ARGB values with alpha forced opaque: 0xFF0000FF against
						// 0xFF0000FE gives 0x00000001, stored as 0xFF000001. Matching pixels keep
						// their prior value, transparent black in a freshly created image.
						differenceData[i] = (referenceData[i] ^ resultData[i]) | 0xff000000;
					}
				}
			}

			// With a tolerance of 2, three differing pixels give false and two give true.
			boolean isSame = actualPixelDiffCount <= maxPixelDiffCount;
			if (!isSame) {
				log.debug("Difference found for {} pixels (allowed: {})", actualPixelDiffCount, maxPixelDiffCount);
			}

			return isSame;
		}
	}

	public static void writeImage(BufferedImage image, String basePathName) {
		writeImage(image, getImageFile(basePathName));
	}


	/**
	 * Missing parent directories are created; a failed mkdirs or write is only logged, so the
	 * caller gets no sign that nothing was stored.
	 */
	public static void writeImage(BufferedImage image, File file) {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			log.warn("Creating directory failed: " + dir);
		}
		try {
			ImageIO.write(image, IMAGE_FORMAT, file);
		} catch (IOException e) {
			log.error("Storing image to file failed: " + file, e);
		}
	}

	static BufferedImage readImage(String basePathName) {
		return readImage(getImageFile(basePathName));
	}

	/**
	 * Returns null for a missing file, an I/O error or a file ImageIO cannot decode; otherwise the
	 * image is passed through ImageUtils.toType with IMAGE_TYPE.
	 */
	public static BufferedImage readImage(File file) {
		if (!file.exists()) {
			return null;
		}
		BufferedImage img;
		try {
			img = ImageIO.read(file);
		} catch (IOException e) {
			log.error("Reading image from file failed: " + file, e);
			return null;
		}
		if (img == null) {
			log.warn("Reading image from file failed: " + file);
			return null;
		}

		return ImageUtils.toType(img, IMAGE_TYPE);
	}

	public static File getImageFile(String basePathName) {
		return getFile(basePathName, IMAGE_FORMAT);
	}

	/**
	 * Appends '.' and the suffix, so "out/shot" with "png" gives "out/shot.png".
	 */
	public static File getFile(String basePathName, String suffix) {
		return new File(new StringBuilder(basePathName).append('.').append(suffix).toString());
	}

	public static BufferedImage createErrorImage(String message) {
		return createErrorImage(message, createDummyImage());
	}

	/**
	 * Draws the message in white at font size 50 with its baseline at y=50, over whatever the
	 * image already holds, and returns the same image, or null when none is given.
	 */
	private static BufferedImage createErrorImage(String message, BufferedImage result) {
		if (result == null)
			return null;

		Graphics2D g = result.createGraphics();
		g.setColor(Color.WHITE);
		g.setFont(g.getFont().deriveFont(50f));
		g.drawString(message, 0, 50);
		g.dispose();
		return result;
	}

	public static boolean writeImageDifference(BufferedImage referenceImage, Iterable<BufferedImage> alternateReferenceImages,
			BufferedImage actualImage, String basePathName, int maxPixelDiffCount) {
		BufferedImage differenceImage;
		if (referenceImage != null) {
			// Sized from the reference so its pixel count matches a result of the same size; a
			// result of another size is rejected before any pixel is marked and this image then
			// only carries the error text.
			differenceImage = new BufferedImage(referenceImage.getWidth(), referenceImage.getHeight(), IMAGE_TYPE);
		} else {
			// Without a reference the difference image is a 350x100 placeholder that only receives
			// the "Reference image missing" text.
			differenceImage = createDummyImage();
		}

		boolean isSame = compareImagesInt(referenceImage, actualImage, differenceImage, basePathName, maxPixelDiffCount);
		if (isSame) {
			return true;
		}

		if (alternateReferenceImages != null) {
			for (BufferedImage alternateReferenceImage : alternateReferenceImages) {
				// Alternates are compared without a difference image, so a saved difference always
				// refers to the main reference.
				if (compareImagesInt(alternateReferenceImage, actualImage, null, null, maxPixelDiffCount)) {
					log.debug("Alternate reference image matches result image");
					return true;
				}
			}
		}

		log.warn("Difference in images:" + basePathName);
		writeImage(differenceImage, basePathName);
		return false;
	}

	private static BufferedImage createDummyImage() {
		return new BufferedImage(350, 100, IMAGE_TYPE);
	}
}
