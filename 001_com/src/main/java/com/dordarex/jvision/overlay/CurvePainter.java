/*
 * Caches a curve's screen projection and paints it. update must run before paint or
 * createBoundingShape. It projects each curve point through IVolumeProjection into screen arrays,
 * drops points that land on the same pixel as the last kept one, records for each kept point
 * whether it lies in the current plane, and returns the bounding rectangle. paint draws the kept
 * points as a translucent filled polygon or as a polyline whose out-of-plane parts are dashed,
 * optionally with a black outline and a snap handle square. cleanUp drops the arrays, after which
 * update can no longer run.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.dordarex.jvision.overlay.curve.CurvePolyLine;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Iterator;

public class CurvePainter implements ICleanable {
	
	public static enum SnapHandleMode {
		OFF, FIRST_POINT, LAST_POINT}

	/**
	 * The dash pattern counts points, not pixels: segment i is dashed-on when i % 8 <= 3, so
	 * out-of-plane stretches show four segments drawn and then four skipped.
	 */
	private static final int DASH_LENGTH = 4;
	private static final int GAP_LENGTH = 4;
	private static final int DASH_GAP_MODE = DASH_LENGTH + GAP_LENGTH;
	private static final int DASH_GAP_MODE_LIMIT = DASH_LENGTH - 1;
	
	// the screen coordinates of the curve
	private int[] scrCurveX = new int[500];
	private int[] scrCurveY = new int[500];
	private boolean[] isCurveInPlane = new boolean[500];
	/**
	 * Number of points kept after duplicate removal; only this prefix of the arrays is valid.
	 */
	private int imgPointsCount;
	
	@Override
	public void cleanUp() {
		scrCurveX = null;
		scrCurveY = null;
		isCurveInPlane = null;
	}

	public Rectangle update(CurvePolyLine imgPoints, IVolumeProjection projection) {
		final double[] scr = new double[ 2 ];
		this.imgPointsCount = imgPoints.getCount();
		int miny, minx, maxy, maxx;
		int i = 0;
		miny = Integer.MAX_VALUE;
		minx = Integer.MAX_VALUE;
		maxy = Integer.MIN_VALUE;
		maxx = Integer.MIN_VALUE;
		// When the arrays are too small they are replaced with arrays holding 500 spare slots; old
		// contents are dropped because every kept point is rewritten below.
		if (this.scrCurveX.length < this.imgPointsCount)
		{
			this.scrCurveX = new int[imgPointsCount + 500];
			this.scrCurveY = new int[imgPointsCount + 500];
			this.isCurveInPlane = new boolean[imgPointsCount + 500];
		}
		VisibilityChecker checker = new VisibilityChecker(imgPoints, projection);
		// i is the write index and falls behind origIndex once duplicates are skipped. A skipped
		// point is written at i but overwritten by the next one. The visibility check uses
		// origIndex because control point indices refer to the original curve.
		for (int origIndex = 0, maxOrigIndex = this.imgPointsCount; origIndex < maxOrigIndex; origIndex++) {
			// Transform image to screen coordinates.
			projection.volumeToScreen(
					imgPoints.xPoint[origIndex], imgPoints.yPoint[origIndex], imgPoints.zPoint[origIndex], scr);
			this.scrCurveX[i] = (int) scr[0];
			this.scrCurveY[i] = (int) scr[1];
			
			// If the current point is equal to the last, then ignore it
			if (i > 0 && this.scrCurveX[i] == this.scrCurveX[i - 1] && this.scrCurveY[i] == this.scrCurveY[i - 1]) {
				this.imgPointsCount--;
				continue;
			} else {
				this.isCurveInPlane[i] = checker.isCurvePointInPlane(origIndex);
				if (this.scrCurveX[i] > maxx)
					maxx = this.scrCurveX[i];
				if (this.scrCurveX[i] < minx)
					minx = this.scrCurveX[i];
				if (this.scrCurveY[i] > maxy)
					maxy = this.scrCurveY[i];
				if (this.scrCurveY[i] < miny)
					miny = this.scrCurveY[i];
				i++;
			}
		}
		// The rectangle spans the extreme kept coordinates, so a single kept point gives width and
		// height 0.
		return new Rectangle(minx, miny, maxx - minx, maxy - miny);
	}

	public void paint(final BufferedImageHolder bi, final PresentationObject po, final boolean isFilled,
			final SnapHandleMode snapHandleMode) {
		int count = this.imgPointsCount;
		if( isFilled ) {
			// Only an existing AlphaComposite is replaced, by 50% SRC_OVER, so the fill is half
			// transparent.
			if (bi.graphics.getComposite() instanceof AlphaComposite) {
				// Add translucence
				bi.graphics.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 0.5f ) );
			}
			bi.graphics.fillPolygon( this.scrCurveX, this.scrCurveY, count);
			// outline curve in solid line
			Color save = bi.graphics.getColor();
			bi.graphics.setColor(PresentationObject.solidOutlineColor);
			bi.graphics.drawPolygon( this.scrCurveX, this.scrCurveY, count);
			bi.graphics.setColor(save);
			bi.graphics.setPaintMode();
		} else {
			if (po.isUseOutlineFont()) {
				// draw a black out-line
				bi.graphics.setColor( Color.black );
				for( int i = 1; i < count; i++ )
				{
					// A segment is drawn when its end point is in the plane or its index is in the
					// dash part of the pattern.
					boolean dash = (this.isCurveInPlane[ i ] || i % DASH_GAP_MODE <= DASH_GAP_MODE_LIMIT);
					if (dash) {
						// The x difference is checked first, which avoids dividing by zero.
						// Integer division makes the ratio 0 only when |dy| < |dx|; for example,
						// dx 5 and dy 4 count as flat and get outline strokes 1 px above and
						// below, while steeper or vertical segments get strokes 1 px left and
						// right.
						if ( this.scrCurveX[i] !=  this.scrCurveX[i - 1] && Math.abs( this.scrCurveY[i] -  this.scrCurveY[i - 1]) / Math.abs( this.scrCurveX[i] -  this.scrCurveX[i - 1]) < 1){
							//flatter than 45 degrees
							bi.graphics.drawLine( this.scrCurveX[ i - 1 ], this.scrCurveY[ i - 1 ] - 1, this.scrCurveX[ i ], this.scrCurveY[ i ] - 1 );
							bi.graphics.drawLine( this.scrCurveX[ i - 1 ], this.scrCurveY[ i - 1 ]+ 1, this.scrCurveX[i], this.scrCurveY[i] + 1);
						}
						else{
							//45 degrees or steeper
							bi.graphics.drawLine( this.scrCurveX[ i - 1 ]-1, this.scrCurveY[ i - 1 ], this.scrCurveX[ i ]-1, this.scrCurveY[ i ] );
							bi.graphics.drawLine( this.scrCurveX[ i - 1 ]+1, this.scrCurveY[ i - 1 ], this.scrCurveX[i]+1, this.scrCurveY[i]);
						}
						
					}
				}
				// The object colour is restored before the handle and main line, which are drawn
				// over the black outline. The snap handle appears only in this outline mode.
				bi.graphics.setColor(po.objCol);
				if (snapHandleMode != SnapHandleMode.OFF && count > 0) {					
	        		int snapHandleSize = po.getSnapHandleSize();		        		
	        		// The handle is centred on the first or last kept point; for example, size 9
	        		// at (100,50) gives a 9x9 square at (96,46).
	        		int snapHandleIndex = (snapHandleMode == SnapHandleMode.FIRST_POINT) ? 0 : count - 1;

	        		
	        		Rectangle r = new Rectangle(this.scrCurveX[snapHandleIndex] - (snapHandleSize >> 1), this.scrCurveY[snapHandleIndex] - (snapHandleSize >> 1), snapHandleSize, snapHandleSize);
        		
		        	// draw squares
		            bi.graphics.drawRect(r.x, r.y, r.width, r.height);
		            
		            Color save = bi.graphics.getColor();
		            bi.graphics.setColor(Color.black);
		            // Black frames 1 px outside and 1 px inside the coloured square; the inside is
		            // filled when the last mouse position lies in the square.
		            bi.graphics.drawRect(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
		            bi.graphics.drawRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
		            bi.graphics.setColor(save);
		            
		            if (r.contains(po.lastx,po.lasty)) 
		                bi.graphics.fillRect(r.x + 2, r.y + 2, r.width - 3, r.height - 3);
	        	}
			}
			// The main polyline is drawn last so it sits on top of any outline.
			for( int i = 1; i < count; i++ )
			{
				boolean dash = (this.isCurveInPlane[ i ] || i % DASH_GAP_MODE <= DASH_GAP_MODE_LIMIT);
				if (dash)
					bi.graphics.drawLine( this.scrCurveX[ i - 1 ], this.scrCurveY[ i - 1 ], this.scrCurveX[ i ], this.scrCurveY[ i ] );
			}
		}
	}
	
	/**
	 * Creates a <code>java.awt.Polygon</code> with same shape as the curve. If
	 * isSolid is <code>false</code> the method adds additional points at the
	 * end to create a outlined polygon.
	 * 
	 * @param isSolid
	 */
	public Polygon createBoundingShape(boolean isSolid) {
		// Only the kept points are used. The non-solid case walks back over them, so A, B, C
		// becomes A, B, C, C, B, A, a closed shape that traces the line both ways.
		Polygon p = new Polygon(scrCurveX, scrCurveY, imgPointsCount);
		if (!isSolid) {
			for (int i = imgPointsCount - 1; i >= 0; i--) {
				p.addPoint(scrCurveX[i], scrCurveY[i]);
			}
		}
		return p;
	}

	/**
	 * Walks the control point indices forward, so queries must come in increasing index order. A
	 * control point uses its own in-plane test, and points between two control points count as in
	 * plane only when both of those control points are in the plane.
	 */
	private static class VisibilityChecker {
		
		private final CurvePolyLine imgPoints;
		private final IVolumeProjection projection;
		private final Iterator<Integer> controlPointIndices;

		private int nextControlPointIndex;
		private boolean isNextControlPointInPlane;
		private boolean isCurveSegmentInPlane = true;

		VisibilityChecker(CurvePolyLine imgPoints, IVolumeProjection projection) {
			super();
			this.imgPoints = imgPoints;
			this.projection = projection;
			this.controlPointIndices = imgPoints.getControlPointIndices().iterator();
			// isNextControlPointInPlane starts false, so points before the first control point
			// count as out of plane. With no control points, the index becomes -1 and the segment
			// flag is reset to true, so every point counts as in plane.
			readNextControlPoint();
			if (nextControlPointIndex < 0) {
				isCurveSegmentInPlane = true;
			}
		}

		boolean isCurvePointInPlane(int index) {
			// Advances until the next control point is at or after index. Once the iterator is
			// exhausted the index is -1 and the segment flag is false, so points after the last
			// control point count as out of plane.
			while (index > nextControlPointIndex && nextControlPointIndex >= 0) {
				readNextControlPoint();
			}
			boolean isInPlane;
			if (index == nextControlPointIndex) {
				isInPlane = isNextControlPointInPlane;
			} else {
				isInPlane = isCurveSegmentInPlane;
			}
			return isInPlane;
		}

		private void readNextControlPoint() {
			if (controlPointIndices.hasNext()) {
				nextControlPointIndex = controlPointIndices.next();
				boolean isPrevControlPointInPlane = isNextControlPointInPlane;
				isNextControlPointInPlane = projection.isInPlane(
						imgPoints.xPoint[nextControlPointIndex],
						imgPoints.yPoint[nextControlPointIndex],
						imgPoints.zPoint[nextControlPointIndex]);
				// The new segment runs from the previous control point to the one just read.
				isCurveSegmentInPlane = isPrevControlPointInPlane && isNextControlPointInPlane;
			} else {
				nextControlPointIndex = -1;
				isCurveSegmentInPlane = false;
			}
		}
	}
}
