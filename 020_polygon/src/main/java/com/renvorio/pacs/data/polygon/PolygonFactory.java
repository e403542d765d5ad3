/*
 * Static entry point that builds polygons and boxes behind the public interfaces. 2D polygons come
 * from one pair of coordinate arrays or from several point sequences combined as parts; 3D
 * polygons and empty 3D boxes are delegated to Polygon3DFactory.
 */
package com.renvorio.pacs.data.polygon;

import com.renvorio.pacs.data.polygon.impl.MultiPartPolygon2D;
import com.renvorio.pacs.data.polygon.impl.Polygon2DInsideChecker;
import com.renvorio.pacs.data.polygon.impl.Polygon3DFactory;
import com.renvorio.pacs.data.polygon.impl.SimplePolygon2D;

import java.util.List;

public class PolygonFactory {
	private PolygonFactory() {}

	public static IPolygon2D createPolygon2D(double[] xCoords, double[] yCoords) {
		return new SimplePolygon2D(xCoords, yCoords);
	}

	public static IPolygon2D createPolygon2D(List<IPoint2DSequence> pointSequences) {
		return new MultiPartPolygon2D(pointSequences);
	}

	/**
	 * Float coordinates are widened to double and row masks are built once here, so later queries
	 * only read bits.
	 */
	public static IPolygon2DInsideChecker createPolygon2DInsideChecker(float[] xCoords, float[] yCoords) {
		return new Polygon2DInsideChecker(xCoords, yCoords);
	}

	public static IPolygon3D createPolygon3D(IContour contour) {
		return Polygon3DFactory.createPolygon3D(contour);
	}

	public static IBoundingBox3D createBoundingBox3D() {
		return Polygon3DFactory.createBoundingBox3D();
	}
}
