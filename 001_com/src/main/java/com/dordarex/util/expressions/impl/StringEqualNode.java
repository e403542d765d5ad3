package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.CompareOperation;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.OperatorEnum;
import com.dordarex.util.expressions.StringNode;

/**
 * A simple 'equals' node.
 * 
 * 
 */
public class StringEqualNode extends NodeTuple<StringNode> implements BooleanNode, CompareOperation {

  /**
   * Constructor.
   * 
   * @param left an expression node of a string
   * @param right an expression node of a string
   */
  public StringEqualNode(StringNode left, StringNode right) {
    super(left, right);
  }

  /**
   * {@inheritDoc} <code>true</code> if left is equal to right
   */
  public boolean evaluate(IEvaluationContext ec) {
    // Comparison is exact and case-sensitive; tag values reaching here are already uppercased by
    // the tag nodes, so literals must be uppercase to match.
    return left.evaluate(ec).equals(right.evaluate(ec));
  }

  /**
   * {@inheritDoc}
   */
  public OperatorEnum getOperator() {
    return OperatorEnum.EQUAL;
  }

}
