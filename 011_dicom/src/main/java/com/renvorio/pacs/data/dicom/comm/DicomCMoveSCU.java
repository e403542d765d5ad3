/*
 * Sends DICOM C-MOVE requests over the association inherited from DicomSCU and interprets the
 * C-MOVE response statuses. The constructor registers each retrieve SOP class with the image
 * transfer syntaxes. One cMove returns at once and reports every response to an ICMoveSCUListener.
 * The other blocks until the first non-pending response and returns its status. qrSOPClass and
 * qrTSUID must be set before either cMove is called. The volatile response field is shared by the
 * blocking cMove, the listener's final-response handling and cCancel, which is not synchronized so
 * it can run while the blocking cMove holds the lock.
 */
package com.renvorio.pacs.data.dicom.comm;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.ICMoveSCU;
import com.renvorio.pacs.data.dicom.ICMoveSCUListener;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.logging.ALogger;

import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Tag;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.DimseRSP;
import org.dcm4che3.net.DimseRSPHandler;
import org.dcm4che3.util.TagUtils;

public class DicomCMoveSCU extends DicomSCU implements ICMoveSCU {

    private final static ALogger log            = ALogger.getLogger(DicomCMoveSCU.class);

    /**
     * Only the blocking cMove assigns a response here; the listener clears it once a non-pending
     * status arrives, and cCancel reads it to cancel the move in progress.
     */
    private volatile DimseRSP    response;

    /** The transfer syntax. Attribute for defining retrieve transfer syntax. */
    protected Set<String>        qrTSUID;

    /** The sop class */
    protected String             qrSOPClass;

    /**
     * Each retrieve class UID gets the same full set of image transfer syntaxes; an empty array
     * registers nothing.
     */
    DicomCMoveSCU(IDicomNode associatedDN, String[] retrieveClassUIDs) {
        super(associatedDN);
        Set<String> tsUIDsImage = UIDUtilities.getImageTransferSyntaxUIDs();
        for (String cuid : retrieveClassUIDs)
            addTransferCapability(cuid, tsUIDsImage);
    }

    /**
     * Asynchronous variant: the request is sent and the method returns without waiting, and all
     * responses go to the CMoveDimseListener.
     */
    @Override
    public synchronized void cMove(String moveDestinationAET, Attributes queryData, ICMoveSCUListener listener) throws DicomException {
        if (qrSOPClass == null)
            throw new DicomException("No SOP Class");

        try {
            // make default destination be the local AET
            if (moveDestinationAET == null)
                moveDestinationAET = this.localAE.getAETitle();

            // get only first TSUID
            String tsuid = qrTSUID.iterator().next();
            log.debug("C-Move:" + queryData);

            // The handler is built with the association's next message ID, which ties the
            // responses to this request; priority 1 is HIGH in DICOM.
            association.cmove(qrSOPClass, 1, queryData, tsuid, moveDestinationAET, new CMoveDimseListener(listener, association.nextMessageID()));
        } catch (Exception e) {
            // Every failure, including a missing qrTSUID or an empty set (whose iterator throws),
            // is wrapped in one DicomException.
            throw new DicomException(e);
        }
    }

    /**
     * Blocking variant with no qrSOPClass check. A null move destination is replaced by the local
     * AE title.
     */
    @Override
    public synchronized int cMove(String moveDestinationAET, Attributes queryData) throws DicomException {
        try {
            // make default destination be the local AET
            if (moveDestinationAET == null)
                moveDestinationAET = this.localAE.getAETitle();

            // get only first TSUID
            String tsuid = qrTSUID.iterator().next();
            log.debug("C-Move:" + queryData);

            Attributes res;
            // Stored in the field so that cCancel, which does not lock this object, can reach it
            // from another thread while this call waits for responses.
            response = association.cmove(qrSOPClass, 1, queryData, tsuid, moveDestinationAET);

            // Each response goes through handleStatus, which throws on failure statuses. The loop
            // stops at the first response that isPending rejects, and 0 is returned if the stream
            // ends before any final response.
            do {
                if (!response.next())
                    return 0;
                res = response.getCommand();
                handleStatus(res, true);
            } while (isPending(response.getCommand()));
            
            // Returns the final status as an int, e.g. 0x0000 gives 0 and a warning 0xB000 gives
            // 45056; failure statuses never reach here because handleStatus has thrown.
            return res.getInt(Tag.Status, 0);
        } catch (DicomException de) {
        	throw de;
        } catch (Exception e) {
            throw new DicomException(e);
        }
    }

    /**
     * Bridges dcm4che response callbacks to the ICMoveSCUListener given to the asynchronous cMove.
     */
    private class CMoveDimseListener extends DimseRSPHandler {

        private ICMoveSCUListener listener;

        public CMoveDimseListener(ICMoveSCUListener listener, int messageID) {
            super(messageID);
            this.listener = listener;
        }

        @Override
        public void onClose(Association as) {
            super.onClose(as);
        }

        /**
         * The listener is called for every response, pending ones included. The completed count is
         * passed only when the remaining count is present, and absent counts are passed as null.
         */
        @Override
        public void onDimseRSP(Association as, Attributes command, Attributes dataset) {
            super.onDimseRSP(as, command, dataset);
            if (listener != null)
                if (command.containsValue(Tag.NumberOfRemainingSuboperations)) {
                    if (command.containsValue(Tag.NumberOfCompletedSuboperations))
                        listener.cmoveFinished(command.getInt(Tag.Status, 0), command.getInt(Tag.NumberOfRemainingSuboperations, 0), command.getInt(
                                Tag.NumberOfCompletedSuboperations, 0));
                    else
                        listener.cmoveFinished(command.getInt(Tag.Status, 0), command.getInt(Tag.NumberOfRemainingSuboperations, 0), null);
                } else
                    listener.cmoveFinished(command.getInt(Tag.Status, 0), null, null);

            // A failure status is only logged here, never rethrown, so the callback returns
            // normally.
            try {
				handleStatus(command, true);
			} catch (DicomException e) {
				log.error("CMoveDimseListener", e);
			}
            if (!isPending(command))
                response = null;
        }

    }

    /**
     * The field is read once into a local so that a concurrent reset to null between the check and
     * the cancel cannot cause a NullPointerException; with no move in progress nothing is sent.
     */
    @Override
    public void cCancel() throws DicomException {
        try {
            DimseRSP rsp = response;
            if (rsp != null)
                rsp.cancel(association);
        } catch (Exception e) {
            throw new DicomException(e);
        }
    }
    
    /**
     * Runs the base handling first, then logs per status and throws a DicomException carrying the
     * status for the failure codes listed. Pending and success messages are logged only at debug
     * level.
     */
    @Override
	protected void handleStatus(Attributes res, boolean first) throws DicomException {
		super.handleStatus(res, first);
		int status = res.getInt(Tag.Status, 0);
		switch (status) {
		case 0xFF00:
			// Pending - sub-operations are continuing
			if (log.isDebugEnabled()) {
				log.debug("Status: " + Integer.toHexString(status));
				log.debug("PENDING: Sub-operations are continuing.");
				showNumbers(res);
			}
			break;
		case 0xFE00:
			// Cancel - request was cancelled
			log.info("Status: " + Integer.toHexString(status));
			log.info("CANCEL: Request was cancelled.");
			showNumbers(res);
			break;
		case 0x0000:
			// Success - Sub-operations complete - no failures
			if (log.isDebugEnabled()) {
				log.debug("Status: " + Integer.toHexString(status));
				log.debug("SUCCESS: Sub-operations complete - no failures.");
				showNumbers(res);
			}
			break;
		case 0xB000:
			// Warning - Sub-operations complete - one or more failures
			log.warn("Status: " + Integer.toHexString(status));
			log.warn("WARN: Sub-operations complete - one more more failures.");
			showNumbers(res);
			break;
		case 0xA900:
			// Failed - Identifier does not match SOP Class
			log.error("Status: " + Integer.toHexString(status));
			log.error("FAILURE: Identifier does not match SOP Class.");
			log.error("Error Comment: " + res.getString(Tag.ErrorComment));
			showTags(res.getInts(Tag.OffendingElement));
			showNumbers(res);
			throw new DicomException(status, "FAILURE: Identifier does not match SOP Class.");
		case 0xA801:
			// Failed - Move destination unknown
			log.error("Status: " + Integer.toHexString(status));
			log.error("FAILURE: Refused: Move destination unknown");
			log.error("Error Comment: " + res.getString(Tag.ErrorComment));
			showTags(res.getInts(Tag.OffendingElement));
			showNumbers(res);
			throw new DicomException(status, "FAILURE: Refused: Move destination unknown");
		case 0xA701:
			// Failed - Unable to calculate number of matches
			log.error("Status: " + Integer.toHexString(status));
			log.error("FAILURE: Out of Resources - unable to calculate number of matches");
			log.error("Error Comment: " + res.getString(Tag.ErrorComment));
			showTags(res.getInts(Tag.OffendingElement));
			showNumbers(res);
			throw new DicomException(status, "FAILURE: Out of Resources - unable to calculate number of matches");
		case 0xA702:
			// Failed - Unable to perform sub-operations
			log.error("Status: " + Integer.toHexString(status));
			log.error("FAILURE: Out of Resources - unable to perform sub-operations");
			log.error("Error Comment: " + res.getString(Tag.ErrorComment));
			showNumbers(res);
			throw new DicomException(status, "FAILURE: Out of Resources - unable to perform sub-operations");
		// Unlisted codes are logged at error level but throw only when both top bits are set:
		// 0xC123 & 0xC000 = 0xC000 throws, while 0xA800 & 0xC000 = 0x8000 falls through and
		// returns normally.
		default:
			log.error("Status: " + Integer.toHexString(status));
			if ((status & 0xc000) != 0xc000)
				break;
			// Failed - Unable to process
			log.error("FAILURE: Unable to process.");
			log.error("Error Comment: " + res.getString(Tag.ErrorComment));
			showTags(res.getInts(Tag.OffendingElement));
			showNumbers(res);
			throw new DicomException(status, "FAILURE: Unable to process.");
		}
	}

    /**
     * Logs each offending element as its tag and its standard-dictionary keyword, looked up with
     * no private creator; a null array logs nothing.
     */
    private void showTags(int[] tags) {
        if (tags == null)
            return;
        for (int t : tags) 
        	log.info(new StringBuilder().append("Tag: ").append(TagUtils.toString(t)).append(" ").append(ElementDictionary.keywordOf(t, null)).toString());
    }

    /**
     * Remaining and completed counts are logged even when zero, failed and warning counts only
     * when non-zero, and nothing at all unless debug is enabled.
     */
    private void showNumbers(Attributes res) {
        if (log.isDebugEnabled()) {
            if (res.contains(Tag.NumberOfRemainingSuboperations))
                log.debug("Remaining Sub-operations: " + res.getInt(Tag.NumberOfRemainingSuboperations, 0));
            if (res.contains(Tag.NumberOfCompletedSuboperations))
                log.debug("Completed Sub-operations: " + res.getInt(Tag.NumberOfCompletedSuboperations, 0));
            if (res.contains(Tag.NumberOfFailedSuboperations)) {
                int failed = res.getInt(Tag.NumberOfFailedSuboperations, 0);
                if (failed != 0)
                    log.debug("Failed Sub-operations: " + failed);
            }
            if (res.contains(Tag.NumberOfWarningSuboperations)) {
                int warnings = res.getInt(Tag.NumberOfWarningSuboperations, 0);
                if (warnings != 0)
                    log.debug("Warning Sub-operations: " + warnings);
            }
        }
    }

}
