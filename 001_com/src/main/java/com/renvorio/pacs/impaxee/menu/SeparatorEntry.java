/*
 * Separator entry whose display name may be null; the no-argument constructor gives a separator
 * without a name.
 */
package com.renvorio.pacs.impaxee.menu;

public class SeparatorEntry implements IMenuSeparator
{
    private String displayName;

    public SeparatorEntry()
    {
        this( null );
    }

    public SeparatorEntry( String displayName )
    {
        this.displayName = displayName;
    }

    @Override
    public String getDisplayName()
    {
        return this.displayName;
    }

}
