/*
 * Exposes the TokenData that an object holds.
 */
package com.dordarex.base.data;

public interface TokenOwner
{

	public TokenData getTokenData();
}
