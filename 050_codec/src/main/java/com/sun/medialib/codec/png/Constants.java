package com.sun.medialib.codec.png;

public interface Constants extends com.sun.medialib.codec.jiio.Constants {

    public static final String VERSION = "png:0100:20060919:javawrapper";

    /* PNG exception type */
    public static final int PNG_EXCEPTION_ERROR = 0x0000;
    /**
     * Exception codes are consecutive from 0 to 0x000A.
     */
    public static final int PNG_EXCEPTION_PNG12 = 0x0001;
    public static final int PNG_EXCEPTION_READ_STREAM = 0x0002;
    public static final int PNG_EXCEPTION_CRC32 = 0x0003;
    public static final int PNG_EXCEPTION_IMAGE_SIZE = 0x0004;
    public static final int PNG_EXCEPTION_IMAGE_UNKNOWN = 0x0005;
    public static final int PNG_EXCEPTION_IMAGE_PALETTE = 0x0006;
    public static final int PNG_EXCEPTION_WRITE_STREAM = 0x0007;
    public static final int PNG_EXCEPTION_NO_MULTIPLE = 0x0008;
    public static final int PNG_EXCEPTION_INFLATE_STREAM = 0x0009;
    public static final int PNG_EXCEPTION_WRONG_ORDER = 0x000A;

    /* color mask */
    public static final int PNG_COLOR_MASK_PALETTE = 0x01;
    public static final int PNG_COLOR_MASK_COLOR = 0x02;
    public static final int PNG_COLOR_MASK_ALPHA = 0x04;

    /* color type */
    public static final int PNG_COLOR_TYPE_GRAY = 0;
    /**
     * Palette type is COLOR|PALETTE = 2|1 = 3; RGB alpha is 2|4 = 6; gray alpha is 4.
     */
    public static final int PNG_COLOR_TYPE_PALETTE = (PNG_COLOR_MASK_COLOR | PNG_COLOR_MASK_PALETTE);
    public static final int PNG_COLOR_TYPE_RGB = PNG_COLOR_MASK_COLOR;
    public static final int PNG_COLOR_TYPE_RGB_ALPHA = (PNG_COLOR_MASK_COLOR | PNG_COLOR_MASK_ALPHA);
    public static final int PNG_COLOR_TYPE_GRAY_ALPHA = PNG_COLOR_MASK_ALPHA;

    /* interlace method */
    public static final int PNG_INTERLACE_METHOD_DEFAULT = 0;
    public static final int PNG_INTERLACE_METHOD_ADAM7 = 1;

    /* gAMA default value */
    public static final int PNG_gAMA_DEFAULT = -1;

    /* sRGB values */
    public static final int PNG_sRGB_NOT_DEFINED = -1;
    public static final int PNG_sRGB_PERCEPTUAL = 0;
    public static final int PNG_sRGB_RELATIVE = 1;
    public static final int PNG_sRGB_SATURATION = 2;
    public static final int PNG_sRGB_ABSOLUTE = 3;

    /* pHYs unit values */
    public static final int PNG_pHYs_UNIT_ASPECT_RATIO = 0;
    public static final int PNG_pHYs_UNIT_METER = 1;

    /* textual information keywords */
    public static final String PNG_TEXTUAL_KEYWORD_TITLE = "Title";
    /** The name of the person who created the image. */
    public static final String PNG_TEXTUAL_KEYWORD_AUTHOR = "Author";
    /** A description of the image's contents */
    public static final String PNG_TEXTUAL_KEYWORD_DESCRIPTION = "Description";
    /** A copyright notice */
    public static final String PNG_TEXTUAL_KEYWORD_COPYRIGHT = "Copyright";
    /** The date the image was created. */
    public static final String PNG_TEXTUAL_KEYWORD_CREATION_TIME = "Creation Time";
    /** The software that created the image. */
    public static final String PNG_TEXTUAL_KEYWORD_SOFTWARE = "Software";
    /** Disclaimer for the image */
    public static final String PNG_TEXTUAL_KEYWORD_DISCLAIMER = "Disclaimer";
    /** Warning about the image's contents. */
    public static final String PNG_TEXTUAL_KEYWORD_WARNING = "Warning";
    /** The source or device that created the image */
    public static final String PNG_TEXTUAL_KEYWORD_SOURCE = "Source";
    /** A comment on the image */
    public static final String PNG_TEXTUAL_KEYWORD_COMMENT = "Comment";

    /* cHRM chunk information */
    public static final int PNG_cHRM_NOT_DEFINED = -1;
    /**
     * Indices into the eight-value chromaticity array, x and y alternating per point.
     */
    public static final int PNG_WHITE_X = 0;
    public static final int PNG_WHITE_Y = 1;
    public static final int PNG_RED_X = 2;
    public static final int PNG_RED_Y = 3;
    public static final int PNG_GREEN_X = 4;
    public static final int PNG_GREEN_Y = 5;
    public static final int PNG_BLUE_X = 6;
    public static final int PNG_BLUE_Y = 7;

    /* pHYs chunk information */
    public static final int PNG_pHYs_NOT_DEFINED = -1;
    /**
     * Indices into the three-value pHYs array; slot 2 holds a PNG_pHYs_UNIT_* value.
     */
    public static final int PNG_PIXELS_UNIT_X = 0;
    public static final int PNG_PIXELS_UNIT_Y = 1;
    public static final int PNG_PIXELS_UNIT_SPECIFIER = 2;

    /* sPLT chunk information */
    public static final int PNG_sPLT_PALETTE_NAME = 0;
    public static final int PNG_sPLT_SAMPLE_DEPTH = 1;
    public static final int PNG_sPLT_RED_SAMPLE = 2;
    public static final int PNG_sPLT_GREEN_SAMPLE = 3;
    public static final int PNG_sPLT_BLUE_SAMPLE = 4;
    public static final int PNG_sPLT_ALPHA_SAMPLE = 5;
    public static final int PNG_sPLT_FREQUENCY_SAMPLE = 6;

    /* unknown chunk save position */
    public static final int PNG_SAVE_BEFORE_IMAGE_DATA = 0;
    public static final int PNG_SAVE_AFTER_IMAGE_DATA = 1;

}
