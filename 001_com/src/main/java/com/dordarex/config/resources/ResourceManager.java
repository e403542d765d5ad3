package com.dordarex.config.resources;

import com.renvorio.pacs.listtext.swingx.icon.IconUtil;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.StreamUtil;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Provides convenience methods to load images. The images are loaded from
 * the class path resource folders.
 */
public class ResourceManager {

	private final static ALogger log = ALogger.getLogger(ResourceManager.class);

	/**
	 * Resource prefix for icons.
	 */
	private static final String ICONBASEPATH = "icons/"; //$NON-NLS-1$

	/**
	 * Loads an icon relative to the class's package.
	 * 
	 * @param locationClazz
	 * @param path
	 * @return The created ImageIcon object.
	 */
	public static ImageIcon icon(final Class<?> locationClazz, final String path) {
		return icon(locationClazz, path, null);
	}

	/**
	 * Loads an icon relative to the class's package.
	 * 
	 * @param locationClazz
	 * @param path
	 * @return The created ImageIcon object.
	 */
	private static ImageIcon icon(final Class<?> locationClazz, final String path,
			final Dimension dimension) {

		String resource = path;
		if (!path.startsWith("/")) { //$NON-NLS-1$
			resource = ICONBASEPATH + path;
		}

		// check if we can load the icon from an URL relative to the locationClazz URL
		URL url = url(locationClazz, resource);
		if (url != null) {
			return newIcon(url, dimension);
		}

		// If the URL approach does not work, try to find and load the
		// resource input stream.
		try {
			final InputStream in = inputStream(locationClazz, resource);
			final byte[] bytes = StreamUtil.readStream(in);
			final Image img = Toolkit.getDefaultToolkit().createImage(bytes, 0, bytes.length);
			return newIcon(img, dimension);
		} catch (final Exception e) {
			log.error("cannot load icon '" + resource + "', exception is:", e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}

	/**
	 * Creates a new ImageIcon.
	 * 
	 * @param image
	 * @param dimension
	 *            -- may be {@code NULL}
	 * @return The created ImageIcon object.
	 */
	private static ImageIcon newIcon(Image image, final Dimension dimension) {

		if (dimension != null) {
			image = IconUtil.scaleImage(image, dimension.width, dimension.height);
		}
		return new ImageIcon(image);
	}

	/**
	 * Creates a new ImageIcon.
	 * 
	 * @param url
	 *            -- the image URL
	 * @param dimension
	 *            -- may be {@code NULL}
	 * @return the created ImageIcon
	 */
	private static ImageIcon newIcon(final URL url, final Dimension dimension) {

		final Image image = Toolkit.getDefaultToolkit().getImage(url);
		return newIcon(image, dimension);
	}

	/**
	 * Get an input stream to a resource.
	 * 
	 * @param resource
	 *            -- resource name in the class path
	 * @return stream to read the resource
	 * @throws IOException
	 */
	private static InputStream inputStream(final Class<?> locationClazz, final String resource)
			throws IOException {

		// first, try URL approach
		final URL url = url(locationClazz, resource);
		if (url != null) {
			return url.openStream();
		}

		// Not found as URL: use the plain resource stream location
		return locationClazz.getResourceAsStream("//" + resource); //$NON-NLS-1$
	}

	/**
	 * Get the URL for a resource. If the provided {@code locationClazz} is {@code null}, the
	 * {@link ResourceManager} class is used as the location class.
	 * 
	 * @param locationClazz
	 *            -- may be {@code null}
	 * @param resource
	 * @return the resource URL, or {@code null} if it was not found
	 */
	private static URL url(Class<?> locationClazz, final String resource) {
		if (locationClazz == null) {
			locationClazz = ResourceManager.class;
		}
		final URL url = locationClazz.getResource(resource);
		if (url == null) {
			log.debug("URL not found: " + resource + ", relative to " + locationClazz.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return url;
	}

	private ResourceManager() {
		// Prevent instantiation
	}
}
