/*
 * Runs C-FIND queries over the association held by DicomSCU and collects each matching dataset
 * into a list. cFind sends the query with the first accepted transfer syntax and reads responses
 * until none remain. It passes each command to handleStatus, which logs the status and throws
 * DicomException for failure codes. Only pending responses, as judged by isPending, contribute a
 * dataset, so the final success response adds nothing.
 */
package com.renvorio.pacs.data.dicom.comm;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.ICFindSCU;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Tag;
import org.dcm4che3.net.DimseRSP;
import org.dcm4che3.net.Status;
import org.dcm4che3.util.TagUtils;

public class DicomCFindSCU extends DicomSCU implements ICFindSCU
{
	private static final ALogger log = ALogger.getLogger(DicomCFindSCU.class);

	private DimseRSP response;

	protected Set<String> qrTSUID;
	protected String qrSOPClass;

	public DicomCFindSCU( IDicomNode dn, UIDMap um, boolean noExtendedNegotation) {
		super( dn, noExtendedNegotation);
		addTransferCapabilities( um);
	}

	/**
	 * Synchronized because the response field is shared, so each instance runs one query at a
	 * time.
	 */
	@Override
	public synchronized List<Attributes> cFind(Attributes query) throws DicomException
	{
		if( qrSOPClass==null) {
			throw new DicomException( "No SOP Class");
		}

		try
		{
			// An empty qrTSUID set makes next() throw, and the last catch wraps that into a
			// DicomException.
			String tsuid = qrTSUID.iterator().next();

			// Priority 1 is HIGH in DIMSE.
			response = association.cfind( qrSOPClass, 1, query, tsuid, -1);

			List<Attributes> l = new ArrayList<Attributes>();
			boolean firstResponse = true;
			while( response.next())
			{
				Attributes cmd = response.getCommand();

				// The status is checked before the pending test, so a failure status throws at
				// once and the query ends without returning a partial list.
				handleStatus(cmd, firstResponse);
				firstResponse = false;
				if( isPending( cmd))
				{
					Attributes res = response.getDataset();
					l.add( res);
				}
			}
			return l;
		}
		catch (DicomException e)
		{
			// Rethrown unchanged because every DicomException constructor used here already
			// notifies the exception handler; wrapping it would report the error a second time.
			throw e;
		}
		catch( Exception e)
		{
			throw new DicomException( e);
		}
	}

	@Override
	protected void handleStatus(Attributes cmd, boolean firstResponse) throws DicomException {
		super.handleStatus(cmd, firstResponse);
		int status = cmd.getInt( Tag.Status, 0);

		switch( status)
		{
			case Status.Success:
				if( log.isDebugEnabled()) {
					log.debug("Status: " + Integer.toHexString(status));
					log.debug("SUCCESS: Finished receiving data for the current request.");
				}
				break;
			case Status.IdentifierDoesNotMatchSOPClass:
				log.error("Status: " + Integer.toHexString(status));
				log.error("FAILURE: Identifier does not match SOP Class.");
				log.error(cmd.getString(Tag.ErrorComment));
				showTags(cmd.getInts(Tag.OffendingElement));
				throw new DicomException(status, "FAILURE: Identifier does not match SOP Class.");
			case Status.OutOfResources:
				log.error("Status: " + Integer.toHexString(status));
				log.error("FAILURE: Refused: Out of Resources.");
				log.error(cmd.getString(Tag.ErrorComment));
				showTags(cmd.getInts(Tag.OffendingElement));
				throw new DicomException(status, "FAILURE: Refused: Out of Resources.");
			case Status.Pending:
				if( log.isDebugEnabled()) {
					log.debug("Status: " + Integer.toHexString(status));
					log.debug("PENDING: Successfully received data for the current request.");
				}
				break;

			case Status.PendingWarning:
				// Logged only for the first response, so the warning is not repeated for every
				// match.
				if( firstResponse) {
					log.warn("Status: " +  Integer.toHexString( status));
					log.warn("PENDING: One or more optional keys were not supported for existence and/or matching for the Identifer.");
					showTags(cmd.getInts(Tag.OffendingElement));
				}
				break;

			case Status.Cancel:
				log.info("Status: " + Integer.toHexString(status));
				log.info("CANCEL: Request was cancelled.");
				break;
			default:
				log.error("Status: " + Integer.toHexString(status));
				// Any status with both top bits set fails: 0xC001 & 0xC000 gives 0xC000 and
				// throws, while an unlisted code such as 0xB000 gives 0x8000 and is only logged.
				if( (status & Status.UnableToProcess) == Status.UnableToProcess)
				{
					log.error("FAILURE: Unable to process.");
					log.error("Error Comment: " + cmd.getString(Tag.ErrorComment));
					showTags(cmd.getInts(Tag.OffendingElement));
					throw new DicomException(status, "FAILURE: Unable to process.");
				}
		}
	}

	/**
	 * Logs each offending element as its tag in text form followed by its dictionary keyword; a
	 * missing OffendingElement list logs nothing.
	 */
	private void showTags(int[] tags) {
		if(tags == null) {
			return ;
		}
		for (int tag : tags) {
			StringBuilder sb = new StringBuilder();
			sb.append("Tag: ");
			sb.append(TagUtils.toString(tag));
			sb.append(" ");
			sb.append(ElementDictionary.keywordOf(tag, null));
			log.error(sb.toString());
		}
	}
}
