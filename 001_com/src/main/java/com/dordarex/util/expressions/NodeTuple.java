package com.dordarex.util.expressions;

/**
 * Base of the binary nodes: holds the left and the right operand; each names its operator.
 */
public abstract class NodeTuple<T extends ExpressionNode> implements Operation
{
	protected final T left;

	protected final T right;

	/**
	 * Operands are set once and never checked for null.
	 */
	public NodeTuple(T left, T right)
	{
		this.left = left;
		this.right = right;
	}

	public T getLeft()
	{
		return left;
	}

	public T getRight()
	{
		return right;
	}

}
