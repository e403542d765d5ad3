package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.OperatorEnum;
import com.dordarex.util.expressions.StringNode;

/**
 * A simple 'startsWith' node.
 * 
 * 
 **/
public class StringStartsWithNode extends NodeTuple<StringNode> implements BooleanNode {

  /**
   * Constructor.
   * 
   * @param left an expression node of a string
   * @param right an expression node of a string
   */
  public StringStartsWithNode(StringNode left, StringNode right) {
    super(left, right);
  }

  @Override
  public OperatorEnum getOperator() {
    return OperatorEnum.STARTSWITH;
  }

  /**
   * {@inheritDoc} <code>true</code> if left starts with right
   */
  public boolean evaluate(IEvaluationContext ec) {
    String s1 = left.evaluate(ec);
    String s2 = right.evaluate(ec);

    // An empty right side always matches; a null from either side throws.
    return s1.startsWith(s2);
  }

}
