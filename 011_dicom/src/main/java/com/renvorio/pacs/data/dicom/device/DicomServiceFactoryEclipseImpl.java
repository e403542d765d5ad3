/*
 * Collects DICOM service objects from the Eclipse extension registry at construction time. Each
 * configuration element under the IDicomService extension point is turned into an object through
 * its "class" attribute and added to a list. getDicomServiceProviderInt then returns that list.
 */
package com.renvorio.pacs.data.dicom.device;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class DicomServiceFactoryEclipseImpl extends DicomServiceFactory {

	private List<IDicomService> dicomServiceProvider = new ArrayList<IDicomService>();

	private final static ALogger log = ALogger.getLogger(DicomServiceFactoryEclipseImpl.class);

	public DicomServiceFactoryEclipseImpl() {
		// The list is filled once, here; extensions added to the registry later are not picked up
		// by this instance.
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IDicomService.EXT_PT);
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			for (IConfigurationElement c : ce) {
				try {
					// The created object is cast to IDicomService, so a class of another type
					// throws ClassCastException, which the CoreException handler does not catch.
					IDicomService tcp = (IDicomService) c.createExecutableExtension("class");
					dicomServiceProvider.add(tcp);
				} catch (CoreException e) {
					log.error("DicomServiceProvider", e);
				}
			}
		}
	}

	@Override
	protected List<IDicomService> getDicomServiceProviderInt() {
		return dicomServiceProvider;
	}
}
