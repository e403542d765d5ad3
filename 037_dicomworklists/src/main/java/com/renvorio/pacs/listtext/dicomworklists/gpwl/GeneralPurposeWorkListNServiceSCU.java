/*
 * Sets up a DICOM N-service user for the General Purpose Scheduled and Performed Procedure Step
 * SOP classes, each offered with the default transfer syntaxes, and sends N-CREATE requests for
 * new performed steps. The same UID map feeds both the constructor's transfer capabilities and the
 * nested provider, so both offer the same classes.
 */
package com.renvorio.pacs.listtext.dicomworklists.gpwl;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.comm.DicomNServiceSCU;
import com.renvorio.pacs.data.dicom.transfercapability.ITransferCapabilityProvider;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.TransferCapability;
import org.dcm4che3.net.pdu.ExtendedNegotiation;
import org.dcm4che3.util.UIDUtils;

public class GeneralPurposeWorkListNServiceSCU extends DicomNServiceSCU
{
	/**
	 * Builds a new map on every call, so the constructor and the provider each get their own map.
	 */
	private static UIDMap initUIDMap() {

		UIDMap um = new UIDMap();

		Set<String> tsUIDs = UIDUtilities.getDefaultTransferSyntaxUIDs();

		// General Purpose Scheduled Procedure Step
		um.addTransferSyntaxUIDs("1.2.840.10008.5.1.4.32.2", tsUIDs);
		// General Purpose Performed Procedure Step
		um.addTransferSyntaxUIDs("1.2.840.10008.5.1.4.32.3", tsUIDs);

		return um;

	}
	
	public GeneralPurposeWorkListNServiceSCU(IDicomNode dn) throws DicomException {
		super(dn);
		addTransferCapabilities(initUIDMap());
	
	}

	public Attributes createPPS(Attributes pps) throws DicomException {
		// Each call creates a new SOP instance UID, so repeated calls create separate performed
		// steps. The reply dataset from nCreate is returned as it is.
		return nCreate(null, "1.2.840.10008.5.1.4.32.3", UIDUtils.createUID(), pps);
	}

	public static class GPWLSetTransferCapabilityProvider implements ITransferCapabilityProvider {

		public List<TransferCapability> getTransferCapabilities() {
			return initUIDMap().getTransferCapabilitiesSCU();
		}

		public List<ExtendedNegotiation> getExtendedNegotiation() {
			return Collections.emptyList();
		}

	}
	
}
