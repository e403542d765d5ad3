/*
 * Comparison node, usable as a boolean node, that is true when the left number sub-expression is
 * at most the right one.
 */
package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.CompareOperation;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.NumberNode;
import com.dordarex.util.expressions.OperatorEnum;

public class NumberLessEqualNode extends NodeTuple<NumberNode> implements
        BooleanNode, CompareOperation {

    public NumberLessEqualNode(NumberNode leftNode, NumberNode rightNode) {
        super(leftNode, rightNode);
    }

    @Override
    public boolean evaluate(IEvaluationContext ec) {
        // Equal values pass, so 2.0 <= 2.0 is true, while a NaN on either side makes the result
        // false.
        return getLeft().evaluate(ec) <= getRight().evaluate(ec);
    }

    public OperatorEnum getOperator() {
        return OperatorEnum.LESS_EQUAL;
    }

}
