package com.renvorio.pacs.impaxee.model.xml.shared;

/**
 * A named element whose display text can be overridden by a highlighted name.
 */
public interface IHighlightedNameElement extends INamedElement {

    /**
     * Sets the highlighted name of this entity
     */
    public void setHighlightedName(String name);

}
