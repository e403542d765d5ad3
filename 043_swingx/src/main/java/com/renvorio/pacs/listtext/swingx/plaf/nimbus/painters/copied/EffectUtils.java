/*
 * Supplies the two steps of a Gaussian blur: a one-dimensional kernel whose weights sum to one,
 * and a pass that applies it along the rows of an 8-bit array. Because blur writes its output
 * transposed, calling it a second time with width and height swapped, on the first output, blurs
 * the other direction and restores the original orientation.
 */
package com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.copied;

/**
 * A helper class for all of the surface rendering effects.
 */
public class EffectUtils {

    /**
     * Generate an 1D gaussian kernel.
     */
    static float[] createGaussianKernel(int radius) {
        if (radius < 1) {
            throw new IllegalArgumentException("Radius must be >= 1");
        }

        float[] data = new float[radius*2+1];

        // With sigma set to a third of the radius, a radius of 3 gives a sigma of 1 and raw
        // weights of exp(-i*i/2).
        float sigma = radius / 3.0f;
        float twoSigmaSquare = 2.0f * sigma * sigma;
        float sigmaRoot = (float)Math.sqrt(twoSigmaSquare * Math.PI);
        float total = 0.0f;

        for (int i = -radius; i <= radius; i++) {
            float distance = i * i;
            int index = i + radius;
            data[index] = (float)Math.exp(-distance / twoSigmaSquare) / sigmaRoot;
            total += data[index];
        }

        // After this division the weights sum to one, so a row of a single value blurs to that
        // same value apart from rounding.
        for (int i = 0; i < data.length; i++) {
            data[i] /= total;
        }

        return data;
    }

    /**
     * Blur an array.
     */
    static void blur(byte[] in, byte[] out, int width, int height, float[] data, int radius) {
        for (int y = 0; y < height; y++) {
            // The pixel (x, y) goes to out[x*height + y], so out needs at least width*height
            // entries.
            int outIndex = y;
            int ioffset = y * width;
            for (int x = 0; x < width; x++) {
                float f = 0;
                for (int i = -radius; i <= radius; i++) {
                    int ix = x + i;
                    if (ix < 0 || ix >= width) {
                        // (x + width) % width equals x, so a tap that falls off either edge reuses
                        // the centre pixel; for example, x=0 with i=-2 reads pixel 0.
                        ix = (x + width) % width;
                    }

                    // The mask reads the byte as unsigned, so a stored 200 counts as 200 rather
                    // than -56.
                    int v = in[ioffset + ix] & 0xff;
                    f += data[radius + i] * v;
                }

                // Adding 0.5 before the cast rounds to the nearest value, and the clamp keeps
                // float error from going past 255.
                int v = (int)(f + 0.5f);
                out[outIndex] = (byte)(v > 255 ? 255 : v);
                // output is written transposed
                outIndex += height;
            }
        }
    }
} // end class EffectUtils
