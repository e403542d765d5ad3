/*
 * Cache group for TYPE_INT_ARGB BufferedImages of one size, which also persists their int pixel
 * arrays to files through memory-mapped NIO or the inherited native int helpers. A group name
 * "WxH" with one nonpositive side is resolved by the CacheID constructor from the cached file's
 * length, counting four bytes per pixel. Allocation retries after asking the DataCache to free
 * memory.
 */
package com.renvorio.pacs.impaxee.cache;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.DistinctFileGroup;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class BufferedImageGroup extends DistinctFileGroup {

	private int width;
	private int height;

	public BufferedImageGroup(final DataCache c, final int w, final int h) {
		super((long) w * h, c);
		this.width = w;
		this.height = h;
	}

	/**
	 * The group name is split at the first 'x'; w and h are kept unless one parsed side is
	 * nonpositive and the cached file exists, e.g. group "0x300" with a 360000-byte file gives
	 * width 360000/4/300 = 300.
	 */
	public BufferedImageGroup(final DataCache c, final int w, final int h, final CacheID id) {
		super((long) w * h, c);
		String grp = id.getGroup();
		String w_str = grp.substring(0,grp.indexOf('x'));
		String h_str = grp.substring(w_str.length()+1);
		int widthOfId = Integer.parseInt( w_str);
		int heightOfId = Integer.parseInt( h_str);
		long realWidth=0;
		long realHeight=0;
		
		this.width = w;
		this.height = h;
		if( widthOfId<=0){
			String fileName = dataCache.getParameters().getLocation() + File.separatorChar + id;
			File cachedfile = new File(fileName);
			if (cachedfile.exists())
			{
				realWidth = ((cachedfile.length()/4)/(heightOfId));
				this.width = (int) realWidth;
			}
		}else if( heightOfId<=0){
			String fileName = dataCache.getParameters().getLocation() + File.separatorChar + id;
			File cachedfile = new File(fileName);
			if (cachedfile.exists())
			{

				realHeight = ((cachedfile.length()/4)/(widthOfId));
				this.height = (int) realHeight;
			}
		}	
	}

	@Override
	public Object allocateNew() {
		try {
			return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		} catch (OutOfMemoryError e) {
			dataCache.ensureFreeMemory(width * height * 6);
			try {
				return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			} catch (OutOfMemoryError e2) {
				dataCache.ensureFreeMemory(-1);
				return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			}
		}
	}

	@Override
	public void clear(Object omo) {
	}

	@Override
	public long getSizeEstimate(Object o) {
		return width * height * 4;
	}

	/**
	 * Maps exactly pixels.length*4 bytes read-only in native byte order and copies them into the
	 * image's backing array, so the file must hold at least that many bytes.
	 */
	@Override
	public void readNIO(Object data, String fileName) throws IOException {
		int[] pixels = ((DataBufferInt) ((BufferedImage) data).getRaster().getDataBuffer()).getData();
		RandomAccessFile rf = new RandomAccessFile(fileName, "r");
		try {
			MappedByteBuffer mbb = rf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, pixels.length * 4);
			mbb.order(ByteOrder.nativeOrder());
			mbb.asIntBuffer().get(pixels);
		} finally {
			rf.close();
		}
	}

	@Override
	public void readNative(Object data, String fileName) throws IOException {
		readNativeInts(((DataBufferInt) ((BufferedImage) data).getRaster().getDataBuffer()).getData(), fileName);
	}

	/**
	 * A missing parent directory is created after the first FileNotFoundException; any IOException
	 * after that deletes the file before rethrowing, so a partly written file is removed.
	 */
	@Override
	public void writeNIO(Object data, String fileName) throws IOException {
		int[] pixels = ((DataBufferInt) ((BufferedImage) data).getRaster().getDataBuffer()).getData();
		try {
			RandomAccessFile rf = null;
			try {
				rf = new RandomAccessFile(fileName, "rw");
			} catch (FileNotFoundException fe) {
				new File(fileName).getParentFile().mkdirs();
				rf = new RandomAccessFile(fileName, "rw");
			}
			try {
				MappedByteBuffer mbb = rf.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, pixels.length * 4);
				mbb.order(ByteOrder.nativeOrder());
				mbb.asIntBuffer().put(pixels);
			} finally {
				rf.close();
			}
		} catch (IOException e) {
			new File(fileName).delete();
			throw e;
		}
	}

	@Override
	public void writeNative(Object data, String fileName) throws IOException {
		writeNativeInts(((DataBufferInt) ((BufferedImage) data).getRaster().getDataBuffer()).getData(), fileName);
	}
}
