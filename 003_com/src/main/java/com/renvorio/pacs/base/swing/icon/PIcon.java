package com.renvorio.pacs.base.swing.icon;

import java.awt.Image;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public interface PIcon extends Icon {

    public void load(PIconSource source);

    /**
     * Call a listener as soon as the icon is fully loaded.
     * If it's already loaded, calls the listener immediately.
     */
    public void addLoadListener(PIconListener listener);

    public Image getImage();

    /**
     * Generates a disabled icon from this one.
     */
    default public ImageIcon createDisabledIconFor(AbstractButton button, float darkenFactor) {
        // The default ignores the button; PDynamicIcon overrides this so the button is used for
        // painting.
        return darkenIcon(darkenFactor);
    }

    public ImageIcon darkenIcon(float darkenFactor);

    public ImageIcon scaleToHeight(int newHeight);

    /**
     * Derives the given icon in a different scaling.
     * 
     * @param newScale new height to which shall be derived
     * @return derived icon with the new scale.
     */
    public PIcon derive(int newScale);
    
    public void ensureIconLoaded();
}
