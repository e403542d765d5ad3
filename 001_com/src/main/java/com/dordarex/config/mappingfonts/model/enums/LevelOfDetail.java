/*
 * Defines three detail levels, each with a localized description looked up from its message key
 * when the constant is built, and a number (ALL 0, LIMITED 1, NONE 2) that greaterLevelThan
 * compares.
 */
package com.dordarex.config.mappingfonts.model.enums;

import com.renvorio.pacs.impaxee.Messages;

public enum LevelOfDetail {
    ALL("LevelOfDetail.ALL", 0),      //$NON-NLS-1$
    LIMITED("LevelOfDetail.LIMITED", 1),    //$NON-NLS-1$
    NONE("LevelOfDetail.NONE", 2);   //$NON-NLS-1$

    private String description;
    private int level;

    private LevelOfDetail(String messageKey, int level) {
        this.description = Messages.getString(messageKey);
        this.level = level;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A null argument is treated as LIMITED, so only NONE (2 > 1) returns true then.
     */
    public boolean greaterLevelThan(LevelOfDetail levelOfDetail) {
        if (levelOfDetail != null) {
            return level > levelOfDetail.level;
        } else {
            return level > LIMITED.level;
        }
    }
}
