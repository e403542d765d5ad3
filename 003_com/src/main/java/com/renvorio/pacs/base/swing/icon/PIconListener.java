package com.renvorio.pacs.base.swing.icon;

/**
 * This listener is called as soon as an icon is loaded.
 * Icon loading goes asynchronous.
 * As soon as the image is available, the listener is informed by a callback.
 */
public interface PIconListener {

    public void iconLoaded(PIcon icon);
}
