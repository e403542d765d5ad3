package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.listtext.dicomobject.module.ps.BitmapDisplayShutterModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayShutterModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ShutterShape;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract implementation of a shutter.
 * A shutter defines areas of an image that should not be displayed.
 * Shuttered image areas are filled with a shutter value.
 */
public abstract class Shutter {

	protected static ALogger log = ALogger.getLogger(Shutter.class);

	/**
	 * The default outline color for displayed shutter.
	 */
	public static final Color OUTLINE_COLOR = new Color((int) Config.impaxee.jvision.SHUTTER.ShutterOutlineColor
			.get());

	/**
	 * Indicates if the outline of shutter objects should be displayed.
	 */
	public static final boolean DISPLAY_OUTLINE = true;

	/**
	 * Abstract constructor. Sets the shutter value to opaque black.
	 */
	public Shutter() {
		shutterValue = 0xFF000000;
	}

	/**
	 * Creates a Shutter with the given shutter value.
	 *
	 * @param shutterValue
	 *            the shutter value in the same colorspace as the image
	 */
	public Shutter(int shutterValue) {
		this();
		setShutterValue(shutterValue);
	}

	/**
	 * Updates this shutter area or displays the outline of the shutterarea.
	 *
	 * @param overlay
	 * 	The PresentationObject this shutter belongs to.
	 */
	public abstract void update(PresentationObject overlay);

	/**
	 * Applies a shutter to a given pixel buffer.
	 *
	 * @param buffer    Pixel buffer
	 * @param startoffs offset in the pixel buffer
	 * @param stride    stride of the pixel buffer
	 */
	public abstract void applyShutter(Object buffer, int startoffs, int stride);

	/**
	 * Sets the shutter value.
	 * Shutter areas will be filled with this color.
	 */
	public void setShutterValue(int shutterValue) {
		// Scales a 16-bit value (0..65535) to 0..255 and repeats that byte in the red, green and
		// blue positions, e.g. 32768 -> 127 -> 0x7F7F7F. The alpha byte is left zero, unlike the
		// opaque black set by the no-argument constructor. Values above 65535 give a byte above
		// 255 that spills into higher bits.
		int shutterValueByte = shutterValue * 255 / 65535;
		this.shutterValue = (shutterValueByte << 16) | (shutterValueByte << 8) | shutterValueByte;
	}

	/**
	 * Returns the shutter value scaled back to the 16 bit range.
	 *
	 * @return Shutter value in the 16 bit range
	 */
	public int getShutterValue() {
		// Only the low (blue) byte is read back, so the round trip loses precision: 32768 -> 127
		// -> 32639.
		int shutterValueByte = (shutterValue & 0xFF);
		return shutterValueByte * 65535 / 255;
	}

	/* ====================== INSTANCE FIELDS =================================== */

	protected int shutterValue;

	/* ====================== INSTANCE METHODS =================================== */

	@Override
	public abstract Shutter clone();

	/**
	 * @param in The input data.
	 * @param rows The amount of rows.
	 * @param columns The amount of columns.
	 * @param out The output buffer, one byte per bit.
	 * @return The corresponding byte array.
	 */
	protected static byte[] convert1To8ByteArray(byte[] in, int rows, int columns, byte[] out) {
		// Input that does not hold exactly one bit per pixel is returned unchanged, so callers may
		// get back the packed array instead of out.
		if ((in.length * 8) != (rows * columns)) {
			return in;
		}

		int indexIn = 0;
		int indexOut = 0;
		int dataI = 0;

		for (int i = 0; i < in.length; i++) {
			dataI = in[indexIn++];

			for (int j = 0; j < 8; j++) {
				// Bits are unpacked least significant first, so bit 0 of each input byte becomes
				// the first pixel of its group of eight; out must hold at least in.length * 8
				// entries.
				out[indexOut++] = (byte) ((dataI >> j) & 0x01);
			}
		}
		return out;
	}

	public static List<PresentationObject> createShutterObjectPST(IFramePresentationState fps) {
		List<PresentationObject> shutters = new ArrayList<>();
		// Both the display shutter module and the bitmap display shutter module take the same
		// bitmap overlay frame; either module may be null and then adds nothing.
		shutters.addAll(createShutterObjectPST(fps.getDisplayShutterModule(), fps
				.getBitmapDisplayShutterOverlayFrame()));
		shutters.addAll(createBitmapShutterObjectPST(fps.getBitmapDisplayShutterModule(), fps
				.getBitmapDisplayShutterOverlayFrame()));
		return shutters;
	}

	private static List<PresentationObject> createShutterObjectPST(DisplayShutterModule dsm, OverlayFrame overlayFrame) {
		if (dsm == null) {
			return Collections.emptyList();
		}
		List<PresentationObject> shutters = new ArrayList<>();
		List<ShutterShape> shapes = dsm.shutterShapes();
		int shutterValue = 0;
		// Without a presentation value the shutters fill with 0, which setShutterValue maps to
		// black.
		if (dsm.getShutterPresentationValue() != null) {
			shutterValue = dsm.getShutterPresentationValue();
		}
		for (ShutterShape shape : shapes) {
			try {
				switch (shape) {
				case Rectangular:
					int x1 = dsm.getShutterLeftVerticalEdge();
					int y1 = dsm.getShutterUpperHorizontalEdge();
					int x2 = dsm.getShutterRightVerticalEdge();
					int y2 = dsm.getShutterLowerHorizontalEdge();

					// The rectangle is given as three corners (upper left, upper right, lower
					// left) in pixel units; the fourth corner follows from them.
					PresentationObject po = new RectangleOverlayMPR(x1, y1, x2, y1, x1, y2, AnnotationUnits.Pixel,
							false, false);
					po.setShutterMode(true);
					po.setShutterValue(shutterValue);
					shutters.add(po);
					break;
				case Circular:
					if (dsm.getCenterOfCircularShutter().length >= 2) {
						// The DICOM center is stored as row then column, so index 1 is x and index
						// 0 is y.
						int rx = dsm.getCenterOfCircularShutter()[1];
						int ry = dsm.getCenterOfCircularShutter()[0];
						int r = dsm.getRadiusOfCircularShutter();
						// An invalid circle discards every shutter of the module, including ones
						// already built in this loop.
						if (r <= 0) {
							log.error("The radius of a circular shutter has to be larger than one!  No shutter was created!");
							return Collections.emptyList();
						}
						// The circle is defined by its center and a point on its rim at the given
						// radius to the right.
						po = new CircleOverlay(rx, ry, rx + r, ry, AnnotationUnits.Pixel, false);
						po.setShutterMode(true);
						po.setShutterValue(shutterValue);
						shutters.add(po);
					} else {
						log.error("Not enough vertices for creating a circular shutter! 2 vertices are necessary.");
						return Collections.emptyList();
					}
					break;
				case Polygonal:
					int[] vertices = dsm.getVerticesOfPolygonalShutter();
					int length = vertices.length;
					// Vertices come in row/column pairs, so fewer than 6 values means fewer than 3
					// points.
					if (length < 6) {
						log.error("Too few vertices for polygonal shutter! There are at least 3 vertices necessary.");
						return Collections.emptyList();
					} else {
						length = length >> 1;
						double[] verticesX = new double[length];
						double[] verticesY = new double[length];
						for (int i = 0; i < length; i++) {
							// Even entries are rows (y) and odd entries are columns (x).
							verticesY[i] = vertices[2 * i];
							verticesX[i] = vertices[2 * i + 1];
						}
						// is the polygon closed? check for the first and last vertices to be the same,
						// the DICOM standard does not demand that the first and last have to have the same vertices.
						if ((verticesX[0] != verticesX[length - 1]) || (verticesY[0] != verticesY[length - 1])) {
							double[] vx = new double[length + 1];
							double[] vy = new double[length + 1];
							System.arraycopy(verticesX, 0, vx, 0, length);
							vx[length] = verticesX[0];
							System.arraycopy(verticesY, 0, vy, 0, length);
							vy[length] = verticesY[0];
							length += 1;
							verticesX = vx;
							verticesY = vy;
						}
						po = new PolygonOverlay(verticesX, verticesY, AnnotationUnits.Pixel, false);
						po.setShutterMode(true);
						po.setShutterValue(shutterValue);
						shutters.add(po);
					}
					break;
				case Bitmap:
					// The polygon is a degenerate placeholder of three points at the origin; the
					// actual shuttered area comes from the bitmap mask.
					double[] v = { 0.0, 0.0, 0.0 };
					PolygonOverlay bitmapShutter = new PolygonOverlay(v, v, AnnotationUnits.Pixel, false);
					bitmapShutter.setShutterMode(true);
					bitmapShutter.setShutterValue(shutterValue);
					bitmapShutter.setShutterMask(new BinBMPShutter(shutterValue, overlayFrame));
					shutters.add(bitmapShutter);
					break;
				}
			} catch (Exception e) {
				log.error("Error creating shutters", e);
			}
		}
		return shutters;
	}

	private static List<PresentationObject> createBitmapShutterObjectPST(BitmapDisplayShutterModule dsm,
			OverlayFrame overlayFrame) {
		if (dsm == null) {
			return Collections.emptyList();
		}
		List<PresentationObject> shutters = new ArrayList<>();
		List<ShutterShape> shapes = dsm.shutterShapes();
		int shutterValue = 0;
		if (dsm.getShutterPresentationValue() != null) {
			shutterValue = dsm.getShutterPresentationValue();
		}
		for (ShutterShape shape : shapes) {
			switch (shape) {
			// Only bitmap shapes are turned into objects here; other shapes in this module are
			// ignored.
			case Bitmap:
				double[] v = { 0.0, 0.0, 0.0 };
				PolygonOverlay po = new PolygonOverlay(v, v, AnnotationUnits.Pixel, false, true, false);
				po.setShutterValue(shutterValue);
				po.setShutterMask(new BinBMPShutter(shutterValue, overlayFrame, false));
				shutters.add(po);
			}
		}
		return shutters;
	}
}
