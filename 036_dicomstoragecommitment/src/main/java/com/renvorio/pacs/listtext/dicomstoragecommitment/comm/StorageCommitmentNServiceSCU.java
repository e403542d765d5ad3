/*
 * Association user for the Storage Commitment Push Model. Each instance adds its transfer
 * capability at construction, and requestStorageCommitment sends one N-ACTION; the caller connects
 * first and reads getLastStatus afterwards.
 */
package com.renvorio.pacs.listtext.dicomstoragecommitment.comm;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.comm.DicomNServiceSCU;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;

import java.util.Set;

import org.dcm4che3.data.Attributes;

public class StorageCommitmentNServiceSCU extends DicomNServiceSCU {
	private static UIDMap initUIDMap() {
		// Transfer capabilities for the Storage Commitment Push Model SOP class
		UIDMap um = new UIDMap();
		Set<String> tsUIDs = UIDUtilities.getDefaultTransferSyntaxUIDs();
		
		um.addTransferSyntaxUIDs("1.2.840.10008.1.20.1", tsUIDs);
		
		return um;
	}
	
	public StorageCommitmentNServiceSCU(IDicomNode dn) {
		super(dn);
		addTransferCapabilities(initUIDMap());
	}

	public void requestStorageCommitment(Attributes ds) throws DicomException {
		// Sends the dataset as an N-ACTION on the SOP class also used for the transfer capability,
		// with the well-known SOP instance UID and action type 1, request storage commitment.
		nAction(null, "1.2.840.10008.1.20.1", "1.2.840.10008.1.20.1.1", 1, ds);
	}
}
