package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.CompareOperation;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.OperatorEnum;
import com.dordarex.util.expressions.StringNode;

/**
 * A simple 'greaterThen' node.
 * 
 * 
 **/
public class StringGreaterNode extends NodeTuple<StringNode> implements BooleanNode, CompareOperation {

  /**
   * Constructor.
   * 
   * @param left an expression node of a string
   * @param right an expression node of a string
   */
  public StringGreaterNode(StringNode left, StringNode right) {
    super(left, right);
  }

  public boolean evaluate(IEvaluationContext ec) {
    // Lexicographic compareTo, not numeric: "10" > "9" is false, and a null left value throws.
    return left.evaluate(ec).compareTo(right.evaluate(ec)) > 0;
  }

  @Override
  public OperatorEnum getOperator() {
    return OperatorEnum.GREATER_THAN;
  }

}
