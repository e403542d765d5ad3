/*
 * Callback invoked when the TokenData it watches changes.
 */
package com.dordarex.base.data;

public interface TokenListener
{

	void tokenChanged(TokenData source);
}
