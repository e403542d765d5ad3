/*
 * Builds a 33-point outline of the letter "R" as a resizable right-side marker. The letter is
 * scaled from one width and centred on a given point. Every offset is taken along the inherited
 * horizontal and vertical orientation vectors, so the letter follows the overlay's orientation.
 * createPolygon fills the xp/yp coordinate arrays and allocates xpi/ypi of the same length. The
 * fixed INDICES set is both handed to the superclass constructor and returned by
 * getPolygonPointIndices.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;

public class RightMarkerPolygonOverlay extends AbstractMarkerPolygonOverlay {

	/**
	 * One shared instance serves both the constructor and the getter, so the two always report the
	 * same index set.
	 */
	private static final PolygonPointIndices INDICES = new PolygonPointIndices(0, 6, 32, 1);
	
	RightMarkerPolygonOverlay(double[] x, double[] y, AnnotationUnits spacing, boolean solid) {
		super(x, y, INDICES, spacing, solid);
	}
	
	public RightMarkerPolygonOverlay() {
		super();
	}
	
	@Override
	boolean isResizable() {
		return true;
	}
	@Override
	PolygonPointIndices getPolygonPointIndices() {
		return INDICES;
	}
	@Override
	DordarexSubType getType() {
		return DordarexSubType.MarkerRight;
	}
	@Override
	public void createPolygon(double overlayWidth, double[] center) {
		// Fresh arrays are allocated on every call; 33 slots hold points 0 to 32.
		xp = new double[33];
		yp = new double[33];

		xpi = new int[33];
		ypi = new int[33];

		// The letter is 4/3 as tall as it is wide. For width 60: height 80, thickness 15,
		// halfWidth 30, halfHeight 40, innerHeight 32.5, innerWidth 3.25, downstrokeOffset 27.25.
		final double overlayHeight = 4d * overlayWidth / 3d;
		final double thickness = 1.25 * overlayWidth / 5;
		final double halfWidth = overlayWidth / 2;
		final double halfHeight = overlayHeight / 2;
		final double innerHeight = (overlayHeight - thickness) / 2;
		final double innerWidth = 13 * overlayWidth / 240;
		final double downstrokeOffset = 109 * overlayWidth / 240;

		// the diagonal stroke is drawn thicker than the rest of the letter
		final double downstrokeThickness = thickness * 1.2;
		// The diagonal's thickness is projected onto the horizontal orientation so it can be added
		// directly to point coordinates.
		final double downstrokeThicknessX = downstrokeThickness * horizontalOrientationVector.x;
		final double downstrokeThicknessY = downstrokeThickness * horizontalOrientationVector.y;

		// points 0-5 form the stem of the "R"
		xp[0] = center[0] - halfWidth * horizontalOrientationVector.x - halfHeight * verticalOrientationVector.x;
		yp[0] = center[1] - halfWidth * horizontalOrientationVector.y - halfHeight * verticalOrientationVector.y;

		// Point 0 is the centre shifted back by half the width and half the height; point 1 lies
		// one full height from it along the vertical axis.
		xp[1] = xp[0] + overlayHeight * verticalOrientationVector.x;
		yp[1] = yp[0] + overlayHeight * verticalOrientationVector.y;

		xp[2] = xp[1] + thickness * horizontalOrientationVector.x;
		yp[2] = yp[1] + thickness * horizontalOrientationVector.y;

		xp[3] = xp[2] - innerHeight * verticalOrientationVector.x;
		yp[3] = yp[2] - innerHeight * verticalOrientationVector.y;

		xp[4] = xp[3] + innerWidth * horizontalOrientationVector.x;
		yp[4] = yp[3] + innerWidth * horizontalOrientationVector.y;

		xp[5] = xp[4] + downstrokeOffset * horizontalOrientationVector.x - innerHeight * horizontalOrientationVector.x;
		yp[5] = yp[4] + downstrokeOffset * horizontalOrientationVector.y - innerHeight * horizontalOrientationVector.y;

		// Point 6 is the corner diagonally opposite point 0, a full width and a full height away.
		xp[6] = xp[0] + overlayWidth * horizontalOrientationVector.x + overlayHeight * verticalOrientationVector.x;
		yp[6] = yp[0] + overlayWidth * horizontalOrientationVector.y + overlayHeight * verticalOrientationVector.y;

		// Point 5 is placed one diagonal thickness back from point 6 along the horizontal axis.
		xp[5] = xp[6] - downstrokeThicknessX;
		yp[5] = yp[6] - downstrokeThicknessY;

		// Point 7 sits one diagonal thickness past point 4 horizontally and anchors the bowl.
		xp[7] = xp[4] + downstrokeThicknessX;
		yp[7] = yp[4] + downstrokeThicknessY;

		// With width 60 the outer bowl radius is (40 + 7.5) / 2 = 23.75, and the angle starts at
		// pi/10.
		double r = (overlayHeight / 2 + thickness / 2) / 2;
		double a = 3.141592653589793 / 10;

		// center of the bowl arcs
		double cX = xp[7] - (1 * r) * verticalOrientationVector.x;
		double cY = yp[7] - (1 * r) * verticalOrientationVector.y;

		// outer arc of the bowl
		for (int i = 8; i < 18; i++) {
			// Sine goes along the horizontal axis and cosine along the vertical. Angles pi/10 to
			// pi in ten steps therefore sweep a half circle from beside point 7 round to the far
			// side of the centre.
			double deltaX = Math.sin(a) * r;
			double deltaY = Math.cos(a) * r;
			xp[i] = cX + deltaX * horizontalOrientationVector.x + deltaY * verticalOrientationVector.x;
			yp[i] = cY + deltaX * horizontalOrientationVector.y + deltaY * verticalOrientationVector.y;
			a += 3.141592653589793 / 10;
		}

		// Points 18 and 19 step one thickness horizontally from point 0, then one thickness
		// vertically.
		xp[18] = xp[0] + thickness * horizontalOrientationVector.x;
		yp[18] = yp[0] + thickness * horizontalOrientationVector.y;

		xp[19] = xp[18] + thickness * verticalOrientationVector.x;
		yp[19] = yp[18] + thickness * verticalOrientationVector.y;

		// inner arc of the bowl, traversed backwards
		r = r - thickness;
		// The inner radius is the outer one less the thickness, 8.75 for width 60. Eleven angles
		// from pi down to 0 run the inner half circle opposite to the outer one.
		a = 3.141592653589793;
		for (int i = 20; i < 31; i++) {
			double deltaX = Math.sin(a) * r;
			double deltaY = Math.cos(a) * r;
			xp[i] = cX + deltaX * horizontalOrientationVector.x + deltaY * verticalOrientationVector.x;
			yp[i] = cY + deltaX * horizontalOrientationVector.y + deltaY * verticalOrientationVector.y;

			a -= 3.141592653589793 / 10;
		}

		// Point 31 is point 3 pulled back one thickness along the vertical axis.
		xp[31] = xp[3] - thickness * verticalOrientationVector.x;
		yp[31] = yp[3] - thickness * verticalOrientationVector.y;

		// The final point repeats point 18.
		xp[32] = xp[18];
		yp[32] = yp[18];
	}
}
