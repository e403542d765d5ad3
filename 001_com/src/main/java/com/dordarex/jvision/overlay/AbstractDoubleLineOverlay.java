/*
 * Models a measurement overlay made of two separate line segments, p–q and r–s, kept in image
 * coordinates, with one handle per endpoint and a translation handle at their centroid. During
 * creation, pressedWhileInit and releasedWhileInit step through initStep and send each press to
 * handleDragged for the matching handle. handleInteraction updates the image points and calls
 * toScreen, which refreshes the integer screen positions, handles and bounds that painting and hit
 * testing read. Once the second segment's end is placed, the label is re-anchored through
 * LabelPlacementManager. storeROI writes the overlay as two two-point polylines tagged with its
 * subtype.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.overlay.placement.IPositioningPoint;
import com.dordarex.jvision.overlay.placement.LabelPlacementManager;
import com.dordarex.jvision.overlay.placement.PositioningPoint;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

abstract class AbstractDoubleLineOverlay extends AbstractRegionSpacingOverlay
implements IGraphicObjectContainer {

	/**
	 * Number of extra pixel offsets used when the second line is highlighted; paintShape draws one
	 * parallel copy per offset on each side of r–s.
	 */
	private final static int HIGHLIGHTED_LINE_WIDTH = GUI
			.getScaledDiagnosticInt(1);

	/**
	 * Image-space endpoints: p–q is the first line and r–s the second. Each is an x,y pair, and
	 * endpoint drags replace the arrays rather than change them in place.
	 */
	protected double[] p;
	protected double[] q = new double[2];
	protected double[] r;
	protected double[] s;

	/**
	 * Screen positions of p, q, r and s, set only in toScreenImpl. Painting, handles and bounding
	 * lines read these, so they lag behind any point change until toScreen runs.
	 */
	protected int pxi;
	protected int pyi;
	protected int qxi;
	protected int qyi;
	protected int rxi;
	protected int ryi;
	protected int sxi;
	protected int syi;

	private final DordarexSubType type;

	/**
	 * When set, the r–s line is painted thicker, using parallel offset strokes and a wider black
	 * outline.
	 */
	protected boolean isSecondLineHighlighted;

	AbstractDoubleLineOverlay(DordarexSubType type,
			ImageRegionSpacingMode imageRegionSpacingMode) {
		super(type.name(), imageRegionSpacingMode);
		p = new double[2];
		r = new double[2];
		s = new double[2];
		this.type = type;
	}

	AbstractDoubleLineOverlay(DordarexSubType type,
			ImageRegionSpacingMode imageRegionSpacingMode, double px,
			double py, double qx, double qy, double rx, double ry, double sx,
			double sy, AnnotationUnits spacing) {
		this(type, imageRegionSpacingMode);
		p[0] = px;
		p[1] = py;
		q[0] = qx;
		q[1] = qy;
		r[0] = rx;
		r[1] = ry;
		s[0] = sx;
		s[1] = sy;
		setSpacing(spacing);
		// Handles are built from the screen fields, which are still zero here; they get their real
		// positions at the next toScreenImpl.
		makeHandles();
	}

	@Override
	public double[] getXCoordinates() {
		// The order p, q, r, s matches handle indices 0 to 3.
		double[] x = { p[0], q[0], r[0], s[0] };
		return x;
	}

	@Override
	public double[] getYCoordinates() {
		double[] y = { p[1], q[1], r[1], s[1] };
		return y;
	}

	@Override
	public int getPointCount() {
		return 4;
	}

	@Override
	public void initPlacement(int x, int y, AnnotationUnits spacing,
			boolean isSolid, boolean inverted) {
		super.initPlacement(x, y, spacing, isSolid, inverted);
		// Placement starts from fresh zeroed points, so earlier geometry is dropped before the
		// init steps set the points through pressedWhileInit.
		q = new double[2];
		p = new double[2];
		r = new double[2];
		s = new double[2];
		makeHandles();
	}

	@Override
	public boolean isROI() {
		return true;
	}

	protected void makeHandles() {
		// Indices 0 to 3 map to p, q, r and s. Index 4 sits at the integer average of the four
		// screen points: x values 0, 10, 20 and 30 put it at 15.
		handles = new PresentationHandle[5];
		handles[0] = new PresentationHandle(pxi, pyi);
		handles[1] = new PresentationHandle(qxi, qyi);
		handles[2] = new PresentationHandle(rxi, ryi);
		handles[3] = new PresentationHandle(sxi, syi);
		handles[4] = new TranslationHandle((pxi + qxi + rxi + sxi) / 4,
				(pyi + qyi + ryi + syi) / 4);
		translationHandleIndex = 4;
	}

	@Override
	void toScreenImpl() {
		double[] screen = toScreen(p);
		pxi = (int) screen[0];
		pyi = (int) screen[1];
		screen = toScreen(q);
		qxi = (int) screen[0];
		qyi = (int) screen[1];
		screen = toScreen(r);
		rxi = (int) screen[0];
		ryi = (int) screen[1];
		screen = toScreen(s);
		sxi = (int) screen[0];
		syi = (int) screen[1];
		handles[0].setPosition(pxi, pyi);
		handles[1].setPosition(qxi, qyi);
		handles[2].setPosition(rxi, ryi);
		handles[3].setPosition(sxi, syi);
		// The centroid is averaged in image space and then mapped, not averaged from the truncated
		// screen integers.
		double[] h = { (p[0] + q[0] + r[0] + s[0]) / 4.0,
				(p[1] + q[1] + r[1] + s[1]) / 4.0 };
		h = toScreen(h);
		handles[4].setPosition((int) h[0], (int) h[1]);
		// Left and top are padded by one handle size, and the width and height reach two handle
		// sizes past the maximum. Example: x from 10 to 50 with HANDLE_SIZE 4 gives x 6 and width
		// 52, so the right edge is at 58.
		bounds.x = Math.min(Math.min(rxi, sxi), Math.min(pxi, qxi))
				- PresentationHandle.HANDLE_SIZE;
		bounds.y = Math.min(Math.min(ryi, syi), Math.min(pyi, qyi))
				- PresentationHandle.HANDLE_SIZE;
		int maxx = Math.max(Math.max(pxi, qxi), Math.max(rxi, sxi));
		int maxy = Math.max(Math.max(pyi, qyi), Math.max(ryi, syi));
		bounds.width = maxx - bounds.x + 2 * PresentationHandle.HANDLE_SIZE;
		bounds.height = maxy - bounds.y + 2 * PresentationHandle.HANDLE_SIZE;
	}

	@Override
	public void paintShape(BufferedImageHolder bi) {
		// In outline mode, black copies shifted one pixel to each side are drawn first, and the
		// coloured line is drawn over them afterwards.
		if (isUseOutlineFont()) {
			bi.graphics.setColor(Color.black);
			// This integer quotient is below 1 exactly when |dy| < |dx|, meaning the line is
			// nearer horizontal, so the outline is shifted vertically. Steeper lines, and vertical
			// ones with dx 0, are shifted sideways. Example: dx 10 and dy 3 give 0, so the shift
			// is vertical.
			if ((pxi - qxi) != 0 && Math.abs(pyi - qyi) / Math.abs(pxi - qxi) < 1) {
		          bi.graphics.drawLine(pxi, pyi - 1, qxi, qyi - 1);
		          bi.graphics.drawLine(pxi, pyi + 1, qxi, qyi + 1);
			} else {
				bi.graphics.drawLine(pxi - 1, pyi, qxi - 1, qyi);
				bi.graphics.drawLine(pxi + 1, pyi, qxi + 1, qyi);
			}

			// When highlighted, the black border sits at offset HIGHLIGHTED_LINE_WIDTH + 1,
			// outside the coloured strokes at offsets 1 to HIGHLIGHTED_LINE_WIDTH drawn later.
			drawSecondLine(bi, isSecondLineHighlighted ? HIGHLIGHTED_LINE_WIDTH + 1 : 1);
			
			if (isSecondLineHighlighted) {
		          // In this case the centre of r–s is drawn here in black, because the coloured
		          // pass below draws only the offset copies.
		          bi.graphics.drawLine(rxi, ryi, sxi, syi);
			}
			
			// Restores the overlay colour for the main pass.
			bi.graphics.setColor(objCol);
		}
		
		bi.graphics.drawLine(pxi, pyi, qxi, qyi);
		if (isSecondLineHighlighted) {
			for(int lineWidth = 1; lineWidth <= HIGHLIGHTED_LINE_WIDTH; lineWidth++) {
				drawSecondLine(bi, lineWidth);
			}
		} else {
			bi.graphics.drawLine(rxi, ryi, sxi, syi);
		}
	}
	/**
	 * Draws two copies of r–s shifted by offset pixels, one on each side. It uses the same
	 * near-horizontal test as the first line to choose a vertical or sideways shift.
	 */
	private void drawSecondLine(BufferedImageHolder bi, int offset) {
		if ((rxi - sxi) != 0 && Math.abs(ryi - syi) / Math.abs(rxi - sxi) < 1) {
			bi.graphics.drawLine(rxi, ryi - offset, sxi, syi - offset);
			bi.graphics.drawLine(rxi, ryi + offset, sxi, syi + offset);
		} else {
			bi.graphics.drawLine(rxi - offset, ryi, sxi - offset, syi);
			bi.graphics.drawLine(rxi + offset, ryi, sxi + offset, syi);
		}
	}

	@Override
	void paintAdditionalConnections(BufferedImageHolder bi) {
		// Joins the midpoints of the two lines, drawing a black outline stroke first and then the
		// connection stroke in the current colour. The caller's stroke and colour are restored
		// afterwards.
		Stroke oldStroke = bi.graphics.getStroke();
		int x1 = (pxi + qxi) / 2;
		int y1 = (pyi + qyi) / 2;
		int x2 = (rxi + sxi) / 2;
		int y2 = (ryi + syi) / 2;
		Color oldColor = bi.graphics.getColor();
		bi.graphics.setColor(Color.black);
		bi.graphics.setStroke(CONNECTION_OUTLINE_STROKE);
		bi.graphics.drawLine(x1, y1, x2, y2);
		bi.graphics.setColor(oldColor);
		bi.graphics.setStroke(CONNECTION_STROKE);
		bi.graphics.drawLine(x1, y1, x2, y2);
		bi.graphics.setStroke(oldStroke);
	}

	@Override
	protected void handleInteraction(int hind, double[] coords) {
		// Indices 0 to 3 move a single endpoint, and 4 moves all four points together.
		switch (hind) {
		case 0:
			p = coords.clone();
			toScreen();
			break;

		case 1:
			// q can be snapped relative to p, so p must already be set; s depends on r in the same
			// way.
			q = OverlayTransformationUtils.snapToAxisIfRequested(this,
					p, coords);
			toScreen();
			break;

		case 2:
			r = coords.clone();
			toScreen();
			break;

		case 3:
			s = OverlayTransformationUtils.snapToAxisIfRequested(this, r,
					coords);
			toScreen();
			// The label is re-placed only after s moves, since s is the last point set during
			// creation. The four screen endpoints are passed as candidates, each paired with the
			// int shown.
			TextOverlay textAnnotation = getAnnotation();
			if (textAnnotation != null) {
				List<IPositioningPoint> points = new ArrayList<IPositioningPoint>(
						2);
				points.add(new PositioningPoint(toScreen(q), 0));
				points.add(new PositioningPoint(toScreen(p), 2));
				points.add(new PositioningPoint(toScreen(r), 2));
				points.add(new PositioningPoint(toScreen(s), 1));

				Rectangle bb = textAnnotation.getBoundingBox();
				LabelPlacementManager labelPlacement = new LabelPlacementManager(
						getView(), points, getTextSpacing(),
						(int) bb.getWidth(), (int) bb.getHeight(),
						textAnnotation, this);

				double[] bestPosition = toImage(labelPlacement.getBestFit());
				textAnnotation.setAnchor(bestPosition[0], bestPosition[1]);
			}
			break;

		case 4:
			// Before completion, a drag on the translation handle moves s instead. The return
			// skips setSaved(false) in this call.
			if (!isCompleted()) {
				handleDragged(3, coords);
				return;
			}

			// The shift is the new position minus the current image centroid, so the centroid
			// lands on coords. Example: centroid (5,5) and coords (8,6) give dx 3 and dy 1, which
			// are added to every point.
			double dx = coords[0] - (q[0] + p[0] + r[0] + s[0]) / 4.0;
			double dy = coords[1] - (q[1] + p[1] + r[1] + s[1]) / 4.0;
			p[0] += dx;
			p[1] += dy;
			q[0] += dx;
			q[1] += dy;
			r[0] += dx;
			r[1] += dy;
			s[0] += dx;
			s[1] += dy;
			onTranslation(dx, dy);
			toScreenOnTranslation();
			break;
		default:
			break;
		}
		// Every index reaches this line except the early return above, including unknown indices.
		setSaved(false);
	}

	abstract void onTranslation(double dx, double dy);

	@Override
	protected boolean splitDragged() {
		// Returns false only while initStep is 2, the step in which a press moves q.
		return initStep != 2;
	}

	@Override
	public void setSize(int w, int h, IImageState is) {
		super.setSize(w, h, is);
		// While the overlay is still being created, the first owned companion is resized along
		// with it.
		if (!isCompleted() && ownedCompanions != null) {
			ownedCompanions[0].setSize(w, h, is);
		}
	}

	@Override
	protected void pressedWhileInit(int xm, int ym) {
		double[] coords = toImage(xm, ym);
		switch (initStep) {
		case 1:
			handleDragged(0, coords);
			handleDragged(1, coords);
			activeHandleIndex = 1;
			break;

		case 2:
			handleDragged(1, coords);
			activeHandleIndex = 1;
			break;

		case 3:
			handleDragged(2, coords);
			handleDragged(3, coords);
			createAnnotation();
			// The first owned companion is sized to this overlay's width and height right after
			// the label is created.
			ownedCompanions[0].setSize(width, height, getImageState());
			activeHandleIndex = 3;
			break;

		case 4:
			handleDragged(3, coords);
			activeHandleIndex = 3;
			break;
		}
	}

	@Override
	protected void releasedWhileInit(int xm, int ym) {
		// A release moves initStep from 1 to 2, 2 to 3 and 3 to 4. A release at any other step
		// sets it to -1, which ends initialisation.
		switch (initStep) {
		case 1:
			initStep++;
			activeHandleIndex = 1;
			break;

		case 2:
			initStep++;
			break;

		case 3:
			activeHandleIndex = 3;
			initStep++;
			break;

		default:
			initStep = -1;
		}
	}

	@Override
	protected int setPoint(int step, double[] coords) {
		double[] pos = toScreen(coords);
		// Rounds to the nearest pixel, so 12.5 becomes 13. The step is returned unchanged because
		// initStep drives the progress.
		int x = (int) (pos[0] + 0.5);
		int y = (int) (pos[1] + 0.5);
		pressedWhileInit(x, y);
		return step;
	}

	@Override
	protected TextOverlay createAnnotation() {
		return makeAnnotation(30, " ");
	}

	@Override
	protected void translationAction(int dx, int dy, PresentationObject src) {
		// The fireing flag blocks re-entry while this overlay's own translation is being passed on
		// to others.
		if (fireing) {
			return;
		}
		fireTranslation(dx, dy);
		// A move coming from the label drags handle 0 to the new position. Any other source shifts
		// both lines p-q and r-s by the screen delta mapped through the unit vectors.
		if (src instanceof TextOverlay) {
			PresentationHandle ph = handles[0];
			handleDragged(0, toImage(ph.getX() + dx, ph.getY() + dy));
		} else {
			// Each image point moves by dx·unitx + dy·unity. For example, dx 2 and dy 0 with unitx
			// (0.5, 0) add 1 to x.
			p[0] += dx * unitx[0] + dy * unity[0];
			p[1] += dx * unitx[1] + dy * unity[1];
			q[0] += dx * unitx[0] + dy * unity[0];
			q[1] += dx * unitx[1] + dy * unity[1];
			r[0] += dx * unitx[0] + dy * unity[0];
			r[1] += dx * unitx[1] + dy * unity[1];
			s[0] += dx * unitx[0] + dy * unity[0];
			s[1] += dx * unitx[1] + dy * unity[1];
			toScreen();
		}
	}

	@Override
	public List<GraphicObject> storeROI() {
		// Produces two entries, p–q and then r–s. Coordinates are narrowed to float.
		List<GraphicObject> retList = new ArrayList<GraphicObject>(1);
		GraphicObject go = createGraphicObject();
		go.setDordarexSubType(type);
		go.setGraphicType(GraphicType.PolyLine);
		go.setGraphicData(new float[] { (float) p[0], (float) p[1],
				(float) q[0], (float) q[1] });
		go.setNumberOfGraphicPoints(2);
		retList.add(go);

		go = createGraphicObject();
		go.setDordarexSubType(type);
		go.setGraphicType(GraphicType.PolyLine);
		go.setGraphicData(new float[] { (float) r[0], (float) r[1],
				(float) s[0], (float) s[1] });
		go.setNumberOfGraphicPoints(2);
		retList.add(go);
		return retList;
	}

	@Override
	public PresentationObject cloneAll() {
		PresentationObject po = null;
		try {
			// On any exception the error is logged and po is returned as it stands: null if clone
			// itself failed.
			po = (PresentationObject) clone();
			super.cloneReferences(po);
			AbstractDoubleLineOverlay ao = (AbstractDoubleLineOverlay) po;
			ao.setClonedParameters(ReferencedObjectsCloning.clone(p),
					ReferencedObjectsCloning.clone(q),
					ReferencedObjectsCloning.clone(r),
					ReferencedObjectsCloning.clone(s));
		} catch (Exception e) {
			log.error("clone error", e);
		}
		return po;
	}

	/**
	 * The arrays are assigned directly, and the screen fields are not recomputed here.
	 */
	public void setClonedParameters(double[] p, double[] q, double[] r,
			double[] s) {
		this.p = p;
		this.q = q;
		this.r = r;
		this.s = s;
	}

	@Override
	public void updateOverlayPoints(ITransformableOverlay baseOverlay,
			IOverlayPointModifier modifier) {
		// The cast needs baseOverlay to be an AbstractDoubleLineOverlay, or it throws
		// ClassCastException. The screen fields are not refreshed here.
		AbstractDoubleLineOverlay other = (AbstractDoubleLineOverlay) baseOverlay;
		p = modifier.convert(other.p);
		q = modifier.convert(other.q);
		r = modifier.convert(other.r);
		s = modifier.convert(other.s);
	}

	@Override
	public void createBoundingShape() {
		// Screen positions are refreshed first, so the two hit lines match the points as they are
		// now.
		toScreen();
		outBounds = new ArrayList<>(2);
		outBounds.add(createBoundingLine(pxi, pyi, qxi, qyi));
		outBounds.add(createBoundingLine(rxi, ryi, sxi, syi));
	}

	@Override
	public boolean isInterceptionAt(int index) {
		// Only index 1 reports true.
		return index == 1;
	}

	@Override
	public boolean supportsProfile() {
		return false;
	}

}
