/*
 * Measures the angle between two center lines, where line i runs from the midpoint of A[i] and
 * B[i] to the midpoint of C[i] and D[i]. The eight points are kept in image coordinates, and
 * toScreenImpl projects them to integer screen arrays. It then builds and lengthens both center
 * lines, intersects them, works out the arc and moves the nine handles. paintShape,
 * createBoundingShape and storeROI read that screen state, so they depend on toScreenImpl having
 * run. calculateMeasurementResult recomputes the angle from image coordinates and pixel sizes,
 * using the screen arc only to choose between the angle and its supplement.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.fithandler.ImageDef;

import java.awt.Color;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Vector2d;

/**
 * Annotation that measures the angle between two center lines, each running through the
 * midpoints of two point pairs.
 */
public class DoubleCenterlineOverlay extends AbstractRegionSpacingOverlay implements
IGraphicObjectContainer {

	/**
	 * Fraction of the midpoint-to-midpoint span added at each end of a center line; midpoints 100
	 * px apart in x move each end 25 px outward, giving a 150 px line.
	 */
	private static final double LINE_OVERLENGTH = 0.25;
	private static final double RAD_TO_DEGREE = 180.0 / Math.PI;

	/**
	 * Each array is indexed [centerline][0 = x, 1 = y] in image coordinates; A and B define a
	 * center line's first midpoint, C and D its second.
	 */
	private double[][] pointA;
	private double[][] pointB;
	private double[][] pointC;
	private double[][] pointD;
	/**
	 * Integer screen copies of the points, indexed by center line and refreshed by toScreenImpl.
	 */
	private int[] asx = new int[2], asy = new int[2];
	private int[] bsx = new int[2], bsy = new int[2];
	private int[] csx = new int[2], csy = new int[2];
	private int[] dsx = new int[2], dsy = new int[2];
	/**
	 * Screen end points of the two center lines after lengthening and any extension towards the
	 * intersection.
	 */
	private int[] cl1x = new int[2], cl1y = new int[2];
	private int[] cl2x = new int[2], cl2y = new int[2];
	/**
	 * Screen intersection of the center lines, or null when intersectLine finds them parallel; the
	 * angles are in radians, measured with y pointing up.
	 */
	private Vector2d intersection;
	private double startAngle, arcAngle;
	private int radius;
	
	public DoubleCenterlineOverlay() {
		super(DordarexSubType.DoubleCenterline.toString(), ImageRegionSpacingMode.ENABLED_EQUAL_PIXEL_SPACING);
		pointA = new double[2][2];
		pointB = new double[2][2];
		pointC = new double[2][2];
		pointD = new double[2][2];
	}

	/**
	 * Arguments a to d are the first center line's A, B, C and D points and e to h are the
	 * second's. The handles are built from the screen arrays as they stand, and setHandles
	 * repositions them on the next toScreenImpl.
	 */
	public DoubleCenterlineOverlay(double ax, double ay, double bx, double by, double cx,
			double cy, double dx, double dy, double ex, double ey, double fx, double fy,
			double gx, double gy, double hx, double hy,  AnnotationUnits spacing) {
		this();
		pointA[0][0] = ax;
		pointA[0][1] = ay;
		pointB[0][0] = bx;
		pointB[0][1] = by;
		pointC[0][0] = cx;
		pointC[0][1] = cy;
		pointD[0][0] = dx;
		pointD[0][1] = dy;
		
		pointA[1][0] = ex;
		pointA[1][1] = ey;
		pointB[1][0] = fx;
		pointB[1][1] = fy;
		pointC[1][0] = gx;
		pointC[1][1] = gy;
		pointD[1][0] = hx;
		pointD[1][1] = hy;
		
		setSpacing(spacing);
		makeHandles();
	}
	
	@Override
	public void initPlacement(int x, int y, AnnotationUnits spacing, boolean isSolid, boolean inverted) {
		// Rebuilds all nine handles from the current screen arrays after the base class has
		// handled the placement.
		super.initPlacement(x, y, spacing, isSolid, inverted);
		makeHandles();
	}
	
	private void makeHandles() {
		// Handle index is centerline * 4 + point (A = 0 to D = 3), which handleInteraction
		// decodes. Index 8 is the translation handle at the integer-truncated mean of the eight
		// screen points.
		handles = new PresentationHandle[9];
		handles[0] = new PresentationHandle(asx[0], asy[0]);
		handles[1] = new PresentationHandle(bsx[0], bsy[0]);
		handles[2] = new PresentationHandle(csx[0], csy[0]);
		handles[3] = new PresentationHandle(dsx[0], dsy[0]);
		handles[4] = new PresentationHandle(asx[1], asy[1]);
		handles[5] = new PresentationHandle(bsx[1], bsy[1]);
		handles[6] = new PresentationHandle(csx[1], csy[1]);
		handles[7] = new PresentationHandle(dsx[1], dsy[1]);
		handles[8] = new TranslationHandle(
				(asx[0]+bsx[0]+csx[0]+dsx[0]+asx[1]+bsx[1]+csx[1]+dsx[1])/8, 
				(asy[0]+bsy[0]+csy[0]+dsy[0]+asy[1]+bsy[1]+csy[1]+dsy[1])/8);
		translationHandleIndex = 8;
	}
	
	private void setHandles() {
		// Moves the existing handles in place, so makeHandles must already have created the array
		// of nine.
		handles[0].setPosition(asx[0], asy[0]);
		handles[1].setPosition(bsx[0], bsy[0]);
		handles[2].setPosition(csx[0], csy[0]);
		handles[3].setPosition(dsx[0], dsy[0]);
		handles[4].setPosition(asx[1], asy[1]);
		handles[5].setPosition(bsx[1], bsy[1]);
		handles[6].setPosition(csx[1], csy[1]);
		handles[7].setPosition(dsx[1], dsy[1]);
		handles[8].setPosition(
				(asx[0]+bsx[0]+csx[0]+dsx[0]+asx[1]+bsx[1]+csx[1]+dsx[1])/8, 
				(asy[0]+bsy[0]+csy[0]+dsy[0]+asy[1]+bsy[1]+csy[1]+dsy[1])/8);
	}
	
	@Override
	public boolean supportsProfile() {
		return false;
	}

	@Override
	public double[] getXCoordinates() {
		return new double[] { pointA[0][0], pointB[0][0], pointC[0][0],
				pointD[0][0], pointA[1][0], pointB[1][0], pointC[1][0], pointD[1][0] };
	}

	@Override
	public double[] getYCoordinates() {
		return new double[] { pointA[0][1], pointB[0][1], pointC[0][1],
				pointD[0][1], pointA[1][1], pointB[1][1], pointC[1][1], pointD[1][1] };
	}

	@Override
	public int getPointCount() {
		return 8;
	}
	
	@Override
	public boolean isInterceptionAt(int index) {
		return true;
	}

	@Override
	public void updateOverlayPoints(ITransformableOverlay baseOverlay, IOverlayPointModifier modifier) {
		// The base overlay must be a DoubleCenterlineOverlay, or the cast throws
		// ClassCastException; each point row is replaced by the converted row.
		DoubleCenterlineOverlay otherOverlay = (DoubleCenterlineOverlay) baseOverlay;
		pointA[0] = modifier.convert(otherOverlay.pointA[0]);
		pointB[0] = modifier.convert(otherOverlay.pointB[0]);
		pointC[0] = modifier.convert(otherOverlay.pointC[0]);
		pointD[0] = modifier.convert(otherOverlay.pointD[0]);
		pointA[1] = modifier.convert(otherOverlay.pointA[1]);
		pointB[1] = modifier.convert(otherOverlay.pointB[1]);
		pointC[1] = modifier.convert(otherOverlay.pointC[1]);
		pointD[1] = modifier.convert(otherOverlay.pointD[1]);
	}
	
	/**
	 * Moves whichever end of center line i is closer to (x, y) in x onto that point; for example,
	 * cl1x = 10, cl2x = 100 and x = 5 moves the cl1 end. When x equals cl1x, the y distances
	 * decide instead.
	 */
	private void extendCenterlineToPoint(int i, int x, int y) {
		double dx1 = Math.abs(cl1x[i] - x);
		if (dx1 == 0) {
			double dy1 = Math.abs(cl1y[i] - y);
			if (dy1 == 0) {
				cl1x[i] = x;
				cl1y[i] = y;
			} else {
				double dy2 = Math.abs(cl2y[i] - y);
				if (dy1 < dy2) {
					cl1x[i] = x;
					cl1y[i] = y;
				} else {
					cl2x[i] = x;
					cl2y[i] = y;
				}
			}
		} else {
			double dx2 = Math.abs(cl2x[i] - x);
			if (dx1 < dx2) {
				cl1x[i] = x;
				cl1y[i] = y;
			} else {
				cl2x[i] = x;
				cl2y[i] = y;
			}
		}
	}

	@Override
	void toScreenImpl() {
		for (int i = 0; i < 2; i++) {
			double[] aScr = toScreen(pointA[i]);
			asx[i] = (int) aScr[0];
			asy[i] = (int) aScr[1];
			double[] bScr = toScreen(pointB[i]);
			bsx[i] = (int) bScr[0];
			bsy[i] = (int) bScr[1];
			double[] cScr = toScreen(pointC[i]);
			csx[i] = (int) cScr[0];
			csy[i] = (int) cScr[1];
			double[] dScr = toScreen(pointD[i]);
			dsx[i] = (int) dScr[0];
			dsy[i] = (int) dScr[1];
			
			// Midpoints use integer division, so halves are truncated.
			cl1x[i] = (asx[i] + bsx[i]) / 2;
			cl1y[i] = (asy[i] + bsy[i]) / 2;
			cl2x[i] = (csx[i] + dsx[i]) / 2;
			cl2y[i] = (csy[i] + dsy[i]) / 2;

			int dx = Math.abs(cl2x[i] - cl1x[i]);
			int dy = Math.abs(cl2y[i] - cl1y[i]);
			// The int += double assignment truncates the result; with cl1x = 100 and cl2x = 200,
			// dx = 100, so cl1x becomes 75 and cl2x becomes 225, pushing each end outward whatever
			// the direction.
			if (cl1x[i] > cl2x[i]) {
				cl1x[i] += dx * LINE_OVERLENGTH;
				cl2x[i] -= dx * LINE_OVERLENGTH;
			} else {
				cl1x[i] -= dx * LINE_OVERLENGTH;
				cl2x[i] += dx * LINE_OVERLENGTH;
			}
			if (cl1y[i] > cl2y[i]) {
				cl1y[i] += dy * LINE_OVERLENGTH;
				cl2y[i] -= dy * LINE_OVERLENGTH;
			} else {
				cl1y[i] -= dy * LINE_OVERLENGTH;
				cl2y[i] += dy * LINE_OVERLENGTH;
			}
		}
		if (isCompleted()) {
			// Intersects the infinite lines through each center line's ends, so the crossing may
			// lie outside both drawn segments.
			intersection = intersectLine(cl1x[0], cl1y[0], cl2x[0], cl2y[0], cl1x[1], cl1y[1], cl2x[1], cl2y[1]);
			if (intersection != null) {
				// Arc radius scales with the view, for example (800 + 600) / 50 = 28 px.
				radius = (width + height) / 50;
				// The y difference is inverted because screen y grows downward, giving the
				// counter-clockwise angle that Graphics.drawArc expects for the direction towards
				// each line's cl2 end.
				double angle1 = Math.atan2(intersection.y - cl2y[0], cl2x[0] - intersection.x);
				double angle2 = Math.atan2(intersection.y - cl2y[1], cl2x[1] - intersection.x);
				startAngle = Math.min(angle1, angle2);
				arcAngle = Math.abs(angle1 - angle2);
				// Keeps the smaller of the two arcs; with angles of 170° and -170° the raw span of
				// 340° becomes a 20° arc starting at 170°.
				if (arcAngle > Math.PI) {
					startAngle = Math.max(angle1, angle2);
					arcAngle = 2 * Math.PI - arcAngle;
				}
				
				// if the intersection lies within the view, extend the center lines to reach it and the arc end points
				if (intersection.x >= 0 && intersection.x < width && intersection.y >= 0 && intersection.y < height) {
			      // Points where the arc meets each center line, which the lines are extended to
			      // reach so the arc never floats past a line end.
			      int ap1x = (int) Math.round(intersection.x + radius * Math.cos(angle1));
			      int ap1y = (int) Math.round(intersection.y - radius * Math.sin(angle1));
			      int ap2x = (int) Math.round(intersection.x + radius * Math.cos(angle2));
			      int ap2y = (int) Math.round(intersection.y - radius * Math.sin(angle2));
			      // Extends only when the point lies outside the center line's x or y range
			      // (inclusive), so lines that already cover it keep their length.
			      if (!isWithin(ap1x, cl1x[0], cl2x[0]) || !isWithin(ap1y, cl1y[0], cl2y[0])) {
			         extendCenterlineToPoint(0, ap1x, ap1y);
			      }
			      if (!isWithin((int) intersection.x, cl1x[0], cl2x[0]) || !isWithin((int) intersection.y, cl1y[0], cl2y[0])) {
			         extendCenterlineToPoint(0, (int) intersection.x, (int) intersection.y);
			      }
			      if (!isWithin(ap2x, cl1x[1], cl2x[1]) || !isWithin(ap2y, cl1y[1], cl2y[1])) {
			         extendCenterlineToPoint(1, ap2x, ap2y);
			      }
			      if (!isWithin((int) intersection.x, cl1x[1], cl2x[1]) || !isWithin((int) intersection.y, cl1y[1], cl2y[1])) {
			         extendCenterlineToPoint(1, (int) intersection.x, (int) intersection.y);
			      }
				}
			}
		}
		
		setHandles();
	}
	
	@Override
	double calculateMeasurementResult() {
		IImageInformation ii = getImageInformation();
		if (ImageDef.hasPixelAspectRatioOtherThan1to1(ii))
			return arcAngle * RAD_TO_DEGREE;

		double c1x = (pointA[0][0] + pointB[0][0]) / 2.0;
		double c1y = (pointA[0][1] + pointB[0][1]) / 2.0;
		double c2x = (pointC[0][0] + pointD[0][0]) / 2.0;
		double c2y = (pointC[0][1] + pointD[0][1]) / 2.0;
		double c3x = (pointA[1][0] + pointB[1][0]) / 2.0;
		double c3y = (pointA[1][1] + pointB[1][1]) / 2.0;
		double c4x = (pointC[1][0] + pointD[1][0]) / 2.0;
		double c4y = (pointC[1][1] + pointD[1][1]) / 2.0;
		Vector2d imIs = intersectLine(c1x, c1y, c2x, c2y, c3x, c3y, c4x, c4y);
		if (imIs == null)
			return 0;
		double px = getDataPixelSizeX();
		double py = getDataPixelSizeY();
		double measuredAngle1 = Math.atan2((imIs.y - c2y) * py, (c2x - imIs.x) * px);
		double measuredAngle2 = Math.atan2((imIs.y - c4y) * py, (c4x - imIs.x) * px);
		double measuredAngle = Math.abs(measuredAngle1 - measuredAngle2);
		if (measuredAngle > Math.PI) measuredAngle = 2 * Math.PI - measuredAngle;
		// If the physical angle differs from the drawn arc by more than 0.03 rad, the supplement
		// is reported instead. For example, 60° against a drawn 120° becomes 120°, so the number
		// matches the arc shown.
		if (Math.abs(measuredAngle - arcAngle) > 0.03) measuredAngle = Math.PI - measuredAngle; // opposite angle

		return measuredAngle * RAD_TO_DEGREE;
	}

	@Override
	List<IOverlayInformation> updateAnnotation() {
		final double angle = getMeasurementResult();
		// Reports both the angle and its supplement, for example 60 and 120.
		IOverlayInformation overlayAngleInformation = new OverlayAngleInformation(OverlayInformationID.MANDATORY,
				angle, 180 - angle);
		return Collections.singletonList(overlayAngleInformation);
	}

	@Override
	protected TextOverlay createAnnotation() {
		return makeAnnotation(30, "");
	}
	
	@Override
	protected int setPoint(int step, double[] coords) {
		int nextStep = step;
		switch (step) {
		case 1:
			handleDragged(0, coords);
			handleDragged(1, coords);
			handleDragged(2, coords);
			handleDragged(3, coords);
			activeHandleIndex = 1;
			nextStep++;
			break;
		// Only advances the step; handle 1 stays active and nothing moves.
		case 2:
			nextStep++;
			break;
		case 3:
			// Places the first line's B point; C and D still follow it.
			handleDragged(1, coords);
			handleDragged(2, coords);
			handleDragged(3, coords);
			activeHandleIndex = 2;
			nextStep++;
			break;
		case 4:
			handleDragged(2, coords);
			handleDragged(3, coords);
			activeHandleIndex = 3;
			nextStep++;
			break;
		case 5:
			handleDragged(3, coords);
			activeHandleIndex = 4;
			nextStep++;
			break;
		case 6:
			// The first click for the second line drops all four of its points, as step 1 did for
			// the first line.
			handleDragged(4, coords);
			handleDragged(5, coords);
			handleDragged(6, coords);
			handleDragged(7, coords);
			activeHandleIndex = 5;
			nextStep++;
			break;
		case 7:
			handleDragged(5, coords);
			handleDragged(6, coords);
			handleDragged(7, coords);
			activeHandleIndex = 6;
			nextStep++;
			break;
		case 8:
			handleDragged(6, coords);
			handleDragged(7, coords);
			activeHandleIndex = 7;
			nextStep++;
			break;

		case 9:
			handleDragged(7, coords);
			// Placement ends here, and the text is anchored at the first line's A point in image
			// coordinates.
			TextOverlay textAnnotation = getAnnotation();
			if (textAnnotation == null)
				textAnnotation = createAnnotation();
			textAnnotation.setAnchor(pointA[0][0], pointA[0][1]);
			nextStep = -1;
			break;

		default:
			nextStep = -1;
			break;

		}
		return nextStep;
	}

	@Override
	protected void handleInteraction(int hind, double[] coords) {
		// The move is the offset from the current centroid to the cursor, so the centroid lands on
		// the cursor; for a centroid of (50, 40) and coords of (60, 45), every point shifts by
		// (+10, +5).
		if (hind == 8) { // translation handle
			double ohx = (pointA[0][0] + pointB[0][0] + pointC[0][0] + pointD[0][0] + pointA[1][0] + pointB[1][0] + pointC[1][0] + pointD[1][0]) / 8.0;
			double ohy = (pointA[0][1] + pointB[0][1] + pointC[0][1] + pointD[0][1] + pointA[1][1] + pointB[1][1] + pointC[1][1] + pointD[1][1]) / 8.0;
			double dx = coords[0] - ohx;
			double dy = coords[1] - ohy;
			
			for (int i = 0; i < 2; i++) {
				pointA[i][0] += dx;
				pointB[i][0] += dx;
				pointC[i][0] += dx;
				pointD[i][0] += dx;
				pointA[i][1] += dy;
				pointB[i][1] += dy;
				pointC[i][1] += dy;
				pointD[i][1] += dy;
			}
		} else {
			int handle = hind % 4;
			int centerline = hind / 4;
			
			switch (handle) {
			case 0:
				pointA[centerline][0] = coords[0];
				pointA[centerline][1] = coords[1];
				break;
			case 1:
				pointB[centerline][0] = coords[0];
				pointB[centerline][1] = coords[1];
				break;
			case 2:
				pointC[centerline][0] = coords[0];
				pointC[centerline][1] = coords[1];
				// While the overlay is still being placed, D follows C so the unplaced point stays
				// on the cursor.
				if (!isCompleted()) {
					pointD[centerline][0] = coords[0];
					pointD[centerline][1] = coords[1];
				}
				break;
			case 3:
				pointD[centerline][0] = coords[0];
				pointD[centerline][1] = coords[1];
				break;
			}
		}
		
		// Reprojects to screen so lines, arc and handles follow the edit, then marks the overlay
		// as unsaved.
		toScreen();
		setSaved(false);
	}
	
	private Vector2d intersectLine(double l1x1, double l1y1, double l1x2, double l1y2, double l2x1, double l2y1, double l2x2, double l2y2) {
		double divisor = (l2y2 - l2y1)*(l1x2 - l1x1) - (l2x2 - l2x1)*(l1y2 - l1y1);
		if (divisor == 0)
			return null;
		double ux = ( (l2x2-l2x1)*(l1y1-l2y1) - (l2y2-l2y1)*(l1x1-l2x1)) / divisor;
		double uy = ( (l1x2-l1x1)*(l1y1-l2y1) - (l1y2-l1y1)*(l1x1-l2x1)) / divisor;
		return new Vector2d(l1x1 + ux * (l1x2-l1x1), l2y1 + uy * (l2y2-l2y1));
	}

	private boolean isWithin(int v, int a1, int a2) {
		// Inclusive range test that accepts the bounds in either order.
		return a2 > a1 ? a1 <= v && v <= a2 :  a2 <= v && v <= a1;
	}

	@Override
	protected void paintShape(BufferedImageHolder bi) {
		// draw the angle arc at the intersection
		// draw X at each point
		// draw the center lines once their points are placed
		if (isCompleted() && intersection != null && intersection.x >= 0 && intersection.x < width && intersection.y >= 0 && intersection.y < height) {
			// Degrees are truncated to int, so the drawn arc can be up to about one degree short.
			bi.graphics.drawArc((int) intersection.x - radius, (int) intersection.y - radius, 2 * radius, 2 * radius, (int) (startAngle * RAD_TO_DEGREE),
					(int) (arcAngle * RAD_TO_DEGREE));
		}
		for (int i = 0; i < 2; i++) {
			// The outline is drawn as black X marks offset one pixel left and right under the
			// coloured X, after which objCol is restored for the main drawing.
			if (isUseOutlineFont()) {
				bi.graphics.setColor(Color.black);
				bi.graphics.drawLine(asx[i] - 2, asy[i] - 3, asx[i] + 4, asy[i] + 3);
				bi.graphics.drawLine(asx[i] - 2, asy[i] + 3, asx[i] + 4, asy[i] - 3);
				bi.graphics.drawLine(bsx[i] - 2, bsy[i] - 3, bsx[i] + 4, bsy[i] + 3);
				bi.graphics.drawLine(bsx[i] - 2, bsy[i] + 3, bsx[i] + 4, bsy[i] - 3);
				bi.graphics.drawLine(csx[i] - 2, csy[i] - 3, csx[i] + 4, csy[i] + 3);
				bi.graphics.drawLine(csx[i] - 2, csy[i] + 3, csx[i] + 4, csy[i] - 3);
				bi.graphics.drawLine(dsx[i] - 2, dsy[i] - 3, dsx[i] + 4, dsy[i] + 3);
				bi.graphics.drawLine(dsx[i] - 2, dsy[i] + 3, dsx[i] + 4, dsy[i] - 3);

				bi.graphics.drawLine(asx[i] - 4, asy[i] - 3, asx[i] + 2, asy[i] + 3);
				bi.graphics.drawLine(asx[i] - 4, asy[i] + 3, asx[i] + 2, asy[i] - 3);
				bi.graphics.drawLine(bsx[i] - 4, bsy[i] - 3, bsx[i] + 2, bsy[i] + 3);
				bi.graphics.drawLine(bsx[i] - 4, bsy[i] + 3, bsx[i] + 2, bsy[i] - 3);
				bi.graphics.drawLine(csx[i] - 4, csy[i] - 3, csx[i] + 2, csy[i] + 3);
				bi.graphics.drawLine(csx[i] - 4, csy[i] + 3, csx[i] + 2, csy[i] - 3);
				bi.graphics.drawLine(dsx[i] - 4, dsy[i] - 3, dsx[i] + 2, dsy[i] + 3);
				bi.graphics.drawLine(dsx[i] - 4, dsy[i] + 3, dsx[i] + 2, dsy[i] - 3);

				bi.graphics.setColor(objCol);
			}
			bi.graphics.drawLine(asx[i] - 3, asy[i] - 3, asx[i] + 3, asy[i] + 3);
			bi.graphics.drawLine(asx[i] - 3, asy[i] + 3, asx[i] + 3, asy[i] - 3);
			bi.graphics.drawLine(bsx[i] - 3, bsy[i] - 3, bsx[i] + 3, bsy[i] + 3);
			bi.graphics.drawLine(bsx[i] - 3, bsy[i] + 3, bsx[i] + 3, bsy[i] - 3);
			bi.graphics.drawLine(csx[i] - 3, csy[i] - 3, csx[i] + 3, csy[i] + 3);
			bi.graphics.drawLine(csx[i] - 3, csy[i] + 3, csx[i] + 3, csy[i] - 3);
			bi.graphics.drawLine(dsx[i] - 3, dsy[i] - 3, dsx[i] + 3, dsy[i] + 3);
			bi.graphics.drawLine(dsx[i] - 3, dsy[i] + 3, dsx[i] + 3, dsy[i] - 3);
			// The first center line appears once step 4 is reached and the second from step 8 on,
			// during placement; both are always drawn once completed.
			if (isCompleted() || (initStep >= 4 && i == 0) || initStep >= 8) {
				if (isUseOutlineFont()) {
					bi.graphics.setColor(Color.black);
					// The outline is shifted across the line: in x for steep lines and in y for
					// flat ones.
					if (Math.abs(cl1x[i] - cl2x[i]) <= Math.abs(cl1y[i] - cl2y[i])) {
						bi.graphics.drawLine(cl1x[i] - 1, cl1y[i], cl2x[i] - 1, cl2y[i]);
						bi.graphics.drawLine(cl1x[i] + 1, cl1y[i], cl2x[i] + 1, cl2y[i]);
					} else {
						bi.graphics.drawLine(cl1x[i], cl1y[i] - 1, cl2x[i], cl2y[i] - 1);
						bi.graphics.drawLine(cl1x[i], cl1y[i] + 1, cl2x[i], cl2y[i] + 1);
					}
					bi.graphics.setColor(objCol);
				}
				bi.graphics.drawLine(cl1x[i], cl1y[i], cl2x[i], cl2y[i]);
			}
		}
	}

	@Override
	public void createBoundingShape() {
		// bounding shapes for the center lines and around each point
		outBounds = new ArrayList<>();
		// Adds, for each center line, a hit line followed by one polygon for each of its four
		// points, all from the current screen arrays.
		for (int i = 0; i < 2; i++) {
			outBounds.add(createBoundingLine(cl1x[i], cl1y[i], cl2x[i], cl2y[i]));
			outBounds.add(new Polygon(new int[] { asx[i] - 3, asx[i] + 3, asx[i] + 3, asx[i] - 3 }, new int[] { asy[i] - 3, asy[i] + 3,
					asy[i] + 3, asy[i] - 3 }, 4));
			outBounds.add(new Polygon(new int[] { bsx[i] - 3, bsx[i] + 3, bsx[i] + 3, bsx[i] - 3 }, new int[] { bsy[i] - 3, bsy[i] + 3,
					bsy[i] + 3, bsy[i] - 3 }, 4));
			outBounds.add(new Polygon(new int[] { csx[i] - 3, csx[i] + 3, csx[i] + 3, csx[i] - 3 }, new int[] { csy[i] - 3, csy[i] + 3,
					csy[i] + 3, csy[i] - 3 }, 4));
			outBounds.add(new Polygon(new int[] { dsx[i] - 1, dsx[i] + 1, dsx[i] + 1, dsx[i] - 1 }, new int[] { dsy[i] - 3, dsy[i] + 3,
					dsy[i] + 3, dsy[i] - 3 }, 4));
		}
	}

	/**
	 * Gives the copy its own point arrays, so the in-place writes in handleInteraction on one
	 * object do not reach the other.
	 */
	private double[][] clonePoints(double[][] p) {
		double[][] newP = new double[2][2];
		newP[0][0] = p[0][0];
		newP[0][1] = p[0][1];
		newP[1][0] = p[1][0];
		newP[1][1] = p[1][1];
		return newP;
	}

	@Override
	public PresentationObject cloneAll() {
		PresentationObject po = null;
		try {
			po = (PresentationObject) clone();
			super.cloneReferences(po);
			DoubleCenterlineOverlay overlay = (DoubleCenterlineOverlay) po;
			overlay.pointA = clonePoints(pointA);
			overlay.pointB = clonePoints(pointB);
			overlay.pointC = clonePoints(pointC);
			overlay.pointD = clonePoints(pointD);
			overlay.asx = ReferencedObjectsCloning.clone(asx);
			overlay.asy = ReferencedObjectsCloning.clone(asy);
			overlay.bsx = ReferencedObjectsCloning.clone(bsx);
			overlay.bsy = ReferencedObjectsCloning.clone(bsy);
			overlay.csx = ReferencedObjectsCloning.clone(csx);
			overlay.csy = ReferencedObjectsCloning.clone(csy);
			overlay.dsx = ReferencedObjectsCloning.clone(dsx);
			overlay.dsy = ReferencedObjectsCloning.clone(dsy);
			overlay.cl1x = ReferencedObjectsCloning.clone(cl1x);
			overlay.cl1y = ReferencedObjectsCloning.clone(cl1y);
			overlay.cl2x = ReferencedObjectsCloning.clone(cl2x);
			overlay.cl2y = ReferencedObjectsCloning.clone(cl2y);
		} catch (Exception e) {
			log.error("Failed to clone a DoubleCenterlineOverlay object", e);
		}
		return po;
	}

	@Override
	public boolean isROI() {
		return true;
	}

	@Override
	public List<GraphicObject> storeROI() {
		// Two PolyLine objects are stored first, holding the center line ends converted back from
		// screen coordinates, so they include the lengthening and integer rounding. After them
		// come the eight raw image points, A to D for each line.
		List<GraphicObject> retList = new ArrayList<GraphicObject>(3);
		for (int i = 0; i < 2; i++) {
			GraphicObject go = createGraphicObject();
			go.setDordarexSubType(DordarexSubType.DoubleCenterline);
			go.setGraphicType(GraphicType.PolyLine);
			double[] c1 = toImage(new double[] { (double) cl1x[i], (double) cl1y[i] });
			double[] c2 = toImage(new double[] { (double) cl2x[i], (double) cl2y[i] });
			go.setGraphicData(new float[] { (float) c1[0], (float) c1[1], (float) c2[0], (float) c2[1] });
			go.setNumberOfGraphicPoints(2);
			retList.add(go);
		}
		for (int i = 0; i < 2; i++) {
			retList.add(createPointGO(pointA[i][0], pointA[i][1]));
			retList.add(createPointGO(pointB[i][0], pointB[i][1]));
			retList.add(createPointGO(pointC[i][0], pointC[i][1]));
			retList.add(createPointGO(pointD[i][0], pointD[i][1]));
		}
		return retList;
	}

	private GraphicObject createPointGO(double x, double y) {
		// Single-point graphic object with the same DoubleCenterline subtype as the center lines.
		GraphicObject go = createGraphicObject();
		go.setDordarexSubType(DordarexSubType.DoubleCenterline);
		go.setGraphicType(GraphicType.Point);
		go.setGraphicData(new float[] { (float) x, (float) y });
		go.setNumberOfGraphicPoints(1);
		return go;
	}
}
