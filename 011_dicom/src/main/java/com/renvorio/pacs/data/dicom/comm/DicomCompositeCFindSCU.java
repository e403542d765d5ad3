/*
 * Runs DICOM C-FIND queries against a remote node over an association set up by the superclass.
 * The constructor and setPatientLevelQuery fill the proposed transfer capabilities from the
 * configured C-FIND entries. connect then picks the first accepted query class, preferring the
 * private classes over the standard ones, and records its SOP class, transfer syntax, information
 * model and the findBlocked and initReturnTags flags. cFind connects on demand, passes each
 * response through handleStatus and collects the datasets, while cancel sets a flag the receive
 * loop checks between responses. Byte 2 of the extended negotiation carries the semantic
 * person-name matching request, and byte 0 is read as the relational flag.
 */
package com.renvorio.pacs.data.dicom.comm;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.IExtendedCFindSCU;
import com.renvorio.pacs.data.dicom.QueryRetrieveLevel;
import com.renvorio.pacs.data.dicom.config.DicomConfigurationFactory;
import com.renvorio.pacs.data.dicom.transfercapability.ITransferCapabilityProvider;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.profiler.IProfiler;
import com.renvorio.pacs.data.shared.profiler.Profiler;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.Pattern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.DimseRSP;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.TransferCapability;
import org.dcm4che3.net.pdu.ExtendedNegotiation;
import org.dcm4che3.util.TagUtils;

public class DicomCompositeCFindSCU extends DicomSCU implements IExtendedCFindSCU
{
	private static final ALogger log = ALogger.getLogger(DicomCompositeCFindSCU.class);
	
	private static IProfiler profiler = Profiler.getInstance();
	
	/**
	 * Scanned first by connect, in this order; the first entry selects blocked finds, where a
	 * single response carries many matches in a directory record sequence.
	 */
	private static final String[] PrivateQueryClassUIDs = {
		"1.2.40.0.13.1.5.1.4.1.2.2.1.1",  // StudyRoot FindBlockedQuery
		"1.2.40.0.13.1.5.1.4.1.2.2.1",    // StudyRoot Find
	};

	/**
	 * Fallback list that connect scans only when no private class was accepted; the order decides
	 * which model wins when the peer accepts several.
	 */
	private static final String[] DicomQueryClassUIDs = {
		"1.2.840.10008.5.1.4.1.2.2.1",    // StudyRoot Find
		"1.2.840.10008.5.1.4.1.2.1.1",    // PatientRoot Find
		"1.2.840.10008.5.1.4.1.2.3.1",    // PatientStudyOnly Find
	};
	
	/**
	 * Preset lists callers can pass as queryClassUIDs; only entries that also appear in the
	 * configured C-FIND capabilities are actually proposed.
	 */
	public static final String[] DefaultQueryClassUIDs = {
		"1.2.40.0.13.1.5.1.4.1.2.2.1.1",  // StudyRoot FindBlockedQuery
		"1.2.40.0.13.1.5.1.4.1.2.2.1",    // StudyRoot Find
		"1.2.840.10008.5.1.4.1.2.2.1",    // StudyRoot Find
		"1.2.840.10008.5.1.4.1.2.1.1",    // PatientRoot Find
	};
	
	public static final String[] DefaultStandardQueryClassUIDs = {
		"1.2.840.10008.5.1.4.1.2.2.1",    // StudyRoot Find
		"1.2.840.10008.5.1.4.1.2.1.1",    // PatientRoot Find
	};
	
	public static final String[] PatientStudyOnlyQueryClassUIDs ={  
		"1.2.840.10008.5.1.4.1.2.3.1",	 // PatientStudyOnly Find	
	};
	
	/**
	 * Set by connect; true makes cFind flatten the DirectoryRecordSequence of each response
	 * instead of keeping the response dataset itself.
	 */
	private boolean findBlocked;
	/**
	 * Set by connect: false for the private query classes and true for the standard ones.
	 */
	private boolean initReturnTags;
	
	private boolean patientLevelQueryOnly = false;
	
	private QueryRetrieveInformationModel queryRetrieveInformationModel;
	private String qrTSUID;
	private String qrSOPClass;
	/**
	 * Kept so setPatientLevelQuery can restore the constructor's capabilities after patient-only
	 * mode is switched off.
	 */
	private String[] originalQueryClassUIDs;
	private byte[] originalExtInfo;
	
	/**
	 * Written into byte 2 of every proposed extended negotiation; changing it closes the
	 * association so the next connect proposes the new value.
	 */
	private boolean semanticPNMatchingRequested;
	
	/**
	 * Set by cancel, which is not synchronized and so can run while cFind holds the lock; cFind
	 * resets it at its start and checks it once per response.
	 */
	private boolean cancel;

	public DicomCompositeCFindSCU(IDicomNode dn, String[] queryClassUIDs)
	{
		this(dn, queryClassUIDs, null, false);
	}
	
	public DicomCompositeCFindSCU(IDicomNode dn, String[] queryClassUIDs, byte[] extInfo, boolean noExtendedNegotation)
	{
		super(dn, noExtendedNegotation);
		this.originalQueryClassUIDs = queryClassUIDs;
		this.originalExtInfo = extInfo;
		
		initTransferCapabilities(queryClassUIDs, extInfo);
	}

	private void initTransferCapabilities(String[] queryClassUIDs,
			byte[] extInfo) {
		// Clearing first lets setPatientLevelQuery replace the proposed classes instead of adding
		// to them.
		transferCapabilities.clear();
		
		Map<String, TransferCapability> tcs = DicomConfigurationFactory.getConfiguration().getQRCFindTransferCapabilities();
		
		for (String cuid : queryClassUIDs)
		{
			TransferCapability tc = tcs.get(cuid);
			// UIDs missing from the configured map are skipped silently, so an array with no known
			// UID proposes nothing and connect later fails with no query class found.
			if (tc != null)
			{
				addTransferCapability(tc.getSopClass(), tc.getTransferSyntaxes(), extInfo);
			}
		}
	}

	@Override
	protected List<ExtendedNegotiation> getExtendedNegotiations()
	{
		List<ExtendedNegotiation> originalNegotiations = super.getExtendedNegotiations();
		List<ExtendedNegotiation> negotiations = new ArrayList<ExtendedNegotiation>(originalNegotiations.size());
		
		for (ExtendedNegotiation el : originalNegotiations)
		{
			// Each entry is rebuilt with the same SOP class UID and with the PN matching byte set
			// from the current request flag.
			negotiations.add(new ExtendedNegotiation(el.getSOPClassUID(), modifyNegotiations(el.getInformation())));
		}
		
		return negotiations;
	}

	/**
	 * Sets the semantic PN matching byte of the extended negotiation
	 * according to the requested setting.
	 */
	private byte[] modifyNegotiations(byte[] negotiations)
	{
		// Arrays of two bytes or fewer carry no PN matching byte and pass through unchanged.
		if (negotiations.length > 2)
		{
            negotiations[2] = (byte) (semanticPNMatchingRequested ? 0x01 : 0x00);
		}
		
		return negotiations;
	}
	
	/**
	 * Takes whichever syntax the set's iterator yields first; both callers check beforehand that
	 * the set is not empty.
	 */
	private static String chooseTSUID(Set<String> tsUIDs) {
		return tsUIDs.iterator().next();
	}

	@Override
	public synchronized void connect() throws DicomException
	{
		super.connect();

		// Default values are chosen that way to prevent initialization errors
		initReturnTags = true;
		// Cleared on every connect so the null checks below start from scratch after a reconnect.
		qrTSUID = null;
		qrSOPClass = null;

		// Check for private Query Classes
		if (qrSOPClass == null)
		{
			for (String classUID : PrivateQueryClassUIDs)
			{
				Set<String> tcs = association.getTransferSyntaxesFor(classUID);
				if (tcs != null && !tcs.isEmpty())
				{
					if ("1.2.40.0.13.1.5.1.4.1.2.2.1.1".equals(classUID))
					{
						findBlocked = true;
						initReturnTags = false;
						queryRetrieveInformationModel = QueryRetrieveInformationModel.StudyRoot;
					}
					if ("1.2.40.0.13.1.5.1.4.1.2.2.1".equals(classUID))
					{
						findBlocked = false;
						initReturnTags = false;
						queryRetrieveInformationModel = QueryRetrieveInformationModel.StudyRoot;
					}
					// Records the first accepted class together with a transfer syntax for it and
					// ends the scan.
					if (queryRetrieveInformationModel != null)
					{
						qrTSUID = chooseTSUID(tcs);
						qrSOPClass = classUID;
						break;
					}
				}
			}
		}

		// If no private Query Class was found...
		if (qrSOPClass == null)
		{
			// ...then check for DICOM Query Classes
			for (String classUID : DicomQueryClassUIDs)
			{
				Set<String> tcs = association.getTransferSyntaxesFor(classUID);
				if (tcs != null && !tcs.isEmpty())
				{
					if ("1.2.840.10008.5.1.4.1.2.1.1".equals(classUID))
					{
						findBlocked = false;
						initReturnTags = true;
						queryRetrieveInformationModel = QueryRetrieveInformationModel.PatientRoot;
					}
					if ("1.2.840.10008.5.1.4.1.2.2.1".equals(classUID))
					{
						findBlocked = false;
						initReturnTags = true;
						queryRetrieveInformationModel = QueryRetrieveInformationModel.StudyRoot;
					}
					if ("1.2.840.10008.5.1.4.1.2.3.1".equals(classUID))
					{
						findBlocked = false;
						initReturnTags = true;
						queryRetrieveInformationModel = QueryRetrieveInformationModel.PatientStudyOnly;
					}
					if (queryRetrieveInformationModel != null)
					{
						qrTSUID = chooseTSUID(tcs);
						qrSOPClass = classUID;
						break;
					}
				}
			}
		}

		// If no Query Class was found throw exception
		if (qrSOPClass == null) {
			log.error("No Query SOP Class found !");
			log.info("Check if CalledAET and CallingAET are correct");
			log.info("Also check whether dicom archive is working correctly");
			throw new DicomException("No Query SOP Class found !");
		}

		log.info("C-FIND Q/R Model: " + getQueryRetrieveInformationModel() + " | " +
				UIDUtilities.nameOf(qrSOPClass) + " | " +
				UIDUtilities.nameOf(qrTSUID));
		
		if (isExtendedNegotiationEnabled())
		{
			// fix for data sources that negotiate
			// semantic PN matching although not supporting it
			fixDCM4CHENegotiatedTransferCapability(association, qrSOPClass);
			
			// logs what was negotiated (byte 2 = semantic PN matching)
			if (log.isDebugEnabled()) log.debug("Semantic PN Matching (requested: "
					+ isSemanticPNMatchingRequested() + ", negotiated: "
					+ getExtInfoBoolean(qrSOPClass, 2) + ")");
		}		

	}

	@Override
	public List<Attributes> find(Attributes fields, QueryRetrieveLevel qrl) throws DicomException {
        // The query is built fresh: first the caller's fields, then the configured default object
        // is merged in, then the requested level is set.
        Attributes query = new Attributes();
        query.addAll(fields);
		query.addAll(DicomConfigurationFactory.getConfiguration().createDicomObject());
		query.setString(Tag.QueryRetrieveLevel, VR.CS, qrl.dicom());
		List<Attributes> objs = cFind(query);
		// Only the first result is tested; if it lacks the level, the requested level is written
		// into every result, so a STUDY query whose responses omit the tag returns items that all
		// carry STUDY.
		if (objs.size() != 0 && !objs.get(0).contains(Tag.QueryRetrieveLevel)) {
			// Add QR Level if not present
			for (Attributes obj : objs) {
				obj.setString(Tag.QueryRetrieveLevel, VR.CS, qrl.dicom());
			}
		}
		return objs;
	}

	@Override
	public synchronized List<Attributes> cFind(Attributes query)
			throws DicomException {
		boolean profiling = Profiler.isProfilingEnabled();
		try
		{
			this.cancel = false;
			
			// Connects on demand, which is how a close forced by the setters leads to a fresh
			// negotiation with the new settings.
			if (!isConnected())
				connect();

			List<Attributes> qrRspList = null;
			
			// Blocked finds leave the list null here and size it from the first directory record
			// sequence instead.
			if (!findBlocked)
			{
				qrRspList = new ArrayList<Attributes>(64);
			}
			
			if (profiling)
			{
				profiler.addFindStart(query, null);
			}
			
			DimseRSP response = this.association.cfind(qrSOPClass, 1, query,
					qrTSUID, -1);
	
			// Counts every response, the final one included, so that handleStatus fully checks the
			// first response and every hundredth one.
			int counter = 0;
			while (response.next())
			{

				if (this.cancel)
				{
					// Sends a C-CANCEL on the association and stops reading; whatever was
					// collected is cleared further down.
					response.cancel(this.association);
					break;
				}
				
				// Only pending responses return true, so the final success response, which carries
				// no match, adds nothing.
				if (handleStatus(response, counter++))
				{
					if (findBlocked)
					{
						// Each pending blocked response is expected to hold this sequence; its
						// items are appended in the order received.
						Sequence sq = response.getDataset().getSequence(Tag.DirectoryRecordSequence);
						if (qrRspList == null)
						{
							qrRspList = new ArrayList<Attributes>(sq.size());
						}
						
						qrRspList.addAll(sq);
					} else
					{
						qrRspList.add(response.getDataset());
					}
				}
	
			}
	
			if (profiling)
			{
				// Reports the count before a cancel empties the list.
				profiler.addFindEnd(query, association.getCalledAET(), qrRspList == null ? 0 : qrRspList.size(), null);
			}
			
			// A cancelled find returns an empty list; if no list was ever created, the emptyList
			// path below handles the cancel instead.
			if (this.cancel && qrRspList != null)
			{
				if (profiling)
				{
					profiler.addFindCanceled(query);
				}
				qrRspList.clear();
				return qrRspList;
			}
	
			if (qrRspList == null)
			{
				// Reached only by blocked finds that got no pending response, because the
				// non-blocked path always creates the list.
				return Collections.emptyList();
			} else
			if (log.isTraceEnabled())
			{
				log.trace("Received " + qrRspList.size() + " data items ");
			}
	
			return qrRspList;
		} catch (DicomException e)
		{
			if (profiling)
			{
				profiler.addFindCanceled(query);
			}
			throw e;
		} catch (Exception e)
		{
			// Any other exception is also logged to the profiler as a cancelled find and wrapped,
			// so callers only ever see DicomException.
			if (profiling)
			{
				profiler.addFindCanceled(query);
			}
			throw new DicomException(e);
		}
	}

	@Override
	public void cancel()
	{
		this.cancel = true;
	}

	private boolean handleStatus(DimseRSP response, int number) throws DicomException
	{
		// Fast path: a pending response is accepted unchecked unless its index is a multiple of
		// 100; for example, index 37 returns true at once, while index 0 or 200 goes through the
		// full check and logging.
		if (number % 100 != 0 && isPending(response.getCommand())) {
			return true;
		}
		Attributes cmd = response.getCommand();
		super.handleStatus(cmd, number == 0);

		// A missing status reads as 0, which falls into the Success case.
		final int status = cmd.getInt(Tag.Status, 0);
		switch (status) {
		case Status.Success:
			// success
			if (log.isDebugEnabled())
			{
				log.debug("Status: " + Integer.toHexString(status));
				log.debug("SUCCESS: Finished receiving data for the current request.");
				showNumbers(cmd);
			}
			break;
		case Status.Pending:
			// pending
			if (log.isTraceEnabled())
			{
				log.trace("Status: " + Integer.toHexString(status));
				log.trace("PENDING: Successfully received data for the current request.");
				showNumbers(cmd);
			}
			break;
		case Status.PendingWarning:
			// pending with warning
			if (log.isTraceEnabled())
			{
				log.trace("Status: " + Integer.toHexString(status));
				log.trace("PENDING: One or more optional keys were not supported for existence and/or matching for the Identifer.");
				showTags(cmd.getInts(Tag.OffendingElement));
				showNumbers(cmd);
			}
			break;
		case Status.Cancel:
			// cancel by user
			log.info("Status: " + Integer.toHexString(status));
			log.info("CANCEL: Request was cancelled.");
			showNumbers(cmd);
			break;
		case Status.UnableToProcess:
			// error - unable to process
			log.error("Status: " + Integer.toHexString(status));
			log.error("FAILURE: Unable to process.");
			log.error("Error Comment: " + cmd.getString(Tag.ErrorComment));
			showTags(cmd.getInts(Tag.OffendingElement));
			showNumbers(cmd);
			throw new DicomException(status, "FAILURE: Unable to process.");
		case Status.OutOfResources:
			// error - out of resources
			log.error("Status: " + Integer.toHexString(status));
			log.error("FAILURE: Refused: Out of Resources.");
			log.error(cmd.getString(Tag.ErrorComment));
			showTags(cmd.getInts(Tag.OffendingElement));
			showNumbers(cmd);
			throw new DicomException(status, "FAILURE: Refused: Out of Resources.");
		case Status.IdentifierDoesNotMatchSOPClass:
			// error - identifier does not match sop class
			log.error("Status: " + Integer.toHexString(status));
			log.error("FAILURE: Identifier does not match SOP Class.");
			log.error(cmd.getString(Tag.ErrorComment));
			showTags(cmd.getInts(Tag.OffendingElement));
			showNumbers(cmd);
			throw new DicomException(status, "FAILURE: Identifier does not match SOP Class.");
		default:
			log.error("Status: " + Integer.toHexString(status));
			// Remaining Statuses
			if ((status & 0xC000) == 0xC000)
			{
				log.error("FAILURE: Unable to process.");
				log.error("Error Comment: " + cmd.getString(Tag.ErrorComment));
				showTags(cmd.getInts(Tag.OffendingElement));
				showNumbers(cmd);
				throw new DicomException(status, "FAILURE: Unable to process.");
			}
			break;
		}
		// Pending and pending-warning statuses return true so cFind keeps the dataset; success,
		// cancel and the other non-failure statuses return false.
		return isPending(cmd);
	}

	private static void showTags(int[] tags)
	{
		// A null array means the command had no offending element list, so nothing is logged.
		if (tags == null)
		{
			return;
		}
		for(int tag : tags)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Tag: ");
			sb.append(TagUtils.toString(tag));
			sb.append(" ");
			sb.append(ElementDictionary.keywordOf(tag, null));
			log.error(sb.toString());
		}
	}
	
	/**
	 * Logs only those sub-operation counters the command actually contains.
	 */
	private static void showNumbers(Attributes cmd)
	{
		if (cmd.contains(Tag.NumberOfRemainingSuboperations))
			log.info("Remaining Sub-operations: " + cmd.getInt(Tag.NumberOfRemainingSuboperations, 0));
		if (cmd.contains(Tag.NumberOfCompletedSuboperations))
			log.info("Completed Sub-operations: " + cmd.getInt(Tag.NumberOfCompletedSuboperations, 0));
		if (cmd.contains(Tag.NumberOfFailedSuboperations))
			log.info("Failed Sub-operations: " + cmd.getInt(Tag.NumberOfFailedSuboperations, 0));
		if (cmd.contains(Tag.NumberOfWarningSuboperations))
			log.info("Warning Sub-operations: " + cmd.getInt(Tag.NumberOfWarningSuboperations, 0));
	}

	@Override
	public QueryRetrieveInformationModel getQueryRetrieveInformationModel()
	{
		return queryRetrieveInformationModel;
	}

	@Override
	public boolean isRelational()
	{
		// Reads byte 0 of the extended negotiation for the class chosen by connect.
		return getExtInfoBoolean(qrSOPClass, 0);
	}

	public String getTransferSyntaxUID()
	{
		return qrTSUID;
	}

	public String getSOPClassUID()
	{
		return qrSOPClass;
	}

	public boolean isUsingDordarexPrivateSOPClass()
	{
		// True when connect chose one of the private query classes.
		return UIDUtilities.contains(PrivateQueryClassUIDs, qrSOPClass);
	}

	@Override
	public boolean isInitReturnTags()
	{
		return initReturnTags;
	}
	
	public boolean isSemanticPNMatchingRequested()
	{
		return semanticPNMatchingRequested;
	}
	
	@Override
	public boolean isSemanticPNMatchingEnabled()
	{
		// False before connect, because no class has been chosen yet.
		return qrSOPClass != null && getExtInfoBoolean(qrSOPClass, 2);
	}

	public synchronized void setSemanticPNMatchingRequested(boolean requestSemanticPNMatching)
	{
		// Does nothing when the value is unchanged, so an open association is not closed
		// needlessly.
		if (this.semanticPNMatchingRequested != requestSemanticPNMatching)
		{
			this.semanticPNMatchingRequested = requestSemanticPNMatching;
			
			// Closing makes the next cFind reconnect and propose the new byte 2; a failed close is
			// only logged.
			if (isConnected())
			{
				try
				{
					close();
				} catch (Exception e)
				{
					log.warn("Closing association failed!", e);
				}
			}
		}
	}

	public synchronized void setPatientLevelQuery(boolean patientLevelQuery) {
		if (patientLevelQueryOnly != patientLevelQuery) {
			if (isConnected()) {
				try {
					close();
				} catch (Exception e) {
					log.warn("Closing association failed.", e);
				}
			}
			patientLevelQueryOnly = patientLevelQuery;
			// Patient-only mode proposes PatientRoot Find alone; switching it off restores the
			// constructor's list, in both cases using the constructor's extended negotiation
			// bytes.
			if (patientLevelQueryOnly) {
				initTransferCapabilities(new String[]{
						"1.2.840.10008.5.1.4.1.2.1.1",		// PatientRoot Find
						}, originalExtInfo);
			} else {
				initTransferCapabilities(originalQueryClassUIDs, originalExtInfo);
			}
		}
	}
	
	/**
	 * Workaround for dcm4chee sources up to version 1.4.28 that negotiate
	 * semantic PN matching but do not support it: the flag is cleared
	 * in the accepted extended negotiation.
	 */
	private final void fixDCM4CHENegotiatedTransferCapability(Association assoc, String sopClassUID)
	{
		// Acts only when byte 2 was accepted for the class.
		if (getExtInfoBoolean(sopClassUID, 2))
		{
			try
			{
				String implVersionName = assoc.getAAssociateAC().getImplVersionName();
				
				if (implVersionName != null && implVersionName.startsWith("dcm4che-"))
				{
					try
					{
						// Example: "dcm4che-1.4.20" leaves "1.4.20", which splits at the dots into
						// "1", "4" and "20".
						String implVersion = implVersionName.substring(implVersionName.indexOf("dcm4che-") + "dcm4che-".length());
						String[] versions = Pattern.DOT.split(implVersion.trim());
						
						// Needs at least three components; a component that is not numeric throws,
						// and the handler below logs it and leaves the flag as negotiated.
						if ( (versions.length >= 3) && (Integer.valueOf(versions[0]) <= 1) && (Integer.valueOf(versions[1]) <= 4) && (Integer.valueOf(versions[2]) <= 28) )
						{
							ExtendedNegotiation extNeg = association.getAAssociateAC().getExtNegotiationFor(sopClassUID);
							ExtendedNegotiation newExtNeg = new ExtendedNegotiation(extNeg.getSOPClassUID(), disableFuzzyMatching(extNeg.getInformation()));
							// Puts the rebuilt entry, with byte 2 cleared, into the accepted
							// association data, which the debug log in connect then reads.
							association.getAAssociateAC().addExtendedNegotiation(newExtNeg);
						}
					} catch (Exception e)
					{
						log.error("Could not detect dcm4chee version," +
								"using fuzzy logic yes(enabled)", e);
					}
				}
			} catch (Exception e)
			{
				log.warn("Applying fix to correct 'semantic PN matching flag' " +
						"in extended-negotiation of dcm4chee-based source failed!", e);
			}
		}
	}

	
	/**
	 * Clears byte 2 of the given array in place and returns the same array.
	 */
	private static byte[] disableFuzzyMatching(byte[] negotiation)
	{
		// byte 2 of the extended negotiation information is the
		// fuzzy semantic matching of person names flag (see PS3.4)
		negotiation[2] = (byte) 0x00;

		return negotiation;
	}

	public static class CFindTransferCapabilityProvider implements ITransferCapabilityProvider 
	{
		/**
		 * Built once when the class is initialized, from the configuration as it stands at that
		 * moment; every call returns these same list instances.
		 */
		private static final List<TransferCapability> tcs = new ArrayList<TransferCapability>(DicomConfigurationFactory.getConfiguration().getQRCFindTransferCapabilities().values());
		private static final List<ExtendedNegotiation> extNegs = new ArrayList<ExtendedNegotiation>(DicomConfigurationFactory.getConfiguration().getQRExtendedNegotiation().values());
		
		@Override
		public List<TransferCapability> getTransferCapabilities()
		{
			return tcs;
		}

		@Override
		public List<ExtendedNegotiation> getExtendedNegotiation()
		{
			return extNegs;
		}
		
	}
}
