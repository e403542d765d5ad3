package com.sun.medialib.codec.g4fax;

/**
 * G4FAX parameter constants.
 */
public interface Constants {

    /** G4FAX wrapper version */
    static final String VERSION =
	"g4fax:0100:20060919:javawrapper";
    /** Bad length of input vector */
    static final int      G4FAX_BADLENGTHOFINPUTVECTOR=0x00000001;
    /** Image dimensions illegal */
    static final int      G4FAX_BADIMAGEDIMENSIONS    =0x00000002;

    /** G4FAX operation failed */
    static final int      G4FAX_FAILURE=-1;
    /** G4FAX decoding complete */
    static final int      G4FAX_DECODE_COMPLETE=-1;
    /** Input data uses LSB-to-MSB bit order */
    static final int      G4FAX_LSB2MSB=0x80;
}
