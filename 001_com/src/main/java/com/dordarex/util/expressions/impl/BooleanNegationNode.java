/*
 * Unary NOT node that evaluates its single boolean child and inverts the result. It exposes that
 * child through getSubNode and prints as "NOT " followed by the child's text.
 */
package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.ExpressionNode;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.LogicOperation;
import com.dordarex.util.expressions.OperatorEnum;

public class BooleanNegationNode implements BooleanNode, LogicOperation {

    private BooleanNode child;

    public BooleanNegationNode(BooleanNode child) {
        this.child = child;
    }

    @Override
    public OperatorEnum getOperator() {
        return OperatorEnum.NOT;
    }

    /**
     * The child is handed back typed as ExpressionNode, which compiles only because BooleanNode is
     * assignable to it.
     */
    public ExpressionNode getSubNode() {
        return child;
    }

    @Override
    public boolean evaluate(IEvaluationContext ec) {
        return !child.evaluate(ec);
    }

    @Override
    public String toString() {
        return "NOT " + child;
    }

}
