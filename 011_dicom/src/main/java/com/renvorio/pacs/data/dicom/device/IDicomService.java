/*
 * Contract for a pluggable DICOM service that can describe itself and add itself to, or remove
 * itself from, a service registry.
 */
package com.renvorio.pacs.data.dicom.device;

import org.dcm4che3.net.service.DicomServiceRegistry;

public interface IDicomService {
	/**
	 * Extension point id under which DicomServiceFactoryEclipseImpl looks up implementations.
	 */
	String EXT_PT = "com.renvorio.pacs.data.dicom.DicomService";
	
	public String getInfo();
	public void registerIn(DicomServiceRegistry registry);
	public void unregisterIn(DicomServiceRegistry registry);
}
