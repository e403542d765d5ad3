/*
 * Tag-based sort field holding a direction flag, a custom order name and an XML element name. The
 * name defaults to the class base name and can be replaced through defineTagName. The Boolean
 * accessors and isDescending read and write the same flag.
 */
package com.renvorio.pacs.impaxee.splitsort.model.xml;

public final class SortField extends AbstractSplitSortField {

    private String xmlName = classBaseName(SortField.class);

    private boolean descending = false;

    private String customOrderName = "";

    /**
     * Copies order direction, custom order name and tag; the xml name keeps its default.
     */
    public static SortField clone(SortField toCopy) {
        SortField copy = new SortField();
        copy.descending = toCopy.descending;
        copy.customOrderName = toCopy.customOrderName;
        // Going through setTag also looks up the tag description, so the copy's visible name is
        // refreshed.
        copy.setTag(toCopy.getTag());
        return copy;
    }

    public Boolean getIsDescending() {
        return descending;
    }

    /**
     * A null Boolean fails on unboxing with a NullPointerException.
     */
    public void setIsDescending(Boolean descending) {
        this.descending = descending;
    }

    public String getCustomOrderName() {
        return customOrderName;
    }

    public void setCustomOrderName(String customOrderName) {
        this.customOrderName = customOrderName;
    }

    /**
     * @return {@code true} if sorting is reversed
     */
    public boolean isDescending() {
        return descending;
    }

    public void defineTagName(String tagName) {
        this.xmlName = tagName;
    }

    public String tagName() {
        return xmlName;
    }

}
