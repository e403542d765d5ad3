/*
 * Keeps byte arrays of one fixed length, each stored in its own file, and supplies the allocate,
 * clear, read, write and size hooks of DistinctFileGroup. Allocation retries repeatedly while
 * asking the data cache to free memory before it gives up. File I/O goes either through the
 * inherited native byte routines or through memory-mapped channels, and a write that fails with an
 * IOException deletes the file it was writing.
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
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * Group for storing {@code byte[]} arrays of one fixed length.
 */
public class CachedByteGroup extends DistinctFileGroup {

    private static final ALogger LOGGER = ALogger.getLogger(CachedByteGroup.class);

    public CachedByteGroup(long minSize, DataCache dataCache) {
        super(minSize, dataCache);
    }

    public void clear(Object data) {
        byte[] bdata = (byte[]) data;
        Arrays.fill(bdata, (byte) 0);
    }

    /**
     * Makes up to 23 attempts: once directly, once after asking the cache to free length * 2
     * bytes, once after ensureFreeMemory(-1L), then 20 more each after a random pause below 300 ms
     * and another -1L request; if all fail, the third OutOfMemoryError is rethrown.
     */
    public Object allocateNew() {
        try {
            return new byte[(int) length];
        } catch (OutOfMemoryError ex) {
            dataCache.ensureFreeMemory(length * 2);
            try {
                return new byte[(int) length];
            } catch (OutOfMemoryError ex2) {
                dataCache.ensureFreeMemory(-1L);
                try {
                    return new byte[(int) length];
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
                            return new byte[(int) length];
                        } catch (OutOfMemoryError ex4) {
                        }
                    }
                    LOGGER.warn("allocation of " + (length) + " failed");
                    throw ex3;
                }
            }
        }
    }

    public void readNative(Object data, String fileName) throws IOException {
        readNativeBytes((byte[]) data, fileName);
    }

    public void readNIO(Object data, 
            String fileName) throws IOException {
        byte[] bdata = (byte[]) data;
        // Maps exactly bdata.length bytes from position 0, so the array length, not the file size,
        // decides how much is read.
        try (RandomAccessFile rf = new RandomAccessFile(fileName, "r")) {
            rf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, bdata.length).order(ByteOrder.nativeOrder());
            rf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, bdata.length).get(bdata);
        }
    }

    
    public void writeNative(Object data, String fileName) throws IOException {
        writeNativeBytes((byte[]) data, fileName);
    }

    public void writeNIO(Object data, 
            String fileName) throws IOException {
        byte[] bdata = (byte[]) data;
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
                rf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, bdata.length).order(ByteOrder.nativeOrder());
                // A READ_WRITE mapping grows a shorter file to bdata.length bytes before the array
                // is copied in.
                rf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0,bdata.length).put(bdata);
            } finally {
                rf.close();
            }
        } catch (IOException ex) {
            // Any IOException, including one from the second open or from mapping, removes the
            // file before being rethrown.
            new File(fileName).delete();
            throw ex;
        }
    }

    public long getSizeEstimate(Object data) {
        // One byte per element; with null data the group's fixed length is used.
        return (data == null) ? length : ((byte[]) data).length;
    }

}
