/*
 * An expression tree node that yields true or false from an evaluation context.
 */
package com.dordarex.util.expressions;

public interface BooleanNode
	extends ExpressionNode
{
	boolean evaluate(IEvaluationContext eval);
}
