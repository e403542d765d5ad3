package com.renvorio.pacs.tools;

/**
 * An object that holds resources which are released by {@link #dispose()}.
 */
public interface IDisposable {

	/**
	 * Whether a second call is allowed is up to the implementation.
	 */
	void dispose();
}
