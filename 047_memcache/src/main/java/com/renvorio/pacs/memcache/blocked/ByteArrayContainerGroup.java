/*
 * Byte-array variant: typeMultiplier stays 1, so element counts equal byte counts. Containers used
 * for reading wrap a byte group array of the rounded size with data length set to the stored
 * length. Containers for callers come from the parametrized allocateObject with a size rounded up
 * by roundUpSize. Writes copy dataLength bytes from the container's offset, natively or through a
 * mapped buffer.
 */
package com.renvorio.pacs.memcache.blocked;

import com.renvorio.pacs.cache.AbstractArrayContainer;
import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.memcache.ArrayIO;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectGroup;

import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ByteArrayContainerGroup extends AbstractArrayContainerGroup {

	public ByteArrayContainerGroup(DataCache cache) {
		super(cache);
	}
	public ByteArrayContainerGroup(DataCache cache, String commonFile) {
		super(cache, commonFile);
	}

	@Override
	protected AbstractArrayContainer createArrayContainer(long length, long rounded, int priority) {
		// The array is taken uncleared from the byte group for the rounded size, and the container
		// covers only its first length bytes.
		return new ByteArrayContainer((byte[])dataCache.getByteGroup(rounded).allocateObject(false, priority), 0, (int)length);
	}
	
	@Override
	public ICachedObjectGroup getArrayGroup(long length) {
		return dataCache.getByteGroup(length);
	}

	
	@Override
	public Object allocateObject(boolean clear, int priority) {
		// Without parametrization there is no size to use, so null is returned.
		return null;
	}

	@Override
	public Object allocateObject(boolean clear, Object[] parametrization, int priority) {
		// parametrization[0] is the requested byte count. The array is rounded up, but the
		// container's data length stays at the original value.
		int orig = ((Number)parametrization[0]).intValue();
		int length = AbstractArrayContainer.roundUpSize(orig);
		byte[] content;
		if(clear) {
			content = dataCache.allocAndClearBytes(length);
		} else {
			content = dataCache.allocBytes(length);
		}
		return new ByteArrayContainer(content, 0, orig);
	}
	
	@Override
	public long getSizeEstimate(Object data) {
		// The data bytes plus 8.
		return ((AbstractArrayContainer)data).getDataLength() + 8;
	}

	@Override
	protected void writeNative(AbstractArrayContainer container, long pos)
			throws IOException {
		long errorCode = ArrayIO.writeByteArray((byte[])container.getData(), pos, container.getOffset(),container.getDataLength(), nativeFileHandle);
		if(errorCode != 0L){
			throw new IOException(ArrayIO.getErrorMessage(errorCode));
		}
	}

	@Override
	protected void writeNIO(AbstractArrayContainer container, long pos) throws IOException {
		FileChannel fc = df.getChannel();
		if(container == null) throw new NullPointerException();
		if(fc == null) throw new NullPointerException();
		MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_WRITE, pos, container.getDataLength());
		mbb.order(ByteOrder.nativeOrder());
		mbb.put((byte[])container.getData(), container.getOffset(), container.getDataLength());
		if(dataCache.getParameters().isPermanent()) {
			mbb.force();
		}
	}

	@Override
	protected void readNative(AbstractArrayContainer container, long start)
			throws IOException {
		// Fills dataLength bytes starting at the container's offset; a non-zero code becomes an
		// IOException.
		long errorCode = ArrayIO.readByteArray((byte[])container.getData(), start, container.getOffset(),container.getDataLength(), nativeFileHandle);
		if(errorCode != 0L){
			throw new IOException(ArrayIO.getErrorMessage(errorCode));
		}
	}

	@Override
	protected void readNIO(AbstractArrayContainer container, long start)
			throws IOException {
		MappedByteBuffer mbb = df.getChannel().map(FileChannel.MapMode.READ_ONLY, start, container.getDataLength());
		mbb.order(ByteOrder.nativeOrder());
		mbb.get((byte[])container.getData(), 0, container.getDataLength());
	}
}
