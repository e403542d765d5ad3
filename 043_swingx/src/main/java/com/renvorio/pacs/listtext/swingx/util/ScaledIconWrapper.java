/*
 * Icon that reports the wrapped icon's size but paints a copy scaled to fit the target component's
 * area inside its insets, keeping the aspect ratio and centred on the painted position. The scaled
 * image is cached and rebuilt only when the fitted size changes.
 */
package com.renvorio.pacs.listtext.swingx.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class ScaledIconWrapper implements Icon {

	private Icon wrappedIcon;
	private JComponent target;
	
	private ImageIcon scaledIcon;
	
	public ScaledIconWrapper(Icon icon, JComponent target) {
		this.wrappedIcon = icon;
		this.target = target;
	}
	
	public Icon getWrappedIcon() {
		return wrappedIcon;
	}
	
	public JComponent getTargetComponent() {
		return target;
	}
	
	@Override
	public int getIconHeight() {
		return wrappedIcon.getIconHeight();
	}

	@Override
	public int getIconWidth() {
		return wrappedIcon.getIconWidth();
	}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Icon icon = getScaledIcon(c);
		if (icon != null) {
			// Shifting by half the size difference, rounded, centres the scaled image: a 16 px
			// icon drawn at 24 px moves left and up by 4.
			x -= (int) ((icon.getIconWidth() - this.getIconWidth()) / 2.0 + 0.5);
			y -= (int) ((icon.getIconHeight() - this.getIconHeight()) / 2.0 + 0.5);
			icon.paintIcon(c, g, x, y);
		}
	}
	
	private ImageIcon getScaledIcon(Component c) {
		int scaledWidth = getScaledIconWidth();
		int scaledHeight = getScaledIconHeight();
		// Nothing is built while the target has no usable area, so before layout the last cached
		// icon, possibly null, is used.
		if (scaledWidth > 0 && scaledHeight > 0 && ((scaledIcon == null) || (scaledIcon.getIconWidth() != scaledWidth || scaledIcon.getIconHeight() != scaledHeight))) {
			BufferedImage bi = new BufferedImage(this.getIconWidth(), this.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			wrappedIcon.paintIcon(c, bi.getGraphics(), 0, 0);
			this.scaledIcon = new ImageIcon(bi.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_SMOOTH));
		}
		return this.scaledIcon;
	}
	
	private int getScaledIconWidth() {
		int width = getButtonIconWidth();
		int height = getButtonIconHeight();
		// Cross-multiplying in long compares aspect ratios without division or overflow; for
		// example, a 100x40 area and a 16x16 icon give 1600 > 640, so the width is bound by the
		// height: 40 / 16 * 16 = 40, and the height stays 40.
		if ((long) width * this.getIconHeight() > (long) height * this.getIconWidth()) {
			return (int) ((double) height / this.getIconHeight() * this.getIconWidth() + 0.5);
		} else {
			return width;
		}
	}

	private int getScaledIconHeight() {
		int width = getButtonIconWidth();
		int height = getButtonIconHeight();
		if ((long) height * this.getIconWidth() > (long) width * this.getIconHeight()) {
			return (int) ((double) width / this.getIconWidth() * this.getIconHeight() + 0.5);
		} else {
			return height;
		}
	}
	
	private int getButtonIconWidth() {
		return target.getWidth() - target.getInsets().left - target.getInsets().right;
	}

	private int getButtonIconHeight() {
		return target.getHeight() - target.getInsets().top - target.getInsets().bottom;
	}
}
