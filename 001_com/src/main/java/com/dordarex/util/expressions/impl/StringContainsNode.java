/*
 * Boolean node that is true when the left string sub-expression's result contains the right one's
 * as a substring; an empty right string always matches.
 */
package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.OperatorEnum;
import com.dordarex.util.expressions.StringNode;

public class StringContainsNode extends NodeTuple<StringNode> implements BooleanNode {

    public StringContainsNode(StringNode leftNode, StringNode rightNode) {
        super(leftNode, rightNode);
    }

    public boolean evaluate(IEvaluationContext ec) {
        String s1 = left.evaluate(ec);
        String s2 = right.evaluate(ec);
        // String.contains is case-sensitive; StringConstantNode upper-cases literals before they
        // reach this comparison.
        return s1.contains(s2);
    }

    public OperatorEnum getOperator() {
        return OperatorEnum.CONTAINS;
    }

}
