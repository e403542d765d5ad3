/*
 * Shared integer codes for the JPEG 2000 wrapper: composite modes for setMode, wavelet and MCT
 * choices, progression orders, coding-style bit flags and box type codes for Box.type. Decoder and
 * Encoder implement the interface so they can use the names unqualified.
 */
package com.sun.medialib.codec.jp2k;

public interface Constants {
    final String VERSION ="jp2k:0100:20060919:javawrapper";

    // Composite Images
    final int JP2K_COMPOSITE_IMAGE=0;
    /**
     * Decoder.decode allocates one output buffer in IMAGE and TILE modes and one buffer per
     * component in COMPONENT and TILE_COMPONENT modes.
     */
    final int JP2K_COMPOSITE_COMPONENT=1;
    final int JP2K_COMPOSITE_TILE=2;
    final int JP2K_COMPOSITE_TILE_COMPONENT=3;

    /* different filter types */
    final int JP2K_WAVEMODE_53 = 1 ;
    final int JP2K_WAVEMODE_97 = 0 ;

    // Modes for Multi component transform
    final int JP2K_MCT_ENABLE     = 1;
    final int JP2K_MCT_DISABLE    = 0;

    /**
     * This sits at bit 0, below the SOP and EPH flags at 0x02 and 0x04, so the three can be
     * combined with bitwise OR in one style value.
     */
    final int JP2K_COX_PRT = 0x01;

    // Constants for cstyle of COx segments
    final int JP2K_COD_SOP = 0x02;
        final int JP2K_COD_EPH = 0x04;

    // constants for the prgorder field in the jp2k_Params structure
    final int JP2K_COD_LRCPPRG     = 0;
    /**
     * Like LRCPPRG above, these are consecutive values 0 to 4 rather than bit flags, so exactly
     * one order is chosen at a time.
     */
    final int JP2K_COD_RLCPPRG     = 1;
    final int JP2K_COD_RPCLPRG     = 2;
    final int JP2K_COD_PCRLPRG     = 3;
    final int JP2K_COD_CPRLPRG     = 4;

    // Constants for cbstyle in jp2k_CompParams
    final int JP2K_COX_LAZY = 0x01;
    /**
     * LAZY through SEGSYM are distinct single bits, so several code-block options can be ORed into
     * CompParams.cbstyle, whose default of 0 sets none.
     */
    final int JP2K_COX_RESET = 0x02;
    final int JP2K_COX_TERMALL = 0x04;
    final int JP2K_COX_VSC = 0x08;
    final int JP2K_COX_PTERM = 0x10;
    final int JP2K_COX_SEGSYM= 0x20;

    /**
     * Each box type is a 32-bit code kept in Box.type and written right after the length field by
     * Encoder.createSuperBox.
     */
    final int JP2K_BOX_JP    = 0x6a502020;
    final int JP2K_BOX_FTYP  = 0x66747970;
    final int JP2K_BOX_JP2H  = 0x6A703268;
    final int JP2K_BOX_IHDR  = 0x69686472;
    final int JP2K_BOX_BPCC  = 0x62706363;
    final int JP2K_BOX_COLR  = 0x636F6C72;
    final int JP2K_BOX_PCLR  = 0x70636C72;
    final int JP2K_BOX_CMAP  = 0x636D6170;
    final int JP2K_BOX_CDEF  = 0x63646566;
    final int JP2K_BOX_RES   = 0x72657320;
    final int JP2K_BOX_RESC  = 0x72657363;
    final int JP2K_BOX_RESD  = 0x72657364;
    final int JP2K_BOX_JP2C  = 0x6A703263;
    final int JP2K_BOX_JP2I  = 0x6A703269;
    final int JP2K_BOX_XML   = 0x786d6c20;
    final int JP2K_BOX_UUID  = 0x75756964;
    final int JP2K_BOX_UINF  = 0x75696e66;
    final int JP2K_BOX_ULST  = 0x75637374;
    final int JP2K_BOX_URL   = 0x75726C20;
    /**
     * These are the two largest positive int values; Encoder.setEncodeCodeStreamOnly writes boxes
     * of these two types with null data.
     */
    final int JP2K_BOX_PRFX  = 0x7FFFFFFE;
    final int JP2K_BOX_SUFX  = 0x7FFFFFFF;
}
