/*
 * Blacks out rectangular boxes in the pixel data and overlay bit planes of exported images,
 * writing the result into a new image object where any box applies. prepareProcessing must run
 * first: it stores the box lookup and the fill value that process then reads for every image.
 * process picks the case: an unchanged image, overlays zeroed on frameless presentation states, or
 * one blackenFrame call per frame in ascending order. blackenFrame clears overlay bits through
 * clearBits, copies pixel data through copyData and fills each box row through clearPart. The
 * dataset is set up and rewritten only when frame 0 is handled, and later frames reuse it.
 */
package com.renvorio.pacs.data.export.blackening;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IMemoryPool;
import com.renvorio.pacs.data.export.ImageObject;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.export.ProcessingProperty;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;
import com.renvorio.pacs.data.shared.pixel.PixelDataFramePixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.PixelDataFrameUtilities;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;

public class Blackening implements IProcessingElement {

	/**
	 * Supplies the arrays that copyData fills, so a blackened frame never writes into the source
	 * frame's array.
	 */
	private static final IMemoryPool memPool = DataCacheProviderFactory.getMemoryPool();

	private static final ALogger log = ALogger.getLogger(Blackening.class);

	/**
	 * Written as the transfer syntax of every blackened image when frame 0 is handled.
	 */
	private static final String TARGET_TS = "1.2.840.10008.1.2"; //$NON-NLS-1$

	public static final String ID = "Blackening"; //$NON-NLS-1$

	public static final String BLACKENING_COLOR = "blackeningColor";

	/**
	 * Frameless objects of these SOP classes have all their overlay data zeroed in process,
	 * whatever boxes exist.
	 */
	private static final Set<String> PRESENTATION_STATE_SOP_CLASSES = new HashSet<String>(Arrays.asList(
			UID.GrayscaleSoftcopyPresentationStateStorage,
			UID.ColorSoftcopyPresentationStateStorage,
			UID.PseudoColorSoftcopyPresentationStateStorage,
			UID.BlendingSoftcopyPresentationStateStorage,
			UID.XAXRFGrayscaleSoftcopyPresentationStateStorage));

	/**
	 * Indexed by bit offset within a byte (0..7) and ANDed onto the first byte of a cleared run in
	 * clearBits; maskEnd plays the same role for the byte after the run.
	 */
	private static final byte[] maskStart = new byte[] { (byte)0x00, (byte)0x01, (byte)0x03, (byte)0x07, (byte)0x0F, (byte)0x1F, (byte)0x3F, (byte)0x7F };

	private static final short[] maskEnd = new short[] { 0xFF, 0xFE, 0xFC, 0xF8, 0xF0, 0xE0, 0xC0, 0x80 };

	/**
	 * Fill value for pixel boxes; the property can replace it, and inverse monochrome frames
	 * override it per frame.
	 */
	private int blackeningColor = 0x00;

	/**
	 * Stays null until prepareProcessing finds the key, and while it is null process returns every
	 * image unchanged.
	 */
	private BlackeningInfo blackeningInfo;

	@Override
	public void cleanUp() {
		blackeningInfo = null;
	}

	@Override
	public void finishProcessing() {

	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void prepareProcessing(Properties properties, List<? extends Object> objects) {
		// The key matches BlackeningInfo.BLACKENING_INFO. A missing key keeps the previous value,
		// so a later call without the color keeps the earlier color.
		if (properties.containsKey("blackeningInfo")) {
			blackeningInfo = (BlackeningInfo) properties.get("blackeningInfo");
		}
		if (properties.containsKey(BLACKENING_COLOR)) {
			// The property value must be an Integer, or this cast throws ClassCastException.
			blackeningColor = (Integer) properties.get(BLACKENING_COLOR);
		}
	}

	@Override
	public Object process(Object element) {
		ImageObject image = (ImageObject) element;
		// Segmentation objects are never blackened, even when boxes exist.
		if (blackeningInfo == null || !blackeningInfo.containsBlackening() ||
			UID.SegmentationStorage.equals(image.getDataset().getString(Tag.SOPClassUID)))
			return image;

		if (image.getFrameCount() == 0) {
			// Zeroes every overlay group without looking at the boxes, because frameless objects
			// have no frame to place boxes on.
			if (blackeningInfo.containsBlackening() && PRESENTATION_STATE_SOP_CLASSES.contains(image.getDataset().getString(Tag.SOPClassUID))) {
				image.setDataset(image.getDataset());
				clearAllOverlayData(image.getDataset());
			}
			return image;
		}

		// Boxes are looked up by object info, so an object without it has none and is returned
		// as it is.
		if (image.getObjectInfo() == null)
			return image;

		ImageObject blackenedImage;
		// A single frame without boxes keeps the same object; otherwise a new ImageObject receives
		// the result.
		if (image.getFrameCount() == 1) {
			List<BlackeningBox> blackenings = blackeningInfo.getBlackening(image.getObjectInfo(), 0);
			if (blackenings.isEmpty())
				blackenedImage = image;
			else {
				blackenedImage = new ImageObject();
				blackenFrame(image, blackenedImage, blackenings, 0);
			}
		}
		else {
			blackenedImage = new ImageObject();
			// Frames run from 0 upward because blackenFrame sets the dataset at frame 0; frames
			// without boxes still get a copied, unchanged frame.
			for (int frame = 0; frame < image.getFrameCount(); ++frame) {
				List<BlackeningBox> blackenings = blackeningInfo.getBlackening(image.getObjectInfo(), frame);
				blackenFrame(image, blackenedImage, blackenings, frame);
			}
		}
		return blackenedImage;
	}

	private void clearAllOverlayData(Attributes dataset) {
		for (int g = 0; g < 0x10; ++g) {
			// Picks an even overlay group offset, e.g. g = 3 gives 0x00060000, which added to
			// Tag.OverlayData addresses group 6006.
			int groupTag = (g * 2) << 16;
			if (dataset.contains(groupTag + Tag.OverlayData)) {
				byte[] overlayData = null;
				try {
					overlayData = dataset.getBytes(groupTag + Tag.OverlayData);
				} catch (IOException e) {
					log.error("Failed to read overlay data from dicom object", e);
				}
				if (overlayData != null)
					for (int i = 0; i < overlayData.length; i++)
						overlayData[i] = 0;
			}
		}
	}

	private void blackenFrame(ImageObject image, ImageObject blackenedImage, List<BlackeningBox> blackenings, int frame) {
		if (frame == 0) {
			// Later frames use this dataset, so frame 0 must be blackened before any other frame.
			blackenedImage.setDataset(image.getDataset());
			blackenedImage.setNumberOfFrames(image.getFrameCount());
		}

		Attributes dataset = blackenedImage.getDataset();

		if (!blackenings.isEmpty()) {
			for (int g = 0; g < 0x10; ++g) {
				// Overlay(s) 6000..601F, even -> 2,4,6,...
				// x = 6000 + g * 2
				int groupTag = (g * 2) << 16;
				if (dataset.contains(groupTag + Tag.OverlayData)) {
					byte[] overlayData = null;
					try {
						overlayData = dataset.getBytes(groupTag + Tag.OverlayData);
					} catch (IOException e) {
						log.error("Failed to read overlay data from dicom object", e);
					}
					if (ArrayUtils.isNotEmpty(overlayData)) {
						// Without these tags the overlay counts as one frame that starts at image
						// frame 1.
						int numberOfFramesInOverlay = dataset.getInt(groupTag + Tag.NumberOfFramesInOverlay, 1);
						int imageFrameOrigin = dataset.getInt(groupTag + Tag.ImageFrameOrigin, 1);

						// Example: with ImageFrameOrigin 1, image frame 0 maps to overlay frame 0;
						// with origin 3, frame 0 gives -2 and the overlay is left untouched.
						int overlayFrameIndex = frame - imageFrameOrigin + 1; // TODO: Check if off-by-1 is correct here

						if (overlayFrameIndex >= 0 && overlayFrameIndex < numberOfFramesInOverlay) {
							int width = dataset.getInt(groupTag + Tag.OverlayColumns, 0);
							int height = dataset.getInt(groupTag + Tag.OverlayRows, 0);
							// Overlay frames are packed contiguously without padding: with 10x10
							// bits, frame 2 starts at bit 200.
							int dataOffset = overlayFrameIndex * width * height;
							
							// OverlayOrigin holds row then column, both 1-based, hence origin[1]
							// for x and the minus 1. With origin (5, 10), a box at x = 20 lands on
							// overlay column 11.
							int[] origin = dataset.getInts(groupTag + Tag.OverlayOrigin);
							for (BlackeningBox box : blackenings) {
								int bx1 = Math.max((int) box.getP1()[0] - (origin[1] - 1), 0);
								int by1 = Math.max((int) box.getP1()[1] - (origin[0] - 1), 0);
								int bx2 = Math.min((int) box.getP2()[0] - (origin[1] - 1), width - 1);
								int by2 = Math.min((int) box.getP2()[1] - (origin[0] - 1), height - 1);

								// A box that is one pixel wide or high after clamping is
								// cleared too.
								if (bx1 <= bx2 && by1 <= by2) {
									int boxWidth = bx2 - bx1 + 1;
									// Each box row is one run of boxWidth bits, starting at row y,
									// column bx1 of this overlay frame.
									for (int y = by1; y <= by2; y++) {
										clearBits(overlayData, dataOffset + y * width + bx1, boxWidth);
									}
								}
							}
						}
					}
				}
			}
		}

		IPixelDataInfo originalPDI = image.getFrame(frame);
		String instanceUID = dataset.getString(Tag.SOPInstanceUID);

		IPixelDataFrame<?> originalPDF = PixelDataFrameUtilities.createPixelDataFrame(PixelDataFrameUtilities.DefaultPixelDataFrameProvider, originalPDI,
																					 instanceUID);
		Object originalData = originalPDF.getOriginalData();
		// The copy is what gets blackened and stored, so the source frame keeps its pixels.
		Object blackenedData = copyData(originalData, originalPDF);

		int color = blackeningColor;
		PhotometricInterpretation photometricInterpretation =
			PhotometricInterpretation.get(dataset.getString(Tag.PhotometricInterpretation));
		if (photometricInterpretation == PhotometricInterpretation.InverseMonochrome) {
			int bits = dataset.getInt(Tag.BitsStored, 0);
			// Fills with the largest stored value, e.g. BitsStored 12 gives 4095; a missing
			// BitsStored gives 2^0 - 1 = 0.
			color = (int) Math.pow(2, bits) - 1;
		}

		// Pixel boxes use frame coordinates directly, with no origin shift.
		for (BlackeningBox box : blackenings) {
			int x1 = (int) box.getP1()[0];
			// Boxes that start outside the frame are skipped, and ends beyond the edge are
			// clamped. Start values are clamped at 0.
			if (x1 >= originalPDF.getWidth()) {
				continue;
			}
			x1 = Math.max(x1, 0);
			int y1 = (int) box.getP1()[1];
			if (y1 >= originalPDF.getHeight()) {
				continue;
			}
			y1 = Math.max(y1, 0);

			int x2 = (int) box.getP2()[0];
			if (x2 >= originalPDF.getWidth()) {
				x2 = originalPDF.getWidth() - 1;
			}
			int y2 = (int) box.getP2()[1];
			if (y2 >= originalPDF.getHeight()) {
				y2 = originalPDF.getHeight() - 1;
			}
			// Only x is checked here; when y2 < y1 the row loop below runs zero times.
			if (x2 < x1) {
				continue;
			}

			int boxWidth = (x2 - x1 + 1);

			for (int y = y1; y <= y2; y++) {
				// Row-major pixel index, e.g. width 512, row 3, x1 10 gives 1546.
				int index = y * originalPDF.getWidth() + x1;
				clearPart(blackenedData, index, boxWidth, originalPDF.getPixelDataClass(), color);
			}
		}
		if (frame == 0) {
			// Done only once, since all frames share this dataset.
			dataset.setString(Tag.TransferSyntaxUID, VR.UI, TARGET_TS);
			dataset.setInt(Tag.PlanarConfiguration, VR.US, 0);
			if (photometricInterpretation == PhotometricInterpretation.YBRFull ||
				photometricInterpretation == PhotometricInterpretation.YBRFull422 ||
				photometricInterpretation == PhotometricInterpretation.YBRIrreversibleColorTransforamtion ||
				photometricInterpretation == PhotometricInterpretation.YBRPartial420 ||
				photometricInterpretation == PhotometricInterpretation.YBRPartial422 ||
				photometricInterpretation == PhotometricInterpretation.YBRReversibleColorTransforamtion) {
				// YBR data is relabelled as RGB.
				dataset.setString(Tag.PhotometricInterpretation, VR.CS, PhotometricInterpretation.RGBColor.dicom());
			}
		}
		IPixelDataFrame<?> newPDF = PixelDataFrameUtilities.createPixelDataFrame(dataset, blackenedData);
		IPixelDataInfo newPDI = new PixelDataFramePixelDataInfo((IPixelDataFrame) newPDF, dataset);

		blackenedImage.setFrame(newPDI, frame);
	}

	private void clearBits(byte[] overlayData, int index, int boxWidth) {
		// lastByte is the byte that holds the first bit after the run. Example: index 13, boxWidth
		// 10 gives firstByte 1 and lastByte 2 (23 / 8); byte 1 is masked with maskStart[5], byte 2
		// with maskEnd[7], and no whole byte lies between them.
		int firstByte = index / 8;
		int lastByte = (index + boxWidth) / 8;

		if (firstByte == lastByte) {
			overlayData[firstByte] &= (maskStart[index % 8] | maskEnd[(index + boxWidth) % 8]);
		}
		else {
			overlayData[firstByte] &= maskStart[index % 8];
			Arrays.fill(overlayData, firstByte + 1, lastByte, (byte) 0x00);
			// A run that ends exactly at the end of the data makes lastByte one past the array, so
			// that byte is skipped.
			if (lastByte < overlayData.length) {
				overlayData[lastByte] &= maskEnd[(index + boxWidth) % 8];
			}
		}
	}

	/**
	 * Creates a copy of the pixel data array.
	 *
	 * @param data the pixel data array
	 * @param pdf the pixel data frame the data belongs to
	 * @return byte[], short[], int[] or ByteArrayContainer, depending on data type
	 */
	private static Object copyData(Object data, IPixelDataFrame<?> pdf) {
		Class<?> c = pdf.getPixelDataClass();
		// Copies getNumPixels elements. For a ByteArrayContainer the copy starts at its offset,
		// and the new container starts at offset 0.
		int l = pdf.getNumPixels();
		if (byte[].class == c) {
			byte[] nData = memPool.allocBytes(l);
			System.arraycopy(data, 0, nData, 0, l);
			return nData;
		} else if (short[].class == c) {
			short[] nData = memPool.allocShorts(l);
			System.arraycopy(data, 0, nData, 0, l);
			return nData;
		} else if (int[].class == c) {
			int[] nData = memPool.allocInts(l);
			System.arraycopy(data, 0, nData, 0, l);
			return nData;
		} else if (ByteArrayContainer.class == c) {
			byte[] nData = memPool.allocBytes(l);
			System.arraycopy(((ByteArrayContainer) data).getData(), ((ByteArrayContainer) data).getOffset(), nData, 0, l);
			return new ByteArrayContainer(nData, 0, l);
		} else {
			throw new IllegalArgumentException("Unknown type for pixel data: " + c);
		}
	}

	/**
	 * Clear the pixels in the specified range of the specified pixel data array.
	 * @param data the pixel data array
	 * @param index The first pixel index in the pixel data array to be cleared.
	 * @param width The number of pixels to be cleared.
	 * @param pixelDataClass The class of the pixel data array.
	 * @param blackeningColor The color of the blackening.
	 */
	private static void clearPart(Object data, int index, int width, Class<?> pixelDataClass, int blackeningColor) {
		if (pixelDataClass == byte[].class) {
			// The color is narrowed by the cast, e.g. 0x1FF becomes the byte 0xFF.
			Arrays.fill((byte[]) data, index, index + width, (byte) blackeningColor);
		} else if (pixelDataClass == short[].class) {
			Arrays.fill((short[]) data, index, index + width, (short) blackeningColor);
		} else if (pixelDataClass == int[].class) {
			Arrays.fill((int[]) data, index, index + width, blackeningColor);
		} else if (pixelDataClass == ByteArrayContainer.class) {
			Arrays.fill(((ByteArrayContainer) data).getData(), index, index + width, (byte) blackeningColor);
		} else {
			throw new IllegalArgumentException("Unknown type for pixel data: " + pixelDataClass);
		}
	}

	@Override
	public ProcessingProperty[] queryProperties() {
		return null;
	}

	@Override
	public boolean supportsConcurrentProcessing() {
		// process reads blackeningInfo and blackeningColor but writes neither.
		return true;
	}

}
