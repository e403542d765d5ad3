/*
 * Builds overlay data in one of two ways. The first wraps a cached string overlay and falls back
 * to a shared invalid instance when it cannot be unpacked to a bitmap. The second pulls one bit
 * plane out of a frame's pixel data and packs it into a 1-bit-per-pixel buffer. That buffer is
 * stored in the cache under the given id, and an overlay reading it back is returned. Any
 * exception during extraction is logged and yields an empty overlay instead.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation.overlay;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.data.shared.util.OverlayUtils;
import com.renvorio.pacs.logging.ALogger;

public class StringOverlayDataFactory {

	private static final ALogger log = ALogger.getLogger(StringOverlayDataFactory.class);
	
	/**
	 * creates InvalidStringOverlayData if it could not be converted into a bitmap
	 */
	public IOverlayData createOverlayData(CacheID id, int width, int height, int frame) {
		IOverlayData result= new StringOverlayData(id, width, height, frame);
		// The holder is opened only to test validity and is closed by try-with-resources before
		// returning.
		try (BitmapOverlayHolder bits= result.toPackedBits()) {
			if (!bits.isValid()) {
				result= InvalidStringOverlayData.INSTANCE;
			}
		}
		return result;

	}

    /**
     * Extracts bit bitPos of every pixel in the frame. The original pixel data is released after
     * copying, but only when no exception occurs.
     */
    public IOverlayData createOverlayData(CacheID id, IPixelDataFrame<?> pdf, int bitPos) {
    	int pos=0;
    	int i,o;
    	try
    	{
	    	Object rawData = pdf.getOriginalData();
	    	int width = pdf.getWidth();
	    	int height = pdf.getHeight();
	    	byte[] returnbuffer=null;
	    	byte actualByte=0;
	    	short actualShort=0;
	    	byte overlayByte=0;
	    	
	    	/// byte[] 
	    	if (rawData instanceof byte[])
	    	{
	    		byte[] data = (byte[]) rawData;
	    		// Rounds up to whole bytes, e.g. a 5x2 frame gives (10+7)>>3 = 2 bytes.
	    		returnbuffer = new byte[(width * height + 7) >> 3];
	    		pos =0;
	    		// copy relevant bits to new Buffer
	    		for(o=0;o<returnbuffer.length;o++)
	    		{
	    			// Pixels are taken from pos+7 down to pos, so pixel pos lands in bit 0 and
	    			// pixel pos+7 in bit 7 of the output byte.
	    			for(i=7;i>=0 && pos+i<data.length;i--)
	    			{
	    				actualByte = data[pos+i];
	    				overlayByte = (byte) (overlayByte<<1 | ((actualByte>>bitPos) & 0x01));
	    			}
	    			pos+=8;
	    			returnbuffer[o]=overlayByte;
	    		}
	    	    // last Byte shift to left if needed
	    		returnbuffer[returnbuffer.length-1] = (byte) (returnbuffer[returnbuffer.length-1] << (8 - ( (width * height) % 8)) % 8);
	    	}
	    	
	        /// short[] 
	    	if (rawData instanceof short[])
	    	{
	    		short[] data = (short[]) rawData;
	    		returnbuffer = new byte[(width * height + 7) >> 3];
	    		pos =0;
	    		// copy relevant bits to new Buffer
	    		for(o=0;o<returnbuffer.length;o++)
	    		{
	    			for(i=7;i>=0 && pos+i<data.length;i--)
	    			{
	    				actualShort = data[pos+i];
	    				overlayByte = (byte) (overlayByte<<1 | ((actualShort>>bitPos) & 0x01));
	    			}
	    			pos+=8;
	    			returnbuffer[o]=overlayByte;
	    		}
	    	    // last Byte shift to left if needed
	    		returnbuffer[returnbuffer.length-1] = (byte) (returnbuffer[returnbuffer.length-1] << (8 - ( (width * height) % 8)) % 8);
	    	}

	    	((IPixelDataFrame) pdf).releaseOriginalData(rawData);

	    	// store overlay to cache
	    	OverlayUtils.putBitmapOverlay(id, returnbuffer);  

			return new StringOverlayData(id, width, height);
    	}
    	catch(Exception e)
    	{
    		log.error("Overlay error",e);
    		return new EmptyOverlayData();
    	}
        
    }
}
