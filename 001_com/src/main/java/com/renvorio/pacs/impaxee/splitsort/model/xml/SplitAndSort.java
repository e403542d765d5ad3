package com.renvorio.pacs.impaxee.splitsort.model.xml;

import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Root element containing criteria lists for different purposes.
 * <ul>
 * <li>conditionalSplitCriteria : split criteria</li>
 * <li>conditionalSortImagesCriteria : criteria for sorting images</li>
 * <li>conditionalSortDisplaySetsCriteria : criteria for sorting display sets</li>
 * </ul>
 */

public class SplitAndSort extends AbstractIntermediateXMLElement {
    /**
     * The backing lists are the only storage. The unmodifiable views below wrap these same
     * instances, so the lists must never be reassigned or the views would go stale.
     */
    private List<ConditionalSplitCriterion> conditionalSplitCriteria = new ArrayList<>();
    private List<ConditionalSortDisplaySetsCriterion> conditionalSortDisplaySetsCriteria = new ArrayList<>();
    private List<ConditionalSortImagesCriterion> conditionalSortImagesCriteria = new ArrayList<>();
    
    /**
     * Read-only live views of the lists above. Changes made through the editing accessors show up
     * here.
     */
    private List<ConditionalSplitCriterion> splitCriteriaUnmodifiable = Collections.unmodifiableList(conditionalSplitCriteria);
    private List<ConditionalSortImagesCriterion> sortImagesCriteriaUnmodifiable = Collections.unmodifiableList(conditionalSortImagesCriteria);
    private List<ConditionalSortDisplaySetsCriterion> sortDisplaySetsCriteriaUnmodifiable = Collections.unmodifiableList(conditionalSortDisplaySetsCriteria);

    /**
     * Set by overload and by every ForEditing accessor, even if the caller never changes anything.
     * It is only cleared by resetEditedFlag.
     */
    private boolean couldBeEdited = false;

    /**
     * copies all criteria lists of {@code other}. Any existing criteria in this SplitAndSort instance will be replaced
     * @param other to copy from
     */
    public void overload(SplitAndSort other) {
        // Clearing first means replacing, not merging. Passing this object as other would clear
        // both sides and leave every list empty.
        conditionalSplitCriteria.clear();
        conditionalSortDisplaySetsCriteria.clear();
        conditionalSortImagesCriteria.clear();

        // Shallow copy: the criterion objects are shared with other, so editing a criterion
        // affects both instances.
        conditionalSplitCriteria.addAll(other.conditionalSplitCriteria);
        conditionalSortDisplaySetsCriteria.addAll(other.conditionalSortDisplaySetsCriteria);
        conditionalSortImagesCriteria.addAll(other.conditionalSortImagesCriteria);

        // Marked as edited even when other holds the same criteria as before.
        couldBeEdited = true;
    }

    /**
     * @param conditionalSplitCriterion
     *            the conditional split criteria to add
     */
    public void addConditionalSplitCriterion(ConditionalSplitCriterion conditionalSplitCriterion) {
        if (null != conditionalSplitCriterion) {
            conditionalSplitCriteria.add(conditionalSplitCriterion);
        }
    }

    /**
     * @param index
     *            of criterion to return
     * @return the indexed conditional split criterion or {@code null} if index is out of range
     */
    public ConditionalSplitCriterion getConditionalSplitCriterion(int index) {
        if ((index >= 0) && (index < conditionalSplitCriteria.size())) {
            return conditionalSplitCriteria.get(index);
        } else {
            return null;
        }
    }

    public boolean couldBeEdited() {
        return couldBeEdited;
    }

    public void resetEditedFlag() {
        couldBeEdited = false;
    }

    /**
     * @param conditionalSortDisplaySetsCriterion
     *            the conditional sort criteria to add
     */
    public void addConditionalSortDisplaySetsCriterion(ConditionalSortDisplaySetsCriterion conditionalSortDisplaySetsCriterion) {
        if (null != conditionalSortDisplaySetsCriterion) {
            conditionalSortDisplaySetsCriteria.add(conditionalSortDisplaySetsCriterion);
        }
    }

    /**
     * @param index
     *            of criterion to return
     * @return the indexed conditional sort criterion or {@code null} if index
     *         is out of range
     */
    public ConditionalSortDisplaySetsCriterion getConditionalSortDisplaySetsCriterion(int index) {
        if ((index >= 0) && (index < conditionalSortDisplaySetsCriteria.size())) {
            return conditionalSortDisplaySetsCriteria.get(index);
        } else {
            return null;
        }
    }

    /**
     * @param conditionalSortImagesCriterion
     *            the conditional Images sort criteria to add
     */
    public void addConditionalSortImagesCriterion(ConditionalSortImagesCriterion conditionalSortImagesCriterion) {
        if (null != conditionalSortImagesCriterion) {
            conditionalSortImagesCriteria.add(conditionalSortImagesCriterion);
        }
    }

    /**
     * @param index
     *            of criterion to return
     * @return the indexed conditional Images sort criterion or {@code null} if
     *         index is out of range
     */
    public ConditionalSortImagesCriterion getConditionalSortImagesCriterion(int index) {
        if ((index >= 0) && (index < conditionalSortImagesCriteria.size())) {
            return conditionalSortImagesCriteria.get(index);
        } else {
            return null;
        }
    }

    /**
     * @return list of all conditional split criteria contained in this split and sort settings
     */
    public List<ConditionalSplitCriterion> conditionalSplitCriteria() {
        // Read-only view. Use splitCriteriaForEditing to change the list, which also sets the
        // edited flag.
        return splitCriteriaUnmodifiable;
    }

    /**
     * @return list of all conditional split criteria contained in this split and sort settings and mark settings as
     *         edited
     */
    public List<ConditionalSplitCriterion> splitCriteriaForEditing() {
        // The flag is set before any change, because changes made later through the returned list
        // cannot be tracked.
        couldBeEdited = true;
        return conditionalSplitCriteria;
    }

    /**
     * @return list of all conditional sort criteria contained in this split and sort settings
     */
    public List<ConditionalSortDisplaySetsCriterion> conditionalSortDisplaySetsCriteria() {
        return sortDisplaySetsCriteriaUnmodifiable;
    }

    /**
     * @return list of all conditional sort criteria contained in this split and sort settings and mark settings as
     *         edited
     */
    public List<ConditionalSortDisplaySetsCriterion> sortDisplaySetsCriteriaForEditing() {
        couldBeEdited = true;
        return conditionalSortDisplaySetsCriteria;
    }

    /**
     * @return list of all conditional images sort criteria contained in this split and sort settings
     */
    public List<ConditionalSortImagesCriterion> conditionalSortImagesCriteria() {
        return sortImagesCriteriaUnmodifiable;
    }

    /**
     * @return list of all conditional images sort criteria contained in this split and sort settings and mark settings
     *         as edited
     */
    public List<ConditionalSortImagesCriterion> sortImagesCriteriaForEditing() {
        couldBeEdited = true;
        return conditionalSortImagesCriteria;
    }
}
