/*
 * Writes a BufferedImage as a JPEG file through the com.sun.image.codec.jpeg encoder, streaming
 * straight to the file instead of through an ImageWriter, so setImageWriter is ignored. The
 * density unit is dots per inch with both axes set to dpi, and quality comes from compressionRate.
 * Format and I/O errors are logged and not thrown, so callers get no failure signal.
 */
package com.renvorio.pacs.listtext.dicom.exporter.image;

import com.renvorio.pacs.logging.ALogger;
import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.imageio.ImageWriter;

public class JPEGEncoder implements IImageEncoder
{
	private static final ALogger	log				= ALogger
															.getLogger(JPEGEncoder.class);

	/**
	 * Passed as the JPEG quality; 1 is the top of the 0 to 1 range described on IImageEncoder.
	 */
	private float					compressionRate	= 1;
	private Integer					dpi				= 300;

	@Override
	public void encode ( File file , BufferedImage image )
	{

		// Try-with-resources closes the file stream whether or not encoding succeeds.
		try ( OutputStream out = Files.newOutputStream( file.toPath() ) )
		{
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder( out );
			JPEGEncodeParam jpgParam = encoder.getDefaultJPEGEncodeParam( image );
			jpgParam.setDensityUnit( JPEGEncodeParam.DENSITY_UNIT_DOTS_INCH );
			jpgParam.setXDensity( dpi );
			jpgParam.setYDensity( dpi );
			jpgParam.setQuality( compressionRate, false );
			encoder.setJPEGEncodeParam( jpgParam );

			encoder.encode( image );
		}
		catch ( ImageFormatException | IOException e )
		{
			log.error( "Encoding error" + e );
		}
	}

	@Override
	public void setDpi ( int dpi )
	{
		this.dpi = dpi;
	}

	@Override
	public void setCompressionRate ( float compressionRate )
	{
		this.compressionRate = compressionRate;
	}

	@Override
	public void setImageWriter ( ImageWriter imageWriter )
	{
		// not used, the JPEG codec writes the image itself
	}

}
