package com.dordarex.jvision.overlay;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.dordarex.jvision.overlay.placement.IPositioningPoint;
import com.dordarex.jvision.overlay.placement.LabelPlacementManager;
import com.dordarex.jvision.overlay.placement.PositioningPoint;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class AbstractSingleLineOverlay extends AbstractLengthOverlay {
	/**
	 * Line-ending crosses are read once at class load, so a configuration change takes effect only
	 * after a restart; automated test runs always show them.
	 */
	private static final boolean SHOW_LINE_ENDINGS=Config.impaxee.jvision.MEASUREMENT.ShowLineEndings.get() || Product.isRunningAutoTests();

    /** Coordinates of start point in image space. */
    protected double[] p;
    /** Coordinates of end point in image space. */
    protected double[] q=new double[2];

    /** Screen offsets of the two strokes of the line ending crosses. */
    protected int d1x, d1y, d2x,d2y;
    /** Coordinates of start and end point in screen space. */
    protected int pxi, pyi, qxi, qyi;
    
    /**
     * Both endpoints start at the image origin until a caller sets them, which gives a zero-length
     * line.
     */
    AbstractSingleLineOverlay(String name, ImageRegionSpacingMode imageRegionSpacingMode) {
    	super(name, imageRegionSpacingMode);
        p=new double[2];
        q[0]=q[1]=p[0]=p[1]=0;
    }

	/**
	 * Creates a line from (px, py) to (qx, qy) in image space with the given spacing.
	 */
	AbstractSingleLineOverlay(String name, ImageRegionSpacingMode imageRegionSpacingMode, double px, double py, double qx, double qy, AnnotationUnits spacing) {
    	this(name, imageRegionSpacingMode);
		p[0]=px; p[1]=py; q[0]=qx; q[1]=qy;
        // Spacing is set before the handles are built so that the handles are created for a line
        // whose units are known.
        setSpacing(spacing);
        makeHandles();
	}

    /**
	 * Returns the <code>x</code> coordinates of the line in image coordinates.
	 *
	 * @return x coordinates of the line
	 */
    @Override
	public double[] getXCoordinates() {
        double[] x={p[0], q[0]};
        return x;
    }

	/**
	 * Returns the <code>y</code> coordinates of the line in image coordinates.
	 *
	 * @return y coordinates of the line
	 */
    @Override
	public double[] getYCoordinates() {
        double[] y={p[1], q[1]};
        return y;
    }
    
    /**
	 * Returns the number of points that describe this line.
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
        // Fresh arrays replace the points, so any earlier p or q, and any array shared through
        // setClonedParameters or updateOverlayPoints, is no longer referenced.
        q=new double[2];
        p=new double[2];
        // Handles are rebuilt at the current screen integers, which still hold the values from the
        // last projection until toScreen runs again.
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
        // The handle order is a contract: handleInteraction and setPoint treat index 0 as start, 1
        // as end and 2 as translation.
        handles=new PresentationHandle[3];
        handles[0]=new PresentationHandle(pxi, pyi);	// start handle
        handles[1]=new PresentationHandle(qxi, qyi);	// end handle
        handles[2]=new TranslationHandle((pxi+qxi)/2, (pyi+qyi)/2);	// translation handle
        this.translationHandleIndex = 2;
    }

    @Override
    void toScreenImpl() {
        // Screen positions are truncated to int, not rounded, so a point at 10.9 lands on pixel
        // 10.
        double[] or=toScreen(this.p);
        pxi=(int)or[0]; pyi=(int)or[1];
        or=toScreen(this.q);
        qxi=(int)or[0]; qyi=(int)or[1];
        this.handles[0].setPosition(pxi,pyi);
        this.handles[1].setPosition(qxi,qyi);
        // The midpoint is projected from image space, not averaged from the truncated screen
        // points, so the translation handle stays exact under rotation or zoom.
        double[] h={(this.p[0]+this.q[0])/2, (this.p[1]+this.q[1])/2};
        h=toScreen(h);
        this.handles[2].setPosition((int)h[0], (int)h[1]);

        this.bounds.x=Math.min(this.pxi,this.qxi)-PresentationHandle.HANDLE_SIZE;
        this.bounds.y=Math.min(this.pyi,this.qyi)-PresentationHandle.HANDLE_SIZE;
        this.bounds.width=Math.abs(this.pxi-this.qxi)+2*PresentationHandle.HANDLE_SIZE;
        this.bounds.height=Math.abs(this.pyi-this.qyi)+2*PresentationHandle.HANDLE_SIZE;

        // The direction comes from image coordinates but is divided by the screen length, so the
        // cross size in image units scales with the current zoom.
        double[] b={this.q[0]-this.p[0], this.q[1]-this.p[1]};
		double lb=Math.sqrt((this.pxi-this.qxi)*(this.pxi-this.qxi)+(this.pyi-this.qyi)*(this.pyi-this.qyi));

		// A zero screen length would divide by zero, so d1 and d2 keep their previous values when
		// the endpoints meet on screen.
		if (lb>0) {
			b[0]/=lb; b[1]/=lb;
			double[] n={-b[1],b[0]};
			// The first stroke offset is 5 along the normal minus 5 along the line, and the second
			// is normal plus line, giving two strokes at right angles to each other through q.
			double[] v={this.q[0]+n[0]*5-b[0]*5,this.q[1]+n[1]*5-b[1]*5};
			v=toScreen(v);
			// Offsets are stored relative to q on screen, so paintShape can reuse the same pair at
			// both ends.
			this.d1x=(int)v[0]-this.qxi; this.d1y=(int)v[1]-this.qyi;
			v[0]=this.q[0]+n[0]*5+b[0]*5;
			v[1]=this.q[1]+n[1]*5+b[1]*5;
			v=toScreen(v);
			this.d2x=(int)v[0]-this.qxi; this.d2y=(int)v[1]-this.qyi;
		}
    }

    /**
	 * Paints the line, with a black outline when the outline font is used and
	 * with crosses at both ends when line endings are shown and no handle is
	 * active.
	 * 
	 * @param bi
	 *            graphics surface on which the line is to be drawn.
	 */
    @Override
	public void paintShape(BufferedImageHolder bi) {
    	// Crosses are hidden while a handle is being dragged.
    	final boolean paintCrosses = this.activeHandleIndex==-1 && SHOW_LINE_ENDINGS;
    	if (isUseOutlineFont()) {
    		bi.graphics.setColor(Color.black);
    		// Integer division makes the ratio below 1 only when dy is less than dx. For example,
    		// dy 3 and dx 4 give 0, so the outline is doubled above and below. Otherwise it is
    		// doubled left and right.
    		if (pxi!=qxi &&
    			Math.abs(pyi-qyi)/Math.abs(pxi-qxi)<1) { // slowly rising line
    			bi.graphics.drawLine(pxi, pyi-1, qxi, qyi-1);
    			bi.graphics.drawLine(pxi, pyi+1, qxi, qyi+1);
    		} else {
    			bi.graphics.drawLine(pxi-1, pyi, qxi-1, qyi);
    			bi.graphics.drawLine(pxi+1, pyi, qxi+1, qyi);
    		}
    		if (paintCrosses) {
    			// The same slope test picks which stroke gets the vertical outline. pxi!=qxi
    			// guards the division but d1x is checked separately.
    			if (this.d1x!=0 && Math.abs(this.d1y)/Math.abs(this.d1x)<1) { // slowly rising line
    				bi.graphics.drawLine(pxi-this.d1x, pyi-this.d1y-1, pxi+this.d1x, pyi+this.d1y-1);
    				bi.graphics.drawLine(pxi-this.d2x-1, pyi-this.d2y, pxi+this.d2x-1, pyi+this.d2y);
    				bi.graphics.drawLine(qxi-this.d1x, qyi-this.d1y-1, qxi+this.d1x, qyi+this.d1y-1);
    				bi.graphics.drawLine(qxi-this.d2x-1, qyi-this.d2y, qxi+this.d2x-1, qyi+this.d2y);
    				bi.graphics.drawLine(pxi-this.d1x, pyi-this.d1y+1, pxi+this.d1x, pyi+this.d1y+1);
    				bi.graphics.drawLine(pxi-this.d2x+1, pyi-this.d2y, pxi+this.d2x+1, pyi+this.d2y);
    				bi.graphics.drawLine(qxi-this.d1x, qyi-this.d1y+1, qxi+this.d1x, qyi+this.d1y+1);
    				bi.graphics.drawLine(qxi-this.d2x+1, qyi-this.d2y, qxi+this.d2x+1, qyi+this.d2y);
    			} else {
    				bi.graphics.drawLine(pxi-this.d2x, pyi-this.d2y-1, pxi+this.d2x, pyi+this.d2y-1);
    				bi.graphics.drawLine(pxi-this.d1x-1, pyi-this.d1y, pxi+this.d1x-1, pyi+this.d1y);
    				bi.graphics.drawLine(qxi-this.d2x, qyi-this.d2y-1, qxi+this.d2x, qyi+this.d2y-1);
    				bi.graphics.drawLine(qxi-this.d1x-1, qyi-this.d1y, qxi+this.d1x-1, qyi+this.d1y);
    				bi.graphics.drawLine(pxi-this.d2x, pyi-this.d2y+1, pxi+this.d2x, pyi+this.d2y+1);
    				bi.graphics.drawLine(pxi-this.d1x+1, pyi-this.d1y, pxi+this.d1x+1, pyi+this.d1y);
    				bi.graphics.drawLine(qxi-this.d2x, qyi-this.d2y+1, qxi+this.d2x, qyi+this.d2y+1);
    				bi.graphics.drawLine(qxi-this.d1x+1, qyi-this.d1y, qxi+this.d1x+1, qyi+this.d1y);
    			}
    		}
    		bi.graphics.setColor(this.objCol);
    	}
        // The coloured line is drawn after the black outline so it sits on top.
        bi.graphics.drawLine(this.pxi, this.pyi, this.qxi, this.qyi);
        if (paintCrosses) {
        	bi.graphics.drawLine(this.pxi-this.d1x, this.pyi-this.d1y, this.pxi+this.d1x, this.pyi+this.d1y);
        	bi.graphics.drawLine(this.pxi-this.d2x, this.pyi-this.d2y, this.pxi+this.d2x, this.pyi+this.d2y);
        	bi.graphics.drawLine(this.qxi-this.d1x, this.qyi-this.d1y, this.qxi+this.d1x, this.qyi+this.d1y);
        	bi.graphics.drawLine(this.qxi-this.d2x, this.qyi-this.d2y, this.qxi+this.d2x, this.qyi+this.d2y);
        }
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
        	// The end point may be snapped to an axis relative to p instead of taking coords
        	// directly.
        	q=OverlayTransformationUtils.snapToAxisIfRequested(this, p, coords);
            // Place the label after p and q have been set, so that setAnchor can work correctly
			TextOverlay textAnnotation = this.getAnnotation();
			// The label is placed automatically only while the line is still being drawn. After
			// completion, a user-placed label is left alone.
			if (textAnnotation != null && !isCompleted()) {
				List<IPositioningPoint> points = new ArrayList<IPositioningPoint>(2);
				// The end point is listed first with priority index 0, so the label favours q over
				// p.
				points.add(new PositioningPoint(toScreen(q), 0));
				points.add(new PositioningPoint(toScreen(p), 1));
				Rectangle bb = textAnnotation.getBoundingBox();
				LabelPlacementManager placementManager = new LabelPlacementManager(getView(), points,
						getTextSpacing(), (int) bb.getWidth(), (int) bb.getHeight(), textAnnotation, this);
				double[] bestFit = placementManager.getBestFit();
				double[] fitInImage = toImage(bestFit);
				textAnnotation.setAnchor(fitInImage[0], fitInImage[1]);
			}
        	toScreen();
            break;
        case 2:
			// During placement, dragging the translation handle moves the end point instead.
			if (!isCompleted()) {
				handleDragged(1, coords);
				return;
			}
			// The shift moves the current image midpoint onto coords, and both endpoints are moved
			// by the same amount, so the length does not change.
			double dx = coords[0] - (q[0] + p[0]) / 2;
			double dy = coords[1] - (q[1] + p[1]) / 2;
			p[0] += dx;
			p[1] += dy;
			q[0] += dx;
			q[1] += dy;
			toScreenOnTranslation();
			break;
        }
        setSaved(false);
    }

    /**
	 * Called for each point the user places while drawing the line. Returns
	 * the step expected next, or -1 when the line is complete.
	 * 
	 * @param step
	 *            current placement step
	 * @param coords
	 *            clicked point in image
	 */
    @Override
	protected int setPoint(int step, double[] coords) {
        int rv=step;
        switch (step) {
        // The first click puts both endpoints at coords, so the line starts with zero length and
        // the label is created only once.
        case 1:
            handleDragged(0, coords);
            handleDragged(1, coords);
			if (hasAnnotation() == false) {
				createAnnotation();
			}
            this.activeHandleIndex = 1;
            rv++;
            break;
        case 2:
            this.activeHandleIndex = 1;	// now the moving end-point is end ('q')
            rv++;
            break;
        case 3:
            handleDragged(1, coords);
            rv=-1;
            break;
        default:
            rv=-1;
        }
        return rv;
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
		  AbstractSingleLineOverlay lo = (AbstractSingleLineOverlay)po;
		  // The point arrays are cloned separately so the copy does not share p and q with the
		  // original.
		  lo.setClonedParameters(ReferencedObjectsCloning.clone(p), ReferencedObjectsCloning.clone(q));
		} catch (Exception e) {
			// On failure the error is logged and null or a partly set copy is returned.
			log.error("clone error", e);
		}
		return po;
	}

	public void setClonedParameters(double[] p, double[] q) {
		this.p = p;
		this.q = q;
	}

	@Override
	public void updateOverlayPoints(ITransformableOverlay baseOverlay, IOverlayPointModifier modifier) {
		// baseOverlay must be an AbstractSingleLineOverlay, or a ClassCastException is thrown.
		AbstractSingleLineOverlay other = (AbstractSingleLineOverlay) baseOverlay;
		p = modifier.convert(other.p);
		q = modifier.convert(other.q);
	}
   
	@Override
	public void createBoundingShape() {
		toScreen();
		// The bounding shape is projected first so it uses up-to-date screen points.
		outBounds = Collections.singletonList(createBoundingLine(pxi, pyi, qxi, qyi));
	}
	
	@Override
	public boolean isInterceptionAt(int j) {
		return false;
	}	
}
