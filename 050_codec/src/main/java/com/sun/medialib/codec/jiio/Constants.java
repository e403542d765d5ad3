/*
 * Shared integer codes for the native media library and its codec wrappers: result status, image
 * formats, parameter error reasons, data types, resampling and edge modes, value bounds per type,
 * blend modes, DFT scaling, median masks and DTW options. Interface fields are implicitly public,
 * static and final, so a class that implements this interface, as mediaLibException does, can use
 * the names unqualified. Each group is numbered from 0 or 1 on its own, so equal values recur
 * across groups and a code has meaning only in the group its parameter expects.
 */
package com.sun.medialib.codec.jiio;

/**
 * Interface: <code>Constants</code>
 *
 * Constants values used by medialib and codec libraries
 */

public interface Constants {    

	/**
	 * MLIB_SUCCESS is also the default reason of mediaLibException, and no case in its toString
	 * matches it, so such an exception reports its stored message key instead.
	 */
	public final static int  MLIB_SUCCESS 		    = 0;
	public final static int  MLIB_FAILURE 		    = 1;

	/** image format type constants                                    */
	public final static int  MLIB_FORMAT_UNKNOWN              = 0;
	public final static int  MLIB_FORMAT_INDEXED              = 1;
	public final static int  MLIB_FORMAT_GRAYSCALE            = 2;
	public final static int  MLIB_FORMAT_RGB                  = 3;
	public final static int  MLIB_FORMAT_BGR                  = 4;
	public final static int  MLIB_FORMAT_ARGB                 = 5;
	public final static int  MLIB_FORMAT_ABGR                 = 6;
	public final static int  MLIB_FORMAT_PACKED_ARGB          = 7;
	public final static int  MLIB_FORMAT_PACKED_ABGR          = 8;
	public final static int  MLIB_FORMAT_GRAYSCALE_ALPHA      = 9;
	public final static int  MLIB_FORMAT_RGBA                 = 10;
	public final static int  MLIB_FORMAT_CMYK                 = 11;
	public final static int  MLIB_FORMAT_YCC		  = 12;
	public final static int  MLIB_FORMAT_YCCA	          = 13;
	public final static int  MLIB_FORMAT_YCCK		  = 14;
	public final static int  MLIB_FORMAT_BGRA                 = 15;

	/**
	 * Identifies the type of the parameter errors detected by the
	 * encoder/decoder.
	 */
	public final static int   MLIB_ZEROLENGTHINPUTVECTOR	= 1;
	/**
	 * The error reasons run from 1 to 12, and mediaLibException.toString maps each one to the key
	 * with the same number, so MLIB_BADWIDTHINPUTIMAGE (6) reads mediaLibException6; a new reason
	 * needs both a new case there and a new bundle entry.
	 */
	public final static int   MLIB_BADLENGTHINPUTVECTOR	= 2;
	public final static int   MLIB_BADSIZEINPUTMATRIX		= 3;
	public final static int   MLIB_BADTYPEINPUTIMAGE		= 4;
	public final static int   MLIB_BADCHANNELINPUTIMAGE	= 5;
	public final static int   MLIB_BADWIDTHINPUTIMAGE		= 6;  
	public final static int   MLIB_BADHEIGHTINPUTIMAGE		= 7;
	public final static int   MLIB_BADSTRIDEINPUTIMAGE	= 8;
	public final static int   MLIB_BADOFFSETINPUTIMAGE	= 9;
	public final static int   MLIB_BADLENGTHINPUTIMAGE	= 10;
	public final static int   MLIB_BADINPUTPARAMETER      	= 11;
	public final static int   MLIB_BADTYPEINPUTCOLORMAP   	= 12;

	/**
	 * Identifies the type of the input image data
         */
	public final static int   MLIB_BIT	        	= 0;
	/**
	 * MLIB_USHORT comes last at 6, after MLIB_DOUBLE, so these codes do not follow element size.
	 */
	public final static int   MLIB_BYTE    		   	= 1;
	public final static int   MLIB_SHORT            	= 2;
	public final static int   MLIB_INT       	    	= 3;
	public final static int   MLIB_FLOAT	        	= 4;
	public final static int   MLIB_DOUBLE           	= 5;
	public final static int   MLIB_USHORT            	= 6;


	/**
	 * Open slots for resample and convolution methods.
	 */
	public final static int   MLIB_NEAREST         	= 0;
	public final static int   MLIB_BILINEAR        	= 1;
	public final static int   MLIB_BICUBIC         	= 2;
	public final static int   MLIB_BICUBIC2        	= 3;

	/**
	 * Open slots for mlib edge conditions.
	 */
	public final static int   MLIB_EDGE_DST_NO_WRITE	= 0;
	public final static int   MLIB_EDGE_DST_FILL_ZERO	= 1;
	public final static int   MLIB_EDGE_DST_COPY_SRC	= 2;
	public final static int   MLIB_EDGE_OP_NEAREST		= 3;
	public final static int   MLIB_EDGE_OP_DEGRADED	= 4;
	public final static int   MLIB_EDGE_SRC_EXTEND		= 5;
	public final static int   MLIB_EDGE_SRC_EXTEND_ZERO	= 6;
	public final static int   MLIB_EDGE_SRC_EXTEND_MIRROR	= 7;
	public final static int   MLIB_EDGE_SRC_PADDED		= 8;
	public final static int   MLIB_EDGE_SRC_EXTEND_INDEF	= 9;

        /**
         * Identifies the minimum and maximum values of primitive types
	 * (byte, short, etc.)
         */
	public final static int    MLIB_U1_MIN        =  0;
	/**
	 * The 1-bit bounds are stored as int, while the signed 8- and 16-bit bounds use byte and
	 * short, which hold them exactly.
	 */
	public final static int    MLIB_U1_MAX        =  1;
	public final static byte  MLIB_S8_MIN        = -128;
	public final static byte  MLIB_S8_MAX        =  127;
	public final static int    MLIB_U8_MIN        =  0;
	public final static int    MLIB_U8_MAX        =  255;
	public final static short MLIB_S16_MIN       = -32768;
	public final static short MLIB_S16_MAX       =  32767;
	public final static int   MLIB_U16_MIN       =  0;
	public final static int   MLIB_U16_MAX       =  65535;
	/**
	 * The literal -2147483648 compiles only because Java accepts 2147483648 directly after a unary
	 * minus; the value equals Integer.MIN_VALUE.
	 */
	public final static int   MLIB_S32_MIN       = -2147483648;
	public final static int   MLIB_S32_MAX       =  2147483647;
	public final static long  MLIB_U32_MIN       =  0;
	/**
	 * The unsigned 32-bit bounds need long because 4294967295 exceeds Integer.MAX_VALUE, and the L
	 * suffix is required for the same reason.
	 */
	public final static long  MLIB_U32_MAX       =  4294967295L;
	public final static long  MLIB_S64_MIN       = -9223372036854775808L;
	public final static long  MLIB_S64_MAX       =  9223372036854775807L;
	/**
	 * Unlike Float.MIN_VALUE, which is the smallest positive float, MLIB_F32_MIN is the most
	 * negative finite float, the negation of MLIB_F32_MAX; the double pair below follows the same
	 * rule.
	 */
	public final static float  MLIB_F32_MIN       = -3.40282347e+38F;
	public final static float  MLIB_F32_MAX       =  3.40282347e+38F;
	public final static double MLIB_D64_MIN       = -1.79769313486231570e+308;
	public final static double MLIB_D64_MAX       =  1.79769313486231570e+308;

	/**
	 * blend modes for mlib functions
	 */
	public final static int    MLIB_BLEND_ZERO                         = 0;
	public final static int    MLIB_BLEND_ONE                          = 1;
	public final static int    MLIB_BLEND_DST_COLOR                    = 2;
	public final static int    MLIB_BLEND_SRC_COLOR                    = 3;
	public final static int    MLIB_BLEND_ONE_MINUS_DST_COLOR          = 4;
	public final static int    MLIB_BLEND_ONE_MINUS_SRC_COLOR          = 5;
	public final static int    MLIB_BLEND_DST_ALPHA                    = 6;
	public final static int    MLIB_BLEND_SRC_ALPHA                    = 7;
	public final static int    MLIB_BLEND_ONE_MINUS_DST_ALPHA          = 8;
	public final static int    MLIB_BLEND_ONE_MINUS_SRC_ALPHA          = 9;
	public final static int    MLIB_BLEND_SRC_ALPHA_SATURATE           = 10;
	public final static int    MLIB_BLEND_GTK_SRC                      = 11;
	public final static int    MLIB_BLEND_GTK_SRC_OVER                 = 12;
	public final static int    MLIB_BLEND_GTK_SRC_OVER2                = 13;

    /**
     * Scaling parameter for DFT and IDFT
     */
	public final static int    MLIB_DFT_SCALE_NONE       = 0;
	/**
	 * Forward scaling codes take 0 to 2 and inverse codes take 3 to 5, so one int gives both the
	 * transform direction and the scaling.
	 */
	public final static int    MLIB_DFT_SCALE_MXN        = 1;
	public final static int    MLIB_DFT_SCALE_SQRT       = 2;
	public final static int    MLIB_IDFT_SCALE_NONE      = 3;
	public final static int    MLIB_IDFT_SCALE_MXN       = 4;
	public final static int    MLIB_IDFT_SCALE_SQRT      = 5;

    /**
	 * Open slots for median mask type
	 */

	public final static int    MLIB_MEDIAN_MASK_RECT            = 0;
	public final static int    MLIB_MEDIAN_MASK_PLUS            = 1;
	public final static int    MLIB_MEDIAN_MASK_X               = 2;
	public final static int    MLIB_MEDIAN_MASK_RECT_SEPARABLE  = 3;


	/**
	 * dtw definitions
	 */
	public final static int    MLIB_DTW_ITAKURA                 = 0;
	/**
	 * MLIB_DTW_ITAKURA, MLIB_DTW_NONE and MLIB_DTW_L1NORM all equal 0, so no value test can tell
	 * them apart, and two of them cannot both be case labels in one switch.
	 */
	public final static int    MLIB_DTW_NONE                    = 0;
	public final static int    MLIB_DTW_L1NORM                  = 0;
	public final static int    MLIB_DTW_L2NORM                  = 1;

	//current version of mediaLib C libraries
	public final static String MLIB_VERSION                     
		= "com.sun.medialib.codec.jiio:0250:20060919:jiio";
}
