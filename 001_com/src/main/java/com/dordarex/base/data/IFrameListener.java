package com.dordarex.base.data;

public interface IFrameListener
{
	/**
	 *
	 * @param frame the frame whose data became available
	 * @param pdfSopInstanceUID Optionally, if the image data are extracted from a PDF, the SOPInstanceUID of the PDF
	 * @return true when the frame was able to use data contained in the container, false if not
	 */
	public boolean frameAvailable(IFrameObjectData frame, String pdfSopInstanceUID);
	/**
	 * Reports a failure instead of frameAvailable.
	 */
	public void notifyHasError(String msg);
}
