package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.OperatorEnum;
import com.dordarex.util.expressions.StringNode;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Returns true if none of the elements of the left hand side is contained in the elements of the
 * right side.
 * 
 * 
 **/
public class StringIsNoneOfNode extends NodeTuple<StringNode> implements BooleanNode {

  /**
   * Constructor.
   * 
   * @param left an expression node of a string
   * @param right an expression node of a string
   */
  public StringIsNoneOfNode(StringNode left, StringNode right) {
    super(left, right);
  }

  @Override
  public OperatorEnum getOperator() {
    return OperatorEnum.ISNONEOF;
  }

  /**
   * {@inheritDoc} <code>true</code> if left is none of right
   */
  public boolean evaluate(IEvaluationContext ec) {
    String[] s1 = left.evaluate2(ec);
    String[] s2 = right.evaluate2(ec);

    // An empty left array yields true, because there is nothing to find on the right.
    for (String el : s1) {
      // ArrayUtils.contains compares with equals and treats a null right array as empty.
      if (ArrayUtils.contains(s2, el)) {
        return false;
      }
    }
    return true;
  }

}
