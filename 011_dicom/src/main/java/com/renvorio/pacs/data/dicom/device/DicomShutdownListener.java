package com.renvorio.pacs.data.dicom.device;

import com.renvorio.pacs.auditing.Audit;
import com.renvorio.pacs.core.ApplicationManagement;
import com.renvorio.pacs.data.dicom.comm.DicomSCU;
import com.renvorio.pacs.data.dicom.device.config.DicomDeviceConfigurationFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IListenerSynchronization;

public class DicomShutdownListener implements IEventListener {

	public DicomShutdownListener() { }
	
	@Override
	public boolean handleEvent(IEvent event) {
		// On application shutdown, open outgoing associations are closed first, then the device
		// stops taking incoming requests.
		if (event.getEventID() == ApplicationManagement.APP_SHUTDOWN) {
			DicomSCU.closeAllAssociations();
			//Also stop listening for incoming dicom requests
			if (DicomDeviceFactory.getInstance().isDeviceCreated()) {
			    DicomDeviceFactory.getInstance().getDicomDevice().getDevice().setInstalled(false);
			}
			// also without a device (the CD viewer makes none): the AE title as for the start record (Base)
			Audit.getInstance().logApplicationShutdown(DicomDeviceConfigurationFactory.getConfiguration().getDefaultAET());
			
			// Returning true marks shutdown events as handled; every other event returns false.
			return true;
		}
		return false;
	}

	@Override
	public IListenerSynchronization getSync() {
		return null;
	}

}
