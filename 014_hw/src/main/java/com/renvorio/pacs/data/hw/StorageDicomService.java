/*
 * Serves C-STORE requests on the viewer's own AE. Each object is re-encoded with file meta
 * information into an in-memory buffer and passed to CMoveDicomRetriever.received, which parses it
 * for the request waiting on that SOP instance UID. The service is built for the SOP classes of
 * the map from storageUIDs. The nested StorageTransferCapabilityProvider offers the same map as
 * SCP transfer capabilities, so what is accepted at association negotiation matches what the
 * service is dispatched for.
 */
package com.renvorio.pacs.data.hw;

import com.renvorio.pacs.data.dicom.device.IDicomService;
import com.renvorio.pacs.data.dicom.transfercapability.ITransferCapabilityProvider;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.logging.ALogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.io.DicomOutputStream;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.Commands;
import org.dcm4che3.net.Dimse;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.TransferCapability;
import org.dcm4che3.net.pdu.ExtendedNegotiation;
import org.dcm4che3.net.pdu.PresentationContext;
import org.dcm4che3.net.service.AbstractDicomService;
import org.dcm4che3.net.service.DicomServiceException;
import org.dcm4che3.net.service.DicomServiceRegistry;

/**
 * Storage SCP of the viewer's own AE: receives the objects an archive sends on a C-MOVE and hands
 * them to the retriever waiting for them.
 */
public class StorageDicomService extends AbstractDicomService implements IDicomService {

	private static final ALogger log = ALogger.getLogger(StorageDicomService.class);

	public StorageDicomService() {
		// The SOP class UIDs passed up decide which affected SOP classes the registry dispatches
		// to this service; storageUIDs builds a new map on each call.
		super(storageUIDs().getClassUIDs().toArray(new String[0]));
	}

	/** the configured SOP classes, images with the image transfer syntaxes */
	private static UIDMap storageUIDs() {
		return UIDUtilities.createUIDMap(UIDUtilities.getSOPClassUIDs(), UIDUtilities.getDefaultTransferSyntaxUIDs(),
				UIDUtilities.getImageTransferSyntaxUIDs());
	}

	@Override
	public void onDimseRQ(Association as, PresentationContext pc, Dimse dimse, Attributes cmd, Attributes data)
			throws IOException {
		// Only C-STORE is handled; any other DIMSE is refused with an Unrecognized Operation
		// status.
		if (dimse != Dimse.C_STORE_RQ) {
			throw new DicomServiceException(Status.UnrecognizedOperation);
		}
		String iuid = cmd.getString(Tag.AffectedSOPInstanceUID);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// The file meta information names the presentation context's transfer syntax, so the
		// reader can tell how the received dataset is encoded.
		try (DicomOutputStream dos = new DicomOutputStream(bout, UID.ExplicitVRLittleEndian)) {
			dos.writeDataset(data.createFileMetaInformation(pc.getTransferSyntax()), data);
		}
		// The whole object sits in memory before the hand-over. False means no request is
		// registered for the UID, for instance one the retriever already failed after its C-MOVE
		// returned.
		if (!CMoveDicomRetriever.received(iuid, new ByteArrayInputStream(bout.toByteArray()))) {
			log.warn("Received object nobody waits for:" + iuid);
		}
		// Success is answered whether or not a request took the object.
		as.writeDimseRSP(pc, Commands.mkRSP(cmd, Status.Success, Dimse.C_STORE_RSP));
	}

	@Override
	public String getInfo() {
		return "Storage SCP";
	}

	@Override
	public void registerIn(DicomServiceRegistry registry) {
		registry.addDicomService(this);
		log.info(getInfo() + " registered");
	}

	@Override
	public void unregisterIn(DicomServiceRegistry registry) {
		registry.removeDicomService(this);
		log.info(getInfo() + " unregistered");
	}

	/**
	 * Accepts the configured SOP classes as SCP.
	 */
	public static class StorageTransferCapabilityProvider implements ITransferCapabilityProvider {
		@Override
		public List<TransferCapability> getTransferCapabilities() {
			// This is the same UID map the constructor uses, so negotiated contexts and dispatched
			// SOP classes agree.
			return storageUIDs().getTransferCapabilitiesSCP();
		}

		@Override
		public List<ExtendedNegotiation> getExtendedNegotiation() {
			// No extended negotiation is offered.
			return Collections.emptyList();
		}
	}
}
