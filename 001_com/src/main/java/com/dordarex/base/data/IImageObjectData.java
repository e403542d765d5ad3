/*
 * An image object made of one or more frames. It gives access to frames by index and reports
 * header and lossy-prefetch state. It also accepts lossless download requests with a priority.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;

public interface IImageObjectData extends IObjectData
{
	int getInstanceNumber();

    IFramePresentationState getFramePresentationState(int frameNumber, IPixelDataFrame<?> frame);

	IFrameObjectData[] frames();
	IFrameObjectData getFrame(int frameIndex);
	IFrameObjectData getFirstFrame();
	int getFrameCount();
	/**
	 * Stores pixel data for the frame at the given index, the same index that getFrame uses.
	 */
	void setFrame(IPixelDataFrame<?> pixelDataFrame, int frameIndex);

	boolean isHeaderInitialised();
	boolean isPrefetchingLossyImageEnabled();

	void requestDownloadOfLosslessImage(byte priority);

	long getObjectUpdateTimestamp();

}
