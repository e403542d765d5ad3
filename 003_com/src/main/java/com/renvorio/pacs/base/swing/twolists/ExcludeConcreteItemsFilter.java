/*
 * Passes every element except those equal to one of the items given at construction.
 */
package com.renvorio.pacs.base.swing.twolists;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ExcludeConcreteItemsFilter<T> implements IFilter<T> {

    private Set<T> itemsToBeExcluded;

    public ExcludeConcreteItemsFilter(Collection<T> itemsToBeExcluded) {
        // The hash set copy matches by equals and hashCode and ignores later changes to the
        // caller's collection.
        this.itemsToBeExcluded = new HashSet<T>(itemsToBeExcluded);
    }

    @Override
    public boolean include(T element) {
        return !itemsToBeExcluded.contains(element);
    }

}
