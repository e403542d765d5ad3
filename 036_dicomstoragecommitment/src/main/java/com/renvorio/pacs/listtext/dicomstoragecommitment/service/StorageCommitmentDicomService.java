/*
 * Plugs the storage commitment event report receiver into a DICOM service registry. One
 * StorageCommitmentSCU is created per instance, and registerIn and unregisterIn add and remove
 * that same object, logging each step. The nested provider supplies the matching transfer
 * capabilities for the same SOP class.
 */
package com.renvorio.pacs.listtext.dicomstoragecommitment.service;

import com.renvorio.pacs.data.dicom.device.IDicomService;
import com.renvorio.pacs.data.dicom.transfercapability.ITransferCapabilityProvider;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.logging.ALogger;

import java.util.Collections;
import java.util.List;

import org.dcm4che3.net.TransferCapability;
import org.dcm4che3.net.pdu.ExtendedNegotiation;
import org.dcm4che3.net.service.DicomServiceRegistry;

public class StorageCommitmentDicomService implements IDicomService {
	private ALogger log = ALogger.getLogger(StorageCommitmentDicomService.class);

	/**
	 * Kept as a field so unregisterIn removes exactly the object registerIn added.
	 */
	private StorageCommitmentSCU scu;

	public StorageCommitmentDicomService() {
		this.scu = new StorageCommitmentSCU();
	}

	@Override
	public String getInfo() {
		return "Storage Commitment SCU";
	}

	@Override
	public void registerIn(DicomServiceRegistry registry) {
		registry.addDicomService(scu);
		log.info(getInfo() + " registered");
	}

	@Override
	public void unregisterIn(DicomServiceRegistry registry) {
		registry.removeDicomService(scu);
		log.info(getInfo() + " unregistered");
	}

	/**
	 * Same SOP class and default transfer syntaxes as the provider in StorageCommitmentSCU, but
	 * built with the SCP role list from UIDMap; no extended negotiation is offered.
	 */
	public static class StorageCommitTransferCapabilityProvider implements ITransferCapabilityProvider {
		@Override
		public List<TransferCapability> getTransferCapabilities() {
			UIDMap um = new UIDMap();
			um.addTransferSyntaxUIDs("1.2.840.10008.1.20.1", UIDUtilities.getDefaultTransferSyntaxUIDs());
			return um.getTransferCapabilitiesSCP();
		}

		@Override
		public List<ExtendedNegotiation> getExtendedNegotiation() {
			return Collections.<ExtendedNegotiation> emptyList();
		}
	}
}
