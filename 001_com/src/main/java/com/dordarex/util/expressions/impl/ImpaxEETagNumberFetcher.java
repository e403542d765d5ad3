package com.dordarex.util.expressions.impl;

import com.dordarex.util.expressions.IEvaluableData;
import com.dordarex.util.expressions.IEvaluablePrivateData;
import com.dordarex.util.expressions.IEvaluationContext;

import org.dcm4che3.data.Attributes;

/**
 * A simple evaluation context which does not perform any checks; each tag resolves to its own number as a string.
 */
public class ImpaxEETagNumberFetcher implements IEvaluationContext, IEvaluableData {

    /**
     * Returns the tag in decimal, not hex: 0x00100010 gives "1048592".
     */
    public String resolveString(int tag) {
        return Integer.toString(tag);
    }

    public IEvaluableData getData() {
        return this;
    }

    /**
     * No private data is offered; callers get null.
     */
    public IEvaluablePrivateData getVisual() {
        return null;
    }

    /**
     * Only single-value string lookup is supported; enhanced and multi-value lookups throw.
     */
    public Attributes resolveStringEnhanced(int[] tagPath, int tag) {
        throw new UnsupportedOperationException();
    }

    public String[] resolveStrings(int tag) {
        throw new UnsupportedOperationException();
    }

}
