package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IDisplaySetFilter;
import com.dordarex.jvision.main.DisplaySetEvaluable;
import com.dordarex.util.expressions.BooleanExpression;
import com.dordarex.util.expressions.IEvaluationContext;

import org.apache.commons.lang3.StringUtils;

/**
 * Default implementation for a {@link IDisplaySetFilter}.
 * 
 *
 */
public class BooleanExpressionDisplaySetFilter implements IDisplaySetFilter {

    /** The condition */
    private final BooleanExpression condition;

    /**
     * 
     * Returns a new instance. The <code>condition</code> parameter is a 
     * boolean expression as described in {@link BooleanExpression}.
     * 
     * 
     * @param condition optional condition
     */
    public BooleanExpressionDisplaySetFilter(String condition) {
        // A null or blank condition leaves the filter with no expression, and it then accepts
        // every display set.
        this.condition = createBooleanExpression(condition);
    }

    private static BooleanExpression createBooleanExpression(String condition) 
    {
        if (StringUtils.isBlank(condition)) {
            return null;
        } else {
            return new BooleanExpression(condition);
        }
    }

    /**
     * Returns true if there is no condition or the boolean expression evaluates to true.
     */
    public boolean evaluate(IDisplaySet displaySet) 
    {
        // The expression is evaluated against the display set's representative frame together with
        // the display set itself.
        return condition == null 
            || condition.evaluate((IEvaluationContext) new DisplaySetEvaluable(displaySet.getOneObject(), displaySet));
    }
}
