/*
 * Supplies an image's rescale slope, intercept and rescale type as boxed values, with
 * hasSlopeIntercept telling whether the pair is present.
 */
package com.renvorio.pacs.listtext.dicomobject.lut;

import com.renvorio.pacs.listtext.dicomobject.module.ps.RescaleType;

public interface IRescaleSlopeInterceptProvider {

	public boolean hasSlopeIntercept();

	public Double getRescaleIntercept();
	
	public Double getRescaleSlope();
	
	public void setRescaleIntercept(Double intercept);
	
	public void setRescaleSlope(Double slope);

	public RescaleType getRescaleType();
	
	public void setRescaleType(RescaleType type);

}
