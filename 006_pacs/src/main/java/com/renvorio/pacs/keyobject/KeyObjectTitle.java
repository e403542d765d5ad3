/*
 * Holds one key object title, with fixed order, scheme, code, meanings and rejected flag, plus
 * optional child titles. Children are kept twice: a map for lookup by code and a set sorted by
 * order for listing. addSubTitle updates both together. Both collections are created lazily, so a
 * title without children allocates neither.
 */
package com.renvorio.pacs.keyobject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class KeyObjectTitle {

    private final int order;
    private final String schemeDesignator;
    private final String code;
    private final String meaning;
    private final String localizedMeaning;
    private final boolean ofTypeRejected;
    /**
     * A later subtitle with the same code replaces the earlier one here.
     */
    private Map<String, KeyObjectTitle> codeToSubTitle;
    /**
     * Sorted by order only, and a TreeSet treats equal order as a duplicate. For example, with
     * subtitles A (order 2) and B (order 2), the set keeps only A while the map holds both.
     */
    private Set<KeyObjectTitle> sortedSubTitles;

    public KeyObjectTitle(int order, String schemeDesignator, String code, String meaning, String localizedMeaning, boolean ofTypeRejected) {
        this.order = order;
        this.schemeDesignator = schemeDesignator;
        this.code = code;
        this.meaning = meaning;
        this.localizedMeaning = localizedMeaning;
        this.ofTypeRejected = ofTypeRejected;
    }
    
    public void addSubTitle(KeyObjectTitle keyObjectTitle) {
        if (codeToSubTitle == null) {
            codeToSubTitle = new HashMap<>();
        }
        if (sortedSubTitles == null) {
            sortedSubTitles = new TreeSet<>(new KeyObjectTitleComparator());
        }
        codeToSubTitle.put(keyObjectTitle.getCode(), keyObjectTitle);
        sortedSubTitles.add(keyObjectTitle);
    }
    
    /**
     * Read-only view in ascending order; it is empty until a subtitle is added.
     */
    public Set<KeyObjectTitle> getSubTitles() {
        if (sortedSubTitles == null) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(sortedSubTitles);
    }
    
    /**
     * Null when there are no subtitles or none has this code.
     */
    public KeyObjectTitle getSubTitle(String subtitleCode) {
        if (codeToSubTitle == null) {
            return null;
        }
        return codeToSubTitle.get(subtitleCode);
    }

    public int getOrder() {
        return order;
    }

    public String getSchemeDesignator() {
        return schemeDesignator;
    }

    public String getCode() {
        return code;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getLocalizedMeaning() {
        return localizedMeaning;
    }

    public boolean isOfTypeRejected() {
        return ofTypeRejected;
    }

}
