/*
 * Runs C-MOVE retrieves over an association opened by DicomCMoveSCU and records which retrieve
 * model the peer accepted. connect checks the three standard retrieve classes in a fixed order and
 * keeps the first one with accepted transfer syntaxes, storing its SOP class and syntaxes in
 * inherited fields. Both move overloads copy the caller's keys, set the query/retrieve level and
 * hand off to the superclass's cMove, one reporting to a listener and the other returning its int
 * result. The nested provider proposes all three retrieve classes with default syntaxes and no
 * extended negotiation.
 */
package com.renvorio.pacs.data.dicom.comm;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.ICMoveSCUListener;
import com.renvorio.pacs.data.dicom.QueryRetrieveLevel;
import com.renvorio.pacs.data.dicom.transfercapability.ITransferCapabilityProvider;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.logging.ALogger;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.TransferCapability;
import org.dcm4che3.net.pdu.ExtendedNegotiation;

public class DicomCompositeCMoveSCU extends DicomCMoveSCU
{
	private static final ALogger log = ALogger.getLogger(DicomCompositeCMoveSCU.class);
	
	private QueryRetrieveInformationModel queryRetrieveInformationModel;

	/**
	 * Order matters: when the peer accepts several classes, connect prefers StudyRoot, then
	 * PatientRoot, then PatientStudyOnly.
	 */
	public static final String[] AllRetrieveClassUIDs = {
		"1.2.840.10008.5.1.4.1.2.2.2", // StudyRoot Retrieve
		"1.2.840.10008.5.1.4.1.2.1.2", // PatientRoot Retrieve
		"1.2.840.10008.5.1.4.1.2.3.2", // PatientStudyOnly Retrieve
	};
	
	public static final String[] DefaultRetrieveClassUIDs = {
		"1.2.840.10008.5.1.4.1.2.2.2", // StudyRoot Retrieve
		"1.2.840.10008.5.1.4.1.2.1.2", // PatientRoot Retrieve
	};
	
	public static final String[] PatientStudyOnlyRetrieveClassUIDs = {
		"1.2.840.10008.5.1.4.1.2.3.2", // PatientStudyOnly Retrieve
	};

	public DicomCompositeCMoveSCU(IDicomNode dn, String[] retrieveClassUIDs)
	{
		super(dn, retrieveClassUIDs);
	}

	@Override
	public synchronized void connect() throws DicomException
	{
		super.connect();

		for (String classUID : AllRetrieveClassUIDs)
		{
			Set<String> tcs = association.getTransferSyntaxesFor(classUID);
			if (tcs != null && !tcs.isEmpty())
			{
				if ("1.2.840.10008.5.1.4.1.2.1.2".equals(classUID))
				{
					queryRetrieveInformationModel = QueryRetrieveInformationModel.PatientRoot;
				}
				if ("1.2.840.10008.5.1.4.1.2.2.2".equals(classUID))
				{
					queryRetrieveInformationModel = QueryRetrieveInformationModel.StudyRoot;
				}
				if ("1.2.840.10008.5.1.4.1.2.3.2".equals(classUID))
				{
					queryRetrieveInformationModel = QueryRetrieveInformationModel.PatientStudyOnly;
				}
				// Keeps the first accepted class and the whole set of its accepted syntaxes in the
				// inherited fields, then stops the scan.
				if (queryRetrieveInformationModel != null)
				{
					qrSOPClass = classUID;
					qrTSUID = tcs;
					break;
				}
			}
		}
	}

	public synchronized void move(String moveDestAET, Attributes fields, QueryRetrieveLevel qrl, ICMoveSCUListener listener) throws DicomException
	{
		if (log.isDebugEnabled() && fields != null) {
			log.debug("C-Move:" + fields);
		}
		// Copying keeps the caller's Attributes unchanged when the level is set.
		Attributes query = new Attributes(fields);
		query.setString(Tag.QueryRetrieveLevel, VR.CS, qrl.dicom());
		cMove(moveDestAET, query, listener);
	}
	
	public synchronized int move(String moveDestAET, Attributes fields, QueryRetrieveLevel qrl) throws DicomException
	{
		if (log.isDebugEnabled() && fields != null) {
			log.debug("C-Move:" + fields);
		}
		Attributes query = new Attributes(fields);
		query.setString(Tag.QueryRetrieveLevel, VR.CS, qrl.dicom());
		return cMove(moveDestAET, query);
	}
	
	public QueryRetrieveInformationModel getQueryRetrieveInformationModel() {
		return queryRetrieveInformationModel;
	}

	
	public static class CMoveTransferCapabilityProvider implements ITransferCapabilityProvider
	{

		@Override
		public List<TransferCapability> getTransferCapabilities()
		{
			// A new map is built on every call, pairing each retrieve class with the same default
			// set of transfer syntaxes.
			UIDMap um = new UIDMap();

			Set<String> tsUIDs = UIDUtilities.getDefaultTransferSyntaxUIDs();
			for (String rUID : AllRetrieveClassUIDs)
			{
				um.addTransferSyntaxUIDs(rUID, tsUIDs);
			}

			return um.getTransferCapabilitiesSCU();
		}

		@Override
		public List<ExtendedNegotiation> getExtendedNegotiation()
		{
			// no extneg for C-MOVE
			return Collections.emptyList();
		}
		
	}
}
