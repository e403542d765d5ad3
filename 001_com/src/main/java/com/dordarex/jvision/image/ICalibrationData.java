package com.dordarex.jvision.image;

import javax.vecmath.Point3d;

// interface to save parameters regarding physical data
public interface ICalibrationData
{
	double getOriginalLength();
	String getOriginalUnit();
	/**
	 * The calibration point depends on time, while the original length and unit do not.
	 */
	Point3d getCalibrationData(double time);
}
