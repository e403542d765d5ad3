/*
 * Integer codes for the JPEG codec wrapper: image types, chroma sampling rates, coding modes, DCT
 * filters, Huffman table kinds, predictors and stream kinds. Encoder hands these to native code
 * through its setters, and Decoder gets them back through its getters. BADHUFFMANTABLE is the one
 * code that JPEGException reads, to choose its message.
 */
package com.sun.medialib.codec.jpeg;

/**
 * Encoder, Decoder and JPEGException implement this interface, so through this extension they see
 * these names and the jiio Constants names without qualification.
 */
public interface Constants extends com.sun.medialib.codec.jiio.Constants {

    public static final String VERSION = "jpeg:0100:20060919:javawrapper";

    /* type definitions */
    public static final int JPEG_TYPE_DEFAULT        = -1;
    public static final int JPEG_TYPE_UNKNOWN        = 0;
    public static final int JPEG_TYPE_GRAYSCALE      = 2;
    public static final int JPEG_TYPE_RGB            = 3;
    public static final int JPEG_TYPE_BGR            = 4;
    /**
     * ABGR is 6 and ARGB is 5, so the numbers do not follow the order of declaration; refer to
     * these by name, never by position.
     */
    public static final int JPEG_TYPE_ABGR           = 6;
    public static final int JPEG_TYPE_ARGB           = 5;
    public static final int JPEG_TYPE_RGBA           = 10;
    public static final int JPEG_TYPE_CMYK           = 11;
    public static final int JPEG_TYPE_YCC            = 12;
    public static final int JPEG_TYPE_YCCA           = 13;
    public static final int JPEG_TYPE_YCCK           = 14;

    /**
     * These are named for 4:4:4, 4:2:2 and 4:2:0 chroma subsampling. Encoder.setRate sends its int
     * to native code without any Java check, so nothing on the Java side limits it to these three.
     */
    public static final int JPEG_RATE_YCC444         = 1;
    public static final int JPEG_RATE_YCC422         = 2;
    public static final int JPEG_RATE_YCC420         = 3;

    /* jpeg mode definitions */
    public static final int JPEG_MODE_BASELINE       = 0;
    /**
     * JPEG_MODE_BASELINE is 0, the same value as JPEG_FILTER_STD, JPEG_HUFFMAN_STD and
     * JPEG_STREAM_FULL, so an int on its own does not show which group it came from.
     */
    public static final int JPEG_MODE_LOSSLESS       = 1;
    public static final int JPEG_MODE_HPLOCO         = 2;
    
    /* extended image flags */
    public static final int JPEG_IMAGE_NONEXTENDED   = 0;
    public static final int JPEG_IMAGE_EXTENDED      = 1;

    /* types of discrete cosine transform filters */
    public static final int JPEG_FILTER_STD          = 0;
    public static final int JPEG_FILTER_FAST         = 1;

    /* types of huffman table generation */
    public static final int JPEG_HUFFMAN_STD         = 0;
    public static final int JPEG_HUFFMAN_OPT         = 1;

    /* predictors used for lossless/hploco modes */
    public static final int JPEG_PREDICTOR_1         = 1;
    public static final int JPEG_PREDICTOR_2         = 2;
    public static final int JPEG_PREDICTOR_3         = 3;
    public static final int JPEG_PREDICTOR_4         = 4;
    public static final int JPEG_PREDICTOR_5         = 5;
    public static final int JPEG_PREDICTOR_6         = 6;
    public static final int JPEG_PREDICTOR_7         = 7;

    /* jpeg stream definitions */
    public static final int JPEG_STREAM_FULL         = 0;
    public static final int JPEG_STREAM_RAW          = 1;

    /**
     * This is the reason code for the JPEGException(int) constructor; toString maps it to the
     * message key JPEGException1 and maps any other reason to the default key.
     */
    public static final int BADHUFFMANTABLE = 1;
}
