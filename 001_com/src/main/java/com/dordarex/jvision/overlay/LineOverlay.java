/*
 * Draws and edits a straight line between two endpoints, p and q. The endpoints are kept in image
 * coordinates, and toScreen mirrors them into integer screen positions, handle positions and a
 * padded bounding box. Three handles move the line: handles 0 and 1 drag the endpoints, and handle
 * 2 at the midpoint moves the whole line. Every change to p or q is followed by toScreen, so the
 * drawn line, handles and bounds stay in step. Placement is a small step machine in setPoint,
 * driven by successive calls.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;

import java.awt.Color;

public class LineOverlay extends PresentationObject implements PointSequence {

	/**
	 * Endpoints in image coordinates, each an {x, y} array.
	 */
	protected double[] p;
	protected double[] q;
	protected boolean highLighted = false;

	/**
	 * Screen positions of p and q. They are valid only after toScreen has run.
	 */
	protected int pxi;
	protected int pyi;

	protected int qxi;
	protected int qyi;

	public LineOverlay() {
		super("Line");
		q = new double[2];
		p = new double[2];
		q[0] = q[1] = 0.0;
		p[0] = p[1] = 0.0;
	}

	/**
	 * makeHandles runs before any toScreen call here, so the handles start at the screen positions
	 * held at that moment, which are zero after construction.
	 */
	public LineOverlay(double px, double py, double qx, double qy, AnnotationUnits spacing) {
		this();
		p[0] = px;
		p[1] = py;
		q[0] = qx;
		q[1] = qy;
		setSpacing(spacing);
		makeHandles();
	}

	/**
	 * Returns the screen coordinates in the order p.x, p.y, q.x, q.y.
	 */
	public int[] getScreenCoordinates() {
		int[] coords = { pxi, pyi, qxi, qyi };
		return coords;
	}

	@Override
	public double[] getXCoordinates() {
		double[] x = { p[0], q[0] };
		return x;
	}

	@Override
	public double[] getYCoordinates() {
		double[] y = { p[1], q[1] };
		return y;
	}

	@Override
	public int getPointCount() {
		return 2;
	}

	@Override
	public void initPlacement(int x, int y, AnnotationUnits spacing, boolean isSolid, boolean inverted) {
		super.initPlacement(x, y, spacing, isSolid, inverted);
		// Placement starts from new zeroed endpoint arrays, so any earlier endpoints are
		// discarded.
		q = new double[2];
		p = new double[2];
		makeHandles();
	}

	protected void makeHandles() {
		handles = new PresentationHandle[3];
		handles[0] = new PresentationHandle(pxi, pyi);
		handles[1] = new PresentationHandle(qxi, qyi);
		// The integer division rounds the midpoint handle's position down. toScreen later places
		// it from the exact midpoint.
		handles[2] = new TranslationHandle((pxi + qxi) / 2, (pyi + qyi) / 2);
		translationHandleIndex = 2;
	}

	@Override
	protected void toScreen() {
		double[] or = toScreen(p);
		pxi = (int)or[0];
		pyi = (int)or[1];
		or = toScreen(q);
		qxi = (int)or[0];
		qyi = (int)or[1];
		handles[0].setPosition(pxi, pyi);
		handles[1].setPosition(qxi, qyi);
		// The midpoint is taken in image space and then converted, rather than by averaging the
		// truncated screen positions.
		double[] h = { (p[0] + q[0]) / 2.0, (p[1] + q[1]) / 2.0 };
		h = toScreen(h);
		handles[2].setPosition((int)h[0], (int)h[1]);
		// The box is padded by HANDLE_SIZE on every side. For example, pxi=10 and qxi=50 give a
		// width of 40 + 2*HANDLE_SIZE.
		bounds.x = Math.min(pxi, qxi) - PresentationHandle.HANDLE_SIZE;
		bounds.y = Math.min(pyi, qyi) - PresentationHandle.HANDLE_SIZE;
		bounds.width = Math.abs(pxi - qxi) + 2 * PresentationHandle.HANDLE_SIZE;
		bounds.height = Math.abs(pyi - qyi) + 2 * PresentationHandle.HANDLE_SIZE;
	}

	@Override
	public void paintShape(BufferedImageHolder bi) {
		// The caller's colour is restored after drawing, so the highlight colour does not carry
		// over to later drawing.
		Color saveColor = bi.graphics.getColor();
		if (highLighted) {
			bi.graphics.setColor(OverlayConfig.highlightColor);
		}
		bi.graphics.drawLine(pxi, pyi, qxi, qyi);
		bi.graphics.setColor(saveColor);
	}

	@Override
	protected void handleDragged(int hind, double[] coords) {
		// Drags that would put a handle outside the view are ignored, and the line stays where it
		// was.
		if (super.isHandleOutsideView(coords)) {
			return;
		}
		switch (hind) {
			case 0 :
				// The coordinates are cloned, so later changes to the caller's array do not move
				// the endpoint.
				p = coords.clone();
				toScreen();
				break;
			case 1 :
				q = coords.clone();
				toScreen();
				break;
			case 2 :
				// Until the line is completed, the midpoint handle acts as the q endpoint, so the
				// line can be drawn out during placement.
				if (isCompleted() == false) {
					handleDragged(1, coords);
				} else {
					// Shifts both endpoints so that the midpoint lands on coords. Example:
					// p=(0,0), q=(10,0) and coords (8,3) give dx=3, dy=3, so p=(3,3) and q=(13,3).
					double dx = coords[0] - (q[0] + p[0]) / 2.0;
					double dy = coords[1] - (q[1] + p[1]) / 2.0;
					p[0] += dx;
					p[1] += dy;
					q[0] += dx;
					q[1] += dy;
					toScreen();
				}
				break;
			default :
		}
	}

	@Override
	protected int setPoint(int step, double[] coords) {
		// Step 1 puts both endpoints at the click and creates the annotation, then returns 2. Step
		// 2 makes q the active handle and returns 3. Step 3 moves q and returns -1 to end
		// placement, and any other step also returns -1.
		int rv = step;
		switch (step) {
			case 1 :
				handleDragged(0, coords);
				handleDragged(1, coords);
				createAnnotation();
				rv++;
				break;
			case 2 :
				activeHandleIndex = 1;
				rv++;
				break;
			case 3 :
				handleDragged(1, coords);
				rv = -1;
				break;
			default :
				rv = -1;
		}
		return rv;
	}

	@Override
	protected TextOverlay createAnnotation() {
		return makeAnnotation(30, "ROI");
	}

	@Override
	protected void translationAction(int dx, int dy, PresentationObject src) {
		// The fireing flag stops re-entry while a translation is being passed on to other objects.
		if (fireing) {
			return;
		}
		log.debug("T:" + dx + "/" + dy + " at " + this);
		fireTranslation(dx, dy);
		// A move coming from the text label shifts only endpoint p, taking handle 0's screen
		// position plus the offset.
		if (src instanceof TextOverlay) {
			PresentationHandle ph = handles[0];
			handleDragged(0, toImage(ph.getX() + dx, ph.getY() + dy));
		} else {
			// The screen offset is turned into an image-space offset with unitx and unity.
			// Example: dx=2, dy=0 with unitx=(0.5, 0) adds 1 to both x values.
			p[0] += dx * unitx[0] + dy * unity[0];
			p[1] += dx * unitx[1] + dy * unity[1];
			q[0] += dx * unitx[0] + dy * unity[0];
			q[1] += dx * unitx[1] + dy * unity[1];
			toScreen();
		}
	}

	@Override
	public PresentationObject cloneAll() {
		PresentationObject po = null;
		try {
			// The shallow clone shares p and q with this object, so it is given copies. If an
			// exception occurs, it is logged and po is returned as far as it got, or null if the
			// clone itself failed.
			po = (PresentationObject)this.clone();
			super.cloneReferences(po);
			LineOverlay lo = (LineOverlay)po;
			lo.setClonedParameters(ReferencedObjectsCloning.clone(p), ReferencedObjectsCloning.clone(q));
		} catch (Exception e) {
			log.error("clone error", e);
		}
		return po;
	}

	/**
	 * The given arrays are stored as they are, not copied.
	 */
	public void setClonedParameters(double[] p, double[] q) {
		this.p = p;
		this.q = q;
	}

	public boolean isHighLighted() {
		return highLighted;
	}

	public void setHighLighted(boolean b) {
		highLighted = b;
	}

	@Override
	public boolean isInterceptionAt(int index) {
		// Always returns false, whatever the index.
		return false;
	}
}
