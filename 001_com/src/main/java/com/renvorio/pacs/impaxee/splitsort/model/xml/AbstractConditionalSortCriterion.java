package com.renvorio.pacs.impaxee.splitsort.model.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for criteria with sort fields (and else sort fields)
 */
public abstract class AbstractConditionalSortCriterion extends AbstractConditionalCriterion {
    /**
     * Sort fields and else sort fields start empty and never hold null, because both add methods
     * drop null arguments.
     */
    private List<SortField> sortFields = new ArrayList<>();
    private List<SortField> elseSortFields = new ArrayList<>();

    /**
     * @param sortField
     *            to add
     */
    public void addSortField(SortField sortField) {
        if (null != sortField) {
            sortFields.add(sortField);
        }
    }

    /**
     * @param index
     *            of field to return
     * @return the indexed sort field or {@code null} if index is out of range
     */
    public SortField getSortField(int index) {
        if ((index >= 0) && (index < sortFields.size())) {
            return sortFields.get(index);
        } else {
            return null;
        }
    }

    /**
     * @param sortField
     *            to add
     */
    public void addElseSortField(SortField sortField) {
        if (null != sortField) {
            elseSortFields.add(sortField);
        }
    }

    /**
     * @param index
     *            of field to return
     * @return the indexed else sort field or {@code null} if index is out of
     *         range
     */
    public SortField getElseSortField(int index) {
        if ((index >= 0) && (index < elseSortFields.size())) {
            return elseSortFields.get(index);
        } else {
            return null;
        }
    }

    /**
     * @return list of all sort fields
     */
    public List<SortField> sortFields() {
        // Returns the live list, not a copy, so changes made through it change this criterion.
        return sortFields;
    }

    /**
     * @return {@code true} if there are any else sort fields defined
     */
    public boolean hasElseSortFields() {
        return !elseSortFields.isEmpty();
    }

    /**
     * @return list of all else sort fields
     */
    public List<SortField> elseSortFields() {
        // Like sortFields(), this is the live list and not a copy.
        return elseSortFields;
    }

}
