package com.renvorio.pacs.listtext.dicom.exporter.image;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageWriter;

/**
 * Common contract for exporters that write a BufferedImage to a file with a chosen resolution and
 * compression.
 */
public interface IImageEncoder
{

	/**
	 * encode encodes the given BufferedImage to a file
	 * 
	 * @param file
	 * @param image
	 */
	public void encode ( File file , BufferedImage image );

	/**
	 * setDpi sets the dpi that will be applied to the image
	 * 
	 * @param dpi
	 */
	public void setDpi ( int dpi );

	/**
	 * setCompressionRate sets the CompressionRate that will be used by the encoder
	 * 
	 * @param compressionRate
	 *            the CompressionRate in percent from 0 - 1
	 */
	public void setCompressionRate ( float compressionRate );

	/**
	 * setImageWriter sets the ImageWriter that will be used by the encoder
	 * 
	 * @param imageWriter
	 */
	public void setImageWriter ( ImageWriter imageWriter );
}
