/*
 * Keeps float arrays of one fixed length, each in its own file, and supplies the allocate, clear,
 * read, write and size hooks of DistinctFileGroup. Reads and writes use either the inherited
 * native float routines or a memory-mapped buffer in native byte order at 4 bytes per element.
 */
package com.renvorio.pacs.memcache.internal;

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
 * Group for storing {@code float[]} arrays of one fixed length.
 */
public class CachedFloatGroup extends DistinctFileGroup {

    
    public CachedFloatGroup(long length, DataCache dataCache) {
        super(length, dataCache);
    }

    public void clear(Object data) {
        float[] fdata = (float[]) data;
        Arrays.fill(fdata, 0.0f);
    }

    /**
     * Makes three attempts: directly, after asking the cache to free length * 6 bytes (e.g. 1000
     * floats ask for 6000), then after ensureFreeMemory(-1L); the last OutOfMemoryError propagates
     * to the caller.
     */
    public Object allocateNew() {
        try {
            return new float[(int) length];
        } catch (OutOfMemoryError ex) {
            dataCache.ensureFreeMemory(length * 6);
            try {
                return new float[(int) length];
            } catch (OutOfMemoryError ex2) {
                dataCache.ensureFreeMemory(-1L);
                return new float[(int) length];
            }
        }
    }

    public void readNative(Object data, String fileName) throws IOException {
        readNativeFloats((float[]) data, fileName);
    }

    public void readNIO(Object data, 
            String fileName) throws IOException {
        float[] fdata = (float[]) data;
        try (RandomAccessFile rf = new RandomAccessFile(fileName, "r")) {
            // Maps length * 4 bytes from position 0, e.g. 1000 floats map 4000 bytes.
            MappedByteBuffer mbb = rf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, fdata.length * 4);
            // Native byte order has to match the order writeNIO used, or the values come back
            // scrambled.
            mbb.order(ByteOrder.nativeOrder());
            mbb.asFloatBuffer().get(fdata);
        }
    }

    
    public void writeNative(Object data, String fileName) throws IOException {
        writeNativeFloats((float[]) data, fileName);
    }

    public void writeNIO(Object data, 
            String fileName) throws IOException {
        float[] fdata = (float[]) data;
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
                MappedByteBuffer mbb = rf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, fdata.length * 4);
                mbb.order(ByteOrder.nativeOrder());
                mbb.asFloatBuffer().put(fdata);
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
        // Size in bytes at 4 per float, using the fixed length when data is null.
        return (data == null) ? length * 4 : ((float[]) data).length * 4;
    }

}
