package com.renvorio.pacs.impaxee.icon;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.listtext.swingx.icon.PIconFactory;

public class IAIconFactory extends PIconFactory {

	/**
	 * Unscaled height in pixels; the factory scales it through the component factory.
	 */
	public static final int DEFAULT_ICON_HEIGHT = 22;
	
	public static final IAIconFactory DEFAULT_FACTORY = new IAIconFactory(DEFAULT_ICON_HEIGHT);

	/**
	 * Creates an IconFactory with the default component factory using the given height
	 * @param unscaledIconHeight - icon height is used; icon width is calculated proportionally.
	 */
	public IAIconFactory(int unscaledIconHeight) {
		this(ComponentFactory.instance, unscaledIconHeight);
	}

	/**
	 * Creates an IconFactory with the given component factory using the given height
	 * @param componentFactory the component factory
	 * @param unscaledIconHeight - icon height is used; icon width is calculated proportionally.
	 */
	public IAIconFactory(IComponentFactory componentFactory, int unscaledIconHeight) {
		super(componentFactory, unscaledIconHeight);
	}


	/**
	 * Takes an already scaled height, unlike the public constructors, which pass an unscaled one.
	 */
	private IAIconFactory(boolean isMonochromeMonitor, int defaultIconHeight) {
		super(isMonochromeMonitor, new int[]{defaultIconHeight});
	}

	public static IAIconFactory getDefaultImageAreaIconFactory() {
		return DEFAULT_FACTORY;
	}

	public static IAIconFactory createImageAreaIconFactory(int unscaledIconHeight) {
		return new IAIconFactory(unscaledIconHeight);
	}

	public static IAIconFactory createMonochromeIconFactory(int unscaledIconHeight) {
		// Scaling happens here because the private constructor expects a scaled height.
		return new IAIconFactory(true, ComponentFactory.instance.scaleInt(unscaledIconHeight));
	}

	/**
	 * Resolves the image relative to the runtime class, so a subclass looks in its own package.
	 */
	public PIcon loadIcon(String imageName) {
		return loadIcon(getClass(), imageName);
	}

}
