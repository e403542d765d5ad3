package com.renvorio.pacs.data.shared.hw;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.io.DicomInputStream;

/**
 * Receives parsed parts of an instance instead of the default handling, once it is set through
 * IDicomParser#setExtender.
 */
public interface IDicomParserExtender
{
	/**
	 * Specifies what to do if a part of the dataset is available.
	 * 
	 * @param sopInstanceUID
	 *            the UID of the instance
	 * @param attributes
	 *            the read dataset (remaining after the parsing)
	 * @param unparsedStream
	 *            the stream that still has DICOM data to parse (for
	 *            continuing), or null
	 * @param pixelDataFollows
	 *            whether the next object in the stream is the pixel data
	 */
	public void handleDicomDataAvailable(String sopInstanceUID, Attributes attributes,
		DicomInputStream unparsedStream, boolean pixelDataFollows);

	/**
	 * Specifies what to do if a part of the pixel data is available
	 * 
	 * @param sopInstanceUID
	 *            the UID of the instance
	 * @param dataType
	 *            the data type of the pixel data
	 * @param outData
	 *            an output container where the pixel data should be
	 *            sent to, may be null
	 * @param inData
	 *            an input container from that the pixel data can be
	 *            read, may be null
	 * @param dataSet
	 *            the dataset that the pixel data is part of
	 */
	public CacheID handlePixelDataAvailable(String sopInstanceUID, int dataType,
		ByteArrayContainer outData, byte[] inData, Attributes dataSet);
}
