/*
 * Wraps a frame's 8- or 16-bit pixel samples as value-mapped doubles, and builds bit masks of
 * below-threshold regions reachable from the image corners. Without filters, the wrappers read
 * samples on demand through a pixel accessor kept open until release. With filters, the samples
 * run through a ping-pong pair of pool buffers, are mapped once into a pooled double array, and
 * the buffers are then freed. Threshold masks reuse the same filter chain, then flood-fill from
 * each corner into a packed bit array. Pooled arrays held by returned objects go back to the pool
 * on release, while accessor-backed wrappers close their accessor instead.
 */
package com.dordarex.base.data;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.hap.pacs.data.valuemapping.IdentityValueMapping;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IMemoryPool;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.dordarex.jvision.renderer.filter.ImageFilterOperator;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

import javax.vecmath.Point2i;

public class PixelDataWrapperFactory {
    /**
     * Shared pool that supplies every temporary, result and mask array in this class; each
     * allocation here is paired with a free, either in a finally block or in a returned object's
     * release.
     */
    private static final IMemoryPool MEM_POOL = DataCacheProviderFactory.getMemoryPool();
    
    private PixelDataWrapperFactory() {}
    
    public static IPixelDataWrapper createPixelData(IPixelDataFrame<?> pdf) {
        return createPixelData(pdf, IdentityValueMapping.INSTANCE);
    }
    
    /**
     * Picks the wrapper by the frame's pixel array type; any type other than byte[] or short[]
     * gives null, so callers must check the result.
     */
    public static IPixelDataWrapper createPixelData(IPixelDataFrame<?> pdf, IValueMapping mapping) {
        if (pdf.getPixelDataClass() == byte[].class) {
            return new BytePixelDataWrapper(pdf, mapping);
        } else if (pdf.getPixelDataClass() == short[].class) {
            return new ShortPixelDataWrapper(pdf, mapping);
        } else {
            return null;
        }
    }
    
    public static IPixelDataWrapper createPixelData(IPixelDataFrame<?> pdf, IValueMapping mapping, ImageFilterOperator... filters) {
        // A null array, an empty array or a single null entry all count as unfiltered and take the
        // on-demand path.
        if (filters == null || filters.length == 0 || (filters.length == 1 && filters[0] == null)) {
            return createPixelData(pdf, mapping);
        }
        
        if (pdf.getPixelDataClass() == byte[].class) {
            // Filtered frames are mapped up front into a pooled double array that the returned
            // wrapper owns and frees on release.
            return new CachedArrayPixelDataWrapper(filterBytePixelData(pdf, mapping, filters));
        } else if (pdf.getPixelDataClass() == short[].class) {
            return new CachedArrayPixelDataWrapper(filterShortPixelData(pdf, mapping, filters));
        } else {
            return null;
        }
    }
    
    /*
     * Filter the 8-bit pixel data obtained from the frame pdf with
     * the given filters and apply proper value mapping.
     *
     * Note that the caller is responsible for freeing the result when
     * no longer needed
     */
    private static double[] filterBytePixelData(IPixelDataFrame<?> pdf, IValueMapping mapping, ImageFilterOperator... filters) {
        // We extract the source pixel data and apply the filter
        // to create a new array to apply the value mapping.
        // Note that we have to free the intermediate arrays,
        // because the result is cached.
        byte[] tmp = null;
        try {
            // The filtered copy is a pool array owned by this method, and the finally block frees
            // it once mapping is done.
            tmp = filterBytePixelData(pdf, filters);
            int sampleMask = valueMask(pdf);
            double[] data = MEM_POOL.allocDoubles(tmp.length);
            
            for (int index = 0; index < data.length; index++) {
                // Example: a stored byte 0xF0 reads as -16; an unsigned frame whose mask is 0xFF
                // turns it into 240 before mapping, while a signed frame keeps -16 because its
                // mask is -1.
                data[index] = mapping.applyMapping(tmp[index] & sampleMask);
            }
            return data;
        } finally {
            if (tmp != null) {
                MEM_POOL.free(tmp);
            }
        }
    }
    
    /**
     * Runs the filters in order, alternating between two pool buffers so each filter reads the
     * previous output and writes into a zeroed array; the frame's own array is only read. The
     * caller must free the returned pool array, and the other buffer is freed here.
     */
    private static byte[] filterBytePixelData(IPixelDataFrame<?> pdf, ImageFilterOperator... filters) {
        byte[] temp = null;
        try (IPixelAccessor<?> pa = pdf.getPixelAccessor()) {
            byte[] data = (byte[]) pa.getData();
            temp = MEM_POOL.allocBytes(data.length);
            byte[] source = data;
            byte[] destination = temp;
            byte[] temp2 = null;
            for (ImageFilterOperator filter : filters) {
                // The second buffer is allocated only when a second filter runs; with a single
                // filter only temp is used.
                if (destination == null) {
                    temp2 = MEM_POOL.allocAndClearBytes(data.length);
                    destination = temp2;
                } else {
                    // The destination is zeroed before each pass because it may still hold the
                    // output of the pass two steps earlier.
                    Arrays.fill(destination, (byte) 0);
                }
                // Passes 1 << bitsPerPixel, e.g. 256 for 8 bits, and for signed frames 1 <<
                // highBit, e.g. 128 for high bit 7, otherwise 0.
                filter.applyFilter(source, destination, pdf.getWidth(), pdf.getHeight(), 0, pdf.getWidth(),
                        1 << pdf.getBitsPerPixel(), pdf.isSigned() ? (1 << pdf.getHighBit()) : 0);
                source = destination;
                
                // Swaps the roles: after writing temp, the next pass writes temp2, and vice versa.
                // With three filters the passes run data to temp, temp to temp2, temp2 to temp, so
                // the result is temp.
                if (source == temp) {
                    destination = temp2;
                } else {
                    destination = temp;
                }
            }
            
            byte[] result = source;
            
            // Reached with an empty filter array, which the threshold path allows; the copy keeps
            // the result a pool array, so the caller can free it without touching the frame's
            // data.
            if (result == data) {
                // no filter applied
                System.arraycopy(data, 0, temp, 0, temp.length);
                result = temp;
            }
            // Redirects the finally block so that whichever buffer is not the result gets freed;
            // if temp2 was never allocated, nothing is freed.
            if (result == temp) {
                temp = temp2;
            }
            return result;
        } finally {
            if (temp != null) {
                MEM_POOL.free(temp);
            }
        }
    }
    
    private static double[] filterShortPixelData(IPixelDataFrame<?> pdf, IValueMapping mapping, ImageFilterOperator... filters) {
        // We extract the source pixel data and apply the filter
        // to create a new array to apply the value mapping.
        // Note that we have to free the intermediate arrays,
        // because the result is cached.
        short[] tmp = null;
        try {
            tmp = filterShortPixelData(pdf, filters);
            int sampleMask = valueMask(pdf);
            double[] data = MEM_POOL.allocDoubles(tmp.length);
            
            for (int index = 0; index < data.length; index++) {
                // Same masking as the byte path: 0xFFF0 stays -16 for signed frames and becomes
                // 65520 with a 0xFFFF mask.
                data[index] = mapping.applyMapping(tmp[index] & sampleMask);
            }
            return data;
        } finally {
            if (tmp != null) {
                MEM_POOL.free(tmp);
            }
        }
    }
    
    /**
     * Same ping-pong filtering and buffer ownership as the byte overload, for 16-bit sample
     * arrays.
     */
    private static short[] filterShortPixelData(IPixelDataFrame<?> pdf, ImageFilterOperator... filters) {
        short[] temp = null;
        try (IPixelAccessor<?> pa = pdf.getPixelAccessor()) {
            short[] data = (short[]) pa.getData();
            temp = MEM_POOL.allocShorts(data.length);
            short[] source = data;
            short[] destination = temp;
            short[] temp2 = null;
            for (ImageFilterOperator filter : filters) {
                if (destination == null) {
                    temp2 = MEM_POOL.allocAndClearShorts(data.length);
                    destination = temp2;
                } else {
                    Arrays.fill(destination, (short) 0);
                }
                filter.applyFilter(source, destination, pdf.getWidth(), pdf.getHeight(), 0, pdf.getWidth(),
                        1 << pdf.getBitsPerPixel(), pdf.isSigned() ? (1 << pdf.getHighBit()) : 0);
                source = destination;
                if (source == temp) {
                    destination = temp2;
                } else {
                    destination = temp;
                }
            }
            
            short[] result = source;
            
            if (result == data) {
                // no filter applied
                System.arraycopy(data, 0, temp, 0, temp.length);
                result = temp;
            }
            if (result == temp) {
                temp = temp2;
            }
            return result;
        } finally {
            if (temp != null) {
                MEM_POOL.free(temp);
            }
        }
    }
    
    /**
     * Bit i of the mask is set when pixel i is below the threshold and 4-connected to one of the
     * image corners through below-threshold pixels. Pixel types other than byte[] and short[] give
     * null, and an empty filter array gives an unfiltered copy.
     */
    public static IPixelDataMask createThresholdMask(IPixelDataFrame<?> pdf, int thresholdValue, ImageFilterOperator... filters) {
        if (pdf.getPixelDataClass() == byte[].class) {
            return new CachedArrayPixelDataMask(createByteThresholdMask(pdf, thresholdValue, filters));
        } else if (pdf.getPixelDataClass() == short[].class) {
            return new CachedArrayPixelDataMask(createShortThresholdMask(pdf, thresholdValue, filters));
        } else {
            return null;
        }
    }
    
    /**
     * Mask that turns a stored sample into its value: the accessor's mask for unsigned data,
     * all bits for signed data.
     */
    private static int valueMask(IPixelDataFrame<?> pdf) {
        // All bits keep the sign-extended value intact, so a signed byte 0xFF stays -1.
        if (pdf.isSigned()) {
            return -1;
        }
        // Opens a short-lived accessor only to read its mask; try-with-resources closes it again.
        try (IPixelAccessor<?> pa = pdf.getPixelAccessor()) {
            return pa.getMask();
        }
    }
    
    private static int[] createByteThresholdMask(IPixelDataFrame<?> pdf, int thresholdValue, ImageFilterOperator... filters) {
        byte[] filteredData = null;
        try {
            filteredData = filterBytePixelData(pdf, filters);
            if (!pdf.isSigned()) {
                // Unsigned samples are shifted into signed order so the signed comparisons hold.
                int sampleMask = valueMask(pdf);
                for (int i = 0; i < filteredData.length; i++) {
                    // With mask 0xFF and threshold 150, sample 200 becomes 200 ^ 0x80 = 72 and the
                    // threshold becomes 22, so 72 < 22 is false, just as 200 < 150 is; sample 100
                    // becomes -28, which is below 22, as 100 is below 150.
                    filteredData[i] = (byte) ((filteredData[i] & sampleMask) ^ 0x80);
                }
                thresholdValue -= 0x80;
            }
            // One bit per pixel, packed 32 to an int and rounded up: 100 pixels need (100 + 31) /
            // 32 = 4 ints. The array is cleared so unmarked pixels read as outside the mask.
            int[] mask = MEM_POOL.allocAndClearInts((filteredData.length + 31) / 32);
            
            // Seeds the fill at each of the four corners; a corner already marked by an earlier
            // fill, or not below the threshold, adds nothing.
            floodByteThresholdMask(filteredData, mask, pdf.getWidth(), pdf.getHeight(), thresholdValue, new Point2i(0, 0));
            floodByteThresholdMask(filteredData, mask, pdf.getWidth(), pdf.getHeight(), thresholdValue, new Point2i(pdf.getWidth() - 1, 0));
            floodByteThresholdMask(filteredData, mask, pdf.getWidth(), pdf.getHeight(), thresholdValue, new Point2i(0, pdf.getHeight() - 1));
            floodByteThresholdMask(filteredData, mask, pdf.getWidth(), pdf.getHeight(), thresholdValue, new Point2i(pdf.getWidth() - 1, pdf.getHeight() - 1));
            
            return mask;
        } finally {
            if (filteredData != null) {
                // The filtered copy is freed in every case; only the bit mask leaves this method.
                MEM_POOL.free(filteredData);
            }
        }
    }
    
    /**
     * Scanline flood fill: each dequeued seed that is still unmarked and below the threshold gets
     * its whole horizontal run marked, and every run pixel whose neighbour above or below is also
     * below the threshold is queued. Seeds already marked are skipped when polled, so duplicates
     * in the queue only cost time.
     */
    private static void floodByteThresholdMask(byte[] source,
                                               int[] mask,
                                               int width,
                                               int height,
                                               int thresholdValue,
                                               Point2i startCoordinates)
    {
        Queue<Point2i> queue = new ArrayDeque<>();
        Point2i coords = startCoordinates;
        while (coords != null) {
            int yPos = coords.y * width;
            int pos = yPos + coords.x;
            
            // Pixel pos lives in word pos >> 5 at bit pos & 31; for example, pixel 70 is bit 6 of
            // word 2.
            if (source[pos] < thresholdValue
                    && (mask[pos >> 5] & (1 << (pos & 0x1F))) == 0)
            {
                // Walks left from the seed, seed included, and the next loop walks right from seed
                // + 1, so the run stops at the first pixel at or above the threshold or at the row
                // edge.
                for (int x = coords.x; x >= 0 && source[yPos + x] < thresholdValue; x--) {
                    pos = yPos + x;
                    mask[pos >> 5] |= 1 << (pos & 0x1F);
                    
                    // The row bounds are checked before reading pos - width or pos + width, which
                    // keeps each neighbour index inside the array.
                    if (coords.y > 0 && source[pos - width] < thresholdValue) {
                        queue.add(new Point2i(x, coords.y - 1));
                    }
                    if (coords.y < height - 1 && source[pos + width] < thresholdValue) {
                        queue.add(new Point2i(x, coords.y + 1));
                    }
                }
                
                for (int x = coords.x + 1; x < width && source[yPos + x] < thresholdValue; x++) {
                    pos = yPos + x;
                    mask[pos >> 5] |= 1 << (pos & 0x1F);
                    
                    if (coords.y > 0 && source[pos - width] < thresholdValue) {
                        queue.add(new Point2i(x, coords.y - 1));
                    }
                    if (coords.y < height - 1 && source[pos + width] < thresholdValue) {
                        queue.add(new Point2i(x, coords.y + 1));
                    }
                }
            }
            
            // poll returns null once the queue is empty, which ends the fill.
            coords = queue.poll();
        }
    }
    
    private static int[] createShortThresholdMask(IPixelDataFrame<?> pdf, int thresholdValue, ImageFilterOperator... filters) {
        short[] filteredData = null;
        try {
            filteredData = filterShortPixelData(pdf, filters);
            if (!pdf.isSigned()) {
                // Unsigned samples are shifted into signed order so the signed comparisons hold.
                int sampleMask = valueMask(pdf);
                for (int i = 0; i < filteredData.length; i++) {
                    // With mask 0xFFFF and threshold 30000, sample 40000 becomes 7232 and the
                    // threshold becomes -2768, so the comparison stays false, as 40000 < 30000 is.
                    filteredData[i] = (short) ((filteredData[i] & sampleMask) ^ 0x8000);
                }
                thresholdValue -= 0x8000;
            }
            int[] mask = MEM_POOL.allocAndClearInts((filteredData.length + 31) / 32);
            
            floodShortThresholdMask(filteredData, mask, pdf.getWidth(), pdf.getHeight(), thresholdValue, new Point2i(0, 0));
            floodShortThresholdMask(filteredData, mask, pdf.getWidth(), pdf.getHeight(), thresholdValue, new Point2i(pdf.getWidth() - 1, 0));
            floodShortThresholdMask(filteredData, mask, pdf.getWidth(), pdf.getHeight(), thresholdValue, new Point2i(0, pdf.getHeight() - 1));
            floodShortThresholdMask(filteredData, mask, pdf.getWidth(), pdf.getHeight(), thresholdValue, new Point2i(pdf.getWidth() - 1, pdf.getHeight() - 1));
            
            return mask;
        } finally {
            if (filteredData != null) {
                MEM_POOL.free(filteredData);
            }
        }
    }
    
    /**
     * Same scanline fill as floodByteThresholdMask, over 16-bit samples.
     */
    private static void floodShortThresholdMask(short[] source,
                                                int[] mask,
                                                int width,
                                                int height,
                                                int thresholdValue,
                                                Point2i startCoordinates)
    {
        Queue<Point2i> queue = new ArrayDeque<>();
        Point2i coords = startCoordinates;
        while (coords != null) {
            int yPos = coords.y * width;
            int pos = yPos + coords.x;
            
            if (source[pos] < thresholdValue
                    && (mask[pos >> 5] & (1 << (pos & 0x1F))) == 0)
            {
                for (int x = coords.x; x >= 0 && source[yPos + x] < thresholdValue; x--) {
                    pos = yPos + x;
                    mask[pos >> 5] |= 1 << (pos & 0x1F);
                    
                    if (coords.y > 0 && source[pos - width] < thresholdValue) {
                        queue.add(new Point2i(x, coords.y - 1));
                    }
                    if (coords.y < height - 1 && source[pos + width] < thresholdValue) {
                        queue.add(new Point2i(x, coords.y + 1));
                    }
                }
                
                for (int x = coords.x + 1; x < width && source[yPos + x] < thresholdValue; x++) {
                    pos = yPos + x;
                    mask[pos >> 5] |= 1 << (pos & 0x1F);
                    
                    if (coords.y > 0 && source[pos - width] < thresholdValue) {
                        queue.add(new Point2i(x, coords.y - 1));
                    }
                    if (coords.y < height - 1 && source[pos + width] < thresholdValue) {
                        queue.add(new Point2i(x, coords.y + 1));
                    }
                }
            }
            
            coords = queue.poll();
        }
    }
    
    /**
     * Reads samples on demand from an accessor opened in the constructor and kept open until
     * release; unsigned samples are masked before mapping, while signed ones pass their
     * sign-extended value.
     */
    private static abstract class AbstractPixelDataWrapper implements IPixelDataWrapper {
        protected final IPixelAccessor<?> pa;
        private final boolean isUnsigned;
        private final int mask;
        
        private final IValueMapping mapping;
        
        public AbstractPixelDataWrapper(IPixelDataFrame<?> pdf, IValueMapping mapping) {
            pa = pdf.getPixelAccessor();
            isUnsigned = !pdf.isSigned();
            mask = pa.getMask();
            this.mapping = mapping;
        }
        
        @Override
        public double getValueAt(int index) {
            int rawValue = getRawValueAt(index);
            if (isUnsigned) {
                rawValue &= mask;
            }
            return mapping.applyMapping(rawValue);
        }
        
        /**
         * Returns the sample as stored, sign-extended from its byte or short.
         */
        abstract int getRawValueAt(int index);
        
        @Override
        public void release() {
            // Closes the accessor opened in the constructor; the wrapper does no other cleanup.
            pa.close();
        }
        
    }
    
    private static class BytePixelDataWrapper extends AbstractPixelDataWrapper {
        private final byte[] data;
        
        BytePixelDataWrapper(IPixelDataFrame<?> pdf, IValueMapping mapping) {
            super(pdf, mapping);
            
            // Reads the accessor's array once; getLength and getRawValueAt both use this
            // reference.
            data = (byte[])pa.getData();
        }
        
        @Override
        public int getLength() {
            return data.length;
        }
        
        @Override
        int getRawValueAt(int index) {
            return data[index];
        }
    }

    private static class ShortPixelDataWrapper extends AbstractPixelDataWrapper {
        private final short[] data;
        
        ShortPixelDataWrapper(IPixelDataFrame<?> pdf, IValueMapping mapping) {
            super(pdf, mapping);
            
            data = (short[])pa.getData();
        }
        
        @Override
        public int getLength() {
            return data.length;
        }
        
        @Override
        int getRawValueAt(int index) {
            return data[index];
        }
    }
    
    /**
     * Holds precomputed mapped values; this wrapper owns the pooled array and returns it to the
     * pool on release.
     */
    private static class CachedArrayPixelDataWrapper implements IPixelDataWrapper {
        private final double[] data;
        
        public CachedArrayPixelDataWrapper(double[] data) {
            this.data = data;
        }
        
        @Override
        public int getLength() {
            return data.length;
        }
        
        @Override
        public double getValueAt(int index) {
            return data[index];
        }
        
        @Override
        public void release() {
            MEM_POOL.free(data);
        }
    }
    
    private static class CachedArrayPixelDataMask implements IPixelDataMask {
        private final int[] mask;
        
        public CachedArrayPixelDataMask(int[] mask) {
            this.mask = mask;
        }
        
        @Override
        public boolean isMasked(int index) {
            // Uses the same word and bit packing as the flood fill: index 33 tests bit 1 of word
            // 1.
            return (mask[index >> 5] & (1 << (index & 0x1F))) != 0;
        }
        
        @Override
        public void release() {
            MEM_POOL.free(mask);
        }
    }
}
