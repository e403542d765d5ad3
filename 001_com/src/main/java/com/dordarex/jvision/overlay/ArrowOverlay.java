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

public class ArrowOverlay extends SyncablePresentationObject implements PointSequence,
IGraphicObjectContainer {
	
	/** Coordinates of start point in image space. */
	protected double[] p;
	/** Coordinates of end point in image space. */
	protected double[] q=new double[2];

	/** Coordinates of start and end point in screen space. */
	protected int pxi, pyi, qxi, qyi;
	/** Arrow head points in screen space. */
	protected int a1x, a1y, a2x, a2y;

	public ArrowOverlay() {
		super("Arrow");
		this.p=new double[2];
		this.q[0]=this.q[1]=this.p[0]=this.p[1]=0;
	}

	/**
	 * Creates an arrow from (px, py) to (qx, qy) in image space with the given spacing.
	 */
	public ArrowOverlay(double px, double py, double qx, double qy, AnnotationUnits spacing) {
		this();
		this.p[0]=px; this.p[1]=py; this.q[0]=qx; this.q[1]=qy;
		setSpacing(spacing);
		makeHandles();
	}

	/**
	 * Returns the <code>x</code> coordinates of the arrow in image coordinates.
	 *
	 * @return x coordinates of the line
	 */
	@Override
	public double[] getXCoordinates() {
		double[] x={this.p[0], this.q[0]};
		return x;
	}

	/**
	 * Returns the <code>y</code> coordinates of the arrow in image coordinates.
	 *
	 * @return y coordinates of the line
	 */
	@Override
	public double[] getYCoordinates() {
		double[] y={this.p[1], this.q[1]};
		return y;
	}



	/**
	 * Returns the number of points that describe this arrow.
	 * 
	 * @return the number of points, always 2
	 */
	@Override
	public int getPointCount() {
		return 2;
	}



	/**
	 * Initializes the object. Called when drawing by clicking has to be
	 * performed. Must be called before the first {@link #toScreen()} call is
	 * performed.
	 * 
	 * @param x
	 *            x position
	 * @param y
	 *            y position
	 * @param spacing
	 *            annotation units
	 * @param isSolid
	 *            passed on to the super class
	 * @param inverted
	 *            passed on to the super class
	 */
	@Override
	public void initPlacement(int x, int y, AnnotationUnits spacing, boolean
			isSolid, boolean inverted) {
		super.initPlacement(x, y, spacing, isSolid, inverted);
		q=new double[2];
		p=new double[2];
		makeHandles();
	}

	/**
	 * Returns true if this is a Region of Interest object.
	 * 
	 * @return true for ROI object
	 */
	@Override
	public boolean isROI() {
		return true;
	}

	/**
	 * Allocate array with PresentationHandles, their number is specific for
	 * this class. First handles are reserved for control point moving.
	 */
	protected void makeHandles() {
		handles=new PresentationHandle[3];
		handles[0]=new PresentationHandle(pxi, pyi);	// start handle
		handles[1]=new PresentationHandle(qxi, qyi);	// end handle
		handles[2]=new TranslationHandle((pxi+qxi)/2, (pyi+qyi)/2);	// translation handle
		this.translationHandleIndex = 2;
	}

	@Override
	protected void toScreen() {
		double[] or=toScreen(this.p);
		pxi=(int)or[0]; pyi=(int)or[1];
		or=toScreen(this.q);
		qxi=(int)or[0]; qyi=(int)or[1];
		this.handles[0].setPosition(pxi,pyi);
		this.handles[1].setPosition(qxi,qyi);
		double[] h={(this.p[0]+this.q[0])/2, (this.p[1]+this.q[1])/2};
		h=toScreen(h);
		this.handles[2].setPosition((int)h[0], (int)h[1]);

		this.bounds.x=Math.min(this.pxi,this.qxi)-PresentationHandle.HANDLE_SIZE;
		this.bounds.y=Math.min(this.pyi,this.qyi)-PresentationHandle.HANDLE_SIZE;
		this.bounds.width=Math.abs(this.pxi-this.qxi)+2*PresentationHandle.HANDLE_SIZE;
		this.bounds.height=Math.abs(this.pyi-this.qyi)+2*PresentationHandle.HANDLE_SIZE;

		double[] b={this.q[0]-this.p[0], this.q[1]-this.p[1]};
		double lb=Math.sqrt((this.pxi-this.qxi)*(this.pxi-this.qxi)+(this.pyi-this.qyi)*(this.pyi-this.qyi));

		// For a zero screen length both head points collapse onto q, so the head is drawn as a dot
		// and nothing is divided by zero.
		if (lb==0) {
			a1x=a2x=qxi; a1y=a2y=qyi;
		} else {
			b[0]/=lb; b[1]/=lb;
			double[] n={-b[1],b[0]};
			// Each head point sits 10 back along the line and 5 to one side, a spread in image
			// units scaled by zoom through the screen-length division.
			double[] v={this.q[0]+n[0]*5-b[0]*10,this.q[1]+n[1]*5-b[1]*10};
			v=toScreen(v);
			this.a1x=(int)v[0]; this.a1y=(int)v[1];
			v[0]=this.q[0]-n[0]*5-b[0]*10;
			v[1]=this.q[1]-n[1]*5-b[1]*10;
			v=toScreen(v);
			this.a2x=(int)v[0]; this.a2y=(int)v[1];
		}
	}

	/**
	 * Paints the arrow line and head, with a black outline when the outline
	 * font is used.
	 * 
	 * @param bi
	 *            graphics surface on which the arrow is to be drawn.
	 */
	@Override
	public void paintShape(BufferedImageHolder bi) {
		if (isUseOutlineFont()) {
			bi.graphics.setColor(Color.black);
			if (pxi!=qxi &&
					Math.abs(pyi-qyi)/Math.abs(pxi-qxi)<1) { // slowly rising line
				bi.graphics.drawLine(pxi, pyi-1, qxi, qyi-1);
				bi.graphics.drawLine(pxi, pyi+1, qxi, qyi+1);
			} else {
				bi.graphics.drawLine(pxi-1, pyi, qxi-1, qyi);
				bi.graphics.drawLine(pxi+1, pyi, qxi+1, qyi);
			}
			// Integer slope test as for the shaft. The outline doubles vertically only when the
			// head stroke is flatter than 45 degrees.
			if (a1x!=qxi && Math.abs(a1y-qyi)/Math.abs(a1x-qxi)<1) {
				bi.graphics.drawLine(qxi, qyi-1, a1x, a1y-1);
				bi.graphics.drawLine(qxi, qyi+1, a1x, a1y+1);
			} else {
				bi.graphics.drawLine(qxi-1, qyi, a1x-1, a1y);
				bi.graphics.drawLine(qxi+1, qyi, a1x+1, a1y);
			}
			if (a2x!=qxi && Math.abs(a2y-qyi)/Math.abs(a2x-qxi)<1) {
				bi.graphics.drawLine(qxi, qyi-1, a2x, a2y-1);
				bi.graphics.drawLine(qxi, qyi+1, a2x, a2y+1);
			} else {
				bi.graphics.drawLine(qxi-1, qyi, a2x-1, a2y);
				bi.graphics.drawLine(qxi+1, qyi, a2x+1, a2y);
			}
			bi.graphics.setColor(this.objCol);
		}
		bi.graphics.drawLine(this.pxi, this.pyi, this.qxi, this.qyi);
		bi.graphics.drawLine(this.qxi, this.qyi, this.a1x,this.a1y);
		bi.graphics.drawLine(this.qxi, this.qyi, this.a2x, this.a2y);
	}

	/**
	 * This is a callback method which is called after an interaction (typically
	 * a dragging of a handle) by the user was done. The new location of the
	 * indicated handle is given in argument <code>coords</code> in image
	 * coordinates.
	 * 
	 * @param hi
	 *            index of interacted handle
	 * @param coords
	 *            the point in image coordinates
	 */
	@Override
	protected void handleInteraction(int hi, double[] coords) {
		switch (hi) {
		case 0:
			this.p=coords.clone();
			toScreen();
			break;
		case 1:
			this.q=coords.clone();
			toScreen();
			break;
		case 2:
			// The translation handle is ignored during the last placement step.
			if (this.initStep == 3) {
				return;
			}
			double dx = coords[0] - (this.q[0] + this.p[0]) / 2;
			double dy = coords[1] - (this.q[1] + this.p[1]) / 2;
			this.p[0] += dx;
			this.p[1] += dy;
			this.q[0] += dx;
			this.q[1] += dy;
			toScreen();
			break;
		}
		setSaved(false);
	}
	

	/**
	 * Called for each point the user places while drawing the arrow. Returns
	 * the step expected next, or -1 when the arrow is complete.
	 * 
	 * @param step
	 *            current placement step
	 * @param coords
	 *            clicked point in image
	 */
	@Override
	protected int setPoint(int step, double[] coords) {
		switch (step) {
		case 1:
			handleDragged(0, coords);
			handleDragged(1, coords);
			++step;
			break;
		case 2:
			this.activeHandleIndex=1;	// now the moving end-point is end ('q')
			step = 3;
			break;
		case 3:
			handleDragged(1, coords);
			return -1;
		default:
			return -1;
		}
		return step;
	}

	
	/**
	 * Translates the arrow. If the source is a TextOverlay, the start point is
	 * moved to the centre of the text.
	 * 
	 * @param dx
	 *            translation in x
	 * @param dy
	 *            translation in y
	 * @param src
	 *            object that caused the translation
	 */
	@Override
	protected void translationAction(int dx, int dy, PresentationObject src) {
		// Guards against re-entry while this arrow's own translation is being passed on.
		if (fireing) return;
		fireTranslation(dx, dy);
		// A moving text label pulls only the start point to its centre, so the arrow keeps
		// pointing at q.
		if (src instanceof TextOverlay) {
			TextOverlay to=(TextOverlay)src;
			double[] s={to.xo+to.w/2, to.yo+to.h/2};
			this.p = toImage(s);
			toScreen();
		} else {
			// The screen delta is converted to image space through the unit vectors, so rotated or
			// flipped views move the arrow correctly.
			this.p[0]+=dx*this.unitx[0]+dy*this.unity[0];
			this.p[1]+=dx*this.unitx[1]+dy*this.unity[1];
			this.q[0]+=dx*this.unitx[0]+dy*this.unity[0];
			this.q[1]+=dx*this.unitx[1]+dy*this.unity[1];
			toScreen();
		}
	}

	/**
	 * Returns a deep copy of this presentation object.
	 * 
	 * @return a 'deep copy' of this object
	 */
	@Override
	public PresentationObject cloneAll() {
		PresentationObject po = null;
		try {
		  po = (PresentationObject) clone();
		  super.cloneReferences(po);
		  ArrowOverlay ao = (ArrowOverlay)po;
		  ao.setClonedParameters(ReferencedObjectsCloning.clone(p), ReferencedObjectsCloning.clone(q));
		} catch (Exception e) {
			log.error("clone error", e);
		}
		return po;
	}

	@Override
	public List<GraphicObject> storeROI() {
		List<GraphicObject> retList = new ArrayList<GraphicObject>(1);
		GraphicObject go = createGraphicObject();
		go.setDordarexSubType(DordarexSubType.Arrow);
		go.setGraphicType(GraphicType.PolyLine);
		// Head points come back from truncated screen integers, so they are accurate only to one
		// screen pixel in image space.
		double[] a1 = toImage(new double[] {a1x, a1y});
		double[] a2 = toImage(new double[] {a2x, a2y});
		// {p, q, a1, q, a2}
		go.setGraphicData(new float[]{(float)this.p[0], (float)this.p[1], (float)this.q[0], (float)this.q[1],
				(float)a1[0], (float)a1[1], (float)this.q[0], (float)this.q[1], (float)a2[0], (float)a2[1] });
		// Five points trace shaft, first barb and second barb as one polyline returning through q.
		go.setNumberOfGraphicPoints(5);
		retList.add(go);
		return retList;
	}	

	public void setClonedParameters(double[] p, double[] q) {
		this.p = p;
		this.q = q;
	}

	@Override
	public void updateOverlayPoints(ITransformableOverlay baseOverlay, IOverlayPointModifier modifier) {
		ArrowOverlay other = (ArrowOverlay) baseOverlay;
		p = modifier.convert(other.p);
		q = modifier.convert(other.q);
	}
   
	@Override
	public void createBoundingShape() {
		toScreen();
		// A degenerate polygon p-q-p stands in for the shaft. The head is left out of the bounding
		// shape.
		int[] pointsXline1={pxi,qxi,pxi};
		int[] pointsYline1={pyi,qyi,pyi};
        outBounds = Collections.singletonList(new Polygon(pointsXline1, pointsYline1, pointsXline1.length));
	}
	
	@Override
	public boolean isInterceptionAt(int j) {
		return false;
	}	
}
