/*
 * Resolves icon resources by path, creates a vector or bitmap icon for each, and hands the icon
 * with its source to a shared request queue. A background daemon thread takes requests from that
 * queue and loads them, so a returned icon may still be unloaded. Callers that need the pixels
 * block through the icon itself, which first asks this loader to move it to the front of the
 * queue. Relative paths are placed under the default icon folder, and monochrome requests try a
 * "_bw" variant before the plain resource. Files can also be loaded at once on the calling thread.
 */
package com.renvorio.pacs.listtext.swingx.icon;

import com.renvorio.pacs.listtext.swingx.icon.impl.PBitmapIcon;
import com.renvorio.pacs.listtext.swingx.icon.impl.PIconFile;
import com.renvorio.pacs.listtext.swingx.icon.impl.PIconURL;
import com.renvorio.pacs.listtext.swingx.icon.impl.PIconXmlDefinition;
import com.renvorio.pacs.listtext.swingx.icon.impl.PVectorIcon;
import com.renvorio.pacs.logging.ALogger;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class PIconLoader {

	/**
	 * Prefix for paths that do not start with a slash; see updatePath.
	 */
	public static final String DEFAULT_ICON_PATH = "/icons/";
	/**
	 * Created when the class is initialized, so the loading thread starts then.
	 */
	private static final PIconLoader INSTANCE = new PIconLoader();

	private static final String SVG_EXTENSION = ".svg";
	private static final String MONOCHROME_SUFFIX = "_bw";
	private static final ALogger log = ALogger.getLogger(PIconLoader.class);

	/**
	 * Shared by add, priorize and the worker thread.
	 */
	private final PIconRequestQueue queue = new PIconRequestQueue();

	/**
	 * Starts exactly one worker, so requests are loaded one at a time in queue order, apart from
	 * icons moved forward by priorize.
	 */
	private PIconLoader() {
		startIconLoadingThreads(1);
	}

	public static PIconLoader getInstance() {
		return INSTANCE;
	}

	/**
	 * Turns a relative name into a path below DEFAULT_ICON_PATH and leaves absolute paths and null
	 * as they are, e.g. "edit.png" becomes "/icons/edit.png" while "/img/edit.png" is unchanged.
	 */
	public static String updatePath(String path) {
		if (path != null && !path.startsWith("/")) {
			path = DEFAULT_ICON_PATH + path;
		}
		return path;
	}

	/**
	 * Moves a still-queued icon to the head of the queue; an icon already taken or never queued is
	 * left alone.
	 */
	public void priorize(PIcon icon) {
		queue.priorize(icon);
	}

	/**
	 * The result is always a vector icon, and its load is queued rather than done here.
	 */
	PIcon loadSvgIconFromXml(String name, String definition, int... defaultHeights) {
		PIcon icon = new PVectorIcon(name);
		queue.add(icon, new PIconXmlDefinition(name, definition, defaultHeights));
		return icon;
	}

	/**
	 * Runs the load on the calling thread instead of the queue; the absolute path only picks
	 * vector or bitmap by suffix, while the bare file name becomes the description.
	 */
	public PIcon loadIconFromFileSynchronously(File file, int... defaultHeights) throws IOException {
		PIcon icon = createPIcon(file.getAbsolutePath(), file.getName());
		icon.load(new PIconFile(file, defaultHeights));
		return icon;
	}

	/**
	 * Returns null when no resource is found; otherwise the worker thread fills in the returned
	 * icon later.
	 */
	PIcon loadIcon(ClassLoader classLoader, String path, boolean isMonochrome, int... defaultHeights) {
		String iconPath = updatePath(path);
		return loadUncachedIcon(classLoader, iconPath, isMonochrome, defaultHeights);
	}

	private PIcon loadUncachedIcon(ClassLoader classLoader, String path, boolean isMonochrome, int... defaultHeights) {
		URL url = getIconURL(classLoader, path, isMonochrome);

		if (url == null) {
			return null;
		} else {
			PIcon icon = createPIcon(path, path);
			queue.add(icon, new PIconURL(url, defaultHeights));
			return icon;
		}
	}

	/**
	 * Only a lowercase ".svg" ending selects the vector type, because endsWith is case sensitive;
	 * "logo.SVG" or "logo.png" get a bitmap icon.
	 */
	private PIcon createPIcon(String path, String description) {
		PIcon icon;
		if (path.endsWith(SVG_EXTENSION)) {
			icon = new PVectorIcon(description);
		} else {
			icon = new PBitmapIcon(description);
		}
		return icon;
	}

	/**
	 * Helper method used by
	 * {@link #loadIcon(ClassLoader, String, boolean, int...)}. Resolves the
	 * icon image file using a given class loader and (if requested) allows to
	 * load a monochrome icon.
	 *
	 * @return The URL of the icon image or null, if not found.
	 */
	private static URL getIconURL(ClassLoader classLoader, String path, boolean isMonochrome) {
		if (classLoader == null || path == null) {
			return null;
		}

		URL url = null;

		// Check if we can load a monochrome icon
		if (isMonochrome) {
			// Search for icon extension
			int pos = path.lastIndexOf('.');
			// For example "/icons/edit.png" is first tried as "/icons/edit_bw.png"; a dot at index
			// 0 leaves no name before it, so the variant is skipped.
			if (pos > 0) {
				String bwPath = path.substring(0, pos) + MONOCHROME_SUFFIX + path.substring(pos);
				url = classLoader.getResource(toResourceName(bwPath));
			}
		}

		// Load icon that matches the given URL
		if (url == null) {
			// Also reached when the "_bw" variant is missing, so the lookup falls back to the
			// normal icon.
			url = classLoader.getResource(toResourceName(path));
		}

		if (url == null) {
			log.warn("Resolving URL for icon loading failed: " + path);
		}

		return url;
	}

	// class loaders expect resource names without a leading slash
	private static String toResourceName(String path) {
		return path.startsWith("/") ? path.substring(1) : path;
	}

	private void startIconLoadingThreads(int threadCount) {
		for (int i = 0; i < threadCount; i++) {
			new PIconLoadingThread(i).start();
		}
	}

	/**
	 * Runs queued requests forever; as a daemon it does not keep the JVM running at exit.
	 */
	private class PIconLoadingThread extends Thread {

		PIconLoadingThread(int index) {
			StringBuilder name = new StringBuilder();
			name.append("IconLoadingThread-");
			name.append(index);
			setName(name.toString());
			setDaemon(true);
			// lowest priority
			setPriority(Thread.MIN_PRIORITY);
		}

		@Override
		public void run() {
			PIconRequest request = null;
			while (true) {
				try {
					request = queue.take();
					request.process();
				} catch (Throwable e) {
					StringBuilder msg = new StringBuilder();
					msg.append("Error while processing icon request");
					if (request != null) {
						msg.append(" for '");
						msg.append(request);
						msg.append('\'');
					}
					msg.append('.');
					log.error(msg.toString(), e);
				}
			}
		}

	}

}
