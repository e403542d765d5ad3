/*
 * Writes a BufferedImage to a file through a caller-supplied ImageIO ImageWriter, putting the
 * requested resolution into the standard metadata tree first. setImageWriter must come first,
 * because encode and setCompressionRate both call the writer, and setCompressionRate must follow
 * it, because setImageWriter drops any stored write param. encode builds default metadata, lets
 * setDpiMetadata edit the Dimension node through setDpiValue and getChildNode, then writes. I/O
 * failures reach the caller as UncheckedIOException, while metadata problems are only logged.
 */
package com.renvorio.pacs.listtext.dicom.exporter.image;

import com.renvorio.pacs.data.shared.pixel.ImageIOUtils;
import com.renvorio.pacs.logging.ALogger;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.NodeList;

public class DefaultImageEncoder implements IImageEncoder
{
	private static final ALogger	log		= ALogger
													.getLogger(DefaultImageEncoder.class);

	private ImageWriter				imageWriter;
	/**
	 * Dots per inch stored in each file; stays 300 until setDpi is called.
	 */
	private int						dpi		= 300;
	/**
	 * Null makes encode fall back to the writer's default param; only setCompressionRate sets it
	 * and setImageWriter clears it.
	 */
	private ImageWriteParam			writeParam;

	@Override
	public void encode ( File file , BufferedImage image )
	{
		ImageWriteParam imageWriteParam = writeParam != null ? writeParam : imageWriter.getDefaultWriteParam();

		// Acquired just before the try so the outer finally always pairs it with releaseJAI, even
		// when writing fails.
		ImageIOUtils.acquireJAI();

		try ( ImageOutputStream ios = new FileImageOutputStream( file ) )
		{
			try
			{
				imageWriter.setOutput( ios );

				// Metadata defaults come from the writer for this image's type and param;
				// setDpiMetadata edits this object before it is wrapped for writing.
				IIOMetadata iom = imageWriter.getDefaultImageMetadata( new ImageTypeSpecifier( image ), imageWriteParam );
				setDpiMetadata( iom );
				IIOImage iioImage = new IIOImage( image, null, iom );
				imageWriter.write( null, iioImage, imageWriteParam );
				ios.flush();
			}
			finally
			{
				// Reset runs in the inner finally, while the stream is still open, so the writer
				// drops its output even after a failed write and can serve the next encode.
				imageWriter.reset();
			}
		}
		catch ( FileNotFoundException e )
		{
			throw new UncheckedIOException( "Could not find file", e );
		}
		catch ( IOException e )
		{
			throw new UncheckedIOException( "Error on initialzing ImageOutputStream", e );
		}
		finally
		{
			ImageIOUtils.releaseJAI();
		}
	}

	private IIOMetadata setDpiMetadata ( IIOMetadata iom )
	{
		if ( iom != null )
		{
			// A read-only tree cannot be merged, so the image is written without the DPI values
			// and only a warning is logged.
			if ( iom.isReadOnly() )
			{
				log.warn( "Cannot set DPI metadata, because the metadata is read-only." );
				return iom;
			}
			String metadataFormatName = "javax_imageio_1.0";
			IIOMetadataNode imageMetadata = (IIOMetadataNode) iom.getAsTree( metadataFormatName );
			if ( imageMetadata != null )
			{
				// Dimension is searched from the root; if absent it is created as a direct child
				// of the root, and the pixel-size nodes are then created under it when needed.
				IIOMetadataNode dimensionNode = getChildNode( imageMetadata, imageMetadata, "Dimension" );
				setDpiValue( imageMetadata, dimensionNode, "HorizontalPixelSize" );
				setDpiValue( imageMetadata, dimensionNode, "VerticalPixelSize" );

				try
				{
					// The edited tree is applied through mergeTree; if it is rejected the error is
					// logged and encode still writes the image.
					iom.mergeTree( metadataFormatName, imageMetadata );
				}
				catch ( IIOInvalidTreeException e )
				{
					log.error( "Error on processing metadata", e );
				}
			}
		}
		return iom;
	}

	private void setDpiValue ( IIOMetadataNode imageMetadata , IIOMetadataNode dimensionNode , String orientation )
	{
		// The value is dpi divided by 25.4 as text: the default 300 gives "11.811024", set on both
		// axes.
		String dpiValue = Float.toString( dpi / 25.4f );
		getChildNode( imageMetadata, dimensionNode, orientation ).setAttribute( "value", dpiValue );
	}

	private IIOMetadataNode getChildNode ( IIOMetadataNode imageMetadata , IIOMetadataNode dimensionNode , String nodeName )
	{
		IIOMetadataNode returnNode;

		// The search covers the whole subtree of imageMetadata, not only dimensionNode, and the
		// first match in document order is used.
		NodeList nodeList = imageMetadata.getElementsByTagName( nodeName );

		if ( nodeList.getLength() == 0 )
		{
			returnNode = new IIOMetadataNode( nodeName );
			dimensionNode.appendChild( returnNode );
		}
		else
		{
			returnNode = (IIOMetadataNode) nodeList.item( 0 );
		}

		return returnNode;
	}

	@Override
	public void setDpi ( int dpi )
	{
		this.dpi = dpi;
	}

	@Override
	public void setCompressionRate ( float compressionRate )
	{
		ImageWriteParam iwp = imageWriter.getDefaultWriteParam();
		// If the writer cannot compress, nothing changes and writeParam keeps its earlier value,
		// possibly null.
		if ( iwp.canWriteCompressed() )
		{
			// Uses the writer's first compression type; the param set here is kept and used by
			// encode.
			String compressionType = iwp.getCompressionTypes()[0];
			iwp.setCompressionMode( ImageWriteParam.MODE_EXPLICIT );
			iwp.setCompressionType( compressionType );
			iwp.setCompressionQuality( compressionRate );
			writeParam = iwp;
		}
	}

	@Override
	public void setImageWriter ( ImageWriter imageWriter )
	{
		this.imageWriter = imageWriter;
		// Cleared because a param built by setCompressionRate came from the previous writer.
		this.writeParam = null;
	}

}
