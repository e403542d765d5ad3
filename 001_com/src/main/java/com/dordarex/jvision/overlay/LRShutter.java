package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.ByteGrayscaleBufferedImageHolder;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Dimension;

/**
 * Implements a shutter for area presentation objects. A LR shutter will blank
 * out the image left and right of the left and right extents of the area.
 * 
 */
public class LRShutter extends Shutter {

	/**
	 * Per row, the first and last non-zero mask column. They are only valid between the two
	 * vertical limits.
	 */
	private short[] limitsLeft, limitsRight;
	/**
	 * top and bot of the extents of the area
	 */
	private short verticalLimits[] = new short[2];
	private PresentationObject lastPO = null;

	/**
	 * Constructs a LR shutter with the given shutter value.
	 * 
	 * @param shv
	 *            the shutter value
	 */
	public LRShutter(int shv) {
		super();
		setShutterValue(shv);
	}

	/**
	 * Updates the shutter with the outline of the given presentation object and
	 * thus cause the shutter not to blank out what is inside the presentation
	 * object.
	 * 
	 * @param presObject
	 *            the presentation object
	 */
	public void update(PresentationObject presObject) {
		lastPO = presObject;
		// Setting these to null forces applyShutter to recompute the limits for the new object.
		limitsLeft = null;
		limitsRight = null;
	}

	/**
	 * Calculate the limits of the area for the current PO. If the limits do not
	 * need to be recalculated, do nothing.
	 */
	private void calculateLimits() {
		Dimension size = lastPO.getSize();
		boolean recalNeeded = false;
	
		// The arrays are reused when they are large enough; recalculation only happens when they
		// are reallocated.
		if (limitsLeft == null || limitsLeft.length < size.height) {
			limitsLeft = new short[size.height];
			recalNeeded = true;
		}
		if (limitsRight == null || limitsRight.length < size.height) {
			limitsRight = new short[size.height];
			recalNeeded = true;
		}
		if (!recalNeeded) {
			return;
		}

		short[] leftLimit = limitsLeft;
		short[] rightLimit = limitsRight;
		short[] verticalLimit = verticalLimits;

		ByteGrayscaleBufferedImageHolder mask = new ByteGrayscaleBufferedImageHolder(
				size.width, size.height);
		byte[] data = mask.data;

		mask.clear();
		boolean isShutter = lastPO.isShutter();
		// Shutter mode is turned off while painting into the mask so that the real shape is drawn,
		// then the previous mode is restored.
		lastPO.setShutterMode(false);
		// objects implementing IShutterObject provide a solid shape for the mask
		if (lastPO instanceof IShutterObject) { 
			((IShutterObject) lastPO).paintSolidShape(mask);	
		} else {
			lastPO.paintShape(mask);
		}
		lastPO.setShutterMode(isShutter);
		/**
		 * find top of selected area. Use the scanning method since some
		 * shapes (e.g. polygon and arcs) may report incorrect bounding boxes.
		 */
		int top, bot;
		top = bot = -1;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != 0) {
				// Converts the first set byte into its row index, e.g. i = 1050 with width 512
				// gives row 2.
				top = i / size.width;
				break;
			}
		}
		// With an empty mask both limits are 0, so applyShutter blanks every row except row 0,
		// where the left and right limits are still 0.
		if (top == -1) {
			// this is an empty PO
			verticalLimit[0] = 0;
			verticalLimit[1] = 0;
			mask.release();
			return;
		}
		/**
		 * Find bottom, using the same method
		 */
		int tl = top * size.width;
		// Scanning stops above the top row, so bot is at least top; if only top has pixels, bot
		// stays -1 and the middle loop does nothing.
		for (int i = data.length - 1; i > tl; i--) {
			if (data[i] != 0) {
				bot = i / size.width;
				break;
			}
		}
		verticalLimit[0] = (short) top;
		verticalLimit[1] = (short) bot;

		/*
		 * Calculate limits.
		 */
		int x;
		// Every row between top and bot is assumed to contain a mask pixel; a row without one
		// keeps its old limit values.
		for (int y = top; y <= bot; y++) {
			int ls = y * size.width;
			for (x = 0; x < size.width; x++) {
				if (data[ls + x] != 0) {
					leftLimit[y] = (short) x;
					break;
				}
			}
			for (x = size.width - 1; x >= 0; x--) {
				if (data[ls + x] != 0) {
					rightLimit[y] = (short) x;
					break;
				}
			}
		}
		mask.release(); // release it to bufferedImagePool
	}

	/**
	 * Applies the shutter to a given image.
	 * 
	 * @param dataObject
	 *            the image data (int[] or byte[])
	 * @param wi
	 *            width of the image
	 * @param hi
	 *            height of the image
	 */
	public void applyShutter(Object dataObject, int wi, int hi) {

		// The limits are computed lazily on the first apply after update.
		if (limitsLeft == null) {
			calculateLimits();
		}
		int iline = wi;
		int limitL = 0;
		int limitR = 0;
		int destCtr = 0, startCtr = 0;

		int lowerLimit = verticalLimits[0];
		int upperLimit = verticalLimits[1];
		// Forces full alpha for int ARGB data. In the byte path only the low byte is used.
		shutterValue |= 0xFF000000;
		try {

			if (dataObject instanceof int[]) {

				int[] data = (int[]) dataObject;

				// clear out top rows
				for (int i = 0; i < lowerLimit; i++) {
					destCtr = iline * i;
					for (int j = 0; j < wi; j++) {
						data[destCtr] = shutterValue;
						destCtr++;
					}
				}

				startCtr = lowerLimit * iline;
				for (int i = lowerLimit; i <= upperLimit; i++) {
					limitL = limitsLeft[i];
					limitR = limitsRight[i];
					// blank out left of each row
					destCtr = startCtr;
					for (int j = 0; j < limitL; j++) {
						data[destCtr] = shutterValue;
						destCtr++;
					}

					// blanks out right of each row
					destCtr = iline * i + limitR + 1;
					for (int j = limitR + 1; j < wi; j++) {
						data[destCtr] = shutterValue;
						destCtr++;
					}
					startCtr += iline;

				}// for each row

				// clear out bottom rows
				for (int i = upperLimit + 1; i < hi; i++) {
					destCtr = iline * i;
					for (int j = 0; j < wi; j++) {
						data[destCtr] = shutterValue;
						destCtr++;
					}
				}

			} else if (dataObject instanceof byte[]) {

				byte[] data = (byte[]) dataObject;

				byte shutterValueb = (byte) shutterValue;
				// clear out top rows

				for (int i = 0; i < lowerLimit; i++) {
					destCtr = iline * i;
					for (int j = 0; j < wi; j++) {
						data[destCtr] = shutterValueb;
						destCtr++;
					}
				}

				startCtr = lowerLimit * iline;
				for (int i = lowerLimit; i <= upperLimit; i++) {
					limitL = limitsLeft[i];
					limitR = limitsRight[i];
					// blank out left of each row
					destCtr = startCtr;
					for (int j = 0; j < limitL; j++) {
						data[destCtr] = shutterValueb;
						destCtr++;
					}

					// blanks out right of each row
					destCtr = iline * i + limitR + 1;
					for (int j = limitR + 1; j < wi; j++) {
						data[destCtr] = shutterValueb;
						destCtr++;
					}
					startCtr += iline;

				}
				// clear out bottom rows
				for (int i = upperLimit + 1; i < hi; i++) {
					destCtr = iline * i;
					for (int j = 0; j < wi; j++) {
						data[destCtr] = shutterValueb;
						destCtr++;
					}
				}

			}// else

		} catch (Exception ex) {

			ALogger.getLogger(LRShutter.class).error("Paint exception", ex);
		}

	}

	public Shutter clone() {
		LRShutter myClone = new LRShutter(0);
		myClone.shutterValue = this.shutterValue;
		return myClone;
	}

}
