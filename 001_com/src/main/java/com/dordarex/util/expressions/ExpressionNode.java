/*
 * Common marker type for the boolean and numeric expression tree nodes.
 */
package com.dordarex.util.expressions;

public interface ExpressionNode
{
	
}
