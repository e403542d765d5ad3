/*
 * Resolves icon resource paths to URLs and queues each new icon for one low-priority daemon
 * thread, so callers get the icon at once and it fills in asynchronously. Relative paths go under
 * /icons/, and a _bw variant is tried first when the settings prefer monochrome. Paths ending in
 * .svg get vector icons and all others get bitmap icons. Only the file variant loads on the
 * caller's thread, and priorize moves a still-queued icon to the front.
 */
package com.renvorio.pacs.base.swing.icon;

import com.renvorio.pacs.base.swing.icon.impl.PAbsoluteIconSettings;
import com.renvorio.pacs.base.swing.icon.impl.PBitmapIcon;
import com.renvorio.pacs.base.swing.icon.impl.PIconFile;
import com.renvorio.pacs.base.swing.icon.impl.PIconURL;
import com.renvorio.pacs.base.swing.icon.impl.PIconXmlDefinition;
import com.renvorio.pacs.base.swing.icon.impl.PVectorIcon;
import com.renvorio.pacs.logging.ALogger;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class PIconLoader {

    public static final String DEFAULT_ICON_PATH = "/icons/";
    private static final PIconLoader INSTANCE = new PIconLoader();

    private static final String SVG_EXTENSION = ".svg";

    private static final String MONOCHROME_SUFFIX = "_bw";

	private static final ALogger log = ALogger.getLogger(PIconLoader.class);

    private final PIconRequestQueue queue;

    private PIconLoader() {
        this.queue = new PIconRequestQueue();
        startIconLoadingThreads(1);
    }

    public static PIconLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Example: arrow.png becomes /icons/arrow.png, while /img/a.png and null pass through
     * unchanged.
     */
    public static String updatePath(String path) {

        if (path != null && !path.startsWith("/")) {
            path = DEFAULT_ICON_PATH + path;
        }
        return path;
    }

	public void priorize(PIcon icon) {
		queue.priorize(icon);
	}

    /**
     * The icon is returned before its XML is parsed; the loading thread fills it in later.
     */
    PIcon loadSvgIconFromXml(String description, String definition, PIconSettings settings) {
        PIcon icon = new PVectorIcon(description);
        queue.add(icon, new PIconXmlDefinition(description, definition, settings));
        return icon;
    }

    /**
     * Bypasses the queue and uses absolute settings that never prefer monochrome, so the load runs
     * on the calling thread.
     */
    public PIcon loadIconFromFileSynchronously(File file, int... defaultHeights) throws IOException {
        PIcon icon = createPIcon(file.getAbsolutePath(), file.getName());
        icon.load(new PIconFile(file, new PAbsoluteIconSettings(false, defaultHeights)));
        return icon;
    }

    PIcon loadIcon(ClassLoader classLoader, String path, PIconSettings settings) {

        path = updatePath(path);
        return loadUncachedIcon(classLoader, path, settings);
    }

    private PIcon loadUncachedIcon(ClassLoader classLoader, String path, PIconSettings settings) {

        URL url = getIconURL(classLoader, path, settings.isMonochromePreferred());
        // An unresolvable path gives null instead of an icon, and the factory's loadIcon passes
        // that null on.
        if (url == null) {
            return null;
        }

        PIcon icon = createPIcon(path, path);
        queue.add(icon, new PIconURL(url, settings));
        return icon;
    }

    private PIcon createPIcon(String path, String description) {

        PIcon icon;
        // The check is case-sensitive, so a path ending in .SVG becomes a bitmap icon.
        if (path.endsWith(SVG_EXTENSION)) {
            icon = new PVectorIcon(description);
        }
        else {
            icon = new PBitmapIcon(description);
        }
        return icon;
    }

    // tries to resolve URL for this icon
    private static URL getIconURL(ClassLoader classLoader, String path, boolean preferBlackAndWhiteVariant) {

        if (classLoader == null || path == null)
            return null;

        URL url = null;
        if (preferBlackAndWhiteVariant) {
            // a black and white variant of the icon is preferred
            // => try to find it as a resource, usually there is no such file
            int pos = path.lastIndexOf('.');
            // Example: /icons/open.png becomes /icons/open_bw.png. A dot at index 0 or no dot
            // skips the variant, and a dot in a directory name still splits there, so /a.b/file
            // gives /a_bw.b/file.
            if (pos > 0) {
                String bwPath = path.substring(0, pos) + MONOCHROME_SUFFIX + path.substring(pos);
                url = classLoader.getResource(toResourceName(bwPath));
            }
        }
        if (url == null) {
            // no black and white variant found => try to load full color variant
            url = classLoader.getResource(toResourceName(path));
        }
        if (url == null) {
        	log.warn("Resolving URL for icon loading failed: " + path);
        }
        return url;
    }

    // class loaders expect resource names without a leading slash
    private static String toResourceName(String path) {
        // Example: /icons/open.png becomes icons/open.png, which getResource resolves from the
        // classpath root.
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private void startIconLoadingThreads(int threadCount) {
        for (int i = 0; i < threadCount; ++i) {
            new PIconLoadingThread(i).start();
        }
    }

    private class PIconLoadingThread extends Thread {

        /**
         * As a daemon thread it does not keep the JVM running at exit, and minimum priority asks
         * the scheduler to favour other threads.
         */
        PIconLoadingThread(int index) {
            StringBuilder name = new StringBuilder();
            name.append("IconLoadingThread-");
            name.append(index);
            setName(name.toString());
            setDaemon(true);
            setPriority(Thread.MIN_PRIORITY);
        }

        @Override
        public void run() {

            PIconRequest request = null;
            while (true) { // never ending loop
                try {
                    request = queue.take();
                    request.process();
                }
                catch (Throwable e) { // don't die on error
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
