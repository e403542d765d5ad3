package com.sun.medialib.codec.g3fax;

/**
 * G3FAX parameter constants.
 */
public interface Constants {
	
    /** G3FAX wrapper version */
    static final String VERSION =
	"g3fax:0100:20060919:javawrapper";

    /** Bad length of input vector */
    static final int      G3FAX_BADLENGTHOFINPUTVECTOR=0x00000001;
    /** Image dimensions illegal */ 
    static final int      G3FAX_BADIMAGEDIMENSIONS    =0x00000002;

    /** G3FAX operation succeeded */
    static final int      G3FAX_SUCCESS=0;
    /** G3FAX operation failed */
    static final int      G3FAX_FAILURE=-1;
    /** Use horizontal coding */
    static final int      G3FAX_HORIZONTAL_CODING=0x01;
    /** Use vertical coding */
    static final int      G3FAX_VERTICAL_CODING=0x02;
    /** Not terminate file with RTC */
    static final int      G3FAX_NORTC=0x04;
    /** No EOL codes in stream */
    static final int      G3FAX_NOEOL=0x08;
    /** Add EOL padding */
    static final int      G3FAX_EOLPADDING=0x10;
    /** Data is byte aligned */
    static final int      G3FAX_BYTEALIGNED=0x20;
    /** Data is word aligned */
    static final int      G3FAX_WORDALIGNED=0x40;
    /** Input data uses LSB-to-MSB bit order */
    static final int      G3FAX_LSB2MSB=0x80;
    /** RLE format */
    static final int      G3FAX_RLE_CODING  =0x2d;
    /** RLEW format */
    static final int      G3FAX_RLEW_CODING =0x4d;
    /** G3FAX decoding complete */
    static final int      G3FAX_DECODE_COMPLETE=-2;
}
