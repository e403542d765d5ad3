/*
 * Builds a display shutter as a one-bit overlay frame, either by taking over an existing bitmap
 * shutter overlay frame or by drawing circular and rectangular shutter shapes into a byte mask.
 * The textual path ANDs one mask per shape into a combined mask, inverts it and packs it to one
 * bit per pixel. It then stores the packed bytes in the persistent cache and wraps them in
 * StringOverlayData. renderTo paints that bitmap in a gray taken from the shutter presentation
 * value.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IMemoryPool;
import com.renvorio.pacs.listtext.dicomobject.module.ps.BitmapDisplayShutterModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayShutterModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ShutterShape;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.StringOverlayData;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Arrays;
import java.util.List;

/**
 * Display shutter overlay frame.
 * 
 */
public class DisplayShutter extends OverlayFrame {

	/**
	 * Stays 0 when the module gives no presentation value; renderTo uses only bits 8 to 15 as the
	 * gray level, so 0xFFFF gives 255 and 0x8000 gives 128.
	 */
	private int presentationValue = 0;

	private static final ALogger log = ALogger.getLogger(DisplayShutter.class);

	/**
	 * Display shutter created from a bitmap display shutter overlay frame.
	 */
	public DisplayShutter ( OverlayFrame of, BitmapDisplayShutterModule dsm ) {
		super( null, -1 );
		// Copies origin, size and bitmap of the given frame, so the shutter draws exactly that
		// overlay's pixels.
		setOverlayData( of.getOrigX(), of.getOrigY(), of.getWidth(), of.getHeight(), of.getOverlayData() );
		if ( dsm.getShutterPresentationValue() != null )
			this.presentationValue = dsm.getShutterPresentationValue();
		of.setShutter( true );
	}

	/**
	 * Display shutter created from textual information.
	 */
	public DisplayShutter ( int width, int height, DisplayShutterModule dsm ) {
		super( null, -1 );
		IMemoryPool memPool = DataCacheProviderFactory.getMemoryPool();
		if ( dsm.getShutterPresentationValue() != null )
			this.presentationValue = dsm.getShutterPresentationValue();
		// One byte per pixel in row order, starting at 1 so every pixel is visible; each shape
		// ANDs its own inside mask in, so a pixel stays 1 only if it lies inside all shapes. The
		// long cast keeps width times height from overflowing int.
		byte[] shutter = memPool.allocBytes( (long) width * height );
		Arrays.fill( shutter, (byte) 1 );
		List<ShutterShape> sss = dsm.shutterShapes();
		for ( ShutterShape ss : sss ) {
			switch ( ss ) {
				case Circular:
					byte[] data = memPool.allocBytes( (long) width * height );
					Arrays.fill( data, (byte) 0 );
					int radius = dsm.getRadiusOfCircularShutter(); // Radius
					int[] center = dsm.getCenterOfCircularShutter();
					// For each row offset r the half width is round(sqrt(R² - r²)); with radius 5
					// and r = 3 that is sqrt(16) = 4, so x0 = cx - 4 and x1 = cx + 3. center[0] is
					// used as the row and center[1] as the column.
					int RR = radius * radius;
					for ( int r = 0; r < radius; r++ ) {
						int rr = r * r;
						int x = (int) Math.round( Math.sqrt( RR - rr ) );
						int x0 = center[1] - x;
						int x1 = center[1] + x - 1;
						int y0 = center[0] - r - 1;
						int y1 = center[0] + r - 1;
						// Columns are clipped to the image; a row whose clipped span is empty is
						// skipped.
						if ( x0 < 0 )
							x0 = 0;
						if ( x1 > width - 1 )
							x1 = width - 1;
						if ( x0 > x1 )
							continue;
						if ( y0 > 0 && y0 < height )
							Arrays.fill( data, x0 + y0 * width, x1 + y0 * width, (byte) 1 );
						if ( y1 >= 0 && y1 < height - 1 )
							Arrays.fill( data, x0 + y1 * width, x1 + y1 * width, (byte) 1 );
					}
					for ( int i = 0; i < shutter.length; i++ )
						shutter[i] &= data[i];
					break;
				case Rectangular:
					data = memPool.allocBytes( (long) width * height );
					Arrays.fill( data, (byte) 0 );
					// The edges are 1-based and are turned into 0-based pixel indices.
					int x0 = dsm.getShutterLeftVerticalEdge().intValue() - 1;
					int x1 = dsm.getShutterRightVerticalEdge().intValue() - 1;
					int y0 = dsm.getShutterUpperHorizontalEdge().intValue() - 1;
					int y1 = dsm.getShutterLowerHorizontalEdge().intValue() - 1;
					// Both x edges are clamped into the image, and Math.min and Math.max below
					// keep the fill working if the edges are swapped; if y0 ends up above y1 the
					// row loop draws nothing.
					if ( x0 < 0 )
						x0 = 0;
					if ( x1 > width - 1 )
						x1 = width - 1;
					if ( x0 > width - 1 )
						x0 = width - 1;
					if ( x1 < 0 )
						x1 = 0;
					if ( y0 < 0 )
						y0 = 0;
					if ( y1 > height - 1 )
						y1 = height - 1;
					for ( int y = y0; y <= y1; y++ ) {
						int yw = y * width;
						Arrays.fill( data, yw + Math.min( x0, x1 ), yw + Math.max( x0, x1 ), (byte) 1 );
					}
					for ( int i = 0; i < shutter.length; i++ )
						shutter[i] &= data[i];
					break;
			}

			int i = 0;
			// Packs the mask into ceil(width*height/8) bytes, with the first pixel of each byte in
			// its highest bit; for 10x3 = 30 pixels that is 4 bytes, the last holding 6 bits.
			byte[] returnbuffer = memPool.allocBytes( ( width * height + 7 ) >> 3 );
			int bitsInLastByte = ( width * height ) % 8;
			if ( bitsInLastByte == 0 ) bitsInLastByte = 8;
			byte actualByte = 0;
			byte overlayByte = 0;
			for ( int o = 0; o < ( returnbuffer.length - 1 ); o++ ) {
				for ( int j = 0; j <= 7; j++ ) {
					actualByte = (byte) ( 1 - shutter[i + j] ); // Inverse
					// Each bit is inverted, so a shuttered pixel (0) becomes a set bit; after
					// eight shifts the earlier byte's bits fall out of the byte cast, so
					// overlayByte needs no reset.
					overlayByte = (byte) ( overlayByte << 1 | actualByte & 1 );
				}
				i += 8;
				returnbuffer[o] = overlayByte;
			}
			for ( int j = 0; j <= bitsInLastByte - 1; j++ ) {
				// Stops reading past the mask, logging the index and zeroing the last byte instead
				// of throwing.
				if ( ( i + j ) >= shutter.length ) {
					log.error( "Potential out of bounds exception. Length of array is " + shutter.length + ", index is " + ( i + j ) );
					overlayByte = 0;
					break;
				}
				actualByte = (byte) ( 1 - shutter[i + j] ); // Inverse
				overlayByte = (byte) ( overlayByte << 1 | actualByte & 1 );
			}
			// Moves the bits of a partial last byte up to its high end, matching the order of the
			// full bytes.
			if ( bitsInLastByte != 8 ) overlayByte <<= ( 8 - bitsInLastByte );
			returnbuffer[returnbuffer.length - 1] = overlayByte;
			returnbuffer[returnbuffer.length - 1] <<= ( 8 - ( width * height ) % 8 ) % 8;

			// The packed bits get a fresh temporary cache ID, and StringOverlayData is given only
			// that ID and the size.
			CacheID id = DataCacheProviderFactory.getPersistentCache().createNewTemporaryCacheID();
			DataCacheProviderFactory.getPersistentCache().addPersistentBytes( returnbuffer, id );
			this.setOverlayData( 0, 0, width, height, new StringOverlayData( id, width, height ) );
		}
	}

	@Override
	public void renderTo ( Graphics g ) {
		// Takes the high byte of the presentation value as an equal red, green and blue level.
		int gray = ( presentationValue >> 8 ) & 0xFF;
		g.setColor( new Color( gray, gray, gray ) );
		overlayData.renderTo( origX, origY, g );
	}
}
