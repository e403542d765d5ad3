/*
 * Marker for operations whose operator compares values; it adds nothing to Operation.
 */
package com.dordarex.util.expressions;

public interface CompareOperation
	extends Operation
{


}
