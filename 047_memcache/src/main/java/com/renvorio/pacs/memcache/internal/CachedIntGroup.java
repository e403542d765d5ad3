/*
 * Keeps int arrays of one fixed length, each in its own file, and supplies the allocate, clear,
 * read, write and size hooks of DistinctFileGroup. Allocation retries repeatedly while asking the
 * data cache to free memory before it gives up. I/O uses either the inherited native int routines
 * or a memory-mapped buffer in native byte order at 4 bytes per element, and a write that fails
 * with an IOException deletes its file.
 */
package com.renvorio.pacs.memcache.internal;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.DistinctFileGroup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * Group for storing {@code int[]} arrays of one fixed length.
 */
public class CachedIntGroup extends DistinctFileGroup {

    private static final ALogger LOGGER = ALogger.getLogger(CachedIntGroup.class);

    public CachedIntGroup(long length, DataCache dataCache) {
        super(length, dataCache);
    }

    public void clear(Object data) {
        int[] idata = (int[]) data;
        Arrays.fill(idata, 0);
    }

    /**
     * Makes up to 23 attempts: directly, after asking the cache to free length * 6 bytes, after
     * ensureFreeMemory(-1L), then 20 more each after a random pause below 300 ms and another -1L
     * request; if all fail, the third OutOfMemoryError is rethrown.
     */
    public Object allocateNew() {
        try {
            return new int[(int) length];
        } catch (OutOfMemoryError ex) {
            dataCache.ensureFreeMemory(length * 6);
            try {
                return new int[(int) length];
            } catch (OutOfMemoryError ex2) {
                dataCache.ensureFreeMemory(-1L);
                try {
                    return new int[(int) length];
                } catch (OutOfMemoryError ex3) {
                    LOGGER.warn("VERY low memory, repeating allocation attempt...");
                    for (int i = 0; i < 20; i++) {
                        try {
                            // An interrupted sleep skips that round's free request, but the
                            // allocation attempt below still runs.
                            Thread.sleep((long) (300 * Math.random()));
                            dataCache.ensureFreeMemory(-1L);
                        } catch (InterruptedException e) {
                        }
                        try {
                            return new int[(int) length];
                        } catch (OutOfMemoryError ex4) {
                        }
                    }
                    // The message reports bytes, 4 per int, e.g. 1000 ints report 4000.
                    LOGGER.warn("allocation of " + (4 * length) + " failed");
                    throw ex3;
                }
            }
        }
    }

    public void readNative(Object data, String fileName) throws IOException {
        readNativeInts((int[]) data, fileName);
    }

    public void readNIO(Object data, 
            String fileName) throws IOException {
        int[] idata = (int[]) data;
        try (RandomAccessFile rf = new RandomAccessFile(fileName, "r")) {
            // Maps length * 4 bytes from position 0 in native order, matching what writeNIO
            // produces.
            MappedByteBuffer mbb = rf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, idata.length * 4);
            mbb.order(ByteOrder.nativeOrder());
            mbb.asIntBuffer().get(idata);
        }
    }

    
    public void writeNative(Object data, String fileName) throws IOException {
        writeNativeInts((int[]) data, fileName);
    }

    public void writeNIO(Object data, 
            String fileName) throws IOException {
        int[] idata = (int[]) data;
        try {
            RandomAccessFile rf = null;
            try {
                // A FileNotFoundException leads to creating the parent directories and one more
                // open attempt.
                rf = new RandomAccessFile(fileName, "rw");
            } catch (FileNotFoundException ex) {
                new File(fileName).getParentFile().mkdirs();
                rf = new RandomAccessFile(fileName, "rw");
            }
            try {
                // A READ_WRITE mapping grows a shorter file to the full length * 4 bytes.
                MappedByteBuffer mbb = rf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, idata.length * 4);
                mbb.order(ByteOrder.nativeOrder());
                mbb.asIntBuffer().put(idata);
            } finally {
                rf.close();
            }
        } catch (IOException ex) {
            // Any IOException removes the file before being rethrown.
            new File(fileName).delete();
            throw ex;
        }
    }

    public long getSizeEstimate(Object data) {
        // Size in bytes at 4 per int, using the fixed length when data is null.
        return (data == null) ? length * 4 : ((int[]) data).length * 4;
    }

}
