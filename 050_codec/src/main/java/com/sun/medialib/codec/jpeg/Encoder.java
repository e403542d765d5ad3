/*
 * Wraps a native JPEG encoder. The constructor creates the native state and keeps its address in
 * encoder; each setter forwards one option to that state, and encode writes an image to an
 * OutputStream through it. encode takes no settings of its own, so the setters must be called
 * before it. dispose or finalize frees the state once and sets the address to 0, so any later call
 * passes 0 to native code.
 */
package com.sun.medialib.codec.jpeg;

import com.sun.medialib.codec.jiio.Util;
import com.sun.medialib.codec.jiio.mediaLibImage;

import java.io.IOException;
import java.io.OutputStream;

public final class Encoder implements Constants {

    static {Util.isCodecLibAvailable();}

    /**
     * Address of the native encoder state; 0 means it has been freed, and dispose and finalize
     * both test it so the free happens once.
     */
    private long encoder = 0;                   //holds encoder data structure

    /**
     * Being static, this one message is shared by every Encoder instance.
     */
    private static String errorMessage = "";

    /**
     * The native state is allocated here, so each Encoder must be disposed or left to finalize to
     * release it.
     */
    public Encoder() {
        encoder = njpeg_encode_init();
    }

    /**
     * dstImage is the image written to ostream; the options set earlier on this object decide how
     * it is encoded.
     */
    public void encode(OutputStream ostream, mediaLibImage dstImage) throws IOException {
	
	njpeg_encode(ostream, dstImage, encoder);
    }

    public void setDepth(int depth) {
        nSetDepth(encoder, depth);
    }

    public void setPredictor(int predictor) {
        nSetPredictor(encoder, predictor);
    }

    public void setRate(int rate) {
        nSetRate(encoder, rate);
    }

    public void setStream(int stream) {
        nSetStream(encoder, stream);
    }

    public void setQuality(int quality) {
        nSetQuality(encoder, quality);
    }

    public void setMode(int mode) {
        nSetMode(encoder, mode);
    }

    public void setType(int type) {
        nSetType(encoder, type);
    }

    public void setExtend(int extend) {
    }

    public void setHuffman(int huffman) {
        nSetHuffman(encoder, huffman);
    }

    protected void finalize() throws Throwable {
        if (encoder != 0) {
	    njpeg_encode_free(encoder);
	    encoder = 0;
        }
    }

    /**
     * Frees the native state at once instead of waiting for finalize; resetting encoder to 0
     * afterwards keeps finalize from freeing it a second time.
     */
    public void dispose() {
        if (encoder != 0) {
	    njpeg_encode_free(encoder);
	    encoder = 0;
        }
    }

    /** Native Functions */

    static public native String getVersion();

    private native long njpeg_encode_init();

    private native void njpeg_encode(OutputStream ostream, mediaLibImage dstImage, long encoder);

    private native void nSetDepth(long encoder, int depth);

    private native void nSetPredictor(long encoder, int predictor);

    private native void nSetRate(long encoder, int rate);

    private native void nSetStream(long encoder, int stream);

    private native void nSetQuality(long encoder, int quality);

    private native void nSetMode(long encoder, int mode);

    private native void nSetType(long encoder, int type);

    private native void nSetHuffman(long encoder, int huffman);

    private native void nSetExtend(long encoder, int extend);

    private native void njpeg_encode_free(long encoder);

    public static String getErrorMessage() {return errorMessage;}
}
