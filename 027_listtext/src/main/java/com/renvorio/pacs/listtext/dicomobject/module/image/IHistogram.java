package com.renvorio.pacs.listtext.dicomobject.module.image;

/**
 * Value statistics of an image: range, mean and standard deviation.
 */
public interface IHistogram {

	double getMin();

	double getMax();

	double getMean();

	double getStdDev();
}
