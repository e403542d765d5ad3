/*
 * Common type for items, groups and separators placed in a menu.
 */
package com.renvorio.pacs.impaxee.menu;

public interface IMenuEntry
{
}
