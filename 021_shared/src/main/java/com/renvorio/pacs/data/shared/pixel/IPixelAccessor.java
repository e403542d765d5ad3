package com.renvorio.pacs.data.shared.pixel;

/**
 * Holds the decoded pixel data of a frame while it is read; release it (or close it, e.g. in
 * try-with-resources) when done.
 */
public interface IPixelAccessor<U> extends AutoCloseable {

	/**
	 * @return the decoded pixel array (byte[], short[] or int[]), or null after release
	 */
	public U getData();

	/**
	 * @return the mask of the valid bits of a pixel value
	 */
	public int getMask();

	/**
	 * After release, getData() returns null.
	 */
	public void release();

	/**
	 * Redeclared without a throws clause, so try-with-resources needs no catch for close().
	 */
	@Override
	public void close();
}
