/*
 * Loads SVG images with the kitfox SVG library from a URL, a file or markup text, and renders them
 * into ARGB images for each default height and for other heights on request. A failure on the way
 * is logged and leaves the vector null, so each image is null and the icon reports zero size. One
 * static semaphore lets only one icon paint SVG content at a time.
 */
package com.renvorio.pacs.listtext.swingx.icon.impl;

import com.renvorio.pacs.listtext.swingx.icon.PIconSource;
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

	/**
	 * Fully transparent, so pixels the drawing does not cover stay see-through.
	 */
	private static final Color BLACK_TRANSPARENT = new Color(0, 0, 0, 0);
	private static final ALogger log = ALogger.getLogger(PVectorIcon.class);
	/**
	 * Static, so painting is serialized across all vector icons, not just within one.
	 */
	private static final Semaphore svgAccess = new Semaphore(1);

	/**
	 * Kept after loading so later heights can be rendered from the vector; the worker thread sets
	 * it.
	 */
	private SVGIcon svgIcon;

	public PVectorIcon(String description) {
		super(description);
	}

	private static SVGIcon loadSvgIconFromString(String name, String definition) {
		if (log.isTraceEnabled()) {
			log.trace("Loading icon '" + name + "': " + definition);
		}
		StringReader reader = new StringReader(definition);
		return loadSvgIconFromXml(name, reader);
	}

	private static SVGIcon loadSvgIconFromXml(String name, Reader reader) {
		try {
			// Registers the reader's content under the given name, and the returned URI points the
			// icon at it; a null URI makes loadSvgIcon throw, which this catch turns into a
			// warning and null.
			URI uri = SVGCache.getSVGUniverse().loadSVG(reader, name);
			return loadSvgIcon(uri);
		} catch (Exception e) {
			StringBuilder msg = new StringBuilder();
			msg.append("Loading SVG icon failed: ");
			msg.append(name);
			log.warn(msg.toString(), e);
		}
		return null;
	}

	private static ImageIcon[] createDefaultIcons(SVGIcon icon, int... defaultIconHeights) {
		ImageIcon[] icons = new ImageIcon[defaultIconHeights.length];
		for (int index = 0; index < icons.length; index++) {
			icons[index] = scaleSvgIcon(icon, defaultIconHeights[index]);
		}
		return icons;
	}

	private static ImageIcon scaleSvgIcon(SVGIcon icon, int height) {
		if (icon == null) {
			return null;
		}
		// Keeps the aspect ratio, e.g. a 24 by 16 drawing asked for height 32 gets width round(24
		// * 32 / 16.0) = 48.
		int width = (int) Math.round(icon.getIconWidth() * height / (double) icon.getIconHeight());
		// The size is stored on the shared icon object itself; calls through scaleIcon are
		// synchronized on this icon.
		icon.setPreferredSize(new Dimension(width, height));
		return new ImageIcon(paintToImage(icon, width, height));
	}

	private static SVGIcon loadSvgIcon(URL url) {
		log.trace("Loading SVG icon: " + url);

		try {
			return loadSvgIcon(url.toURI());
		} catch (Exception e) {
			StringBuilder msg = new StringBuilder();
			msg.append("Loading SVG icon failed: ");
			msg.append(url);
			log.warn(msg.toString(), e);
		}

		return null;
	}

	private static SVGIcon loadSvgIcon(URI uri) {
		if (uri == null) {
			throw new IllegalArgumentException("Icon URI is not set.");
		}

		SVGIcon icon = new SVGIcon();
		try {
			icon.setSvgURI(uri);
			icon.setAntiAlias(true);
			// stretch to the preferred size
			icon.setScaleToFit(true);
		} catch (Exception e) {
			log.warn("Loading SVG icon failed: " + uri.toString(), e);
		}

		// Zero size means the drawing could not be read or has no size; null here makes every
		// prerendered image null.
		if (icon.getIconWidth() == 0 || icon.getIconHeight() == 0) {
			log.warn("Undefined icon width and/or height for SVG icon: " + uri.toString());
			icon = null;
		}

		return icon;
	}

	private static Image paintToImage(Icon icon, int width, int height) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setBackground(BLACK_TRANSPARENT);
		g.setColor(BLACK_TRANSPARENT);
		g.fillRect(0, 0, width, height);
		g.setClip(0, 0, width, height);
		try {
			// Acquired without interruption so an interrupted worker still paints, and released in
			// finally even if painting throws.
			svgAccess.acquireUninterruptibly();
			icon.paintIcon(null, g, 0, 0);
		} finally {
			svgAccess.release();
		}
		g.dispose();
		return img;
	}

	@Override
	protected ImageIcon[] createDefaultIcons(PIconSource source) {
		if (source instanceof PIconURL) {
			URL url = ((PIconURL) source).getURL();
			svgIcon = loadSvgIcon(url);
		} else if (source instanceof PIconXmlDefinition) {
			PIconXmlDefinition xml = (PIconXmlDefinition) source;
			svgIcon = loadSvgIconFromString(xml.getIconName(), xml.getXmlDefinition());
		} else if (source instanceof PIconFile) {
			File file = ((PIconFile) source).getFile();
			try {
				svgIcon = loadSvgIconFromXml(file.getName(), new FileReader(file));
			} catch (FileNotFoundException e) {
				log.warn("File not found: " + file.getAbsolutePath(), e);
				svgIcon = null;
			}
		} else {
			throw new IllegalArgumentException(source.getClass() + " not supported.");
		}
		return createDefaultIcons(svgIcon, source.getDefaultIconHeights());
	}

	@Override
	protected synchronized ImageIcon scaleIcon(int height) {
		return scaleSvgIcon(svgIcon, height);
	}

}
