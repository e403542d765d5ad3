/*
 * Boolean OR node over two boolean sub-expressions, reporting OR as its operator.
 */
package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.LogicOperation;
import com.dordarex.util.expressions.NodeTuple;
import com.dordarex.util.expressions.OperatorEnum;

public class BooleanORNode extends NodeTuple<BooleanNode> implements
        BooleanNode, LogicOperation {

    public BooleanORNode(BooleanNode leftNode, BooleanNode rightNode) {
        super(leftNode, rightNode);
    }

    @Override
    public OperatorEnum getOperator() {
        return OperatorEnum.OR;
    }

    public boolean evaluate(IEvaluationContext ec) {
        // || short-circuits: a true left operand makes the result true without evaluating the
        // right subtree at all.
        return getLeft().evaluate(ec) || getRight().evaluate(ec);
    }

}
