/*
 * Loads raster images through the AWT toolkit from a URL or a file and prerenders one scaled copy
 * per default height. The unscaled image is kept for heights requested later.
 */
package com.renvorio.pacs.listtext.swingx.icon.impl;

import com.renvorio.pacs.listtext.swingx.icon.IconUtil;
import com.renvorio.pacs.listtext.swingx.icon.PIconSource;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;

public class PBitmapIcon extends AbstractLoadablePIcon {

	/**
	 * Set during loading; scaleIcon relies on it, and callers reach scaleIcon only after waiting
	 * for the load.
	 */
	private ImageIcon originalIcon;

	public PBitmapIcon(String description) {
		super(description);
	}

	@Override
	protected ImageIcon[] createDefaultIcons(PIconSource source) {
		Image img;
		if (source instanceof PIconURL) {
			URL url = ((PIconURL) source).getURL();
			img = Toolkit.getDefaultToolkit().getImage(url);
		} else if (source instanceof PIconFile) {
			File file = ((PIconFile) source).getFile();
			img = Toolkit.getDefaultToolkit().getImage(file.getAbsolutePath());
		} else {
			// Thrown inside load, whose finally block still releases waiters; the icon then stays
			// empty.
			throw new IllegalArgumentException(source.getClass() + " not supported.");
		}
		return createDefaultIcons(img, source.getDefaultIconHeights());
	}

	private ImageIcon[] createDefaultIcons(Image image, int... defaultIconHeights) {
		originalIcon = new ImageIcon(image);

		ImageIcon[] icons = new ImageIcon[defaultIconHeights.length];
		for (int index = 0; index < icons.length; index++) {
			icons[index] = scaleBitmapIcon(originalIcon, defaultIconHeights[index]);
		}

		return icons;
	}

	private static ImageIcon scaleBitmapIcon(ImageIcon icon, int scaledHeight) {
		ImageIcon scaledIcon;
		// A height equal to the original reuses it, e.g. a 48-pixel image with heights {16, 48}
		// gives a scaled copy and then the original itself.
		if (scaledHeight != icon.getIconHeight()) {
			scaledIcon = IconUtil.scaleImageIcon(icon, -1, scaledHeight);
		} else {
			scaledIcon = icon;
		}
		return scaledIcon;
	}

	@Override
	protected ImageIcon scaleIcon(int height) {
		return scaleBitmapIcon(originalIcon, height);
	}

}
