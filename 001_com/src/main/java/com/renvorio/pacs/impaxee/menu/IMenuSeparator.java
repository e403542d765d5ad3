/*
 * Separator entry carrying a single display name, which may be null.
 */
package com.renvorio.pacs.impaxee.menu;

public interface IMenuSeparator extends IMenuEntry
{
    public String getDisplayName();
}
