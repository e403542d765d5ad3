package com.renvorio.hap.pacs.data.collection;

import java.util.List;

/**
 * Base of an {@link IAttributesCollection} over a list of objects of type T.
 */
public abstract class AbstractAttributesCollection<T> implements IAttributesCollection {

    /**
     * The list is kept as passed, so later changes to it show here.
     */
    protected final List<? extends T> data;

    public AbstractAttributesCollection(List<? extends T> data) {
        this.data = data;
    }

    @Override
    public int getAttributesCount() {
        return data.size();
    }
}
