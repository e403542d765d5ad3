/*
 * Wraps a native G3 fax encoder. init or the six-argument constructor stores the output and input
 * arrays and keeps the handle returned by G3FAXEncoderInit. Each encode_line encodes from the
 * stored arrays and records where its output ends. fini then passes that end position, with the
 * handle, to G3FAXEncoderFini. encode works only on its own arguments and uses no handle.
 */
package com.sun.medialib.codec.g3fax;

import com.sun.medialib.codec.jiio.Util;

/**
 * G3FAX Encoder java class
 */
public final class Encoder implements Constants {

    static {
        /* check if codeclib is available */
        Util.isCodecLibAvailable();
    }

    /** Hold state information for the encoding session */
    private long   estate=0;
    private byte[] dst;
    private byte[] src;
    private int    outPos;
    private static String errorMessage="";

    public Encoder() {
    }

    public Encoder(byte[] dst, byte[] src,
		int width, int height, int options, int ninput) {
	this.dst   = dst;
	this.src   = src;
	estate     = G3FAXEncoderInit(width, height, options, ninput);
    }

    public void init(byte[] dst, byte[] src,
		int width, int height, int options, int ninput) {

	this.dst   = dst;
	this.src   = src;
	// Calling init again overwrites estate, so fini reaches only the newest handle.
	estate     = G3FAXEncoderInit(width, height, options, ninput);
    }

    public int encode_line(int dstOffset, int srcOffset) {
	int len = G3FAXEncodeLine(estate, dst, dstOffset, src, srcOffset);
	// outPos is the offset just past this line's output: dstOffset 100 and len 37 give 137. It
	// stays 0 if encode_line never runs, and a negative len puts it before dstOffset.
	outPos = dstOffset+len;
	return len;
    }

    public int  encode(byte[] dst, byte[] src, int dstOffset, 
			 int srcOffset, int srcLength, int ninput) { 
	return G3FAXEncode(dst, src, dstOffset, srcOffset, srcLength, ninput);
    }

    public final int fini() {
	// Uses dst from the last init, not an array passed to encode, together with the end position
	// set by the last encode_line.
	return G3FAXEncoderFini(estate, dst, outPos);
    }

    private native long G3FAXEncoderInit(int width, int height, int options, int ninput);

    private native int G3FAXEncoderFini(long estate, byte[] dst, 
				 int outPos);

    private native int G3FAXEncodeLine(long estate,
			       byte[]  dst,
			       int     dstOffset,
			       byte[]  src,
			       int     srcOffset);

    private native int G3FAXEncode(byte[] dst, byte[] src,
    int dstOffset, int srcOffset, int srcLength, int ninput);

   	public static String getErrorMessage() {
		return errorMessage;
	}
	
	
	public static native String getVersion();
}
