/*
 * Declares access to one image's raw pixel data: its size, its pixel accessor and frame, and
 * histogram and region info through the extended interfaces. It also declares resampling into 8-,
 * 16- and 32-bit target buffers through a Matrix2d transform, and writing back to dcm4che DICOM
 * attributes.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogramProvider;
import com.renvorio.pacs.math.Matrix2d;

import org.dcm4che3.data.Attributes;

public interface RawDataContainer extends IRegionInfoSource, IHistogramProvider {
	public int getColumns();
	
	public int getRows();
	
	public IPixelAccessor<?> getData();
	
	public IPixelDataFrame<?> getPixelDataFrame();
	
	public void setNearestNeighbourInterpolation(boolean nearestNeighbour);
	
	public void extract16bitFull(short[] buffer, int bufferOffset, int xTarget, int yTarget, int targetWidth,
	        int targetHeight, int imageXTarget, int imageYTarget, int imageWidth, Matrix2d transformation, int fillValue);
	
	public void extract8bitFull(byte[] buffer, int bufferOffset, int xTarget, int yTarget, int targetWidth,
	        int targetHeight, int imageXTarget, int imageYTarget, int imageWidth, Matrix2d transformation, int fillValue);
	
	/**
	 * Unlike the 8- and 16-bit variants, this takes a colour mask array with its offset in place
	 * of a fill value.
	 */
	public void extract32bitFull(int[] buffer, int bufferOffset, int xTarget, int yTarget, int targetWidth,
	        int targetHeight, int imageXTarget, int imageYTarget, int imageWidth, Matrix2d transformation, int[] colorMask,
	        int maskOffset);
	
	/**
	 * Redeclared from IHistogramProvider with Histogram as the return type.
	 */
	@Override
	public Histogram getHistogram();
	
	public void storeToDicom(Attributes dcmImageIOD);
	
	public void resetHistogram();
	
}
