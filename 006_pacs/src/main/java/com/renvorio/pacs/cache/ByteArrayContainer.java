package com.renvorio.pacs.cache;

/**
 * This class is used as internal container for <b>byte</b> array items.
 * It extends the abstract class
 * {@link com.renvorio.pacs.cache.AbstractArrayContainer
 * AbstractArrayContainer}.
 *
 */
public class ByteArrayContainer extends AbstractArrayContainer {

	/**
	 * Public and mutable: the container keeps the caller's array rather than a copy.
	 */
	public byte[] data;

	public ByteArrayContainer(byte[] array) {
		// Covers the whole array: offset 0 and size equal to its length. A null array throws here.
		this(array, 0, array.length);
	}

	public ByteArrayContainer(byte[] array, int offset, int size) {
		super(offset, size);
		this.data = array;
	}

	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public int getArrayLength() {
		// Length of the whole array, not the size passed to the constructor.
		return data.length;
	}

}
