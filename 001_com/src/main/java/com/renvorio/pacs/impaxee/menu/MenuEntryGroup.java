/*
 * Fixed menu group that is always enabled. Each getDisplayName call wraps the caption in a new
 * one-element array. The entries list is returned as passed in, so later changes to it show up in
 * the group.
 */
package com.renvorio.pacs.impaxee.menu;

import java.util.List;

public class MenuEntryGroup implements IMenuEntryGroup
{
    private List<IMenuEntry> entries;

    private String caption;

    public MenuEntryGroup( String caption, List<IMenuEntry> entries )
    {
        this.entries = entries;
        this.caption = caption;
    }

    @Override
    public List<IMenuEntry> getMenuEntries()
    {
        return entries;
    }

    @Override
    public String[] getDisplayName()
    {
        return new String[]
        { caption };
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

}
