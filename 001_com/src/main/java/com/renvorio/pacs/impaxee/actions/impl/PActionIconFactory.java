/*
 * Singleton that loads action icons at two fixed heights and caches them. loadIcon looks up a
 * cache keyed by class loader, updated path and modifier, and on a miss builds a PActionIconImpl
 * around a PIcon. When a modifier is given, the unmodified source icon is shared through a second
 * cache keyed with a null modifier. Load failures are logged and yield null, and unchanging icons
 * and SVG definitions skip the caches entirely.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.actions.PActionIcon;
import com.renvorio.pacs.impaxee.actions.PActionIconModifier;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.jna.wintools.TouchUtils;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.listtext.swingx.icon.PIconFactory;
import com.renvorio.pacs.listtext.swingx.icon.PIconLoader;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;

import java.util.HashMap;
import java.util.Map;

public class PActionIconFactory {
	
	/**
	 * Base height 22 scaled by the diagnostic GUI factor; a factor of 1.5 gives round(33.0) = 33.
	 */
	public static final int SMALL_ICON_HEIGHT = (int)Math.round(22 * GUI.getScaleDiagnosticFactor());
	
	public static final double ICON_SIZE_RATIO = Config.impaxee.jvision.TOPTOOLBAR.IconScaleFactor.get();
	public static final double TOUCH_ICON_SIZE_RATIO = Config.impaxee.jvision.TOPTOOLBAR.TouchIconScaleFactor.get();
	
	/**
	 * Multiplies the scale factor by the touch ratio on touch-capable systems, else the normal
	 * ratio; scale 1.0 with ratio 1.5 gives round(33.0) = 33.
	 */
	public static final int LARGE_ICON_HEIGHT = (int) Math.round(22 * (GUI.getScaleDiagnosticFactor() * (TouchUtils.supportsTouchInput() ? TOUCH_ICON_SIZE_RATIO : ICON_SIZE_RATIO)));
	private static final ALogger log = ALogger.getLogger(PActionIconFactory.class);
	
	/**
	 * Must stay after the height constants and the logger: static fields initialise in order, and
	 * the constructor reads all of them.
	 */
	private static final PActionIconFactory instance = new PActionIconFactory(SMALL_ICON_HEIGHT, LARGE_ICON_HEIGHT);
	
	public static PActionIconFactory getInstance() {
		return instance;
	}
	
	private final Map<IconKey, PActionIcon> loadedIcons;
	private final Map<IconKey, PIcon> unmodifiedIcons;
	private final PIconFactory pif;
	
	private PActionIconFactory(int smallIconHeight, int largeIconHeight) {
		boolean isMonochrome = !GuiUtil.isOnColorMonitor();
		log.info("Using " + (isMonochrome ? "monochrome" : "colored") + " icons for actions.");
		// The icon factory is set up for exactly the small and large heights, in that order.
		pif = PIconFactory.createdFixedSizeIconFactory(isMonochrome, new int[] {smallIconHeight, largeIconHeight});
		loadedIcons = new HashMap<>();
		unmodifiedIcons = new HashMap<>(4);
	}
	

	/**
	 * Unchanging icons bypass both caches of this factory, so each call loads again, and no
	 * modifier is applied.
	 */
	public PActionIcon loadUnchangingIcon(Class<?> baseClass, String path) {
		if(baseClass == null) {
			baseClass = getClass();
		}
		return loadIcon(baseClass.getClassLoader(), path, null, true);
	}
	
	
	/**
	 * Load the icon in the specified base, search in the specified class loader and apply the modifier.
	 * 
	 * @param baseClass - if null use the base from this instance
	 * @param path
	 * @param modifier
	 * @return a valid instance or null (the exact reason is written to the log)
	 */
	public PActionIcon loadIcon(Class<?> baseClass, String path, PActionIconModifier modifier) {
		if(baseClass == null) {
			baseClass = getClass();
		}
		
		ClassLoader classLoader = baseClass.getClassLoader();
		// Keys hold the updated path, so cache hits depend on what PIconLoader.updatePath returns,
		// not on the raw argument.
		String iconPath = PIconLoader.updatePath(path);
		
		IconKey origKey = new IconKey(classLoader, iconPath, modifier);
		PActionIcon icon = loadedIcons.get(origKey);
		
		// A failed load stores null, which the next get cannot tell from a miss, so a failing path
		// is loaded again on every later call.
		if(icon == null) {
			icon = loadIcon(classLoader, iconPath, modifier, false);
			loadedIcons.put(origKey, icon);
		}
		
		return icon;
	}
	
	private PActionIcon loadIcon(ClassLoader classLoader, String path, PActionIconModifier modifier, boolean isUnchanging) {
		try {
			PIcon icon;
			
			// Without a modifier the icon is loaded directly; with one, the unmodified source is
			// reused across modifiers, so three modifiers of one path load it only once.
			if(modifier == null) {
				icon = pif.loadIcon(classLoader, path);
			} else {
				IconKey key = new IconKey(classLoader, path,(PActionIconModifier) null);
				icon = unmodifiedIcons.get(key);
				
				if(icon == null) {
					icon = pif.loadIcon(classLoader, path);  
					unmodifiedIcons.put(key, icon);
				}
			}
			
			// A null PIcon is logged as an unknown icon and an exception as a failed load; both
			// return null.
			if(icon == null) {
				log.error("Unknown action icon: " + path);
				return null;
			} else {
				return new PActionIconImpl(icon, modifier, isUnchanging);
			}
			
		} catch(Exception e) {
			log.error("Loading action icon failed: " + path, e);
			return null;
		}
	}
	
	
	/**
	 * Icons from a literal SVG definition are neither cached nor modified and are never treated as
	 * unchanging.
	 */
	public PActionIcon loadSvgIcon(String name, String definition) {
		try {
			PIcon icon = pif.loadSvgIconFromXml(name, definition);
			return new PActionIconImpl(icon, null, false);
			
		} catch(Exception e) {
			log.error("Loading icon '" + name + "' from literal definition failed.", e);
			return null;
		}
	}
	

	/**
	 * Equality needs all three fields equal through CompareUtils; the hash XORs the three field
	 * hashes, so equal keys hash alike.
	 */
	private static class IconKey {
		private final ClassLoader classLoader;
		private final String path;
		private final PActionIconModifier modifier;
		
		IconKey(ClassLoader classLoader, String path, PActionIconModifier modifier) {
			this.classLoader = classLoader;
			this.path = path;
			this.modifier = modifier;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				 return true;
			} else if(!(obj instanceof IconKey)) {
				return false;
			}
			
			IconKey other = (IconKey) obj;
			
			return CompareUtils.equals(classLoader, other.classLoader) &&
				   CompareUtils.equals(path, other.path) &&
				   CompareUtils.equals(modifier, other.modifier);
		}
		
		@Override
		public int hashCode() {
			return CompareUtils.hashCode(classLoader) ^ CompareUtils.hashCode(path) ^ CompareUtils.hashCode(modifier);
		}
	}
}
