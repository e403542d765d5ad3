package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.OperatorEnum;
import com.dordarex.util.expressions.StringNode;

/**
 * True if any of the elements of the right hand side is contained in the element of the left
 * side.
 */
public class StringIncludesOneOfNode extends NodeTuple<StringNode> implements BooleanNode {

  public StringIncludesOneOfNode(StringNode left, StringNode right) {
    super(left, right);
  }

  @Override
  public OperatorEnum getOperator() {
    return OperatorEnum.INCLUDESONEOF;
  }

  @Override
  public boolean evaluate(IEvaluationContext ec) {
    String s1 = left.evaluate(ec);
    // An empty right array gives false; an empty string element in it matches any left value,
    // because every string contains "".
    String[] s2 = right.evaluate2(ec);

    for (String el : s2) {
      if (s1.contains(el)) {
        return true;
      }
    }
    return false;
  }

}
