/*
 * Keeps short arrays of one fixed length, each in its own file, and supplies the allocate, clear,
 * read, write and size hooks of DistinctFileGroup. Allocation retries repeatedly while asking the
 * data cache to free memory before it gives up, logging at info level. I/O uses either the
 * inherited native short routines or a memory-mapped buffer in native byte order at 2 bytes per
 * element, and a write that fails with an IOException deletes its file.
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
 * Group for storing {@code short[]} arrays of one fixed length.
 */
public class CachedShortGroup extends DistinctFileGroup {

    private static final ALogger LOGGER = ALogger.getLogger(CachedShortGroup.class);
    
    public CachedShortGroup(long length, DataCache dataCache) {
        super(length, dataCache);

    }

    public void clear(Object data) {
        short[] sdata = (short[]) data;
        Arrays.fill(sdata, (short)0);
    }

    /**
     * Makes up to 23 attempts: directly, after asking the cache to free length * 3 bytes (e.g.
     * 1000 shorts ask for 3000), after ensureFreeMemory(-1L), then 20 more each after a random
     * pause below 300 ms and another -1L request; if all fail, the third OutOfMemoryError is
     * rethrown.
     */
    public Object allocateNew() {
        try {
            return new short[(int) length];
        } catch (OutOfMemoryError ex) {
            dataCache.ensureFreeMemory(length * 3);
            try {
                return new short[(int) length];
            } catch (OutOfMemoryError ex2) {
                dataCache.ensureFreeMemory(-1L);
                try {
                    return new short[(int) length];
                } catch (OutOfMemoryError ex3) {
                    LOGGER.info("VERY low memory, repeating allocation attempt...");
                    for (int i = 0; i < 20; i++) {
                        try {
                            // An interrupted sleep skips that round's free request, but the
                            // allocation attempt below still runs.
                            Thread.sleep((long) (300 * Math.random()));
                            dataCache.ensureFreeMemory(-1L);
                        } catch (InterruptedException e) {
                        }
                        try {
                            return new short[(int) length];
                        } catch (OutOfMemoryError ex4) {
                        }
                    }
                    // The message reports bytes, 2 per short.
                    LOGGER.info("allocation of " + (2 * length) + " failed");
                    throw ex3;
                }
            }
        }
    }

    public void readNative(Object data, String fileName) throws IOException {
        readNativeShorts((short[]) data, fileName);
    }

    public void readNIO(Object data, 
            String fileName) throws IOException {
        short[] sdata = (short[]) data;
        try (RandomAccessFile rf = new RandomAccessFile(fileName, "r")) {
            // Maps length * 2 bytes from position 0 in native order, matching what writeNIO
            // produces.
            MappedByteBuffer mbb = rf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, sdata.length * 2);
            mbb.order(ByteOrder.nativeOrder());
            mbb.asShortBuffer().get(sdata);
        }
    }

    
    public void writeNative(Object data, String fileName) throws IOException {
        writeNativeShorts((short[]) data, fileName);
    }

    public void writeNIO(Object data, 
            String fileName) throws IOException {
        short[] sdata = (short[]) data;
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
                FileChannel fc = rf.getChannel();
                // These checks throw NullPointerException, which is not an IOException, so the
                // outer handler leaves the file in place while the finally block still closes it.
                if (sdata == null) {
                    throw new NullPointerException();
                }
                if (fc == null) {
                    throw new NullPointerException();
                }
                // A READ_WRITE mapping grows a shorter file to the full length * 2 bytes, e.g. 500
                // shorts need 1000 bytes.
                MappedByteBuffer mbb  = fc.map(FileChannel.MapMode.READ_WRITE, 0, sdata.length*2);
                mbb.order(ByteOrder.nativeOrder());
                mbb.asShortBuffer().put(sdata);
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
        // Size in bytes at 2 per short, using the fixed length when data is null.
        return (data == null) ? length * 2 : ((short[]) data).length * 2;
    }

}
