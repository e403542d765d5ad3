/*
 * The project's replacement of org.dcm4che3.data.ElementDictionary, written from the program's callers.
 * Keyword, VR and tag lookups over the standard data dictionary (StandardElementTable, generated from
 * dcmtk's dicom.dic). Private elements are not described: their VR is UN, except private creator
 * elements (LO) and group lengths (UL).
 */
package org.dcm4che3.data;

import org.dcm4che3.util.TagUtils;

public abstract class ElementDictionary {

    protected ElementDictionary() {
    }

    public static ElementDictionary getStandardElementDictionary() {
        return StandardElementDictionary.INSTANCE;
    }

    /** The dictionary for the private creator, the standard one for null (no private ones are known). */
    public static ElementDictionary getElementDictionary(String privateCreator) {
        // The private creator is ignored here, unlike dcm4che, which returns a loaded private
        // dictionary whose creator matches and falls back to the standard one only when none does.
        return StandardElementDictionary.INSTANCE;
    }

    public static VR vrOf(int tag, String privateCreator) {
        return getElementDictionary(privateCreator).vrOf(tag);
    }

    public static String keywordOf(int tag, String privateCreator) {
        return getElementDictionary(privateCreator).keywordOf(tag);
    }

    public static int tagForKeyword(String keyword, String privateCreator) {
        return getElementDictionary(privateCreator).tagForKeyword(keyword);
    }

    public abstract VR vrOf(int tag);

    public abstract String keywordOf(int tag);

    public abstract int tagForKeyword(String keyword);

    /** The TM tag that goes with a DA tag (StudyDate gives StudyTime), 0 if none. */
    public abstract int tmTagOf(int daTag);

    /** The DA tag that goes with a TM tag (StudyTime gives StudyDate), 0 if none. */
    public abstract int daTagOf(int tmTag);

    static boolean isPrivateCreatorElement(int tag) {
        return TagUtils.isPrivateCreator(tag);
    }
}
