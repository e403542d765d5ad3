/*
 * Acts as an N-service user for Modality Performed Procedure Steps. The constructor adds MPPS and
 * MPPS Retrieve, each with the default transfer syntaxes, and the methods send N-CREATE, N-SET and
 * N-GET requests built from an MPPS object. The nested provider yields the same SCU capabilities
 * from a new map.
 */
package com.renvorio.pacs.listtext.dicomworklists.mwl;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.comm.DicomNServiceSCU;
import com.renvorio.pacs.data.dicom.transfercapability.ITransferCapabilityProvider;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.listtext.dicomobject.mwl.MPPS;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.TransferCapability;
import org.dcm4che3.net.pdu.ExtendedNegotiation;

public class ModalityWorkListNServiceSCU extends DicomNServiceSCU
{
	private static UIDMap initUIDMap() {

		UIDMap um = new UIDMap();

		Set<String> tsUIDs = UIDUtilities.getDefaultTransferSyntaxUIDs();

		// Modality Performed Procedure Step
		um.addTransferSyntaxUIDs("1.2.840.10008.3.1.2.3.3", tsUIDs);

		// Modality Performed Procedure Step Retrieve
		um.addTransferSyntaxUIDs("1.2.840.10008.3.1.2.3.4", tsUIDs);

		return um;

	}
	
	public ModalityWorkListNServiceSCU(IDicomNode dn) throws DicomException
	{
		super(dn);
		addTransferCapabilities(initUIDMap());
	}

	public void setPPS(MPPS mpps) throws DicomException
	{
		// The class and instance UIDs come from the MPPS itself, and only its N-SET dataset is
		// sent.
		nSet(null, mpps.getSOPClassUID(), mpps.getSOPInstanceUID(),
				mpps.getNSetDicomObject());
	}

	public MPPS getPPS(String instanceUID) throws DicomException
	{
		// Uses the Retrieve SOP class rather than the MPPS class. A null reply gives null instead
		// of an MPPS.
		Attributes d = nGet(null, "1.2.840.10008.3.1.2.3.4", instanceUID);
		if (d != null)
			return new MPPS(d);
		return null;
	}

	public MPPS createPPS(MPPS mpps) throws DicomException
	{
		// The reply is wrapped in a new MPPS; the object passed in is not updated from it.
		Attributes d = nCreate(null, mpps.getSOPClassUID(), mpps.getSOPInstanceUID(),
				mpps.getNCreateDicomObject());
		if (d != null)
			return new MPPS(d);
		return null;
	}

	public static class MWLSetTransferCapabilityProvider implements ITransferCapabilityProvider {

		public List<TransferCapability> getTransferCapabilities() {
			return initUIDMap().getTransferCapabilitiesSCU();
		}

		public List<ExtendedNegotiation> getExtendedNegotiation() {
			return Collections.emptyList();
		}

	}

}
