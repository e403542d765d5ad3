/*
 * Sends DICOM normalized service requests (N-SET, N-DELETE, N-CREATE, N-ACTION, N-GET) over the
 * association inherited from DicomSCU. Each method uses classUID when metaClassUID is null. All
 * but nDelete first require the association to hold transfer syntaxes for that class. Each then
 * sends the request, reads at most one response and passes its command to handleStatus. Any
 * exception is logged and rethrown wrapped in DicomException, so callers see only that type.
 */
package com.renvorio.pacs.data.dicom.comm;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.config.DicomConfigurationFactory;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.logging.ALogger;

import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.DimseRSP;

public class DicomNServiceSCU extends DicomSCU {

	private static final ALogger log = ALogger.getLogger(DicomNServiceSCU.class);

	public DicomNServiceSCU(IDicomNode dn) {
		super(dn);
	}

	public void nSet(String metaClassUID, String classUID, String instanceUID, Attributes ds) throws DicomException {
		try {
			if( metaClassUID == null) {
				// if no special metaClassUID value given take the classUID 
				metaClassUID = classUID;
			}
			// A null or empty set means the class was not accepted on this association, so the
			// request fails before anything is sent.
			Set<String> tcs = association.getTransferSyntaxesFor(metaClassUID);
			if (tcs == null || tcs.isEmpty()) {
				throw new Exception("SOP Class " + metaClassUID + " not supported");
			}
			// The first syntax in the set's iteration order is used, so with several accepted
			// syntaxes the choice depends on the set implementation.
			String tsuid = tcs.iterator().next();
			DimseRSP rsp = association.nset(metaClassUID, classUID, instanceUID, ds, tsuid);
			// Only the first response is read; if there is none, no status is checked and the
			// method returns normally.
			if (rsp.next()) {
				Attributes cmd = rsp.getCommand();
				handleStatus(cmd, true);
			}
		} catch (Exception e) {
			log.error("Dicom Set:", e);
			// The "not supported" exception thrown above is also caught here and wrapped like any
			// transport error.
			throw new DicomException(e);
		}
	}

	public void nDelete(String metaClassUID, String classUID, String instanceUID) throws DicomException {
		try {
			if( metaClassUID == null) {
				// if no special metaClassUID value given take the classUID 
				metaClassUID = classUID;
			}
			// Unlike the other requests, N-DELETE carries no dataset and does not check for
			// accepted transfer syntaxes first.
			DimseRSP rsp = association.ndelete(metaClassUID, classUID, instanceUID);
			if (rsp.next()) {
				Attributes cmd = rsp.getCommand();
				handleStatus(cmd, true);
			}
		} catch (Exception e) {
			log.error("Dicom Delete:", e);
			throw new DicomException(e);
		}
	}

	public Attributes nCreate(String metaClassUID, String classUID, String instanceUID, Attributes ds) throws DicomException {
		// Passes false, so this overload always applies the configured character set check to ds.
		return nCreate(metaClassUID, classUID, instanceUID, ds, false);
	}

	public Attributes nCreate(String metaClassUID, String classUID, String instanceUID, Attributes ds, boolean doNotSetCharacterSet) throws DicomException {
		try {
			if( metaClassUID == null) {
				// if no special metaClassUID value given take the classUID 
				metaClassUID = classUID;
			}
			Set<String> tcs = association.getTransferSyntaxesFor(metaClassUID);
			if (tcs == null || tcs.isEmpty()) {
				throw new Exception("SOP Class " + metaClassUID + " not supported");
			}
			// The character set check runs only when the caller has not opted out, and it may
			// modify ds before sending.
			if( doNotSetCharacterSet == false) {
				// do this only in N-CREATE and not N-SET ! 
				DicomConfigurationFactory.getConfiguration().checkPutCharacterSet(ds);
			}
			String tsuid = tcs.iterator().next();

			DimseRSP rsp = association.ncreate(metaClassUID, classUID, instanceUID, ds, tsuid);

			if (rsp.next()) {
				Attributes cmd = rsp.getCommand();
				handleStatus(cmd, true);
				// Returns the dataset of the first response, if it has one, after handleStatus has
				// processed its command.
				return rsp.getDataset();
			}
		} catch (Exception e) {
			log.error("Dicom Create:", e);
			throw new DicomException(e);
		}
		// Reached only when no response arrived.
		return null;
	}

	public Attributes nAction(String metaClassUID, String classUID, String instanceUID, int actionId ,Attributes dataset) throws DicomException {
		try {
			if( metaClassUID == null) {
				// if no special metaClassUID value given take the classUID 
				metaClassUID = classUID;
			}
			Set<String> tcs = association.getTransferSyntaxesFor(metaClassUID);
			if (tcs == null || tcs.isEmpty()) {
				throw new Exception("SOP Class " + metaClassUID + " not supported");
			}
			String tsuid = tcs.iterator().next();
			// The actionId is sent as the action type of the request along with the optional
			// dataset.
			DimseRSP rsp = association.naction(metaClassUID, classUID, instanceUID, actionId, dataset, tsuid);
			if (rsp.next()) {
				Attributes cmd = rsp.getCommand();
				handleStatus(cmd, true);
				return rsp.getDataset();
			}
		} catch (Exception e) {
			log.error("Dicom Action:", e);
			throw new DicomException(e);
		}
		return null;

	}

	/**
	 * No transfer syntax is passed to nget.
	 */
	public Attributes nGet(String metaClassUID, String classUID, String instanceUID) throws DicomException {
		try {
			if( metaClassUID == null) {
				// if no special metaClassUID value given take the classUID 
				metaClassUID = classUID;
			}

			// The syntax check is kept although no syntax is passed, so an unsupported class still
			// fails before sending.
			Set<String> tcs = association.getTransferSyntaxesFor(metaClassUID);
			if (tcs == null || tcs.isEmpty()) {
				throw new Exception("SOP Class " + metaClassUID + " not supported");
			}
			DimseRSP rsp = association.nget(metaClassUID, classUID, instanceUID, null);
			if (rsp.next()) {
				Attributes cmd = rsp.getCommand();
				handleStatus(cmd, true);
				return rsp.getDataset();
			}
		} catch (Exception e) {
			log.error("Dicom Get:", e);
			throw new DicomException(e);
		}
		return null;
	}

	/**
	 * Overload without a meta class: classUID is used directly for both the syntax lookup and the
	 * request.
	 */
	public Attributes nGet(String classUID, String instanceUID) throws DicomException {
		try {

			Set<String> tcs = association.getTransferSyntaxesFor(classUID);
			if (tcs == null || tcs.isEmpty()) {
				throw new Exception("SOP Class " + classUID + " not supported");
			}
			DimseRSP rsp = association.nget(classUID, instanceUID, null);
			if (rsp.next()) {
				Attributes cmd = rsp.getCommand();
				handleStatus(cmd, true);
				return rsp.getDataset();
			}
		} catch (Exception e) {
			log.error("Dicom Get2:", e);
			throw new DicomException(e);
		}
		return null;
	}

}
