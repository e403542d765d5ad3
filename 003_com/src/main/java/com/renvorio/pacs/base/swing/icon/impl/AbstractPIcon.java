/*
 * Base for PIcon implementations that measure, paint and expose their image through one default
 * ImageIcon, which the subclass supplies via getDefaultIcon. While that icon is null, size is 0,
 * the image is null and nothing is drawn. derive wraps this icon in a PDerivedIcon whose default
 * is rendered at another height.
 */
package com.renvorio.pacs.base.swing.icon.impl;

import com.renvorio.pacs.base.swing.icon.IconUtil;
import com.renvorio.pacs.base.swing.icon.PIcon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.Serializable;

import javax.swing.ImageIcon;

abstract class AbstractPIcon implements PIcon, Serializable {

	private final String description;

	AbstractPIcon(String description) {
		this.description = description;
	}

	abstract ImageIcon getDefaultIcon();

	@Override
	public int getIconHeight() {
		ImageIcon defaultIcon = getDefaultIcon();
		if (defaultIcon == null)
			return 0;
		return defaultIcon.getIconHeight();
	}

	@Override
	public int getIconWidth() {
		ImageIcon defaultIcon = getDefaultIcon();
		if (defaultIcon == null)
			return 0;
		return defaultIcon.getIconWidth();
	}

	@Override
	public Image getImage() {
		ImageIcon defaultIcon = getDefaultIcon();
		if (defaultIcon == null)
			return null;
		return defaultIcon.getImage();
	}

	@Override
	public ImageIcon darkenIcon(float factor) {
		return IconUtil.darkenIcon(getDefaultIcon(), factor);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		ImageIcon defaultIcon = getDefaultIcon();
		if (defaultIcon != null)
			defaultIcon.paintIcon(c, g, x, y);
	}

	@Override
	public PIcon derive(int defaultIconHeight) {
		// The derived icon passes loading and scaling to this icon, so only its default height
		// differs.
		return new PDerivedIcon(this, this.description, defaultIconHeight);
	}

	public String toString() {
		return "PIcon(" + description + ")";
	}

}
