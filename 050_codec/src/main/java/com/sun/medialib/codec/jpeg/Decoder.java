package com.sun.medialib.codec.jpeg;

import com.sun.medialib.codec.jiio.Util;
import com.sun.medialib.codec.jiio.mediaLibImage;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;

/**
 * Thin wrapper over a native decoder handle. One instance decodes from one stream; call dispose
 * once done, since the handle is native memory.
 */
public final class Decoder implements Constants {

    static {Util.isCodecLibAvailable();}

    /**
     * Native handle; 0 means not yet created or already freed, and every native call receives it
     * as is.
     */
    private long decoder = 0;                   //holds decoder data structure

    private ImageInputStream iistream = null;
    private InputStream istream = null;
    /**
     * Stream position when the decoder was built, so decode can seek relative to the start of the
     * JPEG data.
     */
    private long iioffset = 0;                  //keep track of entry

    private static String errorMessage = "";

    /**
     * Constructor
     * @param istream InputStream where encoded data stored
     * @throws IOException Throws exception when IO fails
     */
    public Decoder(InputStream istream) throws IOException {

        // An InputStream that is also an ImageInputStream is handled by absolute seeking instead
        // of mark/reset.
        if (istream instanceof ImageInputStream) {
            this.iistream = (ImageInputStream) istream;
            iioffset = iistream.getStreamPosition();
        }
        else {
            this.istream = istream;
            // Marks up to 1 MiB so decode can rewind; if the native reader consumes more than
            // that, reset in decode can fail.
            this.istream.mark(1024 * 1024);
        }
        decoder = njpeg_decode_init(istream);
    }

    /**
     * Constructor
     * @param iistream ImageInputStream where encoded data stored
     * @throws IOException Throws exception when IO fails
     */
    public Decoder(ImageInputStream iistream) throws IOException {
        this.iistream = iistream;
        this.iioffset = iistream.getStreamPosition();
        decoder = njpeg_decode_init(iistream);
    }

    /**
     * Decode Image
     * @param dstImage destination image, or null to allocate one
     * @return Decoded Image, or null if decoding fails
     */
    public mediaLibImage decode(mediaLibImage dstImage) throws IOException {

        int filter = 0, length = 0, i = 0, j = 0;
        
        // Info slots as used below: 0 depth (1 byte, 2 short), 1 type (-1 on failure), 2 bands, 3
        // line width, 4 height, 7 format, 8 non-zero when lines are already padded.
        int info[] = new int[9];

        njpeg_decode(decoder, info);

	// A type of -1 marks failure; the stream is then left wherever the native reader stopped.
	if(info[1] == -1) return null;
	
	// Position the stream after the consumed data
        if (iistream != null) {
            // The native reader may read ahead, so the stream is moved to just after the encoded
            // bytes reported by getLength.
            iistream.seek(iioffset + getLength());
        }
        else if (istream.markSupported()) {
            istream.reset();
            istream.skip(getLength());
        }

        int lstep = info[3];

        if (info[8] == 0){ // pad the line stride
            // Rounds the line length up to a multiple of 8 (format 2) or 16, e.g. 100 becomes 104
            // or 112.
            lstep = (info[7] == 2) ? (info[3] + 7) & ~7 : (info[3] + 15) & ~15;
        }

        // For 16-bit data info[4] appears to count byte rows, so the short array gets length/2 and
        // the image height is halved.
        length = info[4] * lstep;

        Object data = null;
        if (info[0] == 1) {
            data  = new byte[length];
        }
        else if (info[0] == 2) {
            data  = new short[length/2];
        }
        else {
            // Only depths 1 and 2 are supported; others give null.
            return null;
        }

        // A supplied destination image is used as is; its size is not checked against length here.
        if (dstImage == null) {
            dstImage = new mediaLibImage(info[0], //depth
                                         info[1], //type
                                         info[2], //band
                                         info[3], //width
                                         info[0]==2 ? info[4]/2 : info[4], //height
					 0,
                                         info[7], //format
                                         data);
        }
        
	// Copies decoded pixels into dstImage; the native side receives the computed length.
	nSetData(dstImage, length, decoder);

        // -1 means no format; the existing format is kept.
        if (info[7] != -1) dstImage.setFormat(info[7]);

        return dstImage;
    }

    /**
     * Get Image Size information
     * @return Image with the size set in the descriptor information
     */
    public mediaLibImage getSize() {

	int info[] = new int[9];

	nGetSize(decoder, info);
	
	// Same failure marker as in decode.
	if(info[1] == -1) return null;

        // Describes only the size and layout; the pixel buffer is null.
        return new mediaLibImage(info[0], 
                                 info[1], 
                                 info[2], 
                                 info[3],  
                                 info[0]==2 ? info[4] >> 1 : info[4], 0, 
				 info[7],
                                 (Object)null);
    }

    public byte[] getEmbeddedICCProfile() {
        return nGetEmbeddedICCProfile(decoder);
    }
     
    /**
     * Set desired output format of the decoded image.
     * @param format desired output format
     */
    public void setFormat(int format) {
	nSetFormat(decoder, format);
    }

    /**
     * Set desired filter to use during the decoding process
     * @param filter desired decoding filter
     * @see Constants#JPEG_FILTER_STD 
     * @see Constants#JPEG_FILTER_FAST
     */
    public void setFilter(int filter) {
	nSetFilter(decoder, filter);
    }

    public int getDepth() {
	return nGetDepth(decoder);
    }

    public int getType() {
	return nGetType(decoder);
    }
    
    public int getMode() {
        return nGetMode(decoder);
    }
    
    public int getRate() {
        return nGetRate(decoder);
    }
    
    public int getLength() {
	return nGetLength(decoder);
    }

    /**
     * Safety net when dispose was not called; handle reset to 0 so a second free cannot happen.
     */
    protected void finalize() throws Throwable {
        if (decoder != 0) {
	    njpeg_decode_free(decoder);
	    decoder = 0;
        }
    }

    /**
     * Frees the native decoder; the object must not be used afterwards, because later calls pass a
     * 0 handle.
     */
    public void dispose() {
        if (decoder != 0) {
	    njpeg_decode_free(decoder);
	    decoder = 0;
        }
    }

    /** Native Functions */

    static public native String getVersion();

    private native long njpeg_decode_init(Object istream);

    private native void njpeg_decode(long decoder, int[] info);

    private native void nSetData(Object dstImage, int length, long decoder);
    
    private native void nSetFormat(long decoder, int format);

    private native void nSetFilter(long decoder, int filter);

    private native void nGetSize(long decoder, int[] info);
    
    private native byte[] nGetEmbeddedICCProfile(long decoder);

    private native int nGetDepth(long decoder);
    
    private native int nGetType(long decoder);

    private native int nGetMode(long decoder);
    
    private native int nGetRate(long decoder);

    private native int nGetLength(long decoder);
    
    private native void njpeg_decode_free(long decoder);

    public static String getErrorMessage() {return errorMessage;}
}
