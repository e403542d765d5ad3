/*
 * Leaf number node holding a fixed double that evaluate returns regardless of context; getValue
 * returns the same value boxed as a Double.
 */
package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.NumberNode;

public class NumberConstantNode implements NumberNode {

    private double value;

    public NumberConstantNode(double value) {
        this.value = value;
    }

    public double evaluate(IEvaluationContext ec) {
        return value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints Java's double form, so a literal 5 appears as "5.0".
        return Double.toString(value);
    }

}
