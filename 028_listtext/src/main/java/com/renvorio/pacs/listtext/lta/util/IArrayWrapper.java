package com.renvorio.pacs.listtext.lta.util;

/**
 * Exposes the length of a configured array.
 */
public interface IArrayWrapper
{
	/**
	 * This method returns the length of the configured array
	 */
	public int getLength();
}
