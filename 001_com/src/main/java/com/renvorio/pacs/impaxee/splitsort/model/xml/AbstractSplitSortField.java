package com.renvorio.pacs.impaxee.splitsort.model.xml;

import com.renvorio.pacs.impaxee.hanging.model.AbstractTag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.Tag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;

/**
 * Tag based field of a split or sort criterion, shown by its tag description.
 */
public abstract class AbstractSplitSortField extends AbstractTag {

    /** Description of the tag from the tag dictionary. */
    private String visibleName;

    public AbstractSplitSortField() {
    }

    /**
     * @param otherAbstractSplitSortField to clone
     */
    public AbstractSplitSortField(AbstractSplitSortField otherAbstractSplitSortField) {
        // The visible name is copied directly rather than looked up again, so the copy shows the
        // same text as its source.
        super(otherAbstractSplitSortField);
        this.visibleName = otherAbstractSplitSortField.visibleName;
    }

    @Override
    public void setTag(Integer tag) {
        super.setTag(tag);

        // An unknown tag keeps the previous visible name, so a field moved to an unknown tag can
        // still show the old tag's description.
        Tag tempTag = TagDictionary.getInstance().getTag(tag);

        if (tempTag != null) {
            visibleName = tempTag.getDescription();
        }
    }

    @Override
    public String toString() {
        // Falls back to the tag text when the dictionary gives no description.
        return visibleName != null ? visibleName : super.toString();
    }
}
