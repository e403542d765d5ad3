/*
 * Sends DICOM C-STORE requests over the association inherited from DicomSCU, with transfer
 * capabilities taken from the UIDMap given to the constructor. store(Attributes) reads the UIDs
 * from a dataset, strips the file meta information from a separate Attributes and passes it to the
 * lower-level store. That store checks the transfer syntax against what was negotiated, sends the
 * request and runs every response through handleStatus, which throws on failure statuses.
 */
package com.renvorio.pacs.data.dicom.comm;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.ICStoreSCU;
import com.renvorio.pacs.data.shared.data.FileMetaInformationUtils;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.logging.ALogger;

import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Tag;
import org.dcm4che3.net.DataWriter;
import org.dcm4che3.net.DataWriterAdapter;
import org.dcm4che3.net.DimseRSP;
import org.dcm4che3.util.TagUtils;

public class DicomCStoreSCU extends DicomSCU implements ICStoreSCU {

	private final static ALogger log = ALogger
			.getLogger(DicomCStoreSCU.class);

	public DicomCStoreSCU(IDicomNode associatedDN, UIDMap ts) {
		super(associatedDN);
		addTransferCapabilities(ts);
	}

	@Override
	public synchronized void store(Attributes ds) throws DicomException {
		try {

			String sopClassUID = ds
					.getString(Tag.SOPClassUID);
			String sopInstUID = ds
					.getString(Tag.SOPInstanceUID);
			String tsUID = ds
					.getString(Tag.TransferSyntaxUID);

			Attributes dsWithoutFMI = new Attributes(ds);
			FileMetaInformationUtils.removeFileMetaInformation(dsWithoutFMI);

			store(sopClassUID, sopInstUID, tsUID, new DataWriterAdapter(
					dsWithoutFMI));
		} catch (DicomException e) {
			throw e;
		} catch (Exception e) {
			throw new DicomException(e);
		}
	}

	/**
	 * A null tsUID is replaced by the first negotiated syntax for the class that is also a default
	 * syntax; which one wins depends on the set's iteration order. An explicit tsUID that was not
	 * negotiated fails instead of being replaced.
	 */
	public synchronized void store(String sopClassUID,
			String sopInstanceUID, String tsUID, DataWriter data)
			throws DicomException {
		try {
			Set<String> tcs = association.getTransferSyntaxesFor(sopClassUID);
			if (tcs == null || tcs.isEmpty()) {
				// The plain Exception is wrapped into a DicomException by the catch below.
				throw new Exception("Class " + sopClassUID
						+ " not supported -> Store Failed ");
			}
			if (tsUID == null) {
				// pick the first negotiated transfer syntax that is a default one
				Set<String> defaultTS = UIDUtilities
						.getDefaultTransferSyntaxUIDs();
				for (String ts : tcs) {
					if (defaultTS.contains(ts)) {
						tsUID = ts;
						break;
					}
				}
			}
			if (tsUID == null) {
				throw new DicomException("No Transfer Syntax UID for Class " + sopClassUID
						+ " not supported -> Store Failed ");
			}
			if (!tcs.contains(tsUID)) {
				throw new DicomException("Transfer Syntax UID " + tsUID + " for Class " + sopClassUID
						+ " not supported -> Store Failed ");
			}
			DimseRSP rsp = association.cstore(sopClassUID,
					sopInstanceUID, 1, data, tsUID);
			// Every response is checked, so a failure status in any of them aborts the store with
			// an exception.
			while (rsp.next()) {
				Attributes res = rsp.getCommand();				
				handleStatus(res, true);
			}
		} catch (DicomException e) {
			throw e;
		} catch (Exception e) {
			throw new DicomException(e);
		}
	}
	
	@Override
	protected void handleStatus(Attributes res, boolean first) throws DicomException {
		super.handleStatus(res, first);
		int status = res.getInt(Tag.Status, 0);
		switch (status) {
		case 0x0000:
			// Success - Sub-operations complete - no failures
			if (log.isDebugEnabled()) {
				log.debug("Status: " + Integer.toHexString(status));
				log.debug("SUCCESS: Sub-operations complete - no failures.");
			}
			break;
		case 0xA700:
			// Refused - Out of Resources
			log.error("Status: " + Integer.toHexString(status));
			log.error("FAILURE: Refused: Out of Resources.");
			log.error(res.getString(Tag.ErrorComment));
			showTags(res.getInts(Tag.OffendingElement));
			throw new DicomException(status, "FAILURE: Refused: Out of Resources.");
		case 0xA900:
			// Error - Data Set Does Not Match SOP Class
			log.error("Status: " + Integer.toHexString(status));
			log.error("FAILURE: Data Set Does Not Match SOP Class.");
			log.error(res.getString(Tag.ErrorComment));
			showTags(res.getInts(Tag.OffendingElement));
			throw new DicomException(status, "FAILURE: Data Set Does Not Match SOP Class.");
		case 0xC000:
			// Error - Cannot understand
			log.error("Status: " + Integer.toHexString(status));
			log.error("FAILURE: Cannot understand.");
			log.error(res.getString(Tag.ErrorComment));
			showTags(res.getInts(Tag.OffendingElement));
			throw new DicomException(status, "FAILURE: Cannot understand.");
		// For other codes the status is always logged at error level, but it throws only for the
		// 0xCxxx, 0xA7xx and 0xA9xx families. For example 0xA7F3 & 0xFF00 = 0xA700 throws, while a
		// warning 0xB007 returns normally.
		default:
			log.error("Status: " + Integer.toHexString(status));
			// Failed - Unable to process
			if ((status & 0xc000) == 0xc000 || (status & 0xff00) == 0xa700
					|| (status & 0xff00) == 0xa900) {
				log.error("FAILURE: Unable to process.");
				log.error("Error Comment: " + res.getString(Tag.ErrorComment));
				showTags(res.getInts(Tag.OffendingElement));
				throw new DicomException(status, "FAILURE: Unable to process.");
			}
		}
	}
	
	/**
	 * Logs each offending element's tag and its dictionary keyword, with no private creator; a
	 * null array logs nothing.
	 */
	private void showTags(int[] tags) {
		if (tags == null)
			return;
		for (int t : tags) 
			log.info(new StringBuilder().append("Tag: ").append(TagUtils.toString(t)).append(" ").append(ElementDictionary.keywordOf(t, null)).toString());
	}

}
