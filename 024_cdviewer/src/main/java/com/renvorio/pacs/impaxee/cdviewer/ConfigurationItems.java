/*
 * Groups configuration items under a prefix; merge appends another group's items to this list,
 * keeps duplicates, and leaves this group's prefix unchanged.
 */
package com.renvorio.pacs.impaxee.cdviewer;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationItems {
    public ConfigurationItems(String groupPrefix) {
        this.groupPrefix = groupPrefix;

        items = new ArrayList<>();
    }

    public List<ConfigurationItem> items;
    public final String groupPrefix;

    public void merge(ConfigurationItems item) {
        items.addAll(item.items);
    }
}
