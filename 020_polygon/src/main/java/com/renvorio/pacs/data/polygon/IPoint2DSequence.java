package com.renvorio.pacs.data.polygon;

/**
 * 2D point sequence as pair of double arrays.
 */
public interface IPoint2DSequence {
	int getPointCount();
	double[] getXCoordinates();
	double[] getYCoordinates();
}
