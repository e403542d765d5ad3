/*
 * Comparison node, usable wherever a boolean node is expected, that is true when its two number
 * sub-expressions evaluate to equal doubles.
 */
package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.CompareOperation;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.NumberNode;
import com.dordarex.util.expressions.OperatorEnum;

public class NumberEqualNode extends NodeTuple<NumberNode> implements
        BooleanNode, CompareOperation {

    public NumberEqualNode(NumberNode leftNode, NumberNode rightNode) {
        super(leftNode, rightNode);
    }

    @Override
    public boolean evaluate(IEvaluationContext ec) {
        // Uses exact == on doubles, so a NaN on either side gives false and values differing only
        // by rounding compare unequal.
        return getLeft().evaluate(ec) == getRight().evaluate(ec);
    }

    @Override
    public OperatorEnum getOperator() {
        return OperatorEnum.EQUAL;
    }

}
