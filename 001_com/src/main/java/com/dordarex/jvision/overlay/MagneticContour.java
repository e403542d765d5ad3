/*
 * Builds a curve whose interpolated polyline comes from magnetic path points instead of from its
 * control points. interpolate clears the polyline, then appends the active segment's points and
 * then each segment of the active path, all at z = 0. When neither gives a point but the curve has
 * control points, only the first control point is emitted. The copy constructor shares the same
 * path and segment objects with the original.
 */
package com.dordarex.jvision.overlay;

import com.dordarex.jvision.overlay.curve.AbstractCurve;
import com.dordarex.jvision.overlay.curve.CurvePolyLine;
import com.dordarex.jvision.overlay.curve.ICurve;

import java.awt.Point;
import java.util.List;

import javax.vecmath.Point3f;

public class MagneticContour extends AbstractCurve  {

	private MagneticPath activePath;
	private MagneticPathSegment activeSegment;

	public MagneticContour() {
		super();
	}

	public MagneticContour( MagneticContour toCopy ) {
		super( toCopy );
		this.activePath = toCopy.activePath;
		this.activeSegment = toCopy.activeSegment;
	}

	@Override
	public ICurve copy() {
		return new MagneticContour( this );
	}

	/**
	 * The sampling and distance arguments are not used; the output is exactly the stored path
	 * points.
	 */
	@Override
	public void interpolate( CurvePolyLine polyLine,
				float samplingMetricsX, float samplingMetricsY,
				float samplingMetricsZ, float maxSampleDist ) {
		polyLine.clear();

		addSegment( activeSegment, polyLine );
		addPath( activePath, polyLine );

		// This fallback keeps a contour that has only a start point visible as a single point.
		if ( polyLine.getCount() == 0 && getCount() > 0 ) {
			Point3f firstControlPoint = getPoint(0);
			polyLine.add( firstControlPoint.x, firstControlPoint.y,
						  firstControlPoint.z );
		}
	}

	private void addPath( MagneticPath path, CurvePolyLine line ) {
		if ( path != null ) {
			List<MagneticPathSegment> pathSegments = path.getSegments();
			for ( MagneticPathSegment pathSegment : pathSegments ) {
				addSegment( pathSegment, line );
			}
		}
	}

	private void addSegment( MagneticPathSegment segment, CurvePolyLine line ) {
		if ( segment != null ) {
			List<Point> points = segment.getPathPoints();
			for ( Point point : points ) {
				line.add( point.x, point.y, 0f );
			}
		}
	}

	public void setActiveSegment(
				MagneticPathSegment activeSegment ) {
		this.activeSegment = activeSegment;
	}

	public void setActivePath(
				MagneticPath activePath ) {
		this.activePath = activePath;
	}

	/**
	 * Once this is cleared, interpolate draws only the active path.
	 */
	void clearActiveSegment() {
		activeSegment = null;
	}

	void notifyMouseMoved() {
		onModification();
	}
}
