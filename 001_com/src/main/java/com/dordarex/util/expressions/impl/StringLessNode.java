package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.CompareOperation;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.OperatorEnum;
import com.dordarex.util.expressions.StringNode;

/**
 * A simple 'less then' node.
 * 
 * 
 **/
public class StringLessNode extends NodeTuple<StringNode> implements BooleanNode, CompareOperation {

  /**
   * Constructor.
   * 
   * @param left an expression node of a string
   * @param right an expression node of a string
   */
  public StringLessNode(StringNode left, StringNode right) {
    super(left, right);
  }

  @Override
  public OperatorEnum getOperator() {
    return OperatorEnum.LESS_THAN;
  }

  /**
   * {@inheritDoc} <code>true</code> if left is smaller than right
   */
  public boolean evaluate(IEvaluationContext ec) {
    // Lexicographic compareTo, not numeric: "10" < "9" is true.
    return left.evaluate(ec).compareTo(right.evaluate(ec)) < 0;
  }

}
