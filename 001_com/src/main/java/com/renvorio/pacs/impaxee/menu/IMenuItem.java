/*
 * Menu entry with a display-name array and an enabled state.
 */
package com.renvorio.pacs.impaxee.menu;

public interface IMenuItem extends IMenuEntry
{
    public String[] getDisplayName();

    public boolean isEnabled();
}
