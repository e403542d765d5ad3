/*
 * Wraps the shared PIconLoader with a fixed colour mode and list of default heights, so callers
 * can load icons by resource name or from inline SVG text. The mode and heights are set once at
 * construction and passed unchanged on every load. Both load paths catch any exception, log it and
 * return null, so callers must expect a null icon.
 */
package com.renvorio.pacs.listtext.swingx.icon;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.logging.ALogger;

/**
 * Loads PIcons with the configured default heights and color mode.
 */
public class PIconFactory
{

	private static final ALogger log = ALogger.getLogger(PIconFactory.class);

	private final boolean isMonochromeMonitor;

	private final int[] defaultIconHeights;

	/**
	 * Creates the icon factory. Uses the component factory's scaling and its
	 * color monitor setting.
	 * 
	 * @param componentFactory
	 *            The component factory for scaling.
	 * @param defaultIconHeight
	 *            The default icon height in its unscaled size.
	 */
	public PIconFactory(IComponentFactory componentFactory, int defaultIconHeight)
	{
		// Inverts isOnColorMonitor to get the monochrome flag. It scales the single unscaled
		// height through the component factory and stores it as a one-element array.
		this(!componentFactory.isOnColorMonitor(), componentFactory.scaleInt(defaultIconHeight));
	}

	protected PIconFactory(boolean isMonochromeMonitor, int... defaultIconHeights)
	{
		this.isMonochromeMonitor = isMonochromeMonitor;
		// Stores the varargs array itself. A caller that passed an explicit array and later
		// changes it also changes the heights used by later loads.
		this.defaultIconHeights = defaultIconHeights;
	}

	public static PIconFactory createdAutoScalingIconFactory(IComponentFactory componentFactory, int defaultIconHeight)
	{
		return new PIconFactory(componentFactory, defaultIconHeight);
	}

	public static PIconFactory createdFixedSizeIconFactory(boolean monochromeMonitor, int... defaultIconHeights)
	{
		return new PIconFactory(monochromeMonitor, defaultIconHeights);
	}

	public PIcon loadIcon(Class<?> clazz, String fileName)
	{
		// A null class falls back to this object's runtime class, so the lookup then uses that
		// class's loader.
		if (clazz == null)
			clazz = getClass();
		return loadIcon(clazz.getClassLoader(), fileName);
	}

	public PIcon loadIcon(ClassLoader classLoader, String fileName)
	{
		try
		{
			if (classLoader == null)
				classLoader = getClass().getClassLoader();
			return PIconLoader.getInstance().loadIcon(classLoader, fileName, isMonochromeMonitor, defaultIconHeights);
		}
		catch (Exception e)
		{
			log.error("Loading icon failed: " + fileName, e);
		}
		return null;
	}

	public PIcon loadSvgIconFromXml(String iconName, String iconDefinition)
	{
		try
		{
			return PIconLoader.getInstance().loadSvgIconFromXml(iconName, iconDefinition, defaultIconHeights);
		}
		catch (Exception e)
		{
			log.error("Loading icon '" + iconName + "' from literal definition failed.", e);
		}
		return null;
	}
}
