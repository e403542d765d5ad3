/*
 * Renders an 8-bit frame into an int RGB buffer by bilinear resampling through a colour lookup
 * table. enlargeWithLUT opens a pixel accessor on the frame held by the superclass, treats its
 * data as a byte array and passes it to enlargeWithLUTNMInt. That method walks the destination
 * rectangle in 16.16 fixed-point source coordinates. It has one loop for steps under one source
 * pixel, which reuses the vertical blend, and one for larger steps. Each loop redraws the whole
 * rectangle with capped LUT indices if its first pass throws ArrayIndexOutOfBoundsException.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;

/**
 * Only the LUT resampling is replaced here; pixelDataFrame and getAccessor come from the
 * superclass.
 */
public class RawDataContainer8NM extends RawDataContainer8CT {

	public RawDataContainer8NM(IPixelDataFrame<?> pdf) {
		super(pdf);
	}
	
    /**
     * Keeps the accessor open only for the fill and closes it on return or exception; the cast to
     * byte[] assumes one byte per sample.
     */
    @Override
	protected void enlargeWithLUT(int[] d, int wi, int hi, int iofs, int iline, int xofrac, int yofrac, int wfrac, int hfrac, int[] rgb, int lutOffset) {
        try (IPixelAccessor<?> pa = getAccessor()) {
            enlargeWithLUTNMInt(d, (byte [])pa.getData(), 
            		wi, hi, iofs, iline, xofrac, yofrac, wfrac, hfrac, rgb, lutOffset);
        }
    }
    /**
     * d receives packed RGB at iofs + y*iline + x for a wi by hi block. xofrac and yofrac give the
     * source start, and wfrac and hfrac the source span, all in 1/256 of a pixel. rgb is the
     * lookup table, and lutOffset is added to each sample before masking.
     */
    private void enlargeWithLUTNMInt(int[] d, byte[] data, 
    		int wi, int hi, int iofs, int iline,
    		int xofrac, int yofrac, int wfrac, int hfrac,
    		int[] rgb, int lutOffset) {
    	int columns = pixelDataFrame.getWidth();
    	int high_bit = pixelDataFrame.getHighBit();
    	// Step per destination pixel in 16.16: the span minus one pixel is spread over wi-1
    	// intervals, so the first and last destination columns land on the first and last source
    	// samples. Example: wfrac=2560 (ten pixels) and wi=19 give (2304<<8)/18 = 32768, half a
    	// pixel per step. wi and hi must exceed 1, or the division throws.
    	int xstep = (((((wfrac-256)<<8)))/(wi-1));
    	int ystep = (((((hfrac-256)<<8)))/(hi-1));
    	
    	// Start positions move from 1/256 to 1/65536 units; xoffs is reset from xofrac at the
    	// start of every row.
    	int xoffs = xofrac<<8;
    	int yoffs = yofrac<<8;
    	
    	// Vertical blends of the left (dj) and right (dj1) source columns, declared outside the
    	// loops so the enlargement path can reuse them across destination pixels that fall between
    	// the same two columns.
    	int djR=0, djB=0, djG=0;
    	int dj1R=0, dj1B=0, dj1G=0;
    	
    	int xw = 0;
    	
        // Both steps below one source pixel (0xFFFF) means enlargement in both axes; otherwise the
        // path without reuse runs.
        if (xstep < 0xFFFF && ystep < 0xFFFF) {
        	int lastColumnIndex = columns - 1;
        	try {
		    	for (int y = 0; y < hi; y++) {
		    		xoffs = xofrac << 8;
		    		// Offset of the upper source row of the 2x2 neighbourhood; yc2 is the row
		    		// below.
		    		int yc1 = (yoffs>>16) * columns;
					int yc2 = yc1 + columns;
					// The top 12 bits of the 16-bit fraction weight the lower row, and iyw = 4096
					// - yw weights the upper row, so every blend is normalised by >>12. Example:
					// yoffs=0x18000 gives row 1, yw=2048 and iyw=2048, an even mix.
					int yw = (yoffs>>4) & 0xFFF;
					int iyw = 0x1000 - yw;
					int dest = iofs+y*iline;
					// Larger than any 12-bit fraction, so the first pixel of each row always
					// computes its column blends.
					int oldxw = 0xfffff;
					for (int x = 0; x < wi; x++) {
						int xc = xoffs>>16;
						xw = (xoffs>>4) & 0xFFF;
						int ixw = 0x1000 - xw;
						xoffs += xstep;
						// The fraction only drops or repeats once xoffs has reached a new source
						// column; while it keeps rising, the previous dj and dj1 still hold for
						// this column pair and are reused.
						if (xw <= oldxw) {
							// The LUT index is (lutOffset + sample) & 255, because + binds tighter
							// than &; with lutOffset 0 this turns the signed byte into 0..255.
							int colorUL = rgb[lutOffset + data[yc1 + xc] & 255];
	                    	int colorUR, colorLL, colorLR;
		                    // At the last column there is no right neighbour, and when yw is 0 the
		                    // lower row has zero weight; such corners are set to 0 instead of
		                    // being read.
		                    if (xc == lastColumnIndex && yw == 0) {
		                        colorUR = 0;
		                        colorLL = 0;
		                        colorLR = 0;
		                    } else if (xc == lastColumnIndex) {
		                        colorUR = 0;
		                        colorLL = rgb[lutOffset + data[yc2 + xc] & 255];
		                        colorLR = 0;
		                    } else if (yw == 0) {
		                        colorUR = rgb[lutOffset + data[yc1 + xc + 1] & 255];
		                        colorLL = 0;
		                        colorLR = 0;
		                    } else {
		                        colorUR = rgb[lutOffset + data[yc1 + xc + 1] & 255];
		                        colorLL = rgb[lutOffset + data[yc2 + xc] & 255];
		                        colorLR = rgb[lutOffset + data[yc2 + xc + 1] & 255];
		                    }
	                        // Each 0xRRGGBB LUT entry is split into channels; bits above the low
	                        // 24 are dropped.
	                        int redUL = (colorUL & 0xff0000) >> 16; 
	                        int redUR = (colorUR & 0xff0000) >> 16; 
	                        int redLL = (colorLL & 0xff0000) >> 16; 
	                        int redLR = (colorLR & 0xff0000) >> 16; 
	                        
	                        int greenUL = (colorUL & 0x00ff00) >> 8; 
	                        int greenUR = (colorUR & 0x00ff00) >> 8; 
	                        int greenLL = (colorLL & 0x00ff00) >> 8; 
	                        int greenLR = (colorLR & 0x00ff00) >> 8; 
	
	                        int blueUL = (colorUL & 0x0000ff); 
	                        int blueUR = (colorUR & 0x0000ff); 
	                        int blueLL = (colorLL & 0x0000ff); 
	                        int blueLR = (colorLR & 0x0000ff); 
		
							// Left-column blend, then right-column blend; each result stays within
							// 0..255 because the two weights sum to 4096.
							djR = (redUL*iyw + redLL*yw)>>12;
							djG = (greenUL*iyw + greenLL*yw)>>12;
							djB = (blueUL*iyw + blueLL*yw)>>12;
	
							dj1R = (redUR*iyw + redLR*yw)>>12;
							dj1G = (greenUR*iyw + greenLR*yw)>>12;
							dj1B = (blueUR*iyw + blueLR*yw)>>12;
							
						}
						// Recorded after the test, so the next pixel compares against this pixel's
						// fraction.
						oldxw=xw;
						// Horizontal blend of the two column values by the 12-bit x fraction,
						// repacked as 0xRRGGBB with no alpha byte.
						int interpRed   = (djR*ixw + dj1R*xw) >> 12;
						int interpGreen = (djG*ixw + dj1G*xw) >> 12;
						int interpBlue  = (djB*ixw + dj1B*xw) >> 12;
					    d[dest + x] = (interpRed << 16) | (interpGreen << 8) | interpBlue;
					}
					// yoffs accumulates across rows and is never reset per row, unlike xoffs.
					yoffs += ystep;
				}
        	} catch (ArrayIndexOutOfBoundsException xe) {
        		// Retry pass: the whole rectangle is redrawn with every LUT index capped at max =
        		// (2 << high_bit) - 1. For example, high_bit 7 gives 255 and high_bit 3 gives 15.
        		// Samples are read at the same positions as before; only the LUT indexing changes.
        		int max = 2 << high_bit;
        		max--;
        		// The first pass had already advanced yoffs, so it restarts from yofrac; rows
        		// already written are overwritten.
        		yoffs = yofrac << 8;
		    	for (int y = 0; y < hi; y++) {
		    		xoffs = xofrac << 8;
		    		int yc1 = (yoffs>>16) * columns;
					int yc2 = yc1 + columns;
					int yw = (yoffs>>4) & 0xFFF;
					int iyw = 0x1000 - yw;
					int dest = iofs+y*iline;
					int oldxw = 0xfffff;
					for (int x = 0; x < wi; x++) {
						int xc = xoffs>>16;
						xw = (xoffs>>4) & 0xFFF;
						int ixw = 0x1000 - xw;
						xoffs += xstep;
						if (xw <= oldxw) {
							int colorUL = lutOffset + data[yc1 + xc] & 255;
	                    	int colorUR, colorLL, colorLR;
		                    if (xc == lastColumnIndex && yw == 0) {
		                        colorUR = 0;
		                        colorLL = 0;
		                        colorLR = 0;
		                    } else if (xc == lastColumnIndex) {
		                        colorUR = 0;
		                        colorLL = lutOffset + data[yc2 + xc] & 255;
		                        colorLR = 0;
		                    } else if (yw == 0) {
		                        colorUR = lutOffset + data[yc1 + xc + 1] & 255;
		                        colorLL = 0;
		                        colorLR = 0;
		                    } else {
		                        colorUR = lutOffset + data[yc1 + xc + 1] & 255;
		                        colorLL = lutOffset + data[yc2 + xc] & 255;
		                        colorLR = lutOffset + data[yc2 + xc + 1] & 255;
		                    }
			                // Cap, then look up each corner; corners set to 0 above become rgb[0]
			                // here, whereas the first pass leaves them as 0.
			                if (colorUL > max) colorUL = max;
			                colorUL = rgb[colorUL];
			                if (colorUR > max) colorUR = max;
			                colorUR = rgb[colorUR];
			                if (colorLL > max) colorLL = max;
			                colorLL = rgb[colorLL];
			                if (colorLR > max) colorLR = max;
			                colorLR = rgb[colorLR];
	
	                        int redUL = (colorUL & 0xff0000) >> 16; 
	                        int redUR = (colorUR & 0xff0000) >> 16; 
	                        int redLL = (colorLL & 0xff0000) >> 16; 
	                        int redLR = (colorLR & 0xff0000) >> 16; 
	                        
	                        int greenUL = (colorUL & 0x00ff00) >> 8; 
	                        int greenUR = (colorUR & 0x00ff00) >> 8; 
	                        int greenLL = (colorLL & 0x00ff00) >> 8; 
	                        int greenLR = (colorLR & 0x00ff00) >> 8; 
	
	                        int blueUL = (colorUL & 0x0000ff); 
	                        int blueUR = (colorUR & 0x0000ff); 
	                        int blueLL = (colorLL & 0x0000ff); 
	                        int blueLR = (colorLR & 0x0000ff); 
		
							djR = (redUL*iyw + redLL*yw)>>12;
							djG = (greenUL*iyw + greenLL*yw)>>12;
							djB = (blueUL*iyw + blueLL*yw)>>12;
	
							dj1R = (redUR*iyw + redLR*yw)>>12;
							dj1G = (greenUR*iyw + greenLR*yw)>>12;
							dj1B = (blueUR*iyw + blueLR*yw)>>12;
							
						}
						oldxw=xw;
						int interpRed   = (djR*ixw + dj1R*xw) >> 12;
						int interpGreen = (djG*ixw + dj1G*xw) >> 12;
						int interpBlue  = (djB*ixw + dj1B*xw) >> 12;
					    d[dest + x] = (interpRed << 16) | (interpGreen << 8) | interpBlue;
					}
					yoffs += ystep;
				}
        	}
        } else {
        	// Path for steps of about one source pixel or more: every destination pixel recomputes
        	// all four corners and both column blends.
        	try {
		    	for (int y=0; y<hi; y++) {
		    		xoffs = xofrac << 8;
		    		int yc1 = (yoffs>>16)*columns;
					int yc2 = yc1 + columns;
					int yw = (yoffs>>4) & 0xFFF;
					int iyw = 0x1000 - yw;
					int dest = iofs+y*iline;
					for (int x=0; x<wi; x++) {
						int xc =  xoffs>>16;
						xw = (xoffs>>4) & 0xFFF;
						int ixw = 0x1000 - xw;
						xoffs += xstep;
						int colorUL = rgb[lutOffset + data[yc1 + xc] & 255];
                    	int colorUR, colorLL, colorLR;
	                    // Here corners are skipped by fraction: xw == 0 gives the right column
	                    // zero weight and yw == 0 gives the lower row zero weight, so those
	                    // corners are not read.
	                    if (xw == 0 && yw == 0) {
	                        colorUR = 0;
	                        colorLL = 0;
	                        colorLR = 0;
	                    } else if (xw == 0) {
	                        colorUR = 0;
	                        colorLL = rgb[lutOffset + data[yc2 + xc] & 255];
	                        colorLR = 0;
	                    } else if (yw == 0) {
	                        colorUR = rgb[lutOffset + data[yc1 + xc + 1] & 255];
	                        colorLL = 0;
	                        colorLR = 0;
	                    } else {
	                        colorUR = rgb[lutOffset + data[yc1 + xc + 1] & 255];
	                        colorLL = rgb[lutOffset + data[yc2 + xc] & 255];
	                        colorLR = rgb[lutOffset + data[yc2 + xc + 1] & 255];
	                    }

                        int redUL = (colorUL & 0xff0000) >> 16; 
                        int redUR = (colorUR & 0xff0000) >> 16; 
                        int redLL = (colorLL & 0xff0000) >> 16; 
                        int redLR = (colorLR & 0xff0000) >> 16; 
                        
                        int greenUL = (colorUL & 0x00ff00) >> 8; 
                        int greenUR = (colorUR & 0x00ff00) >> 8; 
                        int greenLL = (colorLL & 0x00ff00) >> 8; 
                        int greenLR = (colorLR & 0x00ff00) >> 8; 

                        int blueUL = (colorUL & 0x0000ff); 
                        int blueUR = (colorUR & 0x0000ff); 
                        int blueLL = (colorLL & 0x0000ff); 
                        int blueLR = (colorLR & 0x0000ff); 
	
						djR = (redUL*iyw + redLL*yw)>>12;
						djG = (greenUL*iyw + greenLL*yw)>>12;
						djB = (blueUL*iyw + blueLL*yw)>>12;

						dj1R = (redUR*iyw + redLR*yw)>>12;
						dj1G = (greenUR*iyw + greenLR*yw)>>12;
						dj1B = (blueUR*iyw + blueLR*yw)>>12;

					    int interpRed   = (djR*ixw + dj1R*xw) >> 12;
					    int interpGreen = (djG*ixw + dj1G*xw) >> 12;
					    int interpBlue  = (djB*ixw + dj1B*xw) >> 12;
					    d[dest + x] = (interpRed << 16) | (interpGreen << 8) | interpBlue;
					    
					}
					yoffs += ystep;
				}
        	} catch (ArrayIndexOutOfBoundsException xe) {
        		// Same retry as above: restart from yofrac and cap every LUT index at (2 <<
        		// high_bit) - 1 before reading rgb.
        		int max = 2 << high_bit;
        		max--;
        		yoffs = yofrac << 8;
		    	for (int y=0; y<hi; y++) {
		    		xoffs = xofrac << 8;
		    		int yc1 = (yoffs>>16)*columns;
					int yc2 = yc1 + columns;
					int yw = (yoffs>>4) & 0xFFF;
					int iyw = 0x1000 - yw;
					int dest = iofs+y*iline;
					for (int x=0; x<wi; x++) {
						int xc =  xoffs>>16;
						xw = (xoffs>>4) & 0xFFF;
						int ixw = 0x1000 - xw;
						xoffs += xstep;
                    	int colorUL = lutOffset + data[yc1 + xc] & 255;
                    	int colorUR, colorLL, colorLR;
                    	if (xw == 0 && yw == 0) {
                    		colorUR = 0;
                    		colorLL = 0;
                    		colorLR = 0;
                    	} else if (xw == 0) {
                    		colorUR = 0;
                    		colorLL = lutOffset + data[yc2 + xc] & 255;
                    		colorLR = 0;
                    	} else if (yw == 0) {
                    		colorUR = lutOffset + data[yc1 + xc + 1] & 255;
                    		colorLL = 0;
                    		colorLR = 0;
                    	} else {
                    		colorUR = lutOffset + data[yc1 + xc + 1] & 255;
                    		colorLL = lutOffset + data[yc2 + xc] & 255;
                    		colorLR = lutOffset + data[yc2 + xc + 1] & 255;
                    	}
		                // As in the other retry, corners left at 0 are looked up as rgb[0].
		                if (colorUL > max) colorUL = max;
		                colorUL = rgb[colorUL];
		                if (colorUR > max) colorUR = max;
		                colorUR = rgb[colorUR];
		                if (colorLL > max) colorLL = max;
		                colorLL = rgb[colorLL];
		                if (colorLR > max) colorLR = max;
		                colorLR = rgb[colorLR];

                        int redUL = (colorUL & 0xff0000) >> 16; 
                        int redUR = (colorUR & 0xff0000) >> 16; 
                        int redLL = (colorLL & 0xff0000) >> 16; 
                        int redLR = (colorLR & 0xff0000) >> 16; 
                        
                        int greenUL = (colorUL & 0x00ff00) >> 8; 
                        int greenUR = (colorUR & 0x00ff00) >> 8; 
                        int greenLL = (colorLL & 0x00ff00) >> 8; 
                        int greenLR = (colorLR & 0x00ff00) >> 8; 

                        int blueUL = (colorUL & 0x0000ff); 
                        int blueUR = (colorUR & 0x0000ff); 
                        int blueLL = (colorLL & 0x0000ff); 
                        int blueLR = (colorLR & 0x0000ff); 
	
						djR = (redUL*iyw + redLL*yw)>>12;
						djG = (greenUL*iyw + greenLL*yw)>>12;
						djB = (blueUL*iyw + blueLL*yw)>>12;

						dj1R = (redUR*iyw + redLR*yw)>>12;
						dj1G = (greenUR*iyw + greenLR*yw)>>12;
						dj1B = (blueUR*iyw + blueLR*yw)>>12;

					    int interpRed   = (djR*ixw + dj1R*xw) >> 12;
					    int interpGreen = (djG*ixw + dj1G*xw) >> 12;
					    int interpBlue  = (djB*ixw + dj1B*xw) >> 12;
					    d[dest + x] = (interpRed << 16) | (interpGreen << 8) | interpBlue;
					    
					}
					yoffs += ystep;
				}
        	}
        }
    }
}
