/*
 * Resolves, for each mouse sub-mode, a provider that supplies a cursor and a pre-charge mouse
 * listener for a vis. The concrete factory class is named at runtime through FactorySelector and
 * created once, on the first getInstance call. Subclasses only supply the map from sub-mode to
 * provider, and both lookups return null when the map holds no provider for the mode.
 */
package com.dordarex.jvision.vis.event.mouse;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;
import com.dordarex.jvision.vis.VisMouseHandler;

import java.awt.Cursor;
import java.util.Map;

import javax.swing.event.MouseInputListener;

/**
 * Makes lookup for {@link IMousePreChargeHandlerProvider}s by {@link MouseSubModes}.
 * 
 */
public abstract class MousePreChargeHandlerFactory {
	
	private static class LazyHolder {
		/**
		 * Holder idiom: the JVM initializes this class, and so creates the instance, only on first
		 * access; a failure thrown here surfaces as ExceptionInInitializerError on that access.
		 */
		private static final MousePreChargeHandlerFactory INSTANCE = initialize();
		private static MousePreChargeHandlerFactory initialize() {
			try {
				Class<?> clazz = Class.forName(FactorySelector.createFactory(MousePreChargeHandlerFactory.class.getName())); 
				return (MousePreChargeHandlerFactory)clazz.newInstance();
			} catch (ClassNotFoundException|InstantiationException|IllegalAccessException e) {
				throw new RuntimeException("Failed to create factory " + MousePreChargeHandlerFactory.class.getName(), e); //$NON-NLS-1$
			}
		}
	}
	
	public static MousePreChargeHandlerFactory getInstance() {
		return LazyHolder.INSTANCE;
	}
	
	public Cursor getCursor(MouseSubModes mode) {
		IMousePreChargeHandlerProvider provider = getMousePreChargeHandlerProviders().get(mode);
		if (provider == null) return null;
		return provider.getCursor();
	}
	
	MouseInputListener createMousePreChargeHandler(VisMouseHandler handler) {
		IMousePreChargeHandlerProvider provider =
			getMousePreChargeHandlerProviders().get(handler.getMouseModeInfo().getSubMode());
		if (provider == null) return null;
		return provider.createMousePreChargeHandler(handler.getVis());
	}
	
	
	abstract Map<MouseSubModes, IMousePreChargeHandlerProvider> getMousePreChargeHandlerProviders();
}
