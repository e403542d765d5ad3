/*
 * Declares three kinds of multi-series support: none, reusable and layerable.
 */
package com.renvorio.pacs.impaxee.plugin;

public enum MultiSeriesSupport {
    NONE,
    REUSABLE,
    LAYERABLE,
    ;
}
