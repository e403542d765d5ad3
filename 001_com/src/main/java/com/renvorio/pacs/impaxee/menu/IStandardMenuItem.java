/*
 * Menu item whose selection carries no state, unlike the checkbox variant.
 */
package com.renvorio.pacs.impaxee.menu;

public interface IStandardMenuItem extends IMenuItem
{
    public void menuItemSelected();
}
