/*
 * Precomputes, for every integer row within a polygon's box, a bit mask of covered lattice points,
 * so each contains call is a bounds check and one bit lookup.
 */
package com.renvorio.pacs.data.polygon.impl;

import com.renvorio.pacs.data.polygon.IBoundingBox2D;
import com.renvorio.pacs.data.polygon.IPolygon2D;
import com.renvorio.pacs.data.polygon.IPolygon2DInsideChecker;

public class Polygon2DInsideChecker implements IPolygon2DInsideChecker {
    private final int minY;
    private final int maxY;
    private int[][] bitmasks;

    public Polygon2DInsideChecker(float[] xCoords, float[] yCoords) {
    	this(toDouble(xCoords), toDouble(yCoords));
    }

    Polygon2DInsideChecker(double[] xCoords, double[] yCoords) {
    	this(new SimplePolygon2D(xCoords, yCoords));
    }

	Polygon2DInsideChecker(IPolygon2D polygon) {
		IBoundingBox2D bounds = polygon.getBoundingBox();
		minY = bounds.getMinimumLatticePoint().y;
		maxY = bounds.getMaximumLatticePoint().y;

		// One mask per integer y from ceil(min y) to floor(max y); a box spanning y 2.2 to 2.8
		// gives no rows, and then every query is false.
		bitmasks = new int[maxY - minY + 1][];
		for(int y = minY; y <= maxY; y++) {
			bitmasks[y - minY] = polygon.containsLatticePointRange(y);
		}
	}

	private static double[] toDouble(float[] values) {
		double[] result = new double[values.length];
		for(int index = 0; index < result.length; index++) {
			result[index] = values[index];
		}
		return result;
	}

    public boolean contains(int x, int y) {
		// Negative x and rows outside the range have no bits, and x past a row's mask length is
		// outside too; x 37 reads word 1, bit 5.
		if(y < minY || y > maxY || x < 0) {
			return false;
		} else {
			int[] yMask = bitmasks[y - minY];
			int index = x>>5;
			return
				index < yMask.length &&
				(yMask[index] & (1 << (x&31))) != 0;
		}
	}
}
