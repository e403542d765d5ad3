package com.renvorio.pacs.impaxee.splitsort.model.xml;

import com.renvorio.pacs.impaxee.model.xml.shared.AbstractReferencedDescriptorsContainer;

/**
 * Criterion that applies when the conditions of its referenced descriptors are met; the one
 * marked as default applies when no other criterion does.
 */
public abstract class AbstractConditionalCriterion extends AbstractReferencedDescriptorsContainer {

    private String description;

    /**
     * Starts as FALSE, but the setter also accepts null, so readers of getIsDefault must still
     * allow for null.
     */
    private Boolean isDefault = Boolean.FALSE;

    public AbstractConditionalCriterion() {
        super();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

}
