/*
 * Anything in an expression that reports the OperatorEnum it applies.
 */
package com.dordarex.util.expressions;

public interface Operation
{
	OperatorEnum getOperator();
}
