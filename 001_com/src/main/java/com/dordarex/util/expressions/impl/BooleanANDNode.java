/*
 * Boolean AND node that combines two boolean sub-expressions and reports AND as its operator.
 */
package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.LogicOperation;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.OperatorEnum;

public class BooleanANDNode extends NodeTuple<BooleanNode> implements
        BooleanNode, LogicOperation {

    public BooleanANDNode(BooleanNode leftNode, BooleanNode rightNode) {
        super(leftNode, rightNode);
    }

    @Override
    public boolean evaluate(IEvaluationContext ec) {
        // Java's && short-circuits, so when the left operand is false the right subtree is never
        // evaluated against ec.
        return getLeft().evaluate(ec) && getRight().evaluate(ec);
    }

    @Override
    public OperatorEnum getOperator() {
        return OperatorEnum.AND;
    }

}
