package com.renvorio.pacs.listtext.swingx.util.graphics;

import com.renvorio.pacs.logging.ALogger;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Helper class to reduce the amount of code when loading icons.
 * The names of these methods have nothing to do with similar constructs of Swing.
 * <p>
 * The {@link #getIcon(String)} etc. methods throw an exception when the icon
 * could not be loaded. The {@link #loadIcon(String)} etc. methods are very
 * similar except that they log a message and return <code>null</code> instead.
 *
 */
public class IconLoader {

	/**
	 * One logger is shared by all methods that swallow loading errors and return null.
	 */
	private final static ALogger log = ALogger.getLogger(IconLoader.class);

	/**
	 * This method does the following:
	 * <ul>
	 *  <li>use the given ClassLoader to get the URL of the resource
	 * 	<li>request an ImageProducer from that URL,
	 *  <li>get the default toolkit
	 * 	<li>use it to create an image using the image producer
	 * 	<li>create a new panel
	 * 	<li>create a media tracker to track the given image
	 * 	<li>use that media tracker to wait until the image has been loaded, then return it.
	 * </ul>
	 * {@link #getImage(String)} does the same with the class loader of IconLoader.
	 * Most of the other methods use this method to get the image and then do
	 * some manipulation on it (e.g. getting a scaled instance).
	 * @param path the path of the icon to load.
	 * @param cl the classloader to use to load the icon.
	 * @return the image, loaded from the given path and class loader.
	 * @throws InterruptedException necessary for the <code>mt.waitForID()</code> call.
	 * @throws IOException necessary for the url.getContent()
	 */
	public static Image getImage(String path, ClassLoader cl) throws InterruptedException, IOException {
		try {
			URL url = cl.getResource(path);
			// A path the class loader cannot find gives a null URL, and this line then throws
			// NullPointerException, which the declared exceptions do not cover. The cast throws
			// ClassCastException if the URL content is not an ImageProducer.
			Image image = Toolkit.getDefaultToolkit().createImage((ImageProducer) url.getContent());
			// MediaTracker needs a component to track against. The new Panel is never shown and is
			// used only for this purpose.
			MediaTracker mt = new MediaTracker(new Panel());
			// wait until the image was loaded
			mt.addImage(image, 0);
			// This blocks the calling thread until the image has finished loading or failed. An
			// image whose load failed is still returned, because the error status is never
			// checked.
			mt.waitForID(0);
			return image;
		}
		catch (InterruptedException ie) {
			// rethrow this exception
			throw ie;
		}
		catch (IOException ioe) {
			// rethrow this exception
			throw ioe;
		}

	}

	/**
	 * simple wrapper for {@link #getImage(String, ClassLoader)} using the class loader
	 * that loaded IconLoader
	 * @param path the path to the image
	 * @return the image loaded using that classloader
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static Image getImage(String path) throws InterruptedException, IOException {
		// Resources are resolved with IconLoader's own class loader, so a path is found only if it
		// is visible from this class's class loader.
		return getImage(path, IconLoader.class.getClassLoader());
	}

	/**
	 * scales the image.
	 * @param path the path of the image
	 * @param cl the classloader to load the image from
	 * @param size the target size of the image
	 * @see {@link #getImage(String, ClassLoader)}
	 * @see {@link Image#getScaledInstance(int, int, int)}
	 * @return the scaled image, with scaling hints "SCALE_SMOOTH".
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static Image getScaledImage(String path, ClassLoader cl, Dimension size)
			throws InterruptedException, IOException {
		// A null size throws NullPointerException before the image is loaded. The returned
		// instance may finish scaling asynchronously after this method returns.
		return getImage(path, cl).getScaledInstance(size.width, size.height, Image.SCALE_SMOOTH);
	}

	/**
	 * scales the image.
	 * @param path the path of the image
	 * @param cl the classloader to load the image from
	 * @param width the target width of the image
	 * @param height the target height of the image
	 * @see {@link #getImage(String, ClassLoader)}
	 * @see {@link Image#getScaledInstance(int, int, int)}
	 * @return the scaled image, with scaling hints "SCALE_SMOOTH".
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static Image getScaledImage(String path, ClassLoader cl, int width, int height)
			throws InterruptedException, IOException {
		return getImage(path, cl).getScaledInstance(width, height, Image.SCALE_SMOOTH);
	}

	/**
	 * loads, scales and wrapps the Image into an icon
	 * @param path the path to load the image from
	 * @param cl the class loader to use
	 * @param scale how much to scale in the widht and height
	 * @return the ImageIcon or <code>null</code> if image could not be loaded.
	 */
	public static ImageIcon getIcon(String path, ClassLoader cl, double scale) {
		try {
			// A factor within 0.01 of 1.0 counts as unscaled, so the image is wrapped as loaded
			// and no smoothed copy is made.
			if (Math.abs(scale - 1.0) < 0.01) {
				return new ImageIcon(getImage(path, cl));
			} else {
				Image im = getImage(path, cl);
				// The target size is the loaded size times the factor, rounded. For example, a
				// 16x16 image at scale 1.5 becomes 24x24. Width and height are read only after
				// getImage has waited for loading, so they are the real dimensions.
				return new ImageIcon(im.getScaledInstance((int)Math.round(im.getWidth(null)*scale),
						(int)Math.round(im.getHeight(null)*scale), Image.SCALE_SMOOTH));
			}
		} catch (Exception e) {
			log.warn("Could not load icon:" + path);
			return null;
		}
	}

	/**
	 * @see {@link #getScaledImage(String, ClassLoader, Dimension)}
	 * @see {@link #getIcon(String)}
	 * @param path the path to load the image from
	 * @param cl the classloader to load the image from
	 * @param size the target size of the image
	 * @return an ImageIcon with the scaled image.
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static ImageIcon getScaledIcon(String path, ClassLoader cl, Dimension size)
			throws InterruptedException, IOException {
		return new ImageIcon(getScaledImage(path, cl, size));
	}

	/**
	 * @see {@link #getScaledImage(String, ClassLoader, int, int)}
	 * @see {@link #getIcon(String)}
	 * @param path the path to load the image from
	 * @param cl the classloader to load the image from
	 * @param width the target width of the image
	 * @param height the target height of the image
	 * @return an ImageIcon with the scaled image, or <code>null</code> if the icon could not be loaded
	 */
	public static ImageIcon getScaledIcon(String path, ClassLoader cl, int width, int height) {
		try {
			return new ImageIcon(getScaledImage(path, cl, width, height));
		} catch (Exception e) {
			log.warn("Could not load icon:" + path);
			return null;
		}
	}

	
	/**
	 * See {@link #getScaledImage(String, ClassLoader, Dimension)}
	 * @param path the path to load the image from
	 * @param size the target size of the image
	 * @return the scaled image
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static Image getScaledImage(String path, Dimension size)
			throws InterruptedException, IOException {
		return getImage(path).getScaledInstance(size.width, size.height, Image.SCALE_SMOOTH);
	}

	/**
	 * See {@link #getScaledImage(String, ClassLoader, int, int)}
	 * @param path the path to load the image from
	 * @param width the target width of the image
	 * @param height the target height of the image
	 * @return the scaled image
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static Image getScaledImage(String path, int width, int height)
			throws InterruptedException, IOException {
		return getImage(path).getScaledInstance(width, height, Image.SCALE_SMOOTH);
	}

	/**
	 * see {@link #getImage(String)}
	 * @param path the path to load the image from
	 * @return the ImageIcon containing the image
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static ImageIcon getIcon(String path) throws InterruptedException, IOException {
		return new ImageIcon(getImage(path));
	}

	/**
	 * see {@link #getScaledImage(String, Dimension)}
	 * @param path the path to load the image from
	 * @param size the target size of the image
	 * @return the ImageIcon containing the scaled image
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static ImageIcon getScaledIcon(String path, Dimension size)
			throws InterruptedException, IOException {
		return new ImageIcon(getScaledImage(path, size));
	}

	/**
	 * see {@link #getScaledImage(String, int, int)}
	 * @param path the path to load the image from
	 * @param width the target width of the image
	 * @param height the target height of the image
	 * @return the ImageIcon containing the scaled image
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static ImageIcon getScaledIcon(String path, int width, int height)
			throws InterruptedException, IOException {
		return new ImageIcon(getScaledImage(path, width, height));
	}

	/**
	 * Loads a scaled icon without throwing exceptions if the icon was not found.
	 * Instead of an exception, this method logs a warning and returns <code>null</code>.
	 *
	 * @param icon icon to load, see {@link #getScaledIcon(String, int, int)}
	 * @param width target width of the scaled icon
	 * @param height target height of the scaled icon
	 * @return the scaled icon, or <code>null</code>, if no icon could be found with the given parameters
	 */
	public static ImageIcon loadScaledIcon(String icon, int width, int height) {
		ImageIcon i;
		try {
			i = getScaledIcon(icon, width, height);
			return i;
		} catch (Exception e) {
			// The log uses the "{}" placeholder form, while getIcon and getScaledIcon build their
			// message by string concatenation.
			log.warn("Loading icon {} failed.'", icon);
			return null;
		}

	}
	
	/**
	 * @see {@link #loadScaledIcon(String, int, int)}
	 * @param icon icon to load
	 * @param cl the classloader to load the icon from
	 * @param width target width of the scaled icon
	 * @param height target height of the scaled icon
	 * @return the scaled icon, or <code>null</code> if the icon could not be loaded
	 */
	public static ImageIcon loadScaledIcon(String icon, ClassLoader cl, int width, int height) {
		ImageIcon i;
		try {
			i = getScaledIcon(icon, cl, width, height);
			return i;
		} catch (Exception e) {
			log.warn("Loading icon {} failed.'", icon);
			return null;
		}

	}
	
	/**
	 * Loads an icon without throwing exceptions if the icon was not found.
	 * Instead of an exception, this method logs an error and returns <code>null</code>.
	 *
	 * @param icon icon to load, similar to {@link #getIcon(String)}
	 * @return an icon loaded from the given resource, or <code>null</code> if the icon could not be loaded
	 */
	public static ImageIcon loadIcon(String icon) {
		ImageIcon i;
		try {
			i = getIcon(icon);
			return i;
		} catch (Exception e) {
			// This variant logs at error level, while the scaled variants log at warn level for
			// the same kind of failure.
			log.error("Loading icon {} failed.'", icon);
			return null;
		}

	}

}
