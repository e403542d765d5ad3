package com.renvorio.pacs.data.pixeldata.frame;

import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;

/**
 * Subset of an {@link IPixelDataFrame}. Allows to directly access the pixel
 * values of the underlying parent {@link IPixelDataFrame}.
 * 
 */
public interface IPixelDataFrameSubset<U> extends IPixelDataFrame<U> {

	/**
	 * @return the parent {@link IPixelDataFrame}
	 */
	public IPixelDataFrame<U> getParent();

	/**
	 * @return the X origin of the selection in the parent
	 *         {@link IPixelDataFrame}
	 */
	public int getOriginX();

	/**
	 * @return the Y origin of the selection in the parent
	 *         {@link IPixelDataFrame}
	 */
	public int getOriginY();

	/**
	 * @return the stride/row length of the parent {@link IPixelDataFrame}
	 */
	public int getDataStride();
}
