package com.renvorio.pacs.impaxee.save;

import javax.swing.Icon;

/**
 * Represents an element of the db save GUI.
 */
public interface IGUIElement {

    /**
     * Gets the visible name of the GUI element.
     *
     * @return the name
     */
    public String getVisibleName();

    /**
     * Gets the icon of the GUI element.
     *
     * @return the icon
     */
    public Icon getIcon();
}
