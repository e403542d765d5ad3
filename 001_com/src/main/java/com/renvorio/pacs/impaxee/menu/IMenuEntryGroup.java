/*
 * Menu item that holds a list of nested entries of any kind.
 */
package com.renvorio.pacs.impaxee.menu;

import java.util.List;

public interface IMenuEntryGroup extends IMenuItem
{
    public List<IMenuEntry> getMenuEntries();
}
