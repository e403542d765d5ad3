/*
 * Menu item base that adds a checked state; subclasses still supply menuItemSelected.
 */
package com.renvorio.pacs.impaxee.menu;

public abstract class AbstractCheckBoxMenuItem extends AbstractMenuItem implements ICheckBoxMenuItem
{
    private boolean checked;

    public AbstractCheckBoxMenuItem( String displayName, boolean enabled, boolean checked )
    {
        super( displayName, enabled );
        this.checked = checked;
    }

    /**
     * Starts unchecked, with a display-name array holding a single null.
     */
    public AbstractCheckBoxMenuItem( boolean enabled )
    {
        super( enabled );
    }

    @Override
    public boolean isChecked()
    {
        return this.checked;
    }

}
