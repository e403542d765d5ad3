/*
 * Builds the eight-point outline of an L-shaped marker with a small raised tip at the end of its
 * foot. createPolygon lays the points out from a centre and a width, stepping along the inherited
 * horizontal and vertical orientation vectors, so the shape turns and mirrors with them. The
 * point-index set it hands to the base class is fixed for this shape.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;

public class LeftMarkerPolygonOverlay extends AbstractMarkerPolygonOverlay {

	/**
	 * Points 0 and 6 are opposite corners of the marker's bounding box: top-left and bottom-right
	 * in orientation terms.
	 */
	private static final PolygonPointIndices INDICES = new PolygonPointIndices(0, 6, 1, 7);

	public LeftMarkerPolygonOverlay() {
	}

	/**
	 * Rebuilds a marker from stored outline coordinates, always with this shape's fixed index set.
	 */
	LeftMarkerPolygonOverlay(double[] x, double[] y, AnnotationUnits spacing, boolean solid) {
		super(x, y, INDICES, spacing, solid);
	}

	@Override
	boolean isResizable() {
		return true;
	}

	@Override
	AbstractMarkerPolygonOverlay.PolygonPointIndices getPolygonPointIndices() {
		return INDICES;
	}

	@Override
	DordarexSubType getType() {
		return DordarexSubType.MarkerLeft;
	}

	@Override
	public void createPolygon(double overlayWidth, double[] center) {
		// Fresh arrays are made on each call, so a call may change the outline's size and replace
		// any earlier outline.
		xp = new double[8];
		yp = new double[8];

		xpi = new int[8];
		ypi = new int[8];

		// Worked example: width 60 gives height 80, thickness 15, inner height 65, inner width 30
		// and half thickness 7.5.
		final double overlayHeight = overlayWidth * 4.0 / 3.0;

		final double thickness = 1.25 * overlayWidth / 5.0;
		final double halfWidth = overlayWidth / 2.0;
		final double halfHeight = overlayHeight / 2.0;
		final double innerHeigth = overlayHeight - thickness;
		final double innerWidth = overlayWidth - 2 * thickness;
		final double halfThickness = thickness / 2.0;

		// left top of the overlay is the starting point
		xp[0] = center[0] - halfWidth * horizontalOrientationVector.x - halfHeight * verticalOrientationVector.x;
		yp[0] = center[1] - halfWidth * horizontalOrientationVector.y - halfHeight * verticalOrientationVector.y;

		// Point 1 closes the top of the upright stroke, one thickness to the right of point 0.
		xp[1] = xp[0] + thickness * horizontalOrientationVector.x;
		yp[1] = yp[0] + thickness * horizontalOrientationVector.y;

		// Runs down the inner edge of the stroke to the top of the foot, one thickness above the
		// bottom.
		xp[2] = xp[1] + innerHeigth * verticalOrientationVector.x;
		yp[2] = yp[1] + innerHeigth * verticalOrientationVector.y;

		// Point 3 stops one thickness short of the right edge, leaving room for the raised tip.
		xp[3] = xp[2] + innerWidth * horizontalOrientationVector.x;
		yp[3] = yp[2] + innerWidth * horizontalOrientationVector.y;

		// Moving against the vertical vector raises the foot's end by half a thickness, so the tip
		// is 1.5 thicknesses tall.
		xp[4] = xp[3] - halfThickness * verticalOrientationVector.x;
		yp[4] = yp[3] - halfThickness * verticalOrientationVector.y;

		// Point 5 lands on the right edge: thickness plus inner width plus thickness equals the
		// full width.
		xp[5] = xp[4] + thickness * horizontalOrientationVector.x;
		yp[5] = yp[4] + thickness * horizontalOrientationVector.y;

		// Point 7 (bottom-left) is computed before point 6 because point 6 is derived from it.
		xp[7] = xp[0] + overlayHeight * verticalOrientationVector.x;
		yp[7] = yp[0] + overlayHeight * verticalOrientationVector.y;

		xp[6] = xp[7] + overlayWidth * horizontalOrientationVector.x;
		yp[6] = yp[7] + overlayWidth * horizontalOrientationVector.y;
	}
}
