package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.OperatorEnum;
import com.dordarex.util.expressions.StringNode;

/**
 * A simple 'endsWith' node.
 * 
 * 
 **/
public class StringEndsWithNode extends NodeTuple<StringNode> implements BooleanNode {

  /**
   * Constructor.
   * 
   * @param left an expression node of a string
   * @param right an expression node of a string
   */
  public StringEndsWithNode(StringNode left, StringNode right) {
    super(left, right);
  }

  /**
   * {@inheritDoc} <code>true</code> if left ends with right
   */
  public boolean evaluate(IEvaluationContext ec) {
    String s1 = left.evaluate(ec);
    String s2 = right.evaluate(ec);

    // An empty right side always matches, since every string ends with the empty string; a null
    // from either side throws instead of yielding false.
    return s1.endsWith(s2);
  }

  /**
   * {@inheritDoc}
   */
  public OperatorEnum getOperator() {
    return OperatorEnum.ENDSWITH;
  }

}
