package com.renvorio.pacs.base.swing.util;

import com.renvorio.pacs.logging.ALogger;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Provides icons registered in the UIManager.
 */
public class IconFactory {
	private static final ALogger log = ALogger.getLogger(IconFactory.class);

	private static final String ICON_CANCEL_PRESSED = "CANCEL_PRESSED"; //$NON-NLS-1$
	private static final String ICON_CANCEL = "CANCEL"; //$NON-NLS-1$
	public static final String ICON_EXIT = "EXIT"; //$NON-NLS-1$

	private static volatile boolean initialised = false;

	/**
	 * Initializes the icons synchronously via EventUtil, once.
	 */
	private static void init() {
		try {
			// The initialised flag is checked and set on the thread EventUtil runs this on, so
			// callers racing through init() before the flag is set load the icons only once,
			// provided that thread is a single shared one.
			EventUtil.invokeSynchronous(new Runnable() {
				@Override
				public void run() {
					if (!initialised) {
						initIcons();
						initialised = true;
					}
				}
			});
		} catch (Exception e) {
			log.warn("Error", e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the looked up icon for the given key.
	 * 
	 * @param key
	 *            The key for the icon in the UIManager.
	 * @return The requested icon, or null if none is registered.
	 */
	private static Icon getIcon(String key) {
		// Checks the volatile flag first so later calls skip the synchronous hand-off entirely.
		if (!initialised) {
			init();
		}
		return getScaledIcon(key, -1);
	}

	/**
	 * Returns the looked up icon for the given key, scaling to a given image
	 * size.
	 * 
	 * @param key
	 *            The key for the icon in the UIManager.
	 * @param size
	 *            The requested size, or a value <= 0 if the unscaled icon is
	 *            requested.
	 * @return The requested icon, or null if none is registered.
	 */
	public static Icon getScaledIcon(String key, int size) {
		if (!initialised) {
			init();
		}
		Icon icon = UIManager.getIcon(key);
		// Only ImageIcon can be rescaled; any other Icon type is returned at its own size even
		// when a size is given.
		if (icon instanceof ImageIcon && size > 0) {
			// Scales to a square of size by size, so a non-square source image is distorted.
			icon = new ImageIcon(((ImageIcon) icon).getImage().getScaledInstance(size, size, Image.SCALE_FAST));
		}
		return icon;
	}

	/**
	 * Returns an array with the icon for the given key and its additional
	 * variants. First the unscaled icon with exactly the given key is added,
	 * then all icons with keys .0, .1, etc. until an icon is missing.
	 * 
	 * @param key
	 *            The key for the icon in the UIManager.
	 * @param size
	 *            The requested size for the additional icons, or a value <= 0
	 *            if the unscaled icons shall be used.
	 * @return The requested icon array, possibly empty.
	 */
	private static Icon[] getScaledIcons(String key, int size) {
		if (!initialised) {
			init();
		}
		ArrayList<Icon> icons = new ArrayList<Icon>();
		// The base icon is always unscaled, even when size is positive.
		Icon icon = getIcon(key);
		if (icon != null) {
			icons.add(icon);
		}
		// Variants must be numbered without gaps: the first missing key ends the search, and at
		// most 100 variants (.0 to .99) are read.
		for (int i = 0; i < 100; i++) {
			String cKey = key + "." + Integer.toString(i);
			Icon cIcon = size <= 0 ? getIcon(cKey) : getScaledIcon(cKey, size);
			if (cIcon == null) {
				break;
			}
			icons.add(cIcon);
		}
		return icons.toArray(new Icon[icons.size()]);
	}

	private static void initIcons() {
		String basePath = "/icons/"; //$NON-NLS-1$
		initIcon(ICON_EXIT, basePath + "exit.gif"); //$NON-NLS-1$
		initIcon(ICON_CANCEL, basePath + "cancel.gif"); //$NON-NLS-1$
		initIcon(ICON_CANCEL_PRESSED, basePath + "cancel_pressed.gif"); //$NON-NLS-1$
	}

	private static void initIcon(String key, String path) {
		try {
			Icon icon = loadIcon(path);
			UIManager.put(key, icon);
		} catch (Exception e) {
			// A failed load leaves the key unregistered, so lookups of it return null instead of
			// failing.
			log.warn("Loading icon failed! (" + path + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Loads an icon from the given class path resource and waits until the
	 * image is fully loaded.
	 * 
	 * @param path
	 *            string, suitable for method getResource
	 * @return the loaded icon.
	 */

	private static Icon loadIcon(String path) throws InterruptedException, IOException {
		try {
			URL url = IconFactory.class.getResource(path);
			// Assumes the resource exists and its content is an ImageProducer; otherwise this
			// throws and initIcon logs the path.
			Image image = Toolkit.getDefaultToolkit().createImage((ImageProducer) url.getContent());
			MediaTracker mt = new MediaTracker(new Panel());
			mt.addImage(image, 0);
			// Blocks until the image is decoded so the returned icon has its real width and
			// height.
			mt.waitForID(0);
			return new ImageIcon(image);
		} catch (InterruptedException ie) {
			throw ie;
		} catch (IOException ioe) {
			throw ioe;
		}
	}
}
