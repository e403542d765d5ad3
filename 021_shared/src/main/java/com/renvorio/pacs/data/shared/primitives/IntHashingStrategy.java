package com.renvorio.pacs.data.shared.primitives;

import java.io.Serializable;

/**
 * Interface to support pluggable hashing strategies in maps and sets
 * of primitive ints.
 *
 */

interface IntHashingStrategy extends Serializable
{

	/**
	 * Computes a hash code for the specified value.
	 * 
	 * @param o value for which the hash code is to be computed
	 * @return the hashCode
	 */
	public int computeHashCode(int o);
}
