/*
 * Source of a list of menu entries to add to a menu.
 */
package com.renvorio.pacs.impaxee.menu;

import java.util.List;

public interface IPluginMenuEntriesProvider
{
    public List<IMenuEntry> getMenuEntries();
}
