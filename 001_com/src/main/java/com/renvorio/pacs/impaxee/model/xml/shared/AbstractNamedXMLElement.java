/*
 * Stores a name behind the named-element accessors for XML elements.
 */
package com.renvorio.pacs.impaxee.model.xml.shared;

import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

/**
 * XML element with a name, written as the attribute "name".
 */
public abstract class AbstractNamedXMLElement extends AbstractIntermediateXMLElement implements INamedElement {

    protected String name;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // The name doubles as the display text; a null name makes toString return null rather than
        // a string.
        return name;
    }

}
