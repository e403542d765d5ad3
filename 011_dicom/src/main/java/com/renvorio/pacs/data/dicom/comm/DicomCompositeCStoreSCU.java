/*
 * Builds the SOP class to transfer syntax map that a C-STORE SCU negotiates with, picking each
 * class UID's syntax list by its UID type. Image classes get image syntaxes, video classes get
 * video syntaxes, and all other classes get the default syntaxes. The constructors either take a
 * prepared map or derive one through initUIDMap, then pass it to the DicomCStoreSCU superclass.
 * The nested provider builds a broad map over several UID type families and exposes it as SCU
 * transfer capabilities, with no extended negotiation.
 */
package com.renvorio.pacs.data.dicom.comm;

import com.renvorio.pacs.data.dicom.transfercapability.ITransferCapabilityProvider;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.net.TransferCapability;
import org.dcm4che3.net.pdu.ExtendedNegotiation;

public class DicomCompositeCStoreSCU extends DicomCStoreSCU {
	
	private static UIDMap initUIDMap(Collection<String> classUIDs) {
		UIDMap um = new UIDMap();
		for (String classUID : classUIDs) {
			// Image is tested before video, so a UID matching both types gets the image syntaxes;
			// an empty collection yields an empty map.
			if( UIDUtilities.isType(classUID, UIDType.Image)) {
				um.addTransferSyntaxUIDs(classUID, UIDUtilities.getImageTransferSyntaxUIDs());
			} else if( UIDUtilities.isType(classUID, UIDType.Video)) {
				um.addTransferSyntaxUIDs(classUID, UIDUtilities.getVideoTransferSyntaxUIDs());
			} else {
				um.addTransferSyntaxUIDs(classUID, UIDUtilities.getDefaultTransferSyntaxUIDs());
			}                              

		}
		return um;
	}

	public DicomCompositeCStoreSCU(IDicomNode dn, UIDMap um) {
		super(dn, um);
	}
	
	public DicomCompositeCStoreSCU(IDicomNode dn, Collection<String> classUIDs) {
		super(dn, initUIDMap(classUIDs));
	}

	public DicomCompositeCStoreSCU(IDicomNode dn, String classUID) {
		// Wrapping the single UID in a one-element list gives it the same type-based
		// classification as the collection constructor.
		super(dn, initUIDMap(Collections.singletonList(classUID)));
	}
	
	public static class CStoreTransferCapabilityProvider implements ITransferCapabilityProvider {

		@Override
		public List<TransferCapability> getTransferCapabilities() {
			UIDMap um = new UIDMap();
			// default transfer syntaxes registered without a SOP class UID
			um.addTransferSyntaxUIDs((String) null, UIDUtilities.getDefaultTransferSyntaxUIDs());
			// Each UID type family registers its whole SOP class list at once, using the same
			// syntax choice as initUIDMap: image and video families get their own lists and the
			// rest get the defaults.
			um.addTransferSyntaxUIDs(UIDUtilities.getSOPClassUIDs(UIDType.Image), UIDUtilities.getImageTransferSyntaxUIDs());
			um.addTransferSyntaxUIDs(UIDUtilities.getSOPClassUIDs(UIDType.Composite), UIDUtilities.getDefaultTransferSyntaxUIDs());
			um.addTransferSyntaxUIDs(UIDUtilities.getSOPClassUIDs(UIDType.StructuredReport), UIDUtilities.getDefaultTransferSyntaxUIDs());
			um.addTransferSyntaxUIDs(UIDUtilities.getSOPClassUIDs(UIDType.KeyObject), UIDUtilities.getDefaultTransferSyntaxUIDs());
			um.addTransferSyntaxUIDs(UIDUtilities.getSOPClassUIDs(UIDType.Presentation), UIDUtilities.getDefaultTransferSyntaxUIDs());
			um.addTransferSyntaxUIDs(UIDUtilities.getSOPClassUIDs(UIDType.Waveform), UIDUtilities.getDefaultTransferSyntaxUIDs());
			um.addTransferSyntaxUIDs(UIDUtilities.getSOPClassUIDs(UIDType.USVolume), UIDUtilities.getDefaultTransferSyntaxUIDs());
			um.addTransferSyntaxUIDs(UIDUtilities.getSOPClassUIDs(UIDType.Video), UIDUtilities.getVideoTransferSyntaxUIDs());
			return um.getTransferCapabilitiesSCU();
		}

		@Override
		public List<ExtendedNegotiation> getExtendedNegotiation() {
			// No extended negotiation items are offered for these storage capabilities.
			return Collections.emptyList();
		}
		
	}

}
