/*
 * Renders an SVG icon, loaded with the svg-salamander library from a URL, a file or an in-memory
 * definition, into ImageIcons at the heights the settings request. createDefaultIcons picks the
 * loader by source type and keeps the resulting SVGIcon, which scaleIcon reuses for other heights.
 * Each rendering sets the SVGIcon's preferred size and paints it into a transparent ARGB image,
 * guarded by a shared semaphore. A load failure is logged and leaves no SVGIcon, so the icon gets
 * no prerendered images and a null default.
 */
package com.renvorio.pacs.base.swing.icon.impl;

import com.renvorio.pacs.base.swing.icon.PIconSettings;
import com.renvorio.pacs.base.swing.icon.PIconSource;
import com.renvorio.pacs.logging.ALogger;
import com.kitfox.svg.SVGCache;
import com.kitfox.svg.app.beans.SVGIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Semaphore;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PVectorIcon extends AbstractLoadablePIcon {

	private static final Color BLACK_TRANSPARENT = new Color( 0, 0, 0, 0 );

	private static final ALogger log = ALogger.getLogger( PVectorIcon.class );

	/**
	 * A single permit shared by all PVectorIcon instances, so only one SVG is painted at a time.
	 */
	private static final Semaphore svgAccess = new Semaphore(1);
	
	private SVGIcon svgIcon;

	public PVectorIcon(String description) {
		super( description );
	}

	private static SVGIcon loadSvgIconFromString(String name, String definition) {
		if (log.isTraceEnabled()) {
			log.trace( "Loading icon '" + name + "': " + definition ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		final StringReader reader = new StringReader( definition );
		return loadSvgIconFromXml( name, reader );
	}

	private static SVGIcon loadSvgIconFromXml(String name, Reader reader) {
		try {
			// The document is registered in the SVG universe under the given name, and the
			// returned URI is then used to build the icon.
			URI uri = SVGCache.getSVGUniverse().loadSVG(reader, name );
			return loadSvgIcon( uri );
		} catch ( Exception e ) {
			StringBuilder msg = new StringBuilder();
			msg.append( "Loading SVG icon failed: " ); //$NON-NLS-1$
			msg.append( name  );
			log.warn( msg.toString(), e );
			return null;
		}
	}

	/**
	 * A null icon gives an empty array, which leaves the default icon unset.
	 */
	private static ImageIcon[] createDefaultIcons( SVGIcon icon, PIconSettings settings ) {
		if ( icon == null )
			return new ImageIcon[0];
		int[] defaultIconHeights = settings.getDefaultIconHeights(icon);
		ImageIcon[] icons = new ImageIcon[defaultIconHeights.length];
		for ( int index = 0; index < icons.length; index++ ) {
			icons[index] = scaleSvgIcon( icon, defaultIconHeights[index] );
		}
		return icons;
	}

	private static ImageIcon scaleSvgIcon( SVGIcon icon, int height ) {
		if ( icon == null )
			return null;

		// The width keeps the aspect ratio. Example: a 24x16 SVG at height 32 gives round(768/16)
		// = 48.
		final int width = (int) Math.round((double) (icon.getIconWidth() * height)
				/ icon.getIconHeight());

		// With scale-to-fit turned on, the preferred size makes the SVG paint stretched to exactly
		// width by height.
		icon.setPreferredSize(new Dimension(width, height));

		return new ImageIcon(paintToImage(icon, width, height));
	}

	private static SVGIcon loadSvgIcon(URL url) {
		if (log.isTraceEnabled()) {
			log.trace( "Loading SVG icon: " + url ); //$NON-NLS-1$
		}
		try {
			return loadSvgIcon( url.toURI() );
		} catch ( Exception e ) {
			StringBuilder msg = new StringBuilder();
			msg.append( "Loading SVG icon failed: " ); //$NON-NLS-1$
			msg.append( url );
			log.warn( msg.toString(), e );
			return null;
		}
	}

	private static SVGIcon loadSvgIcon(URI uri) {
		if ( uri == null )
			throw new IllegalArgumentException( "Icon URI is not set." ); //$NON-NLS-1$
		SVGIcon icon = new SVGIcon();
		try {
			icon.setSvgURI(uri);
			icon.setAntiAlias(true);
			icon.setScaleToFit( true ); // stretch to the icon size (AUTOSIZE_STRETCH of newer svg-salamander)
		} catch (Exception e) {
			log.warn( "Loading SVG icon failed: " + uri.toString(), e ); //$NON-NLS-1$
		}
		// An SVG without a usable size is dropped, because scaleSvgIcon divides by its height.
		if ( icon.getIconWidth() == 0 || icon.getIconHeight() == 0 ) {
			log.warn( "Undefined icon width and/or height for SVG icon: " //$NON-NLS-1$
					+ uri.toString() );
			icon = null;
		}
		return icon;
	}

	private static Image paintToImage(Icon icon, int width, int height) {
		final BufferedImage img = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = img.createGraphics();
		// Filling with fully transparent black and clipping to the target area gives a clear
		// background and keeps painting inside the image.
		g.setBackground(BLACK_TRANSPARENT);
		g.setColor(BLACK_TRANSPARENT);
		g.fillRect(0, 0, width, height);
		g.setClip(0, 0, width, height);
		try {
			// The acquire ignores interrupts, and releasing in finally frees the permit even when
			// painting throws.
			svgAccess.acquireUninterruptibly();
			icon.paintIcon(null, g, 0, 0);
		} finally {
			svgAccess.release();
		}
		g.dispose();
		return img;
	}
	
	@Override
	protected ImageIcon[] createDefaultIcons( PIconSource source ) {
		// The loaded SVGIcon is kept in svgIcon for later scaleIcon calls. A missing file or a
		// parse failure leaves it null.
		if (source instanceof PIconURL) {
			URL url = ((PIconURL) source).getURL();
			svgIcon = loadSvgIcon( url );
		} else if (source instanceof PIconXmlDefinition) {
			PIconXmlDefinition xml = (PIconXmlDefinition) source;
			svgIcon = loadSvgIconFromString( xml.getIconName(), xml.getXmlDefinition() );
		} else if (source instanceof PIconFile) {
			File file = ((PIconFile) source).getFile();
			try {
				svgIcon = loadSvgIconFromXml( file.getName(), new FileReader(file) );
			} catch ( FileNotFoundException e ) {
				log.warn( "File not found: " + file.getAbsolutePath(), e ); //$NON-NLS-1$
				svgIcon = null;
			}
		} else {
			throw new IllegalArgumentException( source.getClass() + " not supported." ); //$NON-NLS-1$
		}
		return createDefaultIcons( svgIcon, source.getSettings() );
	}
	
	@Override
	protected synchronized ImageIcon scaleIcon(int height) {
		return scaleSvgIcon(svgIcon, height);
	}

}
