package com.renvorio.pacs.impaxee.splitsort.model.xml;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Conditional split with split fields and else split fields
 */
public class ConditionalSplitCriterion extends AbstractConditionalCriterion {
    private List<SplitField> splits = new ArrayList<>();
    private List<SplitField> elseSplits = new ArrayList<>();

    public ConditionalSplitCriterion() {
        super();
    }
    
    /**
     * @param initFrom to clone
     */
    public ConditionalSplitCriterion(ConditionalSplitCriterion initFrom) {
        super();
        for (SplitField splitField : initFrom.splits) {
            addSplitField(new SplitField(splitField));
        }
        for (SplitField splitField : initFrom.elseSplits) {
            addElseSplitField(new SplitField(splitField));
        }
    }

    /**
     * @param i
     *            index of split field to return
     * @return the indexed split field or {@code null} if index is out of range
     */
    public SplitField getSplitField(int i) {
        if ((i >= 0) && (i < splits.size())) {
            return splits.get(i);
        } else {
            return null;
        }
    }

    /**
     * @param split
     *            the split field to add
     */
    public final void addSplitField(SplitField split) {
        // Unlike the sort criteria, null fields are not filtered out here, so the lists may
        // contain null.
        splits.add(split);
    }

    /**
     * @param i
     *            index of else split field to return
     * @return the indexed else split field or {@code null} if index is out of range
     */
    public SplitField getElseSplitField(int i) {
        if ((i >= 0) && (i < elseSplits.size())) {
            return elseSplits.get(i);
        } else {
            return null;
        }
    }

    /**
     * @param split
     *            the else split field to add
     */
    public void addElseSplitField(SplitField split) {
        elseSplits.add(split);
    }

    /**
     * @return list of all split fields
     */
    public List<SplitField> splitFields() {
        // Returns the live list, so callers can change the fields of this criterion through it.
        return splits;
    }

    /**
     * @return list of all else split fields
     */
    public List<SplitField> elseSplitFields() {
        return elseSplits;
    }

    /**
     * @return {@code true} if else split fields available
     */
    public boolean hasElseSplitFields() {
        return !elseSplits.isEmpty();
    }
    
    /**
     * Only the main split fields count. A criterion that has only else split fields still counts
     * as empty.
     */
    public boolean isEmpty() {
        return CollectionUtils.isEmpty(splits);
    }
}
