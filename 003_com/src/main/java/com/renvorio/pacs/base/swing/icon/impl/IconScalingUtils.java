/*
 * Resizes Swing icons into new ARGB images with quality rendering hints. The public entry points
 * work out a target size and pass it to prepareGraphicsForImageScaling. That method creates the
 * image and a pre-scaled Graphics2D. Callers then draw the source at its own coordinates, dispose
 * the graphics and wrap the image.
 */
package com.renvorio.pacs.base.swing.icon.impl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class IconScalingUtils {

	public static ImageIcon scaleIcon(Icon icon, float factor, Component backgroundSource ) {
		int oldWidth = icon.getIconWidth();
		int oldHeight = icon.getIconHeight();
		// Each dimension is rounded on its own. Example: a 20x15 icon with factor 1.5 gives 30x23,
		// because 22.5 rounds up.
		int newWidth = Math.round(oldWidth * factor);
		int newHeight = Math.round(oldHeight * factor);
		return scaleIcon(icon, newWidth, newHeight, backgroundSource);
	}

	private static ImageIcon scaleIcon( Icon icon, int newWidth, int newHeight, Component backgroundSource ) {
		// ImageIcons are scaled from their image, so backgroundSource is not used on this path.
		if (icon instanceof ImageIcon ) {
			return scaleImageIcon( (ImageIcon) icon, newWidth, newHeight );
		}
		
		int oldWidth = icon.getIconWidth();
		int oldHeight = icon.getIconHeight();
		ImageGraphics ig = prepareGraphicsForImageScaling(oldWidth, oldHeight, newWidth, newHeight, backgroundSource != null ? backgroundSource.getBackground() : null);
		// Icons that are not ImageIcons are painted, with a null component, into the pre-scaled
		// graphics at their original size.
		icon.paintIcon(null, ig.graphics, 0, 0);
		ig.graphics.dispose();
		return new ImageIcon(ig.image);
	}

	public static ImageIcon scaleImageIcon( ImageIcon imageIcon, int width, int height ) {
		java.awt.Image image = imageIcon.getImage();
		image = scaleImage(image, width, height);
		return new ImageIcon(image);
	}


	public static java.awt.Image scaleImage( java.awt.Image image, int width, int height ) {
		ImageGraphics ig = prepareGraphicsForImageScaling(image.getWidth(null), image.getHeight(null), width, height, null);
		ig.graphics.drawImage(image, 0, 0, null);
		ig.graphics.dispose();
		return ig.image;
	}

	/**
	 * Utility method for scaling. A target size of zero or less keeps the
	 * aspect ratio of the other dimension.
	 */
	private static ImageGraphics prepareGraphicsForImageScaling(int oldWidth, int oldHeight, int newWidth, int newHeight, Color background) {
		assert newWidth > 0 || newHeight > 0 : "Can not scale without target"; //$NON-NLS-1$

		double xScale, yScale;
		// Example: old size 40x20, new width -1 and new height 10 give yScale 0.5, the same
		// xScale, and a new width of round(40*0.5)=20, so the result is 20x10.
		if (newWidth <= 0) {
			yScale = (double) newHeight / oldHeight;
			xScale = yScale;
			newWidth = (int) Math.round(oldWidth * xScale);
		} else if (newHeight <= 0) {
			xScale = (double) newWidth / oldWidth;
			yScale = xScale;
			newHeight = (int) Math.round(oldHeight * yScale);
		} else {
			xScale = (double) newWidth / oldWidth;
			yScale = (double) newHeight / oldHeight;
		}

		// TYPE_4BYTE_ABGR keeps an alpha channel. Scaling the graphics lets callers draw the
		// source at origin 0,0 in its own size.
		BufferedImage newImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = newImage.createGraphics();
		g.scale(xScale, yScale);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		
		// The color is only set for later drawing. Nothing is filled here, so untouched pixels of
		// the new image stay transparent.
		if(background != null) {
			g.setColor(background);
		}
		
		return new ImageGraphics(g, newImage);
	}

	/**
	 * Pairs the graphics with the image it draws into, so callers can dispose one and return the
	 * other.
	 */
	private static class ImageGraphics {
		public final Graphics2D graphics;
		public final java.awt.Image image;
		ImageGraphics(Graphics2D graphics, java.awt.Image image) {
			this.graphics = graphics;
			this.image = image;
		}
	}
}
