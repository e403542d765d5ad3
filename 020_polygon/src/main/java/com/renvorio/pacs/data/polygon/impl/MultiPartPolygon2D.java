/*
 * 2D polygon made of simple parts combined by the even-odd rule: a point is inside when an odd
 * number of parts contain it, so nested parts cut holes. Its box is the union of the part boxes,
 * and row masks are built per part and merged.
 */
package com.renvorio.pacs.data.polygon.impl;

import com.renvorio.pacs.data.polygon.IPoint2DSequence;
import com.renvorio.pacs.data.polygon.IPolygon2D;

import java.util.Arrays;
import java.util.List;

public class MultiPartPolygon2D implements IPolygon2D {
	private final SimplePolygon2D[] polygons;
	private final BoundingBox2D boundingBox;

	public MultiPartPolygon2D(List<IPoint2DSequence> pointSequences) {
		this(createPolygons(pointSequences));
	}

	MultiPartPolygon2D(SimplePolygon2D[] polygons) {
		this.polygons = polygons;
		boundingBox = new BoundingBox2D();
		for(SimplePolygon2D polygon : polygons) {
			boundingBox.stretchToInclude(polygon.getBoundingBox());
		}
	}

	private static SimplePolygon2D[] createPolygons(List<IPoint2DSequence> pointSequences) {
		SimplePolygon2D[] polygons = new SimplePolygon2D[pointSequences.size()];

		for(int index = 0; index < polygons.length; index++) {
			IPoint2DSequence points = pointSequences.get(index);
			polygons[index] = new SimplePolygon2D(points.getXCoordinates(), points.getYCoordinates());
		}

		return polygons;
	}


	public BoundingBox2D getBoundingBox() {
		return boundingBox;
	}


	public boolean contains(double x, double y) {
		int insideCount = 0;

		for(int index = 0; index < polygons.length; index++) {
			SimplePolygon2D.InsideCheckResult result = polygons[index].containsImpl(x, y);
			// A point on any part's edge counts as inside at once, before parity is applied.
			if(result == SimplePolygon2D.InsideCheckResult.EDGE) { return true; }
			if(result.isInside()) {
				insideCount++;
			}
		}

		return insideCount % 2 != 0;
	}


	public int[] containsLatticePointRange(int y) {
		// All parts share the union box's xMax so their masks have equal length, as combine
		// requires; at least one part is needed for polygons[0].
		int xMax = boundingBox.getMaximumLatticePoint().x;
		LatticePointBitMask result = polygons[0].containsRange(y, xMax);

		for(int index = 1; index < polygons.length; index++) {
			result.combine(polygons[index].containsRange(y, xMax));
		}

		return result.toBitMask();
	}


	@Override
	public String toString() {
		return Arrays.toString(polygons);
	}
}
