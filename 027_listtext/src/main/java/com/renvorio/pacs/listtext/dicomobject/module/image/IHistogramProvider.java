package com.renvorio.pacs.listtext.dicomobject.module.image;

/**
 * Source of the histogram of an image, computed on request.
 */
public interface IHistogramProvider {

	IHistogram getHistogram();
}
