package com.dordarex.jvision.overlay;

import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.base.data.ImageRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes an ellipse whose axes are aligned with the image's axes. Rotation is not supported. The ellipse is
 * painted using a polygonal approximation; its position and dimensions are stored in the m, r1, r2 fields. These
 * are updated by the interaction routines, after which the polygon is recalculated.
 */
public class AxisAlignedEllipseOverlay extends AbstractEllipseOverlay
{
	protected double r1 = 1.0;
	protected double r2 = 1.0;

	public AxisAlignedEllipseOverlay()
	{
		super();
	}

	/** Standard constructor for constructing an ellipse with a given center point and axis length */
	public AxisAlignedEllipseOverlay(double mx, double my, double majorAxisLength, double minorAxisLength,
			AnnotationUnits spacing, boolean solid)
	{
		this();	 // invoke defaults
		setSolid(solid);
		m[0] = mx;
		m[1] = my;
		r1 = majorAxisLength / 2.;
		r2 = minorAxisLength / 2.;
		setSpacing(spacing);
		makeHandles();
	}

	@Override
	public void initPlacement(int x, int y, AnnotationUnits spacing, boolean isSolid, boolean inverted)
	{
		super.initPlacement(x, y, spacing, isSolid, inverted);
		makeHandles();
	}

	protected final void makeHandles()
	{
		makeHandles(false);
	}

	/**
	 * Trace the ellipse outline using straight segments.
	 * <p>
	 * This sets the handles' positions, calculates the bounds, estimates the perimeter to choose the number of
	 * segments, and stores the polygon.
	 */
	protected void mkPolyline()
	{
		// The four bounding-box corners are mapped to screen separately because the screen
		// transform may rotate or flip, so screen corners need not be axis-aligned.
		double[] pt = { m[0] - r1, m[1] - r2 };
		pt = toScreen(pt);
		int p0x = (int) pt[0];
		int p0y = (int) pt[1];
		pt[0] = m[0] + r1;
		pt[1] = m[1] - r2;
		pt = toScreen(pt);
		int p1x = (int) pt[0];
		int p1y = (int) pt[1];
		pt[0] = m[0] + r1;
		pt[1] = m[1] + r2;
		pt = toScreen(pt);
		int p2x = (int) pt[0];
		int p2y = (int) pt[1];
		pt[0] = m[0] - r1;
		pt[1] = m[1] + r2;
		pt = toScreen(pt);
		int p3x = (int) pt[0];
		int p3y = (int) pt[1];

		// edge midpoints of the bounding box and the center
		handles[0].setPosition((p0x + p1x) / 2, (p0y + p1y) / 2);
		handles[1].setPosition((p2x + p3x) / 2, (p2y + p3y) / 2);
		handles[2].setPosition((p0x + p3x) / 2, (p0y + p3y) / 2);
		handles[3].setPosition((p2x + p1x) / 2, (p2y + p1y) / 2);
		handles[4].setPosition((p2x + p0x) / 2, (p2y + p0y) / 2);

		// pixel-wise, inclusive
		bounds.x = Math.min(Math.min(p0x, p1x), Math.min(p2x, p3x)) - PresentationHandle.HANDLE_SIZE;
		bounds.y = Math.min(Math.min(p0y, p1y), Math.min(p2y, p3y)) - PresentationHandle.HANDLE_SIZE;
		bounds.width = Math.max(Math.max(p0x, p1x), Math.max(p2x, p3x))
				- Math.min(Math.min(p0x, p1x), Math.min(p2x, p3x)) + 2 * PresentationHandle.HANDLE_SIZE;
		bounds.height = Math.max(Math.max(p0y, p1y), Math.max(p2y, p3y))
				- Math.min(Math.min(p0y, p1y), Math.min(p2y, p3y)) + 2 * PresentationHandle.HANDLE_SIZE;

		// Ramanujan's formula pi*(3a+3b-sqrt((a+3b)(b+3a))) applied to the screen axis lengths,
		// used to choose the number of polygon segments
		double ir1 = Math.sqrt((p0x - p3x) * (p0x - p3x) + (p0y - p3y) * (p0y - p3y));
		double ir2 = Math.sqrt((p0x - p1x) * (p0x - p1x) + (p0y - p1y) * (p0y - p1y));

		double u = Math.PI * (3.0 * ir1 + 3.0 * ir2 - Math.sqrt((ir1 + 3.0 * ir2) * (ir2 + 3.0 * ir1)));
		double[] o = { m[0], m[1] };

		// At least 10 points; beyond that roughly one point per 10 screen pixels of perimeter,
		// e.g. a circle of screen radius 50 gives about 314 pixels and 31 points.
		final int CNT = Math.max(10, (int) (u / 10.0));

		// The coordinate arrays are reused while the point count stays the same, so repeated drags
		// do not allocate.
		if (xc == null || xc.length != CNT)
		{
			xc = new int[CNT];
			yc = new int[CNT];
		}

		for (int i = 0; i < CNT; i++)
		{
			// Dividing by CNT - 1 makes the last point land on angle 2*pi, closing the outline
			// onto the first point.
			o[0] = m[0] + r1 * Math.cos(2.0 * Math.PI / (CNT - 1) * i);
			o[1] = m[1] + r2 * Math.sin(2.0 * Math.PI / (CNT - 1) * i);
			o = toScreen(o);
			xc[i] = (int) o[0];
			yc[i] = (int) o[1];
		}
	}

	@Override
	protected void toScreen()
	{
		mkPolyline();
	}

	@Override
	public double getArea()
	{
		return Math.PI * r1 * r2 * getDataPixelSizeX() * getDataPixelSizeY();			
	}

	@Override
	protected void handleInteraction(int hind, double[] coords)
	{
		switch (hind)
		{
		case 0: // vertical axis is changed
		case 1:
			// Only the distance from the center counts, so dragging past the center keeps the
			// radius positive instead of flipping the ellipse.
			r2 = Math.abs(coords[1] - m[1]);
			toScreen();
			// while still being placed, both axes follow the mouse
			if (isCompleted())
				break;
		// Falling through from cases 0 and 1 during placement lets a single drag set both radii.
		case 2: // horizontal axis is changed
		case 3:
			r1 = Math.abs(coords[0] - m[0]);
			toScreen();
			break;

		case 4: // translation
			// The coordinates are copied so later changes by the caller do not move the center.
			m = coords.clone(); // updates also center
			toScreen();
			break;
		case 5: // change both axes
			// Handle 1 changes r2 and, during placement, also falls through to r1; handle 2 sets
			// r1 again from the same point.
			handleDragged(1, coords);
			handleDragged(2, coords);
			break;
		}
		// Every interaction marks the overlay unsaved, even an unknown handle index.
		setSaved(false);
	}

	/**
	 * Placement steps: <br>
	 * step 1: set the center.<br>
	 * step 2: activate the handle changing both axes.<br>
	 * step 3: set both axes and finish.
	 */
	@Override
	boolean setPointImpl(int step, double[] coords)
	{
		switch (step)
		{
		case 1:
			handleDragged(4, coords);
			return true;
		case 2:
			// Selecting handle 5 here makes the following drags resize both axes before step 3
			// finishes placement.
			activeHandleIndex = 5;
			return true;
		case 3:
			handleDragged(5, coords);
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean isInside(int x, int y)
	{
		// Test of the standard ellipse equation (dx/r1)^2 + (dy/r2)^2 <= 1; a zero radius gives an
		// infinite term, which fails the test unless the matching offset is also zero.
		return ((1 / (r1 * r1) * (x - m[0]) * (x - m[0]) + 1 / (r2 * r2) * (y - m[1]) * (y - m[1])) <= 1);
	}

	@Override
	public List<GraphicObject> storeROI()
	{
		List<GraphicObject> retList = new ArrayList<GraphicObject>(1);

		// The ellipse is stored as the two endpoints of the horizontal axis followed by the two
		// endpoints of the vertical axis, in image coordinates.
		double[] p0 = { m[0] - r1, m[1] };
		double[] p1 = { m[0] + r1, m[1] };
		double[] p2 = { m[0], m[1] - r2 };
		double[] p3 = { m[0], m[1] + r2 };

		GraphicObject go = createGraphicObject();
		go.setGraphicType(GraphicType.Ellipse);
		go.setNumberOfGraphicPoints(4);
		go.setGraphicData(new float[] { (float) p0[0], (float) p0[1], (float) p1[0], (float) p1[1],
				(float) p2[0], (float) p2[1], (float) p3[0], (float) p3[1] });

		retList.add(go);

		return retList;
	}

	@Override
	public PresentationObject cloneAll()
	{
		PresentationObject po = null;
		try
		{
			po = (PresentationObject) clone();
			po.shapeChanged = true;
			// clone Lists
			super.cloneReferences(po);

			AxisAlignedEllipseOverlay eo = (AxisAlignedEllipseOverlay) po;

			// The clone gets its own image region bound to the copy instead of sharing the
			// original's.
			eo.ir = new ImageRegion(eo);

			// these arrays are deeply cloned
			eo.setClonedParameters(ReferencedObjectsCloning.clone(m), ReferencedObjectsCloning.clone(xc), ReferencedObjectsCloning.clone(yc));

		}
		catch (Exception e)
		{
			log.error("clone error", e);
		}
		return po;
	}

	public void setClonedParameters(double[] m, int[] xc, int[] yc)
	{
		this.m = m;
		this.xc = xc;
		this.yc = yc;
	}

	@Override
	public void updateOverlayPoints(ITransformableOverlay baseOverlay,	IOverlayPointModifier modifier) throws OverlayTransformationException
	{
		AxisAlignedEllipseOverlay other = (AxisAlignedEllipseOverlay) baseOverlay;
		
		// Circles are detected before conversion so the transform can keep both radii equal.
		boolean isCircle = DoubleEquals.equals(other.r1, other.r2);
		
		m = modifier.convert(other.m);
		
		r1 = OverlayTransformationUtils.updateXAxisLength(modifier, other.r1, isCircle);
		r2 = OverlayTransformationUtils.updateYAxisLength(modifier, other.r2, isCircle);
		
	}

	/**
	 * Returns center point and semi-axes: <br>
	 * m[0], m[1], r1, r2
	 */
	public double[] getParameters()
	{
		return new double[] { m[0], m[1], r1, r2 };
	}
}
