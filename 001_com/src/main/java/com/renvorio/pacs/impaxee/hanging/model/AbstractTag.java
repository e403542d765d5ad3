package com.renvorio.pacs.impaxee.hanging.model;

import com.dordarex.config.xml.minijaxb.AbstractXmlElement;

/**
 * XML element that refers to one DICOM tag, written as the attribute "tag".
 */
public abstract class AbstractTag extends AbstractXmlElement {

    private Integer tag;

    public AbstractTag() {
    }

    /**
     * @param otherTag to clone
     */
    public AbstractTag(AbstractTag otherTag) {
        // Copies only the tag value; Integer is immutable, so the copy does not depend on the
        // original.
        this.tag = otherTag.tag;
    }

    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        if (tag == null) {
            // A null tag prints as an empty string.
            return ""; //$NON-NLS-1$
        }
        // The group sits in the high 16 bits and the element in the low 16. Example: 0x00100020
        // prints "(0010,0020)". The unsigned shift keeps tags with the top bit set, such as
        // 0xFFFEE000, as "(FFFE,E000)" without sign digits.
        return String.format("(%04X,%04X)", tag.intValue() >>> 16, tag.intValue() & 0xFFFF); //$NON-NLS-1$
    }
}
