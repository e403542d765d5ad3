/*
 * Registry-backed variant of DicomDataRequester: the constructor scans the DicomDataRequester
 * extension point and creates the class named by each configuration element.
 */
package com.renvorio.pacs.data.shared.hw;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class DicomDataRequesterEclipseImpl extends DicomDataRequester {

	private IDicomDataRequester requester;

	public DicomDataRequesterEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint("com.renvorio.pacs.data.shared.DicomDataRequester");
		// Each element overwrites the field, so with several contributions the last successful one
		// wins; a failed creation is logged and keeps the previous value, and without
		// contributions the requester stays null.
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			for (IConfigurationElement c : ce) {
				try {
					this.requester = (IDicomDataRequester) c.createExecutableExtension("class");
				} catch (CoreException e) {
					ALogger.getLogger(DicomDataRequesterEclipseImpl.class).error("DataInfoNode Provider", e);
				}
			}
		}
	}

	@Override
	public IDicomDataRequester getRequester() {
		return requester;
	}

}
