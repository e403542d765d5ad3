package com.renvorio.pacs.impaxee.model.xml.shared;

/**
 * Version of {@link AbstractNamedXMLElement} that allows to set a highlighted name,
 * which is preferred over the plain name in {@link #toString()}.
 */
public class AbstractHighlightedXMLElement extends AbstractNamedXMLElement implements IHighlightedNameElement {

    private String highlightedName;

    @Override
    public void setHighlightedName(String name) {
        highlightedName = name;
    }

    @Override
    public String toString() {
        // A null highlighted name falls back to the plain name, so passing null clears the
        // highlight.
        if (highlightedName != null) {
            return highlightedName;
        }
        return name;
    }

}
