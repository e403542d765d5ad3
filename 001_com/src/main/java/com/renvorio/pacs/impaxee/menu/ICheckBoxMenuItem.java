/*
 * Menu item with a checked state; selection passes the new checked value.
 */
package com.renvorio.pacs.impaxee.menu;

public interface ICheckBoxMenuItem extends IMenuItem
{
    public boolean isChecked();

    public void menuItemSelected( boolean checked );
}
