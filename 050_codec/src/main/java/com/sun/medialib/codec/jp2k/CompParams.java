package com.sun.medialib.codec.jp2k;

public class CompParams {
    /* component bit depth */
    public int depth = 255;

    /* coding parameters in X and Y direction.
     * Note:  This is a partitioning parameter, to control subsampling.
     */
    public int xstep = 1;
    /**
     * Each step must be at least 1; the default 1 means no subsampling in that direction.
     */
    public int ystep = 1;

    /* number of wavelet decomposition levels we require */
    public int maxlvls = 5;

    /* code-block defaults */
    public int cbwexpn = 6; /* exponent of code-block width */
    /**
     * Exponents, not sizes: 6 gives code-blocks 64 samples wide and 64 high.
     */
    public int cbhexpn = 6; /* exponent of code-block height */

    /* code-block style flags */
    public int cbstyle = 0;

    /* precinct dimensions */
    public int prcwexpn = 15;
    public int prchexpn = 15;

    /* number of guard bits */
    public int ngbits = 2;

}
