/*
 * Exclusive-or node over two boolean sub-expressions, reporting XOR as its operator.
 */
package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.LogicOperation;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.OperatorEnum;

public class BooleanXORNode extends NodeTuple<BooleanNode> implements
        BooleanNode, LogicOperation {

    public BooleanXORNode(BooleanNode leftNode, BooleanNode rightNode) {
        super(leftNode, rightNode);
    }

    public boolean evaluate(IEvaluationContext ec) {
        // Unlike AND and OR, ^ always evaluates both subtrees; the result is true only when
        // exactly one side is true, so true ^ true gives false.
        return getLeft().evaluate(ec) ^ getRight().evaluate(ec);
    }

    public OperatorEnum getOperator() {
        return OperatorEnum.XOR;
    }

}
