/*
 * Holds a name and a text value as mutable strings, set by constructor or setters. Equality and
 * hashing use both, so two arguments with the same name but different values are not equal.
 */
package com.dordarex.config.mappingfonts.model;

import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * One argument of a substitute evaluation, given by name and text value.
 */
public class NamedArgument extends AbstractIntermediateXMLElement {

    private String name;

    private String value;

    public NamedArgument() {
    }

    public NamedArgument(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof NamedArgument) {
            NamedArgument otherArgument = (NamedArgument) obj;
            // Null-aware through EqualsBuilder: two arguments whose name and value are both null
            // are equal.
            return new EqualsBuilder().append(name, otherArgument.name).append(value, otherArgument.value).isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Appends name and then value, the same fields equals compares, so equal arguments hash
        // alike.
        HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(name);
        hash.append(value);
        return hash.toHashCode();
    }

}
