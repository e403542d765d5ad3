package com.dordarex.jvision.overlay;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.math.Matrix2d;
import com.dordarex.base.data.IImageRegionProperties;
import com.dordarex.base.data.ImageRegion;
import com.dordarex.jvision.info.IImageState;

import java.util.ArrayList;
import java.util.List;

/**
 * This class describes an ellipse overlay.
 * Method names are self-explaining.
 * There are naming conventions based on the geometry:
 * a is the semi major axis, b the semi minor axis,
 * theta the major axis rotation (with respect to the horizontal line),
 * (mx,my) the center point,
 * (px,py) a point on the major axis and (qx,qy) a point on the minor axis.
 *
 * The positive rotation direction is counter-clockwise. 
 */
public class EllipseOverlay extends AbstractEllipseOverlay {
	
	/**
	 * Handle order matters. mkPolyline and handleInteraction index the handles array by these
	 * constants.
	 */
	private static final int MAJOR_AXIS_HANDLE_INDEX1 = 0;
	private static final int MAJOR_AXIS_HANDLE_INDEX2 = 1;
	private static final int MINOR_AXIS_HANDLE_INDEX1 = 2;
	private static final int MINOR_AXIS_HANDLE_INDEX2 = 3;
	private static final int TRANSLATION_HANDLE_INDEX = 4;
	private static final int ROTATION_HANDLE_INDEX    = 5;
	/**
	 * Used only during creation, before the minor axis exists. Dragging it moves p freely without
	 * projecting onto the axis.
	 */
	private static final int MAJOR_AXIS_CREATION_HANDLE_INDEX = 6;		// Handle index to use during 3-point creation.


	/** the second point */
	private double[] p = new double[2];

	/** the third point */
	private double[] q = new double[2];

	/** center point in screen coordinates */
	private double mx, my;

	/** semi-major-axis point in screen coordinates */
	private double px, py;

	/** semi-minor-axis point in screen coordinates */
	private double qx, qy;

	/** semi-major axis length */
	private double a;

	/** semi-minor axis length */
	private double b;

	/** squared semi-major axis length in screen coordinates */
	private double a2screen;

	/** squared semi-minor axis length in screen coordinates */
	private double b2screen;

	// needed for rotation
	/** cosine of theta */
	private double cosTheta;

	/** sine of theta */
	private double sinTheta;
	

	public EllipseOverlay() {
		// Start with zero rotation, so cosTheta is 1 and sinTheta is 0 before the first
		// projection.
		setTheta(0.0);
	}


	public EllipseOverlay(double mx, double my, double px, double py, double qx,
			double qy, AnnotationUnits spacing, boolean solid) {
		this();
		setState(OverlayState.Solid, solid);
		m[0] = mx;
		m[1] = my;
		p[0] = px;
		p[1] = py;
		q[0] = qx;
		q[1] = qy;
		setSpacing(spacing);
        makeHandles();
        setEditable(!Product.isCDViewer());
	}


	@Override
	public void initPlacement(int x, int y, AnnotationUnits spacing, boolean isSolid, boolean inverted) {
		super.initPlacement(x, y, spacing, isSolid, inverted);
		
		makeHandles();
	}


	private void calculateTheta() {
		setTheta(getTheta());
	}


	private double getTheta() {
		// Screen coordinates are used, so the angle reflects the displayed orientation after pan,
		// zoom and flip.
		return Math.atan2(py - my, px - mx);
	}


	private void setTheta(double theta) {
		cosTheta = Math.cos(theta);
		sinTheta = Math.sin(theta);
	}

	
	/**
	 * Create default handles for Ellipse.
	 */
	protected void makeHandles() {
		makeHandles(true);
	}
	
	
	/**
	 * Prepare polyline for paintShape()
	 */
	private void mkPolyline() {
		// Project center, major-axis and minor-axis points first. Everything below depends on
		// these screen values.
		double[] or = toScreen(m);
		mx = or[0];
		my = or[1];
		or = toScreen(p);
		px = or[0];
		py = or[1];
		or = toScreen(q);
		qx = or[0];
		qy = or[1];

		// remember this for speed up
		calculateTheta();
		
		// a and b are lengths in image units, used for the measurements. screenA and screenB are
		// screen lengths, used for drawing and hit testing.
		a = calculateLength(p, (int) px, (int) py, m, (int) mx, (int) my);
		b = calculateLength(q, (int) qx, (int) qy, m, (int) mx, (int) my);

		// remember this for speed up
		double screenA = Math.sqrt((px - mx) * (px - mx) + (py - my) * (py - my));
		double screenB = Math.sqrt((qx - mx) * (qx - mx) + (qy - my) * (qy - my));
		a2screen = screenA * screenA;
		b2screen = screenB * screenB;

		// Opposite axis ends are mirrored through the center: 2*m - p.
		if (handles != null) {
			// update all handles including TranslationHandle
			
			handles[MAJOR_AXIS_HANDLE_INDEX1].setPosition((int) px, (int) py);
			handles[MAJOR_AXIS_HANDLE_INDEX2].setPosition((int) (2.0 * mx - px), (int) (2.0 * my - py));
			handles[MINOR_AXIS_HANDLE_INDEX1].setPosition((int) qx, (int) qy);
			handles[MINOR_AXIS_HANDLE_INDEX2].setPosition((int) (2.0 * mx - qx), (int) (2.0 * my - qy));
			handles[translationHandleIndex].setPosition((int) mx, (int) my);
			
			// Puts the rotation handle 1.5 translation-handle sizes out from the center along the
			// major axis. On short axes the factor goes past 1, so it jumps beyond p instead of
			// sitting between center and p.
			double distanceFactor = 1.5 * TranslationHandle.TRANSLATIONHANDLE_SIZE / screenA;
			if (distanceFactor > 0.5) {
				distanceFactor += 1.0;	// to avoid switching the rotation direction
			}
			handles[ROTATION_HANDLE_INDEX].setPosition(
					(int) (mx + (px - mx) * distanceFactor),
					(int) (my + (py - my) * distanceFactor));
		}

		// ellipse length
		double u = estimateCircumference(screenA, screenB);
		// About one vertex per 10 screen pixels, with at least 10. Arrays are reallocated only
		// when the count changes.
		int CNT = Math.max(10, (int)(u / 10)); //draw line at least every 10 pixels
		if (xc == null || xc.length != CNT) {
			xc = new int[CNT];
			yc = new int[CNT];
		}
		// set points
		int minX = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxY = Integer.MIN_VALUE;
		for (int i = 0; i < CNT; i++) {
			// Dividing by CNT-1 makes the last vertex equal the first one, which closes the
			// outline.
			double alpha = 2 * Math.PI / (CNT-1) * i;
			double cosAlpha = Math.cos(alpha);
			double sinAlpha = Math.sin(alpha);
			// Parametric ellipse rotated by theta around the center.
			xc[i] = (int)(mx + (screenA * cosAlpha * cosTheta - screenB * sinAlpha * sinTheta));
			yc[i] = (int)(my + (screenA * cosAlpha * sinTheta + screenB * sinAlpha * cosTheta));
			//min/max
			if (minX > xc[i]) {
				minX = xc[i];
			}
			if (maxX < xc[i]) {
				maxX = xc[i];
			}
			if (minY > yc[i]) {
				minY = yc[i];
			}
			if (maxY < yc[i]) {
				maxY = yc[i];
			}
		}
		// rectangle for ellipse overlay
		bounds.x = minX - PresentationHandle.HANDLE_SIZE;
		bounds.y = minY - PresentationHandle.HANDLE_SIZE;
		bounds.width = (maxX - minX) + 2 * PresentationHandle.HANDLE_SIZE;
		bounds.height = (maxY - minY) + 2 * PresentationHandle.HANDLE_SIZE;
	}


	@Override
	protected void toScreen() {
		mkPolyline();
		IImageState imgState = getImageState();
		// Measurements are only recomputed for pixel-unit overlays with a companion and a window,
		// and only when the shape changed.
		if (ownedCompanions != null && ownedCompanions[0] != null && spacingType == AnnotationUnits.Pixel
				&& shapeChanged && imgState != null && imgState.getWindow() != null) {

			//dont update info as long shape not changed
			shapeChanged = false;

			double mp = estimateCircumference(a, b);
			double area = getArea();

			String dimensionUnit = dimensionUnit(); 
			
			// statistics of the covered image region
			IImageRegionProperties stats = updateHistogram(ir);
			
			ArrayList<IOverlayInformation> overlayInformationList = new ArrayList<IOverlayInformation>();
			
			OverlayInformation diameterInformation = 
					new OverlayInformation(OverlayInformationID.DIAMETER, 2 * a, dimensionUnit, 2 * b, dimensionUnit, 
							new OverlayInformation(OverlayInformationID.DIAMETER_ELLIPSE_EXTENDED, mp / Math.PI, dimensionUnit));
			
			overlayInformationList.add(createAreaInformation(area));
			overlayInformationList.add(createOverlayInformation(OverlayInformationID.PERIMETER, mp));
			overlayInformationList.add(diameterInformation);
			
			setNonEditableAnnotation(overlayInformationList, stats);
		}
	}


	/**
	 * Calculate Ellipse area from image (pixel) coordinates - not screen coordinates!
	 */
	public double getArea() {
		// Uses image-unit axes, so it is independent of zoom.
		return Math.PI * a * b;
	}


	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("SF_SWITCH_FALLTHROUGH") // the fall-through is intended
	protected void handleInteraction(int hind, double[] coords) {
		double[] pos = toScreen(coords);
		double posX = pos[0];
		double posY = pos[1];
		// Cases for the second handles mirror the pointer through the center and then fall into
		// the first-handle case.
		switch (hind) {
		case MAJOR_AXIS_HANDLE_INDEX2: // opposite end of mayor axis by mirroring
			posX = 2 * mx - posX;
			posY = 2 * my - posY;
		case MAJOR_AXIS_HANDLE_INDEX1: // mayor axis handle

			// Projects onto the current major-axis direction, so dragging only changes length. A
			// null result means the projection is undefined and the drag is ignored.
			PointToLineProjection newP = PointToLineProjection.project(mx, my, mx + cosTheta, my + sinTheta, posX, posY);
			if (newP != null) { //else ignore
				p = toImage(new double[] {newP.getX(), newP.getY()});
			}
			break;

		case MINOR_AXIS_HANDLE_INDEX2: // opposite end of minor axis by mirror
			posX = 2 * mx - posX;
			posY = 2 * my - posY;
		case MINOR_AXIS_HANDLE_INDEX1: // minor axis handle
			// Direction (sin, -cos) is perpendicular to the major axis.
			PointToLineProjection newQ = PointToLineProjection.project(mx, my, mx + sinTheta, my - cosTheta, posX, posY);
			if (newQ != null) { //else ignore
				q = toImage(new double[] {newQ.getX(), newQ.getY()});
			}
			break;

		case TRANSLATION_HANDLE_INDEX:
			//drag entire ellipse
			double deltaX = coords[0] - m[0];
			double deltaY = coords[1] - m[1];
			m = coords.clone();
			p[0] += deltaX;
			p[1] += deltaY;
			q[0] += deltaX;
			q[1] += deltaY;
			break;

		case ROTATION_HANDLE_INDEX:
			// rotate entire ellipse
			// keep points p (mayor axis) and q (minor axis) rotating in screen coordinates
			double newTheta = Math.atan2(posY - my, posX - mx);

			//calculate rotation angles between current position and new dragged position
			double rotationAngle = getTheta() - newTheta;
			double cos = Math.cos(rotationAngle);
			double sin = Math.sin(rotationAngle);
			Matrix2d rotation = new Matrix2d(+cos, +sin, -sin, +cos);
			p = toImage(rotatePoint(px, py, rotation));
			q = toImage(rotatePoint(qx, qy, rotation));
			break;

		case MAJOR_AXIS_CREATION_HANDLE_INDEX: // mayor axis handle used during 3-point creation before minor axis has been defined.
			// Don't apply handle interaction until minor axis has been defined.
			p = coords.clone();
			break;

		default:
			break;
		}
		// Recomputes theta, handles and measurements from the new points.
		toScreen();		//update screen-coords
		setSaved(false);
	}
	
	
	/**
	 * Rotates the point around the ellipse midpoint mx.my.
	 *
	 * @param x,y point to rotate
	 * @param rotation
	 * @return rotated point
	 */
	private double[] rotatePoint(double x, double y, Matrix2d rotation) {
		double pt[] = {x, y};
		pt[0] -= mx;
		pt[1] -= my;
		rotation.transform(pt);
		pt[0] += mx;
		pt[1] += my;
		return pt;
	}
	


	@Override
	boolean setPointImpl(int step, double[] coords) {
		switch (step) {
		// All three points start at the click, so the axes have zero length until later steps set
		// p and q.
		case 1: //first point - m point in Center
			m = coords.clone();
			p = coords.clone();
			q = coords.clone();
			break;
		case 2: //second point
			//initialize 3-point creation
			activeHandleIndex = MAJOR_AXIS_CREATION_HANDLE_INDEX;
			break;
		case 3://third point
			//initialize 3-point creation
			activeHandleIndex = MINOR_AXIS_HANDLE_INDEX1;
			break;
		default:
			return false;
		}
		return true;
	}
	

	/**
	 * Tests if an x,y coordinate is inside the ellipse:
	 * The transformations for rotating and shifting the ellipse coordinate system
	 * are applied to the given position and then the equation for the
	 * inPoint is used, comparing 1.
	 *
	 * @param x, y position to test
	 * @return true if point is inside
	 */
	@Override
	public boolean isInside(int x, int y) {
		// x, y are converted before testing. The point is rotated into the ellipse frame and
		// tested against the standard equation. A zero-length axis divides by zero here.
		double[] or = toScreen(new double[] {x, y});
		double tmp1 = (or[0] - mx) * cosTheta + (or[1] - my) * sinTheta;
		double tmp2 = (or[1] - my) * cosTheta - (or[0] - mx) * sinTheta;
		return (tmp1 * tmp1 / a2screen + tmp2 * tmp2 / b2screen <= 1.0);
	}
	
	
	public PresentationObject cloneAll() {
		PresentationObject po = null;
		try {
			po = (PresentationObject) this.clone();
			// Forces the clone to recompute measurements and gives it its own image region.
			po.shapeChanged = true;
			super.cloneReferences(po);

			EllipseOverlay eo = (EllipseOverlay) po;
			eo.ir = new ImageRegion(eo);
			eo.setClonedParameters(
					// m (center point), p (semi-major-axis point), q (a semi-minor-axis point) 
					// xc,yc (points), are deep-copied.
					ReferencedObjectsCloning.clone(m), 
					ReferencedObjectsCloning.clone(p),
					ReferencedObjectsCloning.clone(q),
					ReferencedObjectsCloning.clone(xc),
					ReferencedObjectsCloning.clone(yc)
					);
		} catch (Exception e) {
			log.error("clone error", e);
		}
		return po;
	}
	
	private void setClonedParameters(double[] m, double[]p, double[]q, final int[] xc, final int[] yc){
		this.m = m;
		this.p = p;
		this.q = q;
		this.xc = xc;
		this.yc = yc;
	}
	

	@Override
	public void updateOverlayPoints(ITransformableOverlay baseOverlay, IOverlayPointModifier modifier) {
		EllipseOverlay other = (EllipseOverlay)baseOverlay;
		m = modifier.convert(other.m);
		p = modifier.convert(other.p);
		q = modifier.convert(other.q);
	}

	
	// For ROIs original overlay coordinates are relevant here, nothing is transferred to screen.
	@Override
	public List<GraphicObject> storeROI() {
		List<GraphicObject> retList = new ArrayList<GraphicObject>(1);
		// Stored as the four axis endpoints: p, the mirror of p, q, the mirror of q, in overlay
		// coordinates.
		float p1x = (float) (2 * m[0] - p[0]); 
		float p1y = (float) (2 * m[1] - p[1]);
		float q1x = (float) (2 * m[0] - q[0]);
		float q1y = (float) (2 * m[1] - q[1]);
		GraphicObject go = createGraphicObject();
		go.setGraphicType(GraphicType.Ellipse);
		go.setNumberOfGraphicPoints(4);
		go.setGraphicData(new float[] {(float) p[0], (float) p[1], p1x, p1y, (float) q[0], (float) q[1], q1x, q1y});
		retList.add(go);
		return retList;
	}
	
	
	/**
	 * Estimates the circumference of an ellipse from the semi-major axis and semi-minor axis
	 *        
	 * @param a semi-major axis
	 * @param b semi-minor axis
	 * @return the estimated circumference
	 */
	private static double estimateCircumference(double a, double b) {
		return Math.PI * (3 * a + 3 * b - Math.sqrt((a + 3 * b) * (b + 3 * a)));
	}

}
