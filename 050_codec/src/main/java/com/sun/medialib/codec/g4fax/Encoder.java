/*
 * Wraps a native G4 fax encoder. init or the five-argument constructor stores the output and input
 * arrays and keeps the handle returned by G4FAXEncoderInit. Each encode_line encodes from the
 * stored arrays into dst. fini passes the handle, the stored dst and an end offset chosen by the
 * caller to G4FAXEncoderFini. encode uses only its own arguments.
 */
package com.sun.medialib.codec.g4fax;

import com.sun.medialib.codec.jiio.Util;

/**
 * G4FAX Encoder java class
 */
public final class Encoder implements Constants {

    static {
        /* check if codeclib is available */
        Util.isCodecLibAvailable();
    }

    /** Hold state information for the encoding session */
    private long    estate = 0;
    private byte[]  dst;
    private byte[]  src;
    private int	    outPos;
    private static String errorMessage="";

    public Encoder () {
    }

    public Encoder(byte[] dst, byte[] src,
			int width, int height, int options) {

	this.dst   = dst;
	this.src   = src;
	estate     = G4FAXEncoderInit(width, height, options);
    }

    public void init(byte[] dst, byte[] src,
			int width, int height, int options) {

	this.dst   = dst;
	this.src   = src;
	estate     = G4FAXEncoderInit(width, height, options);
    }

    public int encode_line(int dstOffset, int srcOffset) {
	int len = G4FAXEncodeLine(estate, dst, dstOffset, src, srcOffset);
	// outPos = dstOffset + len, so dstOffset 40 and len 12 give 52.
	outPos = dstOffset+len;
	return len;
    }

    public int encode(byte[] dst, byte[] src,
			int dstOffset, int srcOffset, int srcLength) {
	return G4FAXEncode(dst, src, dstOffset, srcOffset, srcLength);
    }

    /**
     * The caller supplies the end offset here; the handle and dst come from the last init.
     */
    public final int fini(int dstOffset) {
	return G4FAXEncoderFini(estate, dst, dstOffset);
    }

    private native long G4FAXEncoderInit(int width,
		int height, int options);

    private native int G4FAXEncoderFini(long estate, byte[] dst,
								int outPos);

    private native int G4FAXEncodeLine(long estate,
			byte[]  dst,
			int     dstOffset,
			byte[]  src,
			int     srcOffset);

    private native int G4FAXEncode(byte[] dst, byte[] src,
				int dstOffset, int srcOffset, int srcLength);
	public static String getErrorMessage() {
		return errorMessage;
	}

    public static native String getVersion();
}
