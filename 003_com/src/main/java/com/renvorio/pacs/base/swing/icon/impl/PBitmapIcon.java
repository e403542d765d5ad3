/*
 * Loads a raster image through the AWT toolkit from a URL or file source and prerenders it at each
 * default height the settings request. The unscaled image is kept in originalIcon, so later
 * requests for other heights are scaled from it rather than from a prerendered copy.
 */
package com.renvorio.pacs.base.swing.icon.impl;

import com.renvorio.pacs.base.swing.icon.PIconSettings;
import com.renvorio.pacs.base.swing.icon.PIconSource;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;

public class PBitmapIcon extends AbstractLoadablePIcon {

	private ImageIcon originalIcon;

	public PBitmapIcon(String description) {
		super(description);
	}

	protected ImageIcon[] createDefaultIcons( PIconSource source ) {
		final Image img;
		if ( source instanceof PIconURL ) {
			URL url = ((PIconURL) source).getURL();
			img = Toolkit.getDefaultToolkit().getImage( url );
		} else if ( source instanceof PIconFile ) {
			File file = ((PIconFile) source ).getFile();
			img = Toolkit.getDefaultToolkit().getImage( file.getAbsolutePath() );
		} else {
			// Other source types, such as XML definitions, are rejected; load still releases
			// waiting readers afterwards.
			throw new IllegalArgumentException( source.getClass() + " not supported." ); //$NON-NLS-1$
		}
		return createDefaultIcons( img, source.getSettings() );
	}

	private ImageIcon[] createDefaultIcons( Image image, PIconSettings settings ) {
		originalIcon = new ImageIcon(image);
		
		// The settings see the unscaled icon, which PRelativeIconSettings uses to derive its
		// height.
		int[] defaultIconHeights = settings.getDefaultIconHeights(originalIcon);
		ImageIcon[] icons = new ImageIcon[defaultIconHeights.length];
		for ( int index = 0; index < icons.length; index++ ) {
			icons[index] = scaleBitmapIcon( originalIcon, defaultIconHeights[index] );
		}
		return icons;
	}
	
	
	private static ImageIcon scaleBitmapIcon( ImageIcon icon, int scaledHeight ) {
		ImageIcon scaledIcon;
		// A width of -1 makes IconScalingUtils keep the aspect ratio: a 64x32 image at height 16
		// becomes 32x16. When the heights already match, the original is returned unchanged.
		if (scaledHeight != icon.getIconHeight()) {
			scaledIcon = IconScalingUtils.scaleImageIcon(icon, -1, scaledHeight);
		} else {
			scaledIcon = icon;
		}
		return scaledIcon;
	}
	

	@Override
	protected ImageIcon scaleIcon( int height ) {
		return scaleBitmapIcon( originalIcon, height );
	}

}
