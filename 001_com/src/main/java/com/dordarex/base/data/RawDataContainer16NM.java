/*
 * Scales a rectangle of 16-bit source samples into packed 0xRRGGBB destination pixels by bilinear
 * interpolation, passing each sample through a colour lookup table first. The class keeps its
 * parent's construction and replaces only enlargeWithLUT, which reads the inherited pixelDataFrame
 * and accessor. The method picks a cached path when both steps are under one source pixel and a
 * per-pixel path otherwise. Each path first runs without index checks. On an
 * ArrayIndexOutOfBoundsException it reruns from the first row with every LUT index clamped to a
 * maximum derived from the frame's high bit, and the accessor is closed at the end.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;

/**
 * Frame storage and accessor handling come from RawDataContainer16CT; only the LUT enlargement
 * step differs here.
 */
public class RawDataContainer16NM extends RawDataContainer16CT
{

	/**
	 * Passes the frame straight to the parent; this class adds no fields of its own.
	 */
	public RawDataContainer16NM(IPixelDataFrame<?> pdf) {
		super(pdf);
	}
	
	/**
	 * Writes wi by hi packed colours into d at iofs + y * iline + x. xofrac and yofrac give the
	 * start position, and wfrac and hfrac give the source span, all in 1/256-pixel units. rgb is
	 * the lookup table, and lutOffset is added to each raw sample before masking to 16 bits. wi
	 * and hi must both be at least 2, because the step divisions use wi - 1 and hi - 1 and throw
	 * ArithmeticException on zero.
	 */
	@Override
	protected void enlargeWithLUT(final int[] d, final int wi, final int hi, final int iofs, final int iline, final int xofrac, final int yofrac, final int wfrac, final int hfrac, final int[] rgb, final int lutOffset)
    {

        // The accessor must hold a short[] or the cast throws ClassCastException; it is released
        // at the end of the method.
        IPixelAccessor<?> pa = getAccessor();
		final short[] data = (short[])pa.getData();

        // Source row stride, used to turn a source row number into an index into data.
        final int columns   = pixelDataFrame.getWidth();
      	// Used only to compute the clamp limit in the two retry passes.
      	final int high_bit  = pixelDataFrame.getHighBit();
        final int  n = hi - 1;
        final int  m = wi - 1;
        // Step in 16.16 fixed point across wi - 1 intervals, with one pixel (256) taken off the
        // span so the last output lands on the last covered sample. For example, wfrac = 25600
        // (100 px) and wi = 200 give (25344 << 8) / 199 = 32603, about 0.497 source pixels per
        // output pixel.
        final int xstep = ((wfrac-256) << 8) / m;
        // Same derivation vertically, spreading hfrac minus one pixel over hi - 1 output
        // intervals.
        final int ystep = ((hfrac-256) << 8) / n;
        final int x1max = columns - 1;          // index of the last column

        // Shifting 8.8 by 8 gives 16.16, with the source column in the top 16 bits. For example,
        // xofrac = 384 (1.5 px) becomes 98304, so the column is 1 and the fraction is 0x8000.
        int         xoffs = xofrac << 8;
        int         yoffs = yofrac << 8;
        int         x1, x2;
        int         xw = 0;
        int         ixw;    // inverse of xw: 4096 - xw
        int         dest;

        // these are the offsets corresponding to the pixels
        // in frame to be interpolated.
        int yc1;
        int yc2;
        int yw;         // weight between the two y-coordinates
        int iyw;        // inverse of yw: 4096 - yw
        int c;
        int jRed = 0, jGreen = 0, jBlue = 0;
        int j1Red = 0, j1Green = 0, j1Blue = 0;
        int c1UL, c1UR, c1LL, c1LR;
        int oldxw;


        // 0xFFFF is just below 1.0 in 16.16, so this branch handles magnification. There,
        // consecutive outputs often share a source cell and the vertical blend can be reused.
        if( xstep < 0xFFFF && ystep < 0xFFFF )
        {
            try
            {
                for( int y = 0; y < hi; y++, yoffs += ystep )
                {
                    xoffs = xofrac << 8;
                    // Index of the first sample of the upper source row; yc2 is the row beneath
                    // it. The 12-bit row weight yw is taken from bits 4 to 15 of the fraction, so
                    // it ranges from 0 to 4095.
                    yc1 = (yoffs >> 16) * columns;
                    yc2 = yc1 + columns;


                    //weights between the two y-coordinates
                    yw  = (yoffs >> 4) & 0x00000FFF;
                    // inverse of yw
                    iyw = 4096 - yw;

                    // Start of this output row in d; iline lets the output sit inside a wider
                    // buffer.
                    dest = iofs + y * iline;
                    // Larger than any 12-bit weight, so the first pixel of every row always
                    // recomputes. After that, recomputation happens only when xw fails to grow,
                    // which with a step under one pixel means the fraction wrapped into a new
                    // source column.
                    oldxw = 0x000FFFFF;

                    for( int x = 0; x < wi; x++, xoffs += xstep )
                    {
                        // The integer column comes from the top 16 bits. xw takes bits 4 to 15 of
                        // the fraction, so a fraction of 0x8000 gives xw = 2048 and ixw = 2048, an
                        // even blend.
                        x1 = xoffs >> 16;
                        x2 = x1;

                        //weights between the two x-coordinates
                        xw = (xoffs >> 4) & 0x00000FFF;

                        // inverse of xw
                        ixw = 4096 - xw;

                        // the vertical interpolation only changes when a new source column is reached
                        if( xw <= oldxw )
                        {
                            // recalculating all interpolation weights

                            // get all the colors
                            c1UL = rgb[lutOffset + data[yc1 + x1] & 0xFFFF];


                            // neighbours beyond the last column or below an exact row count as black
                            if( x1 == x1max && yw == 0 )
                            {
                                // With yw == 0 the lower pair carries no weight, so zeroing it
                                // leaves the result unchanged. At the last column the right pair
                                // is zeroed while xw may be nonzero, which blends toward zero.
                                c1UR = 0;
                                c1LL = 0;
                                c1LR = 0;
                            }
                            else if( x1 == x1max )
                            {
                                c1UR = 0;
                                // Because + binds tighter than &, the index is (lutOffset +
                                // sample) & 0xFFFF. A sign-extended sample of -5 with lutOffset 0
                                // becomes 65531, while -5 with lutOffset 1024 becomes 1019.
                                c1LL = rgb[lutOffset + data[yc2 + x1] & 0xFFFF];
                                c1LR = 0;
                            }
                            else if( yw == 0 )
                            {
                                c1UR = rgb[lutOffset + data[yc1 + x2 + 1] & 0xFFFF];
                                c1LL = 0;
                                c1LR = 0;
                            }
                            else
                            {
                                // Interior case: the right column is x1 + 1 and the lower row
                                // starts at yc2, giving the four corners of the cell.
                                c1UR = rgb[lutOffset + data[yc1 + x2 + 1] & 0xFFFF];
                                c1LL = rgb[lutOffset + data[yc2 + x1] & 0xFFFF];
                                c1LR = rgb[lutOffset + data[yc2 + x2 + 1] & 0xFFFF];
                            }

                            // red...
                            int redUL = (c1UL & 0xFF0000) >> 16;
                            // Only bits 0 to 23 of each LUT entry are used, so any top byte is
                            // dropped and every written pixel has a zero top byte.
                            int redUR = (c1UR & 0xFF0000) >> 16;
                            int redLL = (c1LL & 0xFF0000) >> 16;
                            int redLR = (c1LR & 0xFF0000) >> 16;

                            // green...
                            int greenUL = (c1UL & 0x00FF00) >> 8;
                            int greenUR = (c1UR & 0x00FF00) >> 8;
                            int greenLL = (c1LL & 0x00FF00) >> 8;
                            int greenLR = (c1LR & 0x00FF00) >> 8;

                            // blue...
                            int blueUL = c1UL & 0x0000FF;
                            int blueUR = c1UR & 0x0000FF;
                            int blueLL = c1LL & 0x0000FF;
                            int blueLR = c1LR & 0x0000FF;

                            // Vertical blend of the left column in 12-bit fixed point. For
                            // example, red 200 above and 100 below with yw = 1024 gives (200 *
                            // 3072 + 100 * 1024) >> 12 = 175.
                            jRed = ( redUL * iyw + redLL * yw ) >> 12;
                            jGreen = ( greenUL * iyw + greenLL * yw ) >> 12;
                            jBlue = ( blueUL * iyw + blueLL * yw ) >> 12;

                            // The right column gets the same vertical blend. These six values
                            // persist across x iterations until the next recompute, so outputs in
                            // the same cell reuse them.
                            j1Red = ( redUR * iyw + redLR * yw ) >> 12;
                            j1Green = ( greenUR * iyw + greenLR * yw ) >> 12;
                            j1Blue = ( blueUR * iyw + blueLR * yw ) >> 12;
                        }

                        // store value for next test
                        oldxw = xw;

                        // find weighted sum along horizontal lines

                        c = (((jRed * ixw + j1Red * xw) >> 12) << 16) |
                        		(((jGreen * ixw + j1Green * xw) >> 12) << 8) |
                        		((jBlue * ixw + j1Blue * xw) >> 12);
                        // Horizontal blend of the two column results. For example, jRed 175 and
                        // j1Red 75 with xw = 2048 give 125 in bits 16 to 23.
                        d[dest + x] = c;
                    }
                }
            }
            catch( ArrayIndexOutOfBoundsException xe )
            {
                // One of the index was out of bounds therfore
                // we are interpolating along one of the edges.  this is slower
                // because we need to check bounds.
                //
                // One other wrinkle - original images are often given with 'off values
                // for example a 12-bit image could have values that are higher
                // than 2^12. This interpolator is intended to handle such values.

                int max = (2 << high_bit) - 1;

                // The retry starts again from the first row and overwrites every row already
                // written. max is (2 << high_bit) - 1, so high_bit 11 gives 4095 and high_bit 15
                // gives 65535.
                yoffs = yofrac << 8;

                for( int y = 0; y < hi; y++, yoffs += ystep )
                {
                    xoffs = xofrac << 8;
                    yc1 = (yoffs >> 16) * columns;
                    yc2 = yc1 + columns;

                    //weights between the two y-coordinates
                    yw  = (yoffs >> 4) & 0x00000FFF;
                    //inverse of yw
                    iyw = 4096 - yw;
                    // The retry rebuilds the destination row start exactly as the first pass did.
                    dest  = iofs + y * iline;
                    // Same sentinel, so the cache logic matches the first pass.
                    oldxw = 0x000FFFFF;

                    for( int x = 0; x < wi; x++, xoffs += xstep )
                    {
                        x1 = xoffs >> 16;
                        x2 = x1;

                        //weight between the two x-coordinates
                        xw = (xoffs >> 4) & 0x00000FFF;
                        // inverse of xw
                        ixw = 4096 - xw;

                        // Same cache test as the first pass; only the index handling inside
                        // differs.
                        if( xw <= oldxw )
                        {
                            // recalculating all interpolation weights.

                            // get all the LUT indices

                            c1UL = (lutOffset + data[yc1 + x1]) & 0xFFFF;

                            // neighbours beyond the last column or below an exact row count as black
                            if( x1 == x1max && yw == 0 )
                            {
                                // In this pass the neighbour values are LUT indices until the
                                // lookups below, so a zeroed neighbour is read as rgb[0].
                                c1UR = 0;
                                c1LL = 0;
                                c1LR = 0;
                            }
                            else if( x1 == x1max )
                            {
                                c1UR = 0;
                                // Same index as the first pass, with the precedence written out
                                // explicitly.
                                c1LL = (lutOffset + data[yc2 + x1]) & 0xFFFF;
                                c1LR = 0;
                            }
                            else if( yw == 0 )
                            {
                                c1UR = (lutOffset + data[yc1 + x2 + 1]) & 0xFFFF;
                                c1LL = 0;
                                c1LR = 0;
                            }
                            else
                            {
                                c1UR = (lutOffset + data[yc1 + x2 + 1]) & 0xFFFF;
                                c1LL = (lutOffset + data[yc2 + x1]) & 0xFFFF;
                                c1LR = (lutOffset + data[yc2 + x2 + 1]) & 0xFFFF;
                            }

                            // More wrinkles -- some frames have value(s) higher than the high bit allows.
                            // if this is present we set it to max.

                            if( c1UL > max )
                            {
                                // Only an upper bound is needed because the 16-bit mask already
                                // makes the index non-negative. For example, an index of 5000 with
                                // max 4095 reads rgb[4095].
                                c1UL = max;
                            }

                            // Converts the clamped index to its colour; the other three corners
                            // follow the same clamp-then-lookup order.
                            c1UL = rgb[c1UL];

                            if( c1UR > max )
                            {
                                c1UR = max;
                            }

                            c1UR = rgb[c1UR];

                            if( c1LL > max )
                            {
                                c1LL = max;
                            }

                            c1LL = rgb[c1LL];

                            if( c1LR > max )
                            {
                                c1LR = max;
                            }

                            c1LR = rgb[c1LR];

                            // Now split into color components, weight and reassemble
                            //
                            // red...
                            int redUL = (c1UL & 0xFF0000) >> 16;
                            int redUR = (c1UR & 0xFF0000) >> 16;
                            int redLL = (c1LL & 0xFF0000) >> 16;
                            int redLR = (c1LR & 0xFF0000) >> 16;

                            // green...
                            int greenUL = (c1UL & 0x00FF00) >> 8;
                            int greenUR = (c1UR & 0x00FF00) >> 8;
                            int greenLL = (c1LL & 0x00FF00) >> 8;
                            int greenLR = (c1LR & 0x00FF00) >> 8;

                            // blue...
                            int blueUL = c1UL & 0x0000FF;
                            int blueUR = c1UR & 0x0000FF;
                            int blueLL = c1LL & 0x0000FF;
                            int blueLR = c1LR & 0x0000FF;

                            // Same 12-bit vertical blend as the first pass, applied to the clamped
                            // colours.
                            jRed = ( redUL * iyw + redLL * yw ) >> 12;
                            jGreen = ( greenUL * iyw + greenLL * yw ) >> 12;
                            jBlue = ( blueUL * iyw + blueLL * yw ) >> 12;

                            j1Red = ( redUR * iyw + redLR * yw ) >> 12;
                            j1Green = ( greenUR * iyw + greenLR * yw ) >> 12;
                            j1Blue = ( blueUR * iyw + blueLR * yw ) >> 12;
                        }

                        // store old

                        oldxw = xw;

                        // find weighted sum along horizontal lines
                        
                        c = (((jRed * ixw + j1Red * xw) >> 12) << 16) |
                        		(((jGreen * ixw + j1Green * xw) >> 12) << 8) |
                        		((jBlue * ixw + j1Blue * xw) >> 12);

                        // Each output pixel in this pass replaces the value written by the aborted
                        // pass.
                        d[dest + x] = c;
                    }
                }
            }
        }
        else
        {

            // With a step of about one pixel or more, each output usually falls in a different
            // source cell. This path therefore recomputes all four corners for every pixel and
            // keeps no cache.
            try
            {
                for( int y = 0; y < hi; y++, yoffs += ystep )
                {
                    xoffs = xofrac << 8;
                    yc1 = (yoffs >> 16) * columns;
                    yc2 = yc1 + columns;

                    //weights between the two y-coordinates
                    yw = (yoffs >> 4) & 0x00000FFF;
                    // inverse of yw
                    iyw = 4096 - yw;

                    // This path has no oldxw sentinel, because nothing carries over between
                    // pixels.
                    dest = iofs + y * iline;

                    for( int x = 0; x < wi; x++, xoffs += xstep )
                    {
                        // Column and weights are derived as in the cached path. Neighbours are
                        // chosen by zero weight rather than by the last-column test.
                        x1 = xoffs >> 16;
                        x2 = x1;
                        //weights between the two x-coordinates
                        xw = (xoffs >> 4) & 0x00000FFF;
                        // inverse of xw
                        ixw = 4096 - xw;

                        // get all the colors

                        c1UL = rgb[lutOffset + data[yc1 + x1] & 0xFFFF];

                        // neighbours with zero weight are not read and count as black
                        if( xw == 0x00000000 && yw == 0x00000000 )
                        {
                            // Both weights are zero, so the output is exactly the upper-left
                            // sample's colour.
                            c1UR = 0;
                            c1LL = 0;
                            c1LR = 0;
                        }
                        else if( xw == 0 )
                        {
                            // With xw == 0 the right column carries no weight, so only the
                            // lower-left sample is read besides the upper-left one.
                            c1UR = 0;
                            c1LL = rgb[lutOffset + data[yc2 + x1] & 0xFFFF];
                            c1LR = 0;
                        }
                        else if( yw == 0x00000000 )
                        {
                            // With yw == 0 the lower row carries no weight, so only the
                            // upper-right sample is added.
                            c1UR = rgb[lutOffset + data[yc1 + x2 + 1] & 0xFFFF];
                            c1LL = 0;
                            c1LR = 0;
                        }
                        else
                        {
                            // Both weights are nonzero, so all four corners of the cell are read.
                            c1UR = rgb[lutOffset + data[yc1 + x2 + 1] & 0xFFFF];
                            c1LL = rgb[lutOffset + data[ yc2 + x1] & 0xFFFF];
                            c1LR = rgb[lutOffset + data[yc2 + x2 + 1] & 0xFFFF];
                        }

                        // Same channel split as the cached path, done per pixel here.
                        int redUL = (c1UL & 0xFF0000) >> 16;
                        int redUR = (c1UR & 0xFF0000) >> 16;
                        int redLL = (c1LL & 0xFF0000) >> 16;
                        int redLR = (c1LR & 0xFF0000) >> 16;
                        int greenUL = (c1UL & 0x00FF00) >> 8;
                        int greenUR = (c1UR & 0x00FF00) >> 8;
                        int greenLL = (c1LL & 0x00FF00) >> 8;
                        int greenLR = (c1LR & 0x00FF00) >> 8;
                        int blueUL = c1UL & 0x0000FF;
                        int blueUR = c1UR & 0x0000FF;
                        int blueLL = c1LL & 0x0000FF;
                        int blueLR = c1LR & 0x0000FF;

                        // The vertical blends are recomputed for every pixel, since none are
                        // cached in this path.
                        jRed = ( redUL * iyw + redLL * yw ) >> 12;
                        jGreen = ( greenUL * iyw + greenLL * yw ) >> 12;
                        jBlue = ( blueUL * iyw + blueLL * yw ) >> 12;

                        j1Red = ( redUR * iyw + redLR * yw ) >> 12;
                        j1Green = ( greenUR * iyw + greenLR * yw ) >> 12;
                        j1Blue = ( blueUR * iyw + blueLR * yw ) >> 12;


                        // find weighted sum along horizontal lines
                        
                        c = (((jRed * ixw + j1Red * xw) >> 12) << 16) |
                        		(((jGreen * ixw + j1Green * xw) >> 12) << 8) |
                        		((jBlue * ixw + j1Blue * xw) >> 12);

                        // Writes the blended colour; the top byte is zero because only three 8-bit
                        // channels are shifted in.
                        d[dest + x] = c;
                    }
                }

            }
            catch( ArrayIndexOutOfBoundsException xe )
            {
                // Same clamp limit as the cached retry, computed from the frame's high bit.
                int max = (2 << high_bit) - 1;

                // Restarts from the first row of the output.
                yoffs = yofrac << 8;

                for( int y = 0; y < hi; y++, yoffs += ystep )
                {
                    xoffs = xofrac << 8;
                    yc1 = (yoffs >> 16) * columns;
                    yc2 = yc1 + columns;
                    //weights between the two y-coordinates
                    yw = (yoffs >> 4) & 0x00000FFF;
                    //inverse of yw
                    iyw = 4096 - yw;

                    dest = iofs + y * iline;

                    for( int x = 0; x < wi; x++, xoffs += xstep )
                    {
                        x1 = xoffs >> 16;
                        x2 = x1;
                        //weights between the two x-coordinates
                        xw = (xoffs >> 4) & 0x00000FFF;
                        // inverse of xw
                        ixw = 4096 - xw;

                        // get all the LUT indices
                        c1UL = (lutOffset + data[yc1 + x1]) & 0xFFFF;

                        // neighbours with zero weight are not read and count as black
                        if( xw == 0x00000000 && yw == 0x00000000 )
                        {
                            // Zeroed neighbours become rgb[0] below, but here they always carry
                            // zero weight, so the output is the same as with black.
                            c1UR = 0;
                            c1LL = 0;
                            c1LR = 0;
                        }
                        else if( xw == 0 )
                        {
                            c1UR = 0;
                            c1LL = (lutOffset + data[yc2 + x1]) & 0xFFFF;
                            c1LR = 0;
                        }
                        else if( yw == 0x00000000 )
                        {
                            c1UR = (lutOffset + data[yc1 + x2 + 1])  & 0xFFFF;
                            c1LL = 0;
                            c1LR = 0;
                        }
                        else
                        {
                            c1UR = (lutOffset + data[yc1 + x2 + 1])  & 0xFFFF;
                            c1LL = (lutOffset + data[yc2 + x1])  & 0xFFFF;
                            c1LR = (lutOffset + data[yc2 + x2 + 1]) & 0xFFFF;
                        }

                        // Clamps each index before its lookup, in the same order as the cached
                        // retry.
                        if( c1UL > max )
                        {
                            c1UL = max;
                        }

                        c1UL = rgb[c1UL];

                        if( c1UR > max )
                        {
                            c1UR = max;
                        }

                        c1UR = rgb[c1UR];

                        if( c1LL > max )
                        {
                            c1LL = max;
                        }

                        c1LL = rgb[c1LL];

                        if( c1LR > max )
                        {
                            c1LR = max;
                        }

                        c1LR = rgb[c1LR];

                        // The remaining channel split and blending match the first per-pixel pass.
                        int redUL = (c1UL & 0xFF0000) >> 16;
                        int redUR = (c1UR & 0xFF0000) >> 16;
                        int redLL = (c1LL & 0xFF0000) >> 16;
                        int redLR = (c1LR & 0xFF0000) >> 16;
                        int greenUL = (c1UL & 0x00FF00) >> 8;
                        int greenUR = (c1UR & 0x00FF00) >> 8;
                        int greenLL = (c1LL & 0x00FF00) >> 8;
                        int greenLR = (c1LR & 0x00FF00) >> 8;
                        int blueUL = c1UL & 0x0000FF;
                        int blueUR = c1UR & 0x0000FF;
                        int blueLL = c1LL & 0x0000FF;
                        int blueLR = c1LR & 0x0000FF;

                        jRed = ( redUL * iyw + redLL * yw ) >> 12;
                        jGreen = ( greenUL * iyw + greenLL * yw ) >> 12;
                        jBlue = ( blueUL * iyw + blueLL * yw ) >> 12;

                        j1Red = ( redUR * iyw + redLR * yw ) >> 12;
                        j1Green = ( greenUR * iyw + greenLR * yw ) >> 12;
                        j1Blue = ( blueUR * iyw + blueLR * yw ) >> 12;

                        // find weighted sum along horizontal lines
                        
                        c = (((jRed * ixw + j1Red * xw) >> 12) << 16) |
                        		(((jGreen * ixw + j1Green * xw) >> 12) << 8) |
                        		((jBlue * ixw + j1Blue * xw) >> 12);
                        
                        // Overwrites the pixel at the same position the aborted pass used.
                        d[dest + x] = c;
                    }
                }
            }
        }
        // Releases the accessor obtained at the start, after whichever path completed.
        pa.close();
    }
}
