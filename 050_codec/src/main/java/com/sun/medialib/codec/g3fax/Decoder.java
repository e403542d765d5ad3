/*
 * Wraps a native G3 fax decoder. Loading the class first runs Util.isCodecLibAvailable. Then init
 * or the five-argument constructor stores the output and input arrays and keeps the handle
 * returned by G3FAXDecoderInit. decode_line passes that handle with the stored arrays and the
 * caller's offsets, and fini hands the handle to G3FAXDecoderFini. decode uses neither the handle
 * nor the stored arrays.
 */
package com.sun.medialib.codec.g3fax;

import com.sun.medialib.codec.jiio.Util;

/**
 * G3FAX Decoder java class
 */
public final class Decoder implements Constants {

    static {
        /* check if codeclib is available */
        Util.isCodecLibAvailable();
    }

    /** Hold state information for the decoding session */
    private long    dstate = 0;
    private byte[]  dst;
    private byte[]  src; 
    private static String errorMessage="";
    
    public Decoder() {
    }

    public Decoder(byte[] dst, byte[] src, int width, 
		int height, int options) {

	this.dst   = dst;
	this.src   = src;
	// dstate stays 0 until this runs, so decode_line and fini need init or this constructor first.
	dstate     = G3FAXDecoderInit(width, height, options);
    }

    public void init(byte[] dst, byte[] src, int width,
		int height, int options) {

	this.dst   = dst;
	this.src   = src;
	dstate     = G3FAXDecoderInit(width, height, options);
    }

    /**
     * Returns the native result unchanged; both offsets index the arrays given to the last init.
     */
    public final int decode_line(int dstOffset, int srcOffset) {
	return G3FAXDecodeLine(dstate, dst, dstOffset, src, srcOffset);
    }
    
    public final int decode(byte[] dst, byte[] src, int dstOffset, 
			 int srcOffset, int srcLength) {
	return G3FAXDecode(dst, src, dstOffset, srcOffset, srcLength);
    }

    public int fini() {
	return G3FAXDecoderFini(dstate);
    }

    private native long G3FAXDecoderInit(int width,
				  int height,
				  int options);

    private native int G3FAXDecoderFini(long dstate);
		
    private native int G3FAXDecodeLine(long dstate,
				 byte[]  dst,
				 int     dstOffset, 
				 byte[]  src,
				 int     srcOffset);

    private native int G3FAXDecode(byte[] dst, byte[] src, int
			dstOffset, int srcOffset, int srcLength);

    	public static String getErrorMessage() {
		return errorMessage;
	}

    	public static native String getVersion();
}
