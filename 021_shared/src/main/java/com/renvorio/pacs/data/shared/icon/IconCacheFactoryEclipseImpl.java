/*
 * Creates the icon cache once, from the IconCacheProvider extension point. It uses the class
 * attribute of the first configuration element of the first extension only.
 */
package com.renvorio.pacs.data.shared.icon;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class IconCacheFactoryEclipseImpl extends IconCacheFactory {

	private IIconCache iconCache;

	public IconCacheFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IIconCache.EXT_PT);
		IExtension[] ex = extp.getExtensions();
		// With no extensions the cache stays null. It also stays null when creating the class
		// fails, a failure that is only logged.
		if (null != ex && ex.length > 0) {
			IConfigurationElement[] ce = ex[0].getConfigurationElements();
			if (null == ce || ce.length == 0) {
				throw new IllegalStateException("No IconCache implementation found");
			}
			try {
				iconCache = (IIconCache) ce[0].createExecutableExtension("class");
			} catch (CoreException e) {
				ALogger.getLogger("Factory").error("Factory exception", e);
			}
		}
	}

	@Override
	protected IIconCache getIconCacheInt() {
		return iconCache;
	}
}
