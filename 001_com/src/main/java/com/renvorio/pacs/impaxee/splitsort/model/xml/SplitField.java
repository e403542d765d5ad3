/*
 * Tag-based split field whose XML element name defaults to the class base name and can be
 * redefined.
 */
package com.renvorio.pacs.impaxee.splitsort.model.xml;

public final class SplitField extends AbstractSplitSortField {
    
    private String xmlName = classBaseName(SplitField.class);
    
    public SplitField() {
    }
    
    /**
     * @param otherSplitField to clone
     */
    public SplitField(SplitField otherSplitField) {
        // Copies through the parent constructor; xmlName keeps its default.
        super(otherSplitField);
    }

    public void defineTagName(String tagName) {
        this.xmlName = tagName;
    }

    public String tagName() {
        return xmlName;
    }

}
