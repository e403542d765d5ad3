package com.renvorio.pacs.data.dicom.device;

import com.renvorio.pacs.data.dicom.device.config.DicomDeviceConfigurationFactory;

import org.dcm4che3.net.ApplicationEntity;
import org.dcm4che3.net.Device;

/**
 * Wraps a device together with its default application entity, which is resolved once when the
 * object is built.
 */
public class DicomDevice {
	private ApplicationEntity defaultAE;
	private Device device;

	public DicomDevice(Device device, String defaultAET) {
		this.device = device;
		// must not be null and must be already available:
		this.defaultAE = findNetworkApplicationEntity(defaultAET.trim());
	}

	public Device getDevice() {
		return device;
	}

	/**
	 * Give back the AE with given AET or the default AE.
	 * 
	 * @param AET
	 *            or null to get default AE
	 * @return non-null
	 */
	public ApplicationEntity getAE(String AET) {
		if (AET == null) {
			return defaultAE;
		}
		// Surrounding blanks are removed before the lookup, so " AET " and "AET" resolve to the
		// same entity.
		AET = AET.trim();
		if (AET.isEmpty()) {
			return defaultAE;
		}

		ApplicationEntity nae = findNetworkApplicationEntity(AET);
		if (nae == null) {
		    nae = DicomDeviceConfigurationFactory.getConfiguration().createNetworkApplicationEntity(AET, false, null);
		    nae.setDimseRQHandler(DicomDeviceConfigurationFactory.getConfiguration().getRegistry());
		}
		return nae;
	}

	private ApplicationEntity findNetworkApplicationEntity(String AET) {
		return device.getApplicationEntity(AET);
	}

	public String getDefaultAET() {
		return defaultAE.getAETitle();
	}
}
