/*
 * Stores short arrays wrapped in ShortArrayContainer objects for the blocked cache mode and moves
 * their element ranges between the heap and a backing file at a given byte position. A container's
 * array is either borrowed from the data cache's short group or allocated directly at a rounded-up
 * size. I/O goes either through the ArrayIO native routines on the inherited file handle or
 * through a memory-mapped region of the inherited file channel, with two bytes per short.
 */
package com.renvorio.pacs.memcache.blocked;

import com.renvorio.pacs.cache.AbstractArrayContainer;
import com.renvorio.pacs.cache.ShortArrayContainer;
import com.renvorio.pacs.memcache.ArrayIO;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectGroup;

import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Group for storing short-arrays in array-container and blocked cache mode.
 */
public class ShortArrayContainerGroup extends AbstractArrayContainerGroup {
    
    public ShortArrayContainerGroup(DataCache dataCache) {
        super(dataCache);
        // typeMultiplier holds the byte width of one short element, and both constructors set it
        // after the superclass constructor has run.
        typeMultiplier = 2;
    }

    public ShortArrayContainerGroup(DataCache dataCache, String commonFile) {
        super(dataCache, commonFile);
        typeMultiplier = 2;
    }
    
    protected AbstractArrayContainer createArrayContainer(long offset, long length, int andDirty) {
        // Takes an uncleared array from the short group chosen for length, passing the dirty flag
        // through, and wraps it starting at index 0 with offset cast to int as the third argument.
        return new ShortArrayContainer((short[]) dataCache.getShortGroup(length).allocateObject(false, andDirty), 0, (int) offset);
    }
    
    public ICachedObjectGroup getArrayGroup(long minimumSize) {
        return dataCache.getShortGroup(minimumSize);
    }

    public Object allocateObject(boolean clear, int dirty) {
        return null;
    }

    public Object allocateObject(boolean clear, Object[] parametrization, int dirty) {
        // The first parametrization entry must be a Number giving the element count.
        int orig = ((Number) parametrization[0]).intValue();
        // The array is sized by roundUpSize(orig) while the container records orig, so only the
        // first orig elements are in use.
        int length = AbstractArrayContainer.roundUpSize(orig);

        short[] content;
        // With clear set the array comes back zeroed from allocAndClearShorts; otherwise it holds
        // whatever allocShorts returns.
        if (clear) {
            content = dataCache.allocAndClearShorts(length);
        } else {
            content = dataCache.allocShorts(length);
        }
        return new ShortArrayContainer(content, 0, orig);
    }

    public long getSizeEstimate(Object data) {
        // The estimate in bytes is the data length plus 8 elements, times 2, e.g. 1000 shorts give
        // (1000 + 8) * 2 = 2016.
        return (((AbstractArrayContainer) data).getDataLength() + 8) * 2;
    }

    protected void writeNative(AbstractArrayContainer container, long pos) throws IOException {
        // Writes getDataLength shorts, starting at the container's offset, to byte position pos;
        // any non-zero error code becomes an IOException carrying ArrayIO's message.
        long errorCode = ArrayIO.writeShortArray((short[]) container.getData(), pos, container.getOffset(), container.getDataLength(), nativeFileHandle);
        if (errorCode != 0) {
            throw new IOException(ArrayIO.getErrorMessage(errorCode));
        }
    }

    protected void writeNIO(AbstractArrayContainer container, long pos) throws IOException {
        FileChannel fc = df.getChannel();
        if (container == null) {
            throw new NullPointerException();
        }
        if (fc == null) {
            throw new NullPointerException();
        }
        // Maps exactly dataLength * 2 bytes at pos, e.g. 500 shorts map 1000 bytes; native byte
        // order matches what readNIO uses.
        MappedByteBuffer mbb  = fc.map(FileChannel.MapMode.READ_WRITE, pos, container.getDataLength()*2);
        mbb.order(ByteOrder.nativeOrder());
        mbb.asShortBuffer().put((short[])container.getData(), container.getOffset(), container.getDataLength());
        // Only permanent caches force the mapped pages to disk before returning.
        if (dataCache.getParameters().isPermanent()) {
            mbb.force();
        }
    }

    protected void readNative(AbstractArrayContainer container, long start) throws IOException {
        long errorCode = ArrayIO.readShortArray((short[]) container.getData(), start, container.getOffset(), container.getDataLength(), nativeFileHandle);
        if (errorCode != 0) {
            throw new IOException(ArrayIO.getErrorMessage(errorCode));
        }
    }
    
    protected void readNIO(AbstractArrayContainer container, long start) throws IOException {
        // Maps read-only the same byte span that a write of this length covers and copies it into
        // the array from index 0.
        MappedByteBuffer mbb  = df.getChannel().map(FileChannel.MapMode.READ_ONLY, start, container.getDataLength()*2);
        mbb.order(ByteOrder.nativeOrder());
        mbb.asShortBuffer().get((short[])container.getData(), 0, container.getDataLength());
    }
    
}
