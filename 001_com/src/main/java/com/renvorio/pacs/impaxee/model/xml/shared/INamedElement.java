package com.renvorio.pacs.impaxee.model.xml.shared;

/**
 * A generic element that has a name.
 */
public interface INamedElement {

    /**
     * Gets the name of this element.
     */
    public String getName();

    /**
     * Sets the name of this element. The name should be unique among other elements, which is not checked in this
     * method.
     * 
     * @param name
     *            the new name
     */
    public void setName(String name);

}
