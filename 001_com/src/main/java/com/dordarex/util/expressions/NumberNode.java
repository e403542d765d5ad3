/*
 * An expression tree node that yields a double from an evaluation context.
 */
package com.dordarex.util.expressions;

public interface NumberNode
	extends ExpressionNode
{
	double evaluate(IEvaluationContext eval);
}
