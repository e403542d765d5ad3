/*
 * Menu item base with a single display name; subclasses implement menuItemSelected.
 */
package com.renvorio.pacs.impaxee.menu;

public abstract class AbstractStandardMenuItem extends AbstractMenuItem implements IStandardMenuItem
{
    public AbstractStandardMenuItem( String displayName, boolean enabled )
    {
        super( displayName, enabled );
    }

}
