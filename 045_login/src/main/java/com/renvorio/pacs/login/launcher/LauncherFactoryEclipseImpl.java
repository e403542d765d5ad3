/*
 * Collects launchers in the constructor from every extension on the launcher extension point. It
 * creates each configuration element's class attribute and keeps the launchers in the order the
 * registry returns them.
 */
package com.renvorio.pacs.login.launcher;

import com.renvorio.pacs.logging.ALogger;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class LauncherFactoryEclipseImpl extends LauncherFactory {

	private List<ILauncher> launchers = new Vector<ILauncher>();

	public LauncherFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(ILauncher.EXT_PT);
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			// A single extension with no elements stops construction of the whole factory.
			if (ce == null || ce.length == 0) {
				throw new IllegalStateException("No ApplicationLauncher implementation found");
			}
			for (IConfigurationElement el : ce) {
				// The try sits inside the loop, so a failing element is logged and only that
				// element is skipped.
				try {
					launchers.add((ILauncher) el.createExecutableExtension("class"));
				} catch (CoreException e) {
					ALogger.getLogger("Factory").error("Factory exception", e);
				}
			}
		}
	}

	@Override
	protected List<ILauncher> getLaunchersInt() {
		return launchers;
	}
}
