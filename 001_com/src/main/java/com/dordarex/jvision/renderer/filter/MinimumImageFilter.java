/*
 * Replaces each pixel with the smallest sample in a square neighbourhood around it, for 8-bit and
 * 16-bit buffers; the packed-int overload throws. The neighbourhood size comes from the half-width
 * given at construction. The offset table, the traversal and the untouched border follow the same
 * layout as the convolution filters. The operator is named "Minimum" and has no icon or tool tip.
 */
package com.dordarex.jvision.renderer.filter;

public class MinimumImageFilter extends ImageFilterOperator {
    
    private final int neighborhoodSize;

    public MinimumImageFilter(int neighborhoodHalfWidth) {
        super("Minimum",null, null);
        // Half-width 1 gives a 3x3 block, 2 gives 5x5.
        neighborhoodSize = 2*neighborhoodHalfWidth + 1;
    }


    public void applyFilter(byte[] src, byte[] dest, int width, int height, int iofs, int line, int maxdata, int offset) {
        // Pixels closer than the half-width to any edge are skipped, and dest keeps whatever it
        // held there.
        int startX = neighborhoodSize / 2;
        int endX = width - startX;
        int startY = neighborhoodSize / 2;
        int endY = height - startY;
        //Calculate the offsets of all pixels in the neighborhood relative to the current pixel
        int[] indexOffsets = new int[neighborhoodSize*neighborhoodSize];
        int ofs = startX + (startY * line);
        for (int y=0; y<neighborhoodSize; ++y) {
            for (int x=0; x<neighborhoodSize; ++x) {
                indexOffsets[y*neighborhoodSize+x] = (y*line+x)-ofs;
            }
        }
        //loop through pixels of the image
        for (int y=startY; y<endY; ++y) {
            int lineStart = y*line+iofs;
            for (int x=startX; x<endX; ++x) {
                int index = lineStart+x;
                //Determine minimum value in the neighborhood for each pixel
                int minValue = maxdata;
                for (int s=0; s<indexOffsets.length; ++s) {
                    // The mask reads each byte as 0 to 255 before comparing.
                    int value = src[index+indexOffsets[s]]&0xff;
                    if (value < minValue) {
                        minValue = value;
                    }
                }
                if (minValue < 0) {
                    dest[index] = 0;
                }
                else {
                    dest[index] = (byte)minValue;
                }
            }
        }
        
    }
    
    /**
     * Same steps as the byte version; only the sample type and mask differ.
     */
    public void applyFilter(short[] src, short[] dest, int xs, int ys, int iofs, int line, int maxdata, int offset) {
        int startX = neighborhoodSize / 2;
        int endx = xs - startX;
        int startY = neighborhoodSize / 2;
        int endY = ys - startY;
        //Calculate the offsets of all pixels in the neighborhood relative to the current pixel
        int[] indexOffsets = new int[neighborhoodSize*neighborhoodSize];
        int ofs = startX + (startY * line);
        for (int y=0; y<neighborhoodSize; ++y) {
            for (int x=0; x<neighborhoodSize; ++x) {
                indexOffsets[y*neighborhoodSize+x] = (y*line+x)-ofs;
            }
        }
        //loop through pixels of the image
        for (int y=startY; y<endY; ++y) {
            int lineStart = y*line+iofs;
            for (int x=startX; x<endx; ++x) {
                int index = lineStart+x;
                //Determine minimum value in the neighborhood for each pixel
                int minValue = maxdata;
                for (int s=0; s<indexOffsets.length; ++s) {
                    // 16-bit samples are read as 0 to 65535 before comparing.
                    int value = src[index+indexOffsets[s]]&0xffff;
                    if (value < minValue) {
                        minValue = value;
                    }
                }
                if (minValue < 0) {
                    dest[index] = 0;
                }
                else {
                    dest[index] = (short)minValue;
                }
            }
        }
    }
    
    @Override
    public void applyFilter(int[] src, int[] dest, int xs, int ys, int ofs, int line, int maxdata) {
        // Callers must handle packed RGB images with another operator, since any call here throws.
        throw new UnsupportedOperationException("Filtering int array not possible");
    }
}
