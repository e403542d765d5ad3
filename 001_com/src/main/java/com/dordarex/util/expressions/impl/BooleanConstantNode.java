/*
 * Leaf boolean node that returns the value it was built with, ignoring the evaluation context;
 * toString prints it as "true" or "false".
 */
package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.BooleanNode;
import com.dordarex.util.expressions.IEvaluationContext;

public class BooleanConstantNode implements BooleanNode {

    private boolean value;

    public BooleanConstantNode(boolean value) {
        this.value = value;
    }

    public boolean evaluate(IEvaluationContext ec) {
        return value;
    }

    @Override
    public String toString() {
        return Boolean.toString(value);
    }
}
