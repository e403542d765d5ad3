package com.renvorio.pacs.impaxee.progress;

/**
 * A simple progress mechanism.
 * 
 */
public interface ProgressInterface
{
	/**
	 * Sets the current progress value.
	 */
	public void setValue( int value );
}
