/*
 * Base menu item holding a display-name array and an enabled flag. The no-name and single-string
 * constructors wrap the name into a one-element array, so from those paths the array is never null
 * but may hold a null element.
 */
package com.renvorio.pacs.impaxee.menu;

public class AbstractMenuItem implements IMenuItem
{
    protected String[] displayName;

    protected boolean enabled;

    public AbstractMenuItem( boolean enabled )
    {
        this( (String) null, enabled );
    }

    public AbstractMenuItem( String displayName, boolean enabled )
    {
        this( new String[]
        { displayName }, enabled );
    }

    public AbstractMenuItem( String[] displayName, boolean enabled )
    {
        this.displayName = displayName;
        this.enabled = enabled;
    }

    @Override
    public String[] getDisplayName()
    {
        return this.displayName;
    }

    @Override
    public boolean isEnabled()
    {
        return this.enabled;
    }
}
