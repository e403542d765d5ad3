package com.renvorio.pacs.base.swing.icon;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.icon.impl.PAbsoluteIconSettings;
import com.renvorio.pacs.base.swing.icon.impl.PRelativeIconSettings;
import com.renvorio.pacs.logging.ALogger;

/**
 * Factory (wrapper) class for creating {@link PIcon}s.
 * 
 * @see PIcon
 */
public class PIconFactory {

    private static final ALogger log = ALogger.getLogger(PIconFactory.class);

    private final PIconSettings settings;

    // normal constructor (for use by LTAs which want to scale icons)
    protected PIconFactory(IComponentFactory componentFactory, int unscaledIconHeight) {
        // Monochrome means not on a colour monitor, and the height is scaled by the LTA's
        // component factory.
        this(!componentFactory.isOnColorMonitor(), componentFactory.scaleInt(unscaledIconHeight));
    }

    // constructor for icons with one fixed size
    protected PIconFactory(boolean isMonochromeMonitor, int defaultIconHeight) {
        this(isMonochromeMonitor, new int[] { defaultIconHeight });
    }

    // constructor for icons with multiple fixed sizes
    protected PIconFactory(boolean isMonochromeMonitor, int... defaultIconHeights) {
        this(new PAbsoluteIconSettings(isMonochromeMonitor, defaultIconHeights));
    }

    // constructor for icons which are scaled relative to their original size
    protected PIconFactory(boolean isMonochromeMonitor, double scalingFactor) {
        this(new PRelativeIconSettings(isMonochromeMonitor, scalingFactor));
    }
    
    private PIconFactory(PIconSettings settings) {

        this.settings = settings;
    }

    /**
     * the icon factory for icons which are scaled by the given component factory
     *
     * @param componentFactory The component factory of the calling LTA
     * @param defaultIconHeight The default icon height to load
     * 
     * @return the created icon factory
     */
    public static PIconFactory createAutoScalingIconFactory(IComponentFactory componentFactory, int defaultIconHeight) {
        return new PIconFactory(componentFactory, defaultIconHeight);
    }

    /**
     * the icon factory for icons which are loaded with fixed heights
     *
     * @param isMonochromeMonitor If <code>true</code> a black/white version of the icon is preferred if available
     * @param defaultIconHeights The default icon heights to load
     * 
     * @return the created icon factory
     */
    public static PIconFactory createFixedSizeIconFactory(boolean isMonochromeMonitor, int... defaultIconHeights) {
        return new PIconFactory(isMonochromeMonitor, defaultIconHeights);
    }

    /**
     * the icon factory for icons which are scaled relative to their original size
     *
     * @param isMonochromeMonitor If <code>true</code> a black/white version of the icon is preferred if available
     * @param scalingFactor The factor by which the icon is scaled
     * 
     * @return the created icon factory
     */
    public static PIconFactory createOriginalSizeIconFactory(boolean isMonochromeMonitor, double scalingFactor) {
        return new PIconFactory(isMonochromeMonitor, scalingFactor);
    }

    /**
     * Loads the image from the specified path ({@link #loadIcon(ClassLoader, String)}), using ClassLoader of given class.
     * 
     * <p>If the class is <code>null</code>, then the class loader of {@code PIconFactory} is used!
     * 
     * @param clazz The class whose class loader should be used to load the resources
     * @param path The path used to load the image. Relative paths are resolved below <code>/icons/</code>.
     * 
     * @return The loaded PIcon, or <code>null</code> if the icon could not be loaded.
     */
    public PIcon loadIcon(Class<?> clazz, String path) {

        // A null class falls back to PIconFactory's own loader, since getClass() is called on the
        // factory here.
        if (clazz == null)
            clazz = getClass();

        return loadIcon(clazz.getClassLoader(), path);
    }

    /**
     * Loads the image from the specified path.
     * 
     * <p>If the class loader is <code>null</code>, then the class loader of {@code PIconFactory} is used.
     * 
     * @param classLoader Class loader used to load the resource
     * @param path The path used to load the image. Relative paths are resolved below <code>/icons/</code>.
     * 
     * @return The loaded PIcon, or <code>null</code> if the icon could not be loaded.
     */
    public PIcon loadIcon(ClassLoader classLoader, String path) {
        // Failures are logged and turn into null; a missing resource also gives null, without the
        // exception being logged here.
        try {
            if (classLoader == null)
                classLoader = getClass().getClassLoader();
            return PIconLoader.getInstance().loadIcon(classLoader, path, settings);
        }
        catch (Exception e) {
            log.error("Loading icon failed: " + path, e);
            return null;
        }
    }

    /**
     * Loads the SVG icon from an XML definition.
     * 
     * @param description  The description of the icon. The intended semantics is that it
     * is a meaningful human-readable name.
     * @param definition The full XML definition that describes the icon.
     * 
     * @return The icon loaded from the XML definition, or <code>null</code> if loading failed
     */
    public PIcon loadSvgIconFromXml(String description, String definition) {
        try {
            return PIconLoader.getInstance().loadSvgIconFromXml(description, definition, settings);
        }
        catch (Exception e) {
            log.error("Loading icon '{}' from literal definition failed.", description, e);
            return null;
        }
    }

}
