package com.renvorio.pacs.base.swing.icon;

import com.renvorio.pacs.base.swing.icon.impl.IconScalingUtils;

import java.awt.Component;
import java.awt.Image;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

// Icon which is painted dynamically.
// => There is no cached bitmap.
public interface PDynamicIcon extends PIcon {

    /**
     * This methods does nothing, because the dynamic icon is already fully loaded.
     */
    @Override
    default void load(PIconSource source) {
        // nothing to do
    }

    /**
     * This methods states that the dynamic icon is fully loaded by invoking
     * the listener immediately. 
     */
    @Override
    default void addLoadListener(PIconListener listener) {
        // The listener runs synchronously, on the caller's thread.
        listener.iconLoaded(this);
    }

    /**
     * Create a bitmap version of the icon.
     */
    @Override
    default Image getImage() {
        // Painted without a component, so icons that rely on component state paint with none.
        return getImage(null);
    }

    // Requires a component to do the painting.
    private Image getImage(Component component) {
        return IconUtil.toImage(this, component);
    }

    // Requires a component to do the painting.
    private ImageIcon getImageIcon(Component component) {
        return new ImageIcon(getImage(component));
    }

    @Override
    default ImageIcon createDisabledIconFor(AbstractButton button, float darkenFactor) {
        return darkenIconFor(button, darkenFactor);
    }

    private ImageIcon darkenIconFor(Component component, float darkenFactor) {
        return IconUtil.darkenIcon(getImageIcon(component), darkenFactor);
    }

    @Override
    default ImageIcon darkenIcon(float darkenFactor) {
        return darkenIconFor(null, darkenFactor);
    }

    /**
     * Paints the icon into a new bitmap and scales it if the height differs.
     */
    @Override
    default ImageIcon scaleToHeight(int newHeight) {
        // Bitmaps are painted at the natural size, and rescaling with width -1 keeps the aspect
        // ratio.
        ImageIcon icon = getImageIcon(null);
        if (newHeight != icon.getIconHeight()) {
            icon = IconScalingUtils.scaleImageIcon(icon, -1, newHeight);
        }
        return icon;
    }

    @Override
    default void ensureIconLoaded() {
        // nothing to do
    }
}
