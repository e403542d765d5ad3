package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.CompareOperation;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.OperatorEnum;
import com.dordarex.util.expressions.StringNode;

/**
 * A simple 'greaterThen or equals' node.
 * 
 * 
 */
public class StringGreaterEqualNode extends NodeTuple<StringNode> implements BooleanNode, CompareOperation {

  /**
   * Constructor.
   * 
   * @param left an expression node of a string
   * @param right an expression node of a string
   */
  public StringGreaterEqualNode(StringNode left, StringNode right) {
    super(left, right);
  }

  /**
   * {@inheritDoc}
   */
  public boolean evaluate(IEvaluationContext ec) {
    // Ordering is lexicographic by UTF-16 code unit, not numeric, so "10" compares below "9" and
    // numbers of different length order wrongly.
    return left.evaluate(ec).compareTo(right.evaluate(ec)) >= 0;
  }

  /**
   * {@inheritDoc}
   */
  public OperatorEnum getOperator() {
    return OperatorEnum.GREATER_EQUAL;
  }

}
