/*
 * Verification (C-ECHO) service that plugs into the service registry through the IDicomService
 * contract. The request handling itself is inherited from BasicCEchoSCP. The nested provider
 * declares the one transfer capability this service accepts, with no extended negotiation.
 */
package com.renvorio.pacs.data.dicom.device;

import com.renvorio.pacs.data.dicom.transfercapability.ITransferCapabilityProvider;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.UID;
import org.dcm4che3.net.TransferCapability;
import org.dcm4che3.net.pdu.ExtendedNegotiation;
import org.dcm4che3.net.service.BasicCEchoSCP;
import org.dcm4che3.net.service.DicomServiceRegistry;

public class VerificationDicomService extends BasicCEchoSCP implements IDicomService {

	private ALogger log = ALogger.getLogger(VerificationDicomService.class);
	
	public VerificationDicomService() {
		// Registers this handler for the Verification SOP class UID only.
		super(UID.Verification);
	}

    @Override
    public String getInfo() {
        return "Verification SCP";
    }

    @Override
    public void registerIn(DicomServiceRegistry registry) {
    	// Adding and removing use the same object, so unregisterIn must be called on the instance
    	// that was registered.
    	registry.addDicomService(this);
		log.info(getInfo() + " registered");
	}
	
	@Override
	public void unregisterIn(DicomServiceRegistry registry) {
		registry.removeDicomService(this);
		log.info(getInfo() + " unregistered");
	}

	public static class VerificationTransferCapabilityProvider implements ITransferCapabilityProvider {
		@Override
		public List<TransferCapability> getTransferCapabilities() {
			List<TransferCapability> l = new ArrayList<TransferCapability>();
			// SCP role with Implicit VR Little Endian as the only transfer syntax offered for
			// Verification.
			l.add(new TransferCapability(null, UID.Verification, TransferCapability.Role.SCP, UID.ImplicitVRLittleEndian));
			return l;
		}

		@Override
		public List<ExtendedNegotiation> getExtendedNegotiation() {
			// Returns an immutable empty list, so callers cannot add entries to it.
			return Collections.emptyList();
		}
	}

}
