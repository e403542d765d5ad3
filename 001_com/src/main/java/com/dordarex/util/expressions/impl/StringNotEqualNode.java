package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.CompareOperation;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.OperatorEnum;
import com.dordarex.util.expressions.StringNode;

/**
 * Compares two Operations if they are not equal.
 */
public class StringNotEqualNode extends NodeTuple<StringNode> implements BooleanNode, CompareOperation {

  /**
   * Constructor.
   * 
   * @param left an expression node of a string
   * @param right an expression node of a string
   */
  public StringNotEqualNode(StringNode left, StringNode right) {
    super(left, right);
  }

  @Override
  public OperatorEnum getOperator() {
    return OperatorEnum.NOT_EQUAL;
  }

  /**
   * {@inheritDoc} <code>true</code> if left is not equal to right
   */
  public boolean evaluate(IEvaluationContext ec) {
    // Exact, case-sensitive inequality; a null from either side throws instead of counting as
    // different.
    return !left.evaluate(ec).equals(right.evaluate(ec));
  }

}
