/*
 * Receives storage commitment results sent back by the peer as N-EVENT-REPORT requests. Each
 * report is passed with its transaction UID and event type to StorageCommitmentManager, which
 * finds the waiting handler and notifies its listeners before a Success response is written. Any
 * other DIMSE request on this SOP class is rejected. The nested provider declares the SCU-role
 * transfer capability for that class.
 */
package com.renvorio.pacs.listtext.dicomstoragecommitment.service;

import com.renvorio.pacs.data.dicom.transfercapability.ITransferCapabilityProvider;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.listtext.dicomstoragecommitment.StorageCommitmentManager;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.Commands;
import org.dcm4che3.net.Dimse;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.TransferCapability;
import org.dcm4che3.net.pdu.ExtendedNegotiation;
import org.dcm4che3.net.pdu.PresentationContext;
import org.dcm4che3.net.service.AbstractDicomService;
import org.dcm4che3.net.service.DicomServiceException;

public class StorageCommitmentSCU extends AbstractDicomService {
	public StorageCommitmentSCU() {
		// Registers the service for this one SOP class, so the registry only routes its requests
		// here.
		super("1.2.840.10008.1.20.1");
	}
	
	@Override
	public void onDimseRQ(Association as, PresentationContext pc, Dimse dimse, Attributes cmd, Attributes data)
		throws IOException {
		// Other message types raise a DicomServiceException with Unrecognized Operation status,
		// which the library reports back as a failure.
		if (dimse == Dimse.N_EVENT_REPORT_RQ) {
			String transactionUID = data.getString(Tag.TransactionUID);
			// the event type ID tells whether all (1) or only some (2) instances were committed
			int status = cmd.getInt(Tag.EventTypeID, 0);

			// Runs synchronously, so the response below is written only after all listeners have
			// returned.
			StorageCommitmentManager.getInstance().handleResult(transactionUID, data, status);
			
			// The reply is Success even when no handler matched the transaction UID.
			Attributes rsp = Commands.mkNEventReportRSP(cmd, Status.Success);
			as.writeDimseRSP(pc, rsp);
		} else {
			throw new DicomServiceException(Status.UnrecognizedOperation);
		}
	}
	

	/**
	 * Counterpart to the provider in StorageCommitmentDicomService, built with the SCU role list
	 * and no extended negotiation.
	 */
	public static class StorageCommitSCUTransferCapabilityProvider implements ITransferCapabilityProvider {
		@Override
		public List<TransferCapability> getTransferCapabilities() {
			UIDMap um = new UIDMap();
			um.addTransferSyntaxUIDs("1.2.840.10008.1.20.1", UIDUtilities.getDefaultTransferSyntaxUIDs());
			return um.getTransferCapabilitiesSCU();
		}

		@Override
		public List<ExtendedNegotiation> getExtendedNegotiation() {
			return Collections.<ExtendedNegotiation> emptyList();
		}
	}
}
