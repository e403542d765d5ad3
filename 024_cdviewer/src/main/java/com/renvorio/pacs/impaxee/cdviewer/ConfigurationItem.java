package com.renvorio.pacs.impaxee.cdviewer;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;

/**
 * One configuration value read from the CD viewer's configuration file: its full key, the
 * version of the group it came with, its value as text, its type and its level.
 */
public class ConfigurationItem {
    private final String keyName;
    private final String version;
    private final String value;
    private final ConfigType type;
    private final ConfigLevel level;

    /**
     * Every field is final and set only here, so an item cannot change after construction.
     */
    public ConfigurationItem(String keyName, String version, String value, ConfigType type, ConfigLevel level) {
        this.keyName = keyName;
        this.version = version;
        this.value = value;
        this.type = type;
        this.level = level;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getVersion() {
        return version;
    }

    public String getValue() {
        return value;
    }

    public ConfigType getType() {
        return type;
    }

    public ConfigLevel getLevel() {
        return level;
    }

    @Override
    public String toString() {
        // The version is not part of this text.
        return keyName + "=" + value + " (" + type + ", " + level + ")";
    }
}
