/*
 * Carries the font attributes of a mapping element as nullable values set through its accessors.
 * The copy constructor duplicates all four attributes, and equals and hashCode use the same four
 * fields, so a copy equals its source.
 */
package com.dordarex.config.mappingfonts.model;

import com.dordarex.config.mappingfonts.model.enums.FontStyle;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Font of a mapping element: face name, size, style and color (hex RGB text). A value left null is
 * taken from the enclosing element or the configuration.
 */
public class Font extends AbstractIntermediateXMLElement {

    private String name;

    private Integer size;

    private FontStyle style;

    private String color;

    public Font() {
    }

    /**
     * Copies name, size, style and color; a null otherFont throws NullPointerException.
     */
    public Font(Font otherFont) {
        super();
        this.name = otherFont.name;
        this.size = otherFont.size;
        this.style = otherFont.style;
        this.color = otherFont.color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public FontStyle getStyle() {
        return style;
    }

    public void setStyle(FontStyle style) {
        this.style = style;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Font) {
            Font otherFont = (Font) obj;
            // EqualsBuilder compares each field with a null-aware equals, so two fonts whose four
            // fields are all null are equal; because instanceof is used, an instance of a subclass
            // can equal a Font.
            return new EqualsBuilder().append(name, otherFont.name).append(size, otherFont.size)
                    .append(style, otherFont.style).append(color, otherFont.color).isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, so equal fonts get equal hash codes;
        // HashCodeBuilder accepts null fields.
        HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(name);
        hash.append(size);
        hash.append(style);
        hash.append(color);
        return hash.toHashCode();
    }

}
