/*
 * Marker for operations whose operator combines boolean results.
 */
package com.dordarex.util.expressions;

public interface LogicOperation
	extends Operation
{


}
