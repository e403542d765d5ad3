/*
 * Leaf node for a string literal. The text is upper-cased with the default locale and null is
 * treated as empty, so evaluate, getValue and toString all return the upper-cased form. Text
 * containing a backslash is also split into parts for evaluate2.
 */
package com.dordarex.util.expressions.impl;

import com.renvorio.pacs.tools.Pattern;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.StringNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class StringConstantNode implements StringNode {

    public final static char MULTI_VALUE_DELIMITER = '\\';

    private final String value;
    private final String[] values;

    public StringConstantNode(String text) {
        // just compare strings in upper case..
        this.value = (text != null) ? text.toUpperCase(Locale.getDefault()) : ""; //$NON-NLS-1$
        if (this.value.indexOf(MULTI_VALUE_DELIMITER) > -1) {
            // Splits with Pattern.BACK_SLASH and then drops empty pieces, so values never holds an
            // empty string.
            List<String> tempValues = new ArrayList<String>(Arrays.asList(Pattern.BACK_SLASH.split(this.value)));
            for (Iterator<String> it = tempValues.iterator(); it.hasNext();) {
                String checkString = it.next();
                if (checkString.length() == 0) {
                    it.remove();
                }
            }
            values = tempValues.toArray(new String[tempValues.size()]);
        }
        else {
            values = null;
        }
    }

    public String evaluate(IEvaluationContext ec) {
        return value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * When the text has no backslash, a fresh one-element array holding the whole value is
     * returned; otherwise the same stored array is returned on every call.
     */
    public String[] evaluate2(IEvaluationContext ec) {
        if (values == null) {
            return new String[] { value };
        }
        else {
            return values;
        }
    }

    @Override
    public String toString() {
        return value;
    }

}
