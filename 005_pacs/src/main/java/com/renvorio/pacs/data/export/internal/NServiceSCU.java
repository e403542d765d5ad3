/*
 * DICOM N-service client that offers one presentation context per SOP class UID it is given, each
 * with the default transfer syntaxes from UIDUtilities. Its nSet, nGet and nCreate forward to the
 * superclass with null as the first argument. The nested provider exposes SCU transfer
 * capabilities built from a fixed pair of UIDs.
 */
package com.renvorio.pacs.data.export.internal;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.comm.DicomNServiceSCU;
import com.renvorio.pacs.data.dicom.transfercapability.ITransferCapabilityProvider;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.TransferCapability;
import org.dcm4che3.net.pdu.ExtendedNegotiation;

public class NServiceSCU extends DicomNServiceSCU {
	
	private static UIDMap initUIDMap() {
		Collection<String> transferUids = new ArrayList<>(2);
		transferUids.add("1.2.840.10008.3.1.2.3.3");
		transferUids.add("1.2.840.10008.3.1.2.3.4");
		
		return initUIDMap(transferUids);
	}

	/**
	 * Every class UID gets the same default transfer syntax list, and an empty collection gives an
	 * empty map.
	 */
	private static UIDMap initUIDMap(Collection<String> classUIDs) {
		UIDMap um = new UIDMap();
		for (String classUID : classUIDs) {
			um.addTransferSyntaxUIDs(classUID,
					UIDUtilities.getDefaultTransferSyntaxUIDs());
		}
		return um;

	}

	public NServiceSCU(IDicomNode dn, Collection<String> classUIDs) throws DicomException {
		super(dn);
		// The capabilities added here come only from the classUIDs passed in, which NService takes
		// from its SOPClasses property.
		addTransferCapabilities(initUIDMap(classUIDs));
		
	}

	public void nSet(String classUID, String instanceUID, Attributes ds) throws DicomException {
		super.nSet(null, classUID, instanceUID, ds);
	}
	
	
	public Attributes nGet(String classUID, String instanceUID) throws DicomException {
		return super.nGet(null, classUID, instanceUID);
	}
	
	public Attributes nCreate(String classUID, String instanceUID, Attributes ds)
			throws DicomException {
		return super.nCreate(null, classUID, instanceUID, ds);
	}
	
	public static class TransferCapabilityProvider implements ITransferCapabilityProvider {
		@Override
		public List<TransferCapability> getTransferCapabilities() {
			// Builds a new map on each call and does not depend on any NServiceSCU instance.
			return initUIDMap().getTransferCapabilitiesSCU();
		}

		@Override
		public List<ExtendedNegotiation> getExtendedNegotiation() {
			// No extended negotiation is offered for these contexts.
			return Collections.emptyList();
		}
	}

}
