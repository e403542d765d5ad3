/*
 * Base for elliptical area ROIs. It holds an image-space centre m, screen polygon vertices xc and
 * yc, and an ImageRegion built with this object. Subclasses set points through setPointImpl and
 * fill the vertices, which both painting and the hit shape use.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.dordarex.base.data.ImageRegion;

import java.awt.Polygon;
import java.util.Collections;

abstract class AbstractEllipseOverlay extends StatisticsPresentationObject implements IGraphicObjectContainer, IAreaOverlay {

	protected double[] m;

	/**
	 * Parallel vertex arrays of equal length, which createBoundingShape reads after toScreen.
	 */
	protected int[] xc, yc;

	protected ImageRegion ir;

	AbstractEllipseOverlay() {
		super("Ellipse");
		ir = new ImageRegion(this);
		m = new double[2];
		m[0] = m[1] = 0.0;
	}

	@Override
	public boolean isROI() {
		return true;
	}

	final void makeHandles(boolean isRotationHandleEnabled) {
		// Handles 0 to 3 start at 0,0 until positioned, index 4 translates, and index 5 rotates
		// when enabled.
		handles = new PresentationHandle[isRotationHandleEnabled ? 6 : 5];
		handles[0] = new PresentationHandle(0, 0);
		handles[1] = new PresentationHandle(0, 0);
		handles[2] = new PresentationHandle(0, 0);
		handles[3] = new PresentationHandle(0, 0);
		handles[4] = new TranslationHandle(0, 0);
		translationHandleIndex = 4;
		if (isRotationHandleEnabled) {
			handles[5] = new RotationHandle(0, 0);
		}
	}

	@Override
	protected void paintShape(BufferedImageHolder bi, boolean isSolid) {
		PolygonPainter.paintShape(bi, this, xc, yc, isSolid);
	}

	@Override
	protected int setPoint(int step, double[] coords) {
		// When setPointImpl returns true, creation moves to the next step. When it returns false,
		// creation ends: the label is made, its visibility follows the text annotation level, and
		// -1 is returned.
		if (setPointImpl(step, coords)) {
			return step + 1;
		} else {
			TextOverlay to = createAnnotation();
			if (to != null) {
				to.setVisible(getTextAnnotationLevel().isTextAnnotationVisible());
			}
			return -1;
		}
	}
	
	abstract boolean setPointImpl(int step, double[] coords);

	@Override
	protected TextOverlay createAnnotation() {
		return makeAnnotation(110, "ROI");
	}

	@Override
	public boolean supportsHistogram() {
		return true;
	}

	@Override
	public void createBoundingShape() {
		toScreen();
		Polygon poly = new Polygon(xc, yc, xc.length);
		// non-solid outlines are closed by walking the points back in reverse order
		if (!isSolid()) {
			// Vertices A, B, C become A, B, C, C, B, A.
			for (int i = xc.length - 1; i >= 0; --i) {
				poly.addPoint(xc[i], yc[i]);
			}
		}
		outBounds = Collections.singletonList(poly);
	}
}
