/*
 * Builds the print formats from the Eclipse extension registry by instantiating the class named in
 * the "class" attribute of each configuration element contributed to the PrintFormat extension
 * point. Every call creates fresh instances in a new list.
 */
package com.renvorio.pacs.listtext.lta.print.formats;

import com.renvorio.pacs.listtext.lta.print.IFormat;
import com.renvorio.pacs.logging.ALogger;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class PrintFormatFactoryEclipseImpl extends PrintFormatFactory {

	@Override
	protected List<IFormat> getPrintFormatsInt() {
		Vector<IFormat> modules = new Vector<IFormat>();

		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint("com.renvorio.pacs.listtext.lta.print.PrintFormat");
		IExtension[] ex = extp.getExtensions();

		for (IExtension extension : ex) {
			IConfigurationElement[] ce = extension.getConfigurationElements();
			// An extension with no configuration elements aborts the whole lookup with an
			// exception.
			if (ce == null || ce.length == 0)
				throw new IllegalStateException("No leftpanel module implementation found");

			// Because the try wraps the inner loop, a CoreException is logged and skips only the
			// remaining elements of that extension; other extensions still load.
			try {
				for (IConfigurationElement c : ce) {
					IFormat module = (IFormat) c.createExecutableExtension("class");
					modules.add(module);
				}
			} catch (CoreException e) {
				ALogger.getLogger("Factory").error("Factory exception", e);
			}
		}
		return modules;
	}
}
