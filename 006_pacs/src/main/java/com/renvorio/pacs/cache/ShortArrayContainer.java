package com.renvorio.pacs.cache;

/**
 * This class is used as internal container for <b>short</b> array items.
 * It extends the abstract class
 * {@link com.renvorio.pacs.cache.AbstractArrayContainer
 * AbstractArrayContainer}.
 *
 */
public class ShortArrayContainer extends AbstractArrayContainer {

	/**
	 * Public and mutable: the container keeps the caller's array rather than a copy, so changes to
	 * either are visible in both.
	 */
	public short[] data;

	public ShortArrayContainer(short[] array) {
		// Covers the whole array, e.g. a length 10 array gives offset 0 and size 10; a null array
		// throws NullPointerException here.
		this(array, 0, array.length);
	}

	public ShortArrayContainer(short[] array, int offset, int size) {
		super(offset, size);
		this.data = array;
	}

	@Override
	public short[] getData() {
		return data;
	}

	@Override
	public int getArrayLength() {
		// Reports the full backing array length, which can exceed the size given to the
		// constructor.
		return data.length;
	}

}
