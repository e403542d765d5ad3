/*
 * Wraps a native G4 fax decoder. Loading the class first runs Util.isCodecLibAvailable. init or
 * the five-argument constructor stores the output and input arrays and keeps the handle returned
 * by G4FAXDecoderInit. Each decode_line passes that handle with the stored arrays and the caller's
 * offsets, and fini hands the handle to G4FAXDecoderFini. decode stands apart and needs no init.
 */
package com.sun.medialib.codec.g4fax;

import com.sun.medialib.codec.jiio.Util;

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
        // dstate stays 0 until this runs, so decode_line and fini need init or this constructor
        // first.
        dstate     = G4FAXDecoderInit(width, height, options);
    }

    /**
     * Calling init again overwrites dstate, so the earlier handle can no longer reach fini through
     * this object.
     */
    public void init(byte[] dst, byte[] src, int width,
                int height, int options) {

        this.dst   = dst;
        this.src   = src;
        dstate     = G4FAXDecoderInit(width, height, options);
    }

    public final int decode_line(int dstOffset, int srcOffset) {
        // Returns the native result unchanged; the offsets index the arrays given to the last
        // init.
        return G4FAXDecodeLine(dstate, dst, dstOffset, src, srcOffset);
    }

    public int decode(byte[] dst, byte[] src, int dstOffset,
                         int srcOffset, int srcLength) {
        // Takes its own arrays and passes no dstate, so it works without init.
        return G4FAXDecode(dst, src, dstOffset, srcOffset, srcLength);
    }

    public int fini() {
        return G4FAXDecoderFini(dstate);
    }

    private native long G4FAXDecoderInit(int width,
                                  int height,
				 int options);

  private native int G4FAXDecoderFini(long dstate);

  private native int G4FAXDecodeLine(long dstate,
				 byte[]  dst,
				 int     dstOffset,
				 byte[]  src,
				 int     srcOffset);

  private native int G4FAXDecode(byte[] dst, byte[] src, int
			dstOffset, int srcOffset, int srcLength);
	   public static String getErrorMessage() {
		return errorMessage;
	}

    	public static native String getVersion();

}
