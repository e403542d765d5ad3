/*
 * Sorts tags by description using one shared, locale-dependent Collator at tertiary strength, so
 * entries differing only in case or accents still compare unequal; all callers share the single
 * instance returned by getInstance.
 */
package com.renvorio.pacs.listtext.lta.base.tagdictionary;

import com.renvorio.pacs.logging.ALogger;

import java.text.Collator;
import java.util.Comparator;

public class TagDescriptionComparator implements Comparator<Tag> {

    private static final TagDescriptionComparator instance = new TagDescriptionComparator();
    private final static Collator collator = Collator.getInstance();
    private static final ALogger log = ALogger
            .getLogger(TagDescriptionComparator.class);

    static {
        collator.setStrength(Collator.TERTIARY);
    }

    @Override
    public int compare(Tag o1, Tag o2) {
        // A null tag or null description is logged and treated as equal, so a sort keeps going
        // instead of failing.
        try {
            return collator.compare(o1.getDescription(), o2.getDescription());
        } catch (NullPointerException e) {
            log.error("NullPointer");
            return 0;
        }
    }

    private TagDescriptionComparator() {
        super();
    }

    public static TagDescriptionComparator getInstance() {
        return instance;
    }
}
