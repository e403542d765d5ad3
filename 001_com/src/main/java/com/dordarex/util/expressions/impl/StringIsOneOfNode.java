package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.OperatorEnum;
import com.dordarex.util.expressions.StringNode;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Returns true if any of the elements of the left hand side is contained in the elements of the
 * right side.
 * 
 * 
 **/
public class StringIsOneOfNode extends NodeTuple<StringNode> implements BooleanNode {

  /**
   * Constructor.
   * 
   * @param left an expression node of a string
   * @param right an expression node of a string
   */
  public StringIsOneOfNode(StringNode left, StringNode right) {
    super(left, right);
  }

  @Override
  public OperatorEnum getOperator() {
    return OperatorEnum.ISONEOF;
  }

  /**
   * {@inheritDoc} <code>true</code> if left is one of right
   */
  public boolean evaluate(IEvaluationContext ec) {
    String[] s1 = getLeft().evaluate2(ec);
    String[] s2 = getRight().evaluate2(ec);

    // An empty left array yields false; any single shared value is enough for true.
    for (String el : s1) {
      // ArrayUtils.contains compares with equals and treats a null right array as empty.
      if (ArrayUtils.contains(s2, el)) {
        return true;
      }
    }

    return false;
  }

}
