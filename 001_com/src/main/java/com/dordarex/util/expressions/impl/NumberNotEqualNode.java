/*
 * Comparison node, usable as a boolean node, that is true when its two number sub-expressions
 * evaluate to different doubles.
 */
package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.CompareOperation;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.NumberNode;
import com.dordarex.util.expressions.OperatorEnum;

public class NumberNotEqualNode extends NodeTuple<NumberNode> implements
        BooleanNode, CompareOperation {

    public NumberNotEqualNode(NumberNode leftNode, NumberNode rightNode) {
        super(leftNode, rightNode);
    }

    @Override
    public boolean evaluate(IEvaluationContext ec) {
        // Exact != on doubles is the negation of NumberEqualNode's test, so NaN compared with
        // anything, even NaN, gives true.
        return getLeft().evaluate(ec) != getRight().evaluate(ec);
    }

    @Override
    public OperatorEnum getOperator() {
        return OperatorEnum.NOT_EQUAL;
    }

}
