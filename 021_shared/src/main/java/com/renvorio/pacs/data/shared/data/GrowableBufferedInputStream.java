package com.renvorio.pacs.data.shared.data;

import com.renvorio.pacs.cache.ByteArrayContainer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Buffered input stream that keeps every byte read from the start, so the encoded header of a
 * DICOM stream can be taken as it was read ({@link #getCurrentBuffer(boolean, boolean)}). After
 * that it only buffers what mark/reset needs.
 */
public class GrowableBufferedInputStream extends FilterInputStream {

	private static final int INITIAL_SIZE = 32 * 1024;

	/**
	 * Pixel Data (7FE0,0010) as one int: group in the high 16 bits, element in the low 16.
	 */
	private static final int PIXEL_DATA_TAG = 0x7FE00010;

	private byte[] buf = new byte[INITIAL_SIZE];

	/** number of valid bytes in buf */
	private int count;

	/** index of the next byte to read */
	private int pos;

	private int markpos = -1;

	/** true while all bytes are kept */
	private boolean keepAll = true;

	public GrowableBufferedInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Reads more bytes from the underlying stream into the buffer.
	 * 
	 * @return false at the end of the stream
	 */
	private boolean fill() throws IOException {
		// While keepAll is true nothing is dropped, so buf grows to hold every byte read from the
		// start.
		if (!keepAll) {
			// Bytes before the mark, or before pos without a mark, are no longer needed and are
			// shifted out.
			int keep = markpos >= 0 ? markpos : pos;
			if (keep > 0) {
				System.arraycopy(buf, keep, buf, 0, count - keep);
				count -= keep;
				pos -= keep;
				if (markpos >= 0) {
					markpos -= keep;
				}
			}
		}
		// Doubled only when full: 32 KiB becomes 64 KiB, then 128 KiB.
		if (count == buf.length) {
			buf = Arrays.copyOf(buf, buf.length * 2);
		}
		int n = in.read(buf, count, buf.length - count);
		// There is always room here, so the read returns at least one byte or -1 at the end of the
		// stream.
		if (n <= 0) {
			return false;
		}
		count += n;
		return true;
	}

	@Override
	public synchronized int read() throws IOException {
		if (pos >= count && !fill()) {
			return -1;
		}
		return buf[pos++] & 0xFF;
	}

	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (pos >= count && !fill()) {
			return -1;
		}
		// Returns only what is buffered after at most one fill, so fewer than len bytes is normal.
		int n = Math.min(len, count - pos);
		System.arraycopy(buf, pos, b, off, n);
		pos += n;
		return n;
	}

	@Override
	public synchronized long skip(long n) throws IOException {
		if (n <= 0 || (pos >= count && !fill())) {
			return 0;
		}
		int skipped = (int) Math.min(n, count - pos);
		pos += skipped;
		return skipped;
	}

	@Override
	public synchronized int available() throws IOException {
		return (count - pos) + in.available();
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public synchronized void mark(int readlimit) {
		// readlimit is not used; once keepAll is false, every byte from the mark on is kept until
		// a new mark is set.
		markpos = pos;
	}

	@Override
	public synchronized void reset() throws IOException {
		if (markpos < 0) {
			throw new IOException("Resetting to invalid mark");
		}
		pos = markpos;
	}

	/**
	 * Returns the bytes read so far and stops keeping further bytes.
	 * 
	 * @param listenForPixel
	 *            true if the stream stands right after the header of the Pixel Data element: the
	 *            element header is left out, so the result holds the attributes before Pixel Data
	 * @param bigEndian
	 *            the byte order of the dataset, used to find the Pixel Data tag
	 * @return a copy of the bytes read so far
	 */
	public synchronized ByteArrayContainer getCurrentBuffer(boolean listenForPixel, boolean bigEndian) {
		int length = pos;
		if (listenForPixel) {
			// explicit VR: tag, VR, 2 reserved bytes and a 4 byte length; implicit VR: tag and length
			if (isPixelDataTag(pos - 12, bigEndian)) {
				length = pos - 12;
			} else if (isPixelDataTag(pos - 8, bigEndian)) {
				length = pos - 8;
			}
		}
		// From here on fill may drop bytes before pos or the mark, so the header can be taken only
		// now.
		keepAll = false;
		return new ByteArrayContainer(Arrays.copyOf(buf, length));
	}

	private boolean isPixelDataTag(int offset, boolean bigEndian) {
		if (offset < 0) {
			return false;
		}
		int group;
		int element;
		if (bigEndian) {
			group = ((buf[offset] & 0xFF) << 8) | (buf[offset + 1] & 0xFF);
			element = ((buf[offset + 2] & 0xFF) << 8) | (buf[offset + 3] & 0xFF);
		} else {
			group = (buf[offset] & 0xFF) | ((buf[offset + 1] & 0xFF) << 8);
			element = (buf[offset + 2] & 0xFF) | ((buf[offset + 3] & 0xFF) << 8);
		}
		// Little endian bytes E0 7F 10 00 give group 0x7FE0 and element 0x0010, which match.
		return ((group << 16) | element) == PIXEL_DATA_TAG;
	}
}
