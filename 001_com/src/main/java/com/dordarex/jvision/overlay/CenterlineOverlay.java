/*
 * Interactive ROI made of four image-space points A, B, C and D, from which a center line is drawn
 * and stored. toScreenImpl converts the points to integer screen coordinates, takes the center
 * line from the midpoint of A and B to the midpoint of C and D, lengthens it by a quarter of its x
 * and y extent at both ends, and moves the five handles (one per point plus a translation handle).
 * setPoint steps through placement, handleInteraction moves one point or all four, paintShape
 * draws a cross per point and, once far enough into placement, the center line, and storeROI saves
 * the line as a two-point PolyLine plus four Point graphics. No measurement value or annotation
 * text is produced.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;

import java.awt.Color;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ROI overlay for directly measuring the center and the longest axis of
 * a vessel (similar to the acc/aho method) in one ROI.
 *
 */
public class CenterlineOverlay extends AbstractRegionSpacingOverlay implements IGraphicObjectContainer {

	private double[] pointA = new double[2]; // / vessel side 1, end 1
	private double[] pointB = new double[2]; // / vessel side 1, end 2
	private double[] pointC = new double[2]; // / vessel side 2, end 1
	private double[] pointD = new double[2]; // / vessel side 2, end 2

	/**
	 * Screen positions of A to D, truncated to int and refreshed by toScreenImpl; painting, hit
	 * shapes and handles all read these rather than the image-space arrays.
	 */
	private int asx, asy;
	private int bsx, bsy;
	private int csx, csy;
	private int dsx, dsy;
	/**
	 * Ends of the lengthened center line in screen coordinates; setHandles also centers the
	 * translation handle on their midpoint.
	 */
	private int cl1x, cl1y, cl2x, cl2y;

	/**
	 * Fraction of the line's x and y extent added at each end, e.g. a line from (100,50) to
	 * (200,50) becomes (75,50) to (225,50).
	 */
	private final static double LINE_OVERLENGTH = 0.25;

	public CenterlineOverlay() {
		super(DordarexSubType.Centerline.toString(), ImageRegionSpacingMode.ENABLED_EQUAL_PIXEL_SPACING);
	}

	public CenterlineOverlay(double ax, double ay, double bx, double by,
			double cx, double cy, double dx, double dy, AnnotationUnits spacingUnits) {
		// this() sets the subtype and spacing mode before the points are assigned.
		this();
		pointA[0] = ax;
		pointA[1] = ay;
		pointB[0] = bx;
		pointB[1] = by;
		pointC[0] = cx;
		pointC[1] = cy;
		pointD[0] = dx;
		pointD[1] = dy;
		setSpacing(spacingUnits);
		// Handles are built from the screen fields as they stand now; setHandles moves them to the
		// right places each time toScreenImpl runs.
		makeHandles();
	}

	/**
	 * Begin placement of overlay and create the handles.
	 */
	@Override
	public void initPlacement(final int startX, final int startY, final AnnotationUnits spacingUnits, 
			final boolean isSolid, final boolean inverted) {
		super.initPlacement(startX, startY, spacingUnits, isSolid, inverted);
		makeHandles();
	}

	/**
	 * create handles, a translation handle is added to center the object
	 */
	private void makeHandles() {
		// Index 4 is the translation handle; here it sits at the integer mean of the four screen
		// points, while setHandles puts it at the midpoint of the center line.
		handles = new PresentationHandle[5];
		handles[0] = new PresentationHandle(asx, asy);
		handles[1] = new PresentationHandle(bsx, bsy);
		handles[2] = new PresentationHandle(csx, csy);
		handles[3] = new PresentationHandle(dsx, dsy);
		handles[4] = new TranslationHandle((asx + bsx + csx + dsx) / 4, (asy + bsy + csy + dsy) / 4);
		translationHandleIndex = 4;
	}
	/**
	 * set handles to screen coordinates
	 */
	private void setHandles() {
		handles[0].setPosition(asx, asy);
		handles[1].setPosition(bsx, bsy);
		handles[2].setPosition(csx, csy);
		handles[3].setPosition(dsx, dsy);
		handles[4].setPosition((cl1x + cl2x) / 2, (cl1y + cl2y) / 2);
	}

	//the center and aho lines are fixed between the four handles
	@Override
	public boolean supportsProfile() {
		return false;
	}

	@Override
	public double[] getXCoordinates() {
		return new double[]{pointA[0], pointB[0], pointC[0], pointD[0]};
	}
	@Override
	public double[] getYCoordinates() {
		return new double[]{pointA[1], pointB[1], pointC[1], pointD[1]};
	}

	@Override
	public int getPointCount() {
		return 4;
	}

	@Override
	public boolean isInterceptionAt(int pointIndex) {
		return true;
	}

	@Override
	public void updateOverlayPoints(ITransformableOverlay base, IOverlayPointModifier modifier) {
		// base must be a CenterlineOverlay, otherwise the cast throws ClassCastException.
		CenterlineOverlay source = (CenterlineOverlay)base;
		pointA = modifier.convert(source.pointA);
		pointB = modifier.convert(source.pointB);
		pointC = modifier.convert(source.pointC);
		pointD = modifier.convert(source.pointD);
	}

	@Override
	void toScreenImpl() {
		double[] l_point = toScreen(pointA); 
		// Casting truncates toward zero, so screen positions can be up to one pixel off the exact
		// converted value.
		asx = (int) l_point[0];
		asy = (int) l_point[1];
		l_point = toScreen(pointB); 
		bsx = (int) l_point[0];
		bsy = (int) l_point[1];

		l_point = toScreen(pointC); 
		csx = (int) l_point[0];
		csy = (int) l_point[1];

		l_point = toScreen(pointD); 
		dsx = (int) l_point[0];
		dsy = (int) l_point[1];

		// compute points that define center and axis lines
		cl1x = (asx + bsx) / 2;
		cl1y = (asy + bsy) / 2;
		cl2x = (csx + dsx) / 2;
		cl2y = (csy + dsy) / 2;

		// extend the center line by LINE_OVERLENGTH on both ends
		int dx = Math.abs(cl2x - cl1x);
		int dy = Math.abs(cl2y - cl1y);
		// Each axis is handled on its own: the end with the larger coordinate moves further up and
		// the other further down, and the compound assignment truncates the added amount to int.
		// Example: cl1 (200,80) and cl2 (100,40) give dx 100 and dy 40, so cl1 becomes (225,90)
		// and cl2 becomes (75,30).
		if (cl1x > cl2x) {
			cl1x += dx * LINE_OVERLENGTH;
			cl2x -= dx * LINE_OVERLENGTH;
		} else {
			cl1x -= dx * LINE_OVERLENGTH;
			cl2x += dx * LINE_OVERLENGTH;
		}

		if (cl1y > cl2y) {
			cl1y += dy * LINE_OVERLENGTH;
			cl2y -= dy * LINE_OVERLENGTH;
		} else {
			cl1y -= dy * LINE_OVERLENGTH;
			cl2y += dy * LINE_OVERLENGTH;
		}

		// Handles must follow every screen recomputation, or dragging would start from stale
		// positions.
		setHandles();
	}

	// No measurement value is computed for this overlay
	@Override
	double calculateMeasurementResult() {
		return 0;
	}

	@Override
	List<IOverlayInformation> updateAnnotation() {
		return Collections.emptyList();
	}

	@Override
	protected int setPoint(int step, double[] point) {
		// Step 1 drags all four handles to the first click, step 2 only advances, step 3 drags
		// handles 1 to 3, step 4 drags handles 2 and 3, and step 5 drags handle 3 and returns -1
		// to end placement, as does any other step. Dragging the later handles along keeps points
		// not yet placed on the latest click.
		int rv = step;
		switch (step) {
		case 1:
			handleDragged(0, point);
			handleDragged(1, point);
			handleDragged(2, point);
			handleDragged(3, point);
			activeHandleIndex = 1;
			rv++;
			break;

		case 2:
			rv++;
			break;

		case 3:
			handleDragged(1, point);
			handleDragged(2, point);
			handleDragged(3, point);
			activeHandleIndex = 2;
			rv++;
			break;

		case 4:
			handleDragged(2, point);
			handleDragged(3, point);
			activeHandleIndex = 3;
			rv++;
			break;
		case 5:
			handleDragged(3, point);
			rv = -1;
			break;

		default:
			rv = -1;
		} // switch

		return rv;
	}// setPoint

	@Override
	protected void handleInteraction(int hind, double[] point) {
		switch (hind) {
		case 0: // Point 1
			pointA[0] = point[0];
			pointA[1] = point[1];
			break;
		case 1: // Point 2
			pointB[0] = point[0];
			pointB[1] = point[1];
			break;

		case 2: // Point 3
			pointC[0] = point[0];
			pointC[1] = point[1];

			// During placement D follows C, so the line from the C/D midpoint stays at C until D
			// is placed.
			if (! isCompleted()) {
				pointD[0] = point[0];
				pointD[1] = point[1];
			}
			break;
		case 3: // Point 4
			pointD[0] = point[0];
			pointD[1] = point[1];
			break;
		case 4: // Translation
			// The pivot is the mean of the four image points, and every point shifts by the offset
			// from that mean to the drag point, e.g. mean (10,10) dragged to (12,15) moves each
			// point by (2,5).
			double ohx = (pointA[0] + pointB[0] + pointC[0] + pointD[0]) / 4.0;
			double ohy = (pointA[1] + pointB[1] + pointC[1] + pointD[1]) / 4.0;
			double dx = point[0] - ohx;
			double dy = point[1] - ohy;

			pointA[0] += dx;
			pointA[1] += dy;
			pointB[0] += dx;
			pointB[1] += dy;
			pointC[0] += dx;
			pointC[1] += dy;
			pointD[0] += dx;
			pointD[1] += dy;
			break;
		}
		// Screen positions and handles are recomputed after any change, and the overlay is marked
		// unsaved.
		toScreen();
		setSaved(false);
	}

	@Override
	protected void paintShape(BufferedImageHolder bi) {
		// In outline mode black crosses offset one pixel left and right of each point are drawn
		// first and the colored cross on top, then objCol is restored for the remaining drawing.
		if (isUseOutlineFont()) {
			bi.graphics.setColor(Color.black);
			bi.graphics.drawLine(asx - 2, asy - 3, asx + 4, asy + 3);
			bi.graphics.drawLine(asx - 2, asy + 3, asx + 4, asy - 3);
			bi.graphics.drawLine(bsx - 2, bsy - 3, bsx + 4, bsy + 3);
			bi.graphics.drawLine(bsx - 2, bsy + 3, bsx + 4, bsy - 3);
			bi.graphics.drawLine(csx - 2, csy - 3, csx + 4, csy + 3);
			bi.graphics.drawLine(csx - 2, csy + 3, csx + 4, csy - 3);
			bi.graphics.drawLine(dsx - 2, dsy - 3, dsx + 4, dsy + 3);
			bi.graphics.drawLine(dsx - 2, dsy + 3, dsx + 4, dsy - 3);

			bi.graphics.drawLine(asx - 4, asy - 3, asx + 2, asy + 3);
			bi.graphics.drawLine(asx - 4, asy + 3, asx + 2, asy - 3);
			bi.graphics.drawLine(bsx - 4, bsy - 3, bsx + 2, bsy + 3);
			bi.graphics.drawLine(bsx - 4, bsy + 3, bsx + 2, bsy - 3);
			bi.graphics.drawLine(csx - 4, csy - 3, csx + 2, csy + 3);
			bi.graphics.drawLine(csx - 4, csy + 3, csx + 2, csy - 3);
			bi.graphics.drawLine(dsx - 4, dsy - 3, dsx + 2, dsy + 3);
			bi.graphics.drawLine(dsx - 4, dsy + 3, dsx + 2, dsy - 3);
			bi.graphics.setColor(objCol);
		}
		bi.graphics.drawLine(asx - 3, asy - 3, asx + 3, asy + 3);
		bi.graphics.drawLine(asx - 3, asy + 3, asx + 3, asy - 3);
		bi.graphics.drawLine(bsx - 3, bsy - 3, bsx + 3, bsy + 3);
		bi.graphics.drawLine(bsx - 3, bsy + 3, bsx + 3, bsy - 3);
		bi.graphics.drawLine(csx - 3, csy - 3, csx + 3, csy + 3);
		bi.graphics.drawLine(csx - 3, csy + 3, csx + 3, csy - 3);
		bi.graphics.drawLine(dsx - 3, dsy - 3, dsx + 3, dsy + 3);
		bi.graphics.drawLine(dsx - 3, dsy + 3, dsx + 3, dsy - 3);
		// The center line appears only after step 3 of placement or once the overlay is complete,
		// since before that C and D have not been set.
		if (isCompleted() || initStep > 3) {
			if (isUseOutlineFont()) {
				bi.graphics.setColor(Color.black);
				// The black outline is offset along x for lines at least as steep as 45 degrees
				// and along y otherwise, so it stays visible on both sides of the colored line.
				if (Math.abs(cl1x - cl2x) <= Math.abs(cl1y - cl2y)) {
					//draw a vertical line
					bi.graphics.drawLine(cl1x - 1, cl1y, cl2x - 1, cl2y);
					bi.graphics.drawLine(cl1x + 1, cl1y, cl2x + 1, cl2y);
				} else {
					//draw a horizontal line
					bi.graphics.drawLine(cl1x, cl1y - 1, cl2x, cl2y - 1);
					bi.graphics.drawLine(cl1x, cl1y + 1, cl2x, cl2y + 1);
				}
				bi.graphics.setColor(objCol);

			}
			bi.graphics.drawLine(cl1x, cl1y, cl2x, cl2y);
		}
	}

	@Override
	public void createBoundingShape() {
		// toScreen runs first so the hit shapes match the current screen positions.
		toScreen();
		outBounds = new ArrayList<>();
		// Hit areas are the center line plus one small polygon around each point.
		outBounds.add(createBoundingLine(cl1x, cl1y, cl2x, cl2y));
		outBounds.add(new Polygon(new int[]{asx - 3, asx + 3, asx + 3, asx - 3}, new int[]{asy - 3, asy + 3, asy + 3,
				asy - 3}, 4));
		outBounds.add(new Polygon(new int[]{bsx - 3, bsx + 3, bsx + 3, bsx - 3}, new int[]{bsy - 3, bsy + 3, bsy + 3,
				bsy - 3}, 4));
		outBounds.add(new Polygon(new int[]{csx - 3, csx + 3, csx + 3, csx - 3}, new int[]{csy - 3, csy + 3, csy + 3,
				csy - 3}, 4));
		outBounds.add(new Polygon(new int[]{dsx - 3, dsx + 3, dsx + 3, dsx - 3}, new int[]{dsy - 3, dsy + 3, dsy + 3,
				dsy - 3}, 4));
	}

	@Override
	public PresentationObject cloneAll() {
		PresentationObject l_po = null;
		try {
			// Object.clone shares the point arrays with the original, so each is reassigned
			// through ReferencedObjectsCloning.clone afterwards.
			l_po = (PresentationObject) clone();
			super.cloneReferences(l_po);
			CenterlineOverlay l_co = (CenterlineOverlay) l_po;

			l_co.pointA = ReferencedObjectsCloning.clone(pointA);
			l_co.pointB = ReferencedObjectsCloning.clone(pointB);
			l_co.pointC = ReferencedObjectsCloning.clone(pointC);
			l_co.pointD = ReferencedObjectsCloning.clone(pointD);
		} catch (Exception ex) {
			// On failure the error is logged and the result is null if clone itself failed, or a
			// partly set-up copy if a later step failed.
			log.error("Failed to clone a CenterlineOverlay object", ex);
		}

		return l_po;
	}

	// ===== IGraphicObjectContainer methods =====

	@Override
	public boolean isROI() {
		return true;
	}

	@Override
	public List<GraphicObject> storeROI() {
		// PolyLine graphic with center line and 4 point graphics for
		// the vessel sides
		List<GraphicObject> retList = new ArrayList<GraphicObject>(3);
		// The line ends are taken from the integer screen fields and mapped back to image space,
		// so the stored line includes the extra length and the screen truncation.
		GraphicObject go = createGraphicObject();
		go.setDordarexSubType(DordarexSubType.Centerline);
		go.setGraphicType(GraphicType.PolyLine);
		double[] c1 = toImage(new double[]{cl1x, cl1y});
		double[] c2 = toImage(new double[]{cl2x, cl2y});
		go.setGraphicData(new float[]{(float) c1[0], (float) c1[1], 
				(float) c2[0], (float) c2[1]});
		go.setNumberOfGraphicPoints(2);
		retList.add(go);
		// Points are stored straight from the image-space arrays, without going through screen
		// coordinates.
		retList.add(createPointGO(pointA[0], pointA[1]));
		retList.add(createPointGO(pointB[0], pointB[1]));
		retList.add(createPointGO(pointC[0], pointC[1]));
		retList.add(createPointGO(pointD[0], pointD[1]));
		return retList;
	}

	private GraphicObject createPointGO(double x, double y) {
		GraphicObject go = createGraphicObject();
		go.setDordarexSubType(DordarexSubType.Centerline);
		go.setGraphicType(GraphicType.Point);
		go.setGraphicData(new float[]{(float) x, (float) y});
		go.setNumberOfGraphicPoints(1);
		return go;
	}
}
