/*
 * Boolean node that is true when the left string sub-expression's result does not contain the
 * right one's, the exact inverse of StringContainsNode's test.
 */
package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.OperatorEnum;
import com.dordarex.util.expressions.StringNode;

public class StringDoesNotContainNode extends NodeTuple<StringNode> implements
        BooleanNode {

    public StringDoesNotContainNode(StringNode leftNode, StringNode rightNode) {
        super(leftNode, rightNode);
    }

    public boolean evaluate(IEvaluationContext ec) {
        String s1 = left.evaluate(ec);
        String s2 = right.evaluate(ec);
        // The check is case-sensitive, and with an empty right string the result is always false.
        return !s1.contains(s2);
    }

    public OperatorEnum getOperator() {
        return OperatorEnum.DOESNOTCONTAIN;
    }

}
