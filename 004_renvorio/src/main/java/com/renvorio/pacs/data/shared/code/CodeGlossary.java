package com.renvorio.pacs.data.shared.code;

/**
 * A list of codes, which do not change.
 */
public interface CodeGlossary
{

    /**
     * Mammo preprocessing report code.
     */
    public static final Code MAMMO_PREPROCESSING_REPORT = new Code("LN", "18000-3", null);
}
