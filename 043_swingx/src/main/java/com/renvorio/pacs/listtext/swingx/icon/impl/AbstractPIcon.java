/*
 * Implements the PIcon size, image and painting accessors on top of a single default image from
 * subclasses, treating a missing image as zero size, no image and no painting. derive wraps this
 * icon with another default height.
 */
package com.renvorio.pacs.listtext.swingx.icon.impl;

import com.renvorio.pacs.listtext.swingx.icon.IconUtil;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.Serializable;

import javax.swing.ImageIcon;

abstract class AbstractPIcon implements PIcon, Serializable {

	/**
	 * Used by toString and passed on to derived icons; setDescription affects only later
	 * derivations and output.
	 */
	private String description;

	AbstractPIcon(String description) {
		this.description = description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Get the icon in the default size.<br/>
	 * NOTE: This method might be blocking until the icon loading is done.
	 */
	abstract ImageIcon getDefaultIcon();

	@Override
	public int getIconHeight() {
		ImageIcon defaultIcon = getDefaultIcon();
		if (defaultIcon == null) {
			return 0;
		} else {
			return defaultIcon.getIconHeight();
		}
	}

	@Override
	public int getIconWidth() {
		ImageIcon defaultIcon = getDefaultIcon();
		if (defaultIcon == null) {
			return 0;
		} else {
			return defaultIcon.getIconWidth();
		}
	}

	@Override
	public Image getImage() {
		ImageIcon defaultIcon = getDefaultIcon();
		if (defaultIcon == null) {
			return null;
		} else {
			return defaultIcon.getImage();
		}
	}

    @Override
    public ImageIcon darkenIcon(float factor) {
        return IconUtil.darkenIcon(getDefaultIcon(), factor);
    }

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		ImageIcon defaultIcon = getDefaultIcon();
		if (defaultIcon != null) {
			defaultIcon.paintIcon(c, g, x, y);
		}
	}

	@Override
	public PIcon derive(int defaultIconHeight) {
		// The derived icon scales in its constructor, so this call blocks until the icon is
		// loaded.
		return new PDerivedIcon(this, description, defaultIconHeight);
	}

	@Override
	public String toString() {
		return "PIcon(" + description + ")";
	}

}
