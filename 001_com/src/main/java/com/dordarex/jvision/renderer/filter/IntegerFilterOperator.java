/*
 * Applies a small integer convolution kernel to an image held in a flat pixel buffer, in 8-bit,
 * 16-bit or packed RGB form. The constructor stores the kernel and its shape and precomputes ksum,
 * the divisor for each weighted sum. Each applyFilter turns kernel positions into offsets from the
 * centre pixel, then visits every pixel where the whole kernel fits inside the image. It writes
 * the clamped result into dest at the same index and leaves border pixels of dest unwritten.
 */
package com.dordarex.jvision.renderer.filter;

public class IntegerFilterOperator extends ImageFilterOperator {
    
    /**
     * Kernels are stored row by row, width times height entries; the width and height constants
     * that follow give each kernel's shape.
     */
    public static final int[] SMOOTH = { 1, 2, 1, 2, 4, 2, 1, 2, 1 };
    public static final int   SMOOTH_WIDTH  = 3;
    public static final int   SMOOTH_HEIGHT = 3;

    public static final int[] SHARPEN = { -1, -1, -1, -1, 10, -1, -1, -1, -1 };
    public static final int   SHARPEN_WIDTH = 3;
    public static final int   SHARPEN_HEIGHT = 3;

    public static final int[] ANGIO_SHARPEN_LOW = { -1, -1, -1, -1, 12, -1, -1, -1, -1 };
    public static final int   ANGIO_SHARPEN_LOW_WIDTH = 3;
    public static final int   ANGIO_SHARPEN_LOW_HEIGHT = 3;

    public static final int[] ANGIO_SHARPEN_MEDIUM = { 0, 0, -1, 0, 0, 0, -1, -2,
            -1, 0, -1, -2, 20, -2, -1, 0, -1, -2,
            -1, 0, 0, 0, -1, 0, 0 };
    public static final int   ANGIO_SHARPEN_MEDIUM_WIDTH = 5;
    public static final int   ANGIO_SHARPEN_MEDIUM_HEIGHT = 5;

    public static final int[] ANGIO_SHARPEN_HIGH = { 0, -1, -2, -1, 0, -1, -2, -3,
            -2, -1, -2, -3, 40, -3, -2, -1, -2, -3, -2,
            -1, 0, -1, -2, -1, 0 };
    public static final int   ANGIO_SHARPEN_HIGH_WIDTH = 5;
    public static final int   ANGIO_SHARPEN_HIGH_HEIGHT = 5;

    public static final int[] SHADOW = { -2, -1, 0, -1, 1, 1, 0, 1, 2 };
    public static final int   SHADOW_WIDTH = 3;
    public static final int   SHADOW_HEIGHT = 3;

    public static final int[] EDGE = { -1, -1, -1, -1, 8, -1, -1, -1, -1 };
    public static final int   EDGE_WIDTH = 3;
    public static final int   EDGE_HEIGHT = 3;

    /**
     * The offset table is filled from fx and fy but read for all kernel.length entries, so fx*fy
     * must equal kernel.length.
     */
    protected int             fx;
    protected int             fy;
    protected int             ksum;
    protected int[]           kernel;

    public IntegerFilterOperator(int xs, int ys, int k[], String filterName, String iconPath, String toolTip) {
        super(filterName,iconPath,toolTip);
        fx = xs;
        fy = ys;
        kernel = k;
        calcKsum();
    }

    protected void calcKsum() {
        ksum = 0;
        for (int i = 0; i < kernel.length;) ksum += kernel[i++]; 
        // A zero-sum kernel such as EDGE would make the division throw, so 1 is used and the raw
        // sum is kept.
        if (ksum == 0) ksum = 1;
    }

    public void applyFilter(byte[] src, byte[] dest, int xs, int ys, int iofs, int line, int maxdata, int offset) {
        int v, linest, sp;
        int sx = fx / 2;
        int ex = xs - sx;
        int sy = fy / 2;
        int ey = ys - sy;
        int i, j, x, y, s, ofs;
        int[] kpp = new int[kernel.length];
        ofs = sx + (sy * line);
        for (j=0; j<fy; ++j) {
            for (i=0; i<fx; ++i) kpp[j*fx+i] = (j*line+i)-ofs;
        }
        // Rows and columns start at half the kernel size and stop the same distance short of xs
        // and ys, so every tap stays inside the image; iofs shifts where row 0 starts in the
        // buffer.
        for (y=sy; y<ey; ++y) {
            linest = y*line+iofs;
            for (x=sx; x<ex; ++x) {
                v = 0;
                sp = linest+x;                
                for (s=0; s<kpp.length; ++s) {
                    // Masking reads the signed byte as 0 to 255.
                    v += (src[sp+kpp[s]]&0xff) * kernel[s];
                }
                // Integer division truncates toward zero, so -7 / 2 gives -3.
                v /= ksum;
                // Compares references, so the offset is added only for an operator built with the
                // EDGE array itself.
                if (kernel == EDGE)
                    v += offset;
                // Results are clamped to 0..maxdata before the narrowing cast.
                if (v < 0) dest[sp] = 0;
                else if (v > maxdata) dest[sp] = (byte)maxdata;
                else dest[sp] = (byte)v;
            }
        }
    }
    
    public void applyFilter(short[] src, short[] dest, int xs, int ys, int iofs, int line, int maxdata, int offset) {
        int v, linest, sp;
        int sx = fx / 2;
        int ex = xs - sx;
        int sy = fy / 2;
        int ey = ys - sy;
        int i, j, x, y, s, ofs;
        int[] kpp = new int[kernel.length];
        ofs = sx + (sy * line);
        for (j=0; j<fy; ++j) {
            for (i=0; i<fx; ++i) kpp[j*fx+i] = (j*line+i)-ofs;
        }
        for (y=sy; y<ey; ++y) {
            linest = y*line+iofs;
            for (x=sx; x<ex; ++x) {
                v = 0;
                sp = linest+x;
                for (s=0; s<kpp.length; ++s) {
                    // Same as the byte version, but the mask reads 16-bit samples as 0 to 65535.
                    v += (src[sp+kpp[s]]&0xffff) * kernel[s];
                }
                v /= ksum;
                if (kernel == EDGE)
                    v += offset;
                if (v < 0) dest[sp] = 0;
                else if (v > maxdata) dest[sp] = (short)maxdata;
                else dest[sp] = (short)v;
            }
        }
    }
    
    /**
     * Packed RGB version: each tap's pixel is split into 8-bit channels that are weighted and
     * summed separately; the edge offset does not apply here.
     */
    public void applyFilter(int[] src, int[] dest, int xs, int ys, int iofs, int line, int maxdata) {
        int v, r, g, b, linest, sp;
        int sx = fx / 2;
        int ex = xs - sx;
        int sy = fy / 2;
        int ey = ys - sy;
        int i, j, x, y, s, ofs;
        int[] kpp = new int[kernel.length];
        ofs = sx + (sy * line);
        for (j=0; j<fy; ++j) {
            for (i=0; i<fx; ++i) kpp[j*fx+i] = (j*line+i)-ofs;
        }
        for (y=sy; y<ey; ++y) {
            linest = y*line+iofs;
            for (x=sx; x<ex; ++x) {
                b = g = r = 0;
                sp = linest+x;
                for (s=0; s<kpp.length; ++s) {
                    v = src[sp+kpp[s]];
                    r += (v&0xff) * kernel[s];
                    g += ((v>>8)&0xff) * kernel[s];
                    b += ((v>>16)&0xff) * kernel[s];
                }
                // Each channel sum is divided by ksum first, then clamped to 0..255.
                r /= ksum;
                if (r < 0) r = 0;
                else if (r > 255) r = 255;
                g /= ksum;
                if (g < 0) g = 0;
                else if (g > 255) g = 255;
                b /= ksum;
                if (b < 0) b = 0;
                else if (b > 255) b = 255;
                // Red sits in bits 0 to 7, green in 8 to 15 and blue in 16 to 23; the top byte of
                // the written pixel is always zero.
                dest[sp] = r | (g<<8) | (b<<16);
            }
        }
    }

}
