/*
 * Collects what a DICOM send, export or import touched and emits one audit message for the whole
 * run. prepareProcessing picks the operation from the properties. It then either derives the audit
 * attributes from the supplied data infos or switches to capture mode, where process records one
 * attribute subset per study UID. finishProcessing reports success and cleanUp reports failure,
 * but a flag lets only the first of these calls send. For a DICOM send, a begin message is also
 * logged during preparation.
 */
package com.renvorio.pacs.data.export;

import com.renvorio.pacs.auditing.Audit;
import com.renvorio.pacs.data.shared.code.CodeDictionary;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.export.ProcessingProperty;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.store.ISendNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.audit.AuditMessages;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class AuditProcessor implements IProcessingElement {

	public static enum AuditEvent {
		DicomSend,
		Export,
		Import
	}
	
	
	/**
	 * Audit operations
	 */
	public final static String AUDIT_OPERATION = "AUDIT_OPERATION";
	public final static String AUDIT_IMPORT_SOURCE = "AUDIT_IMPORT_SOURCE";
	public final static String AUDIT_IMPORT_TARGET = "AUDIT_IMPORT_TARGET";
	public final static String AUDIT_EXPORT_TARGET = "AUDIT_EXPORT_TARGET";
	public final static String AUDIT_EXPORT_SOURCE = "AUDIT_EXPORT_SOURCE";
	public static final String SECONDARY_CAPTURE_INCLUDED_IN_ANONYMIZED_EXPORT = "SECONDARY_CAPTURE_INCLUDED_IN_ANONYMIZED_EXPORT";


	/**
	 * Extra event type code appended to the message when secondary captures were included in an
	 * anonymized export.
	 */
	private static final AuditMessages.EventTypeCode
			SECONDARY_CAPTURE_INCLUDED_IN_ANONYMIZED_EXPORT_TYPE_CODE = new AuditMessages.EventTypeCode(
			CodeDictionary.CustomAuditEventTypeCodes.IncludeSecondaryCapturesInAnonymizedExport.getCodeValue(),
			CodeDictionary.CustomAuditEventTypeCodes.IncludeSecondaryCapturesInAnonymizedExport.getCodingSchemeDesignator(),
			CodeDictionary.CustomAuditEventTypeCodes.IncludeSecondaryCapturesInAnonymizedExport.getCodeMeaning());


	/**
	 * Only these tags are copied from each captured dataset, so the audit list carries the
	 * accession number, patient and study identifiers.
	 */
	private static final int[] TAGS_FOR_AUDITING = { Tag.AccessionNumber,
		Tag.PatientName,
		Tag.PatientID,
		Tag.IssuerOfPatientID,
		Tag.StudyInstanceUID};

	private AuditEvent operation = null;
	private List<Attributes> instances = null;
	private ISendNode targetNode;
	/**
	 * Study UIDs already recorded in capture mode. This is a synchronized set, created only when
	 * no data infos were supplied.
	 */
	private Set<String> processedStudies;
	private boolean captureInstances = false;	
	private String auditTarget;
	private String auditSource;
	/**
	 * Set by the first sendAuditMessage call, so a success report followed by cleanUp's failure
	 * report yields only one message.
	 */
	private boolean auditMessageSent = false;
	private boolean isSecondaryCaptureIncludedInAnonymizedExport;
	/**
	 * Taken at the end of preparation; a successful DicomSend reports the milliseconds elapsed
	 * since then.
	 */
	private long startTime;

	@Override
	public void prepareProcessing(Properties properties, List<? extends Object> allElements) {
		if (properties.containsKey(AUDIT_OPERATION)) {
			operation = AuditEvent.valueOf(properties.getProperty(AUDIT_OPERATION));
		}

		List<IDataInfo> dataInfos = new ArrayList<IDataInfo>();
		// Only IDataInfo entries count here; other element types are ignored during preparation.
		for (Object o : allElements) {
			if (o instanceof IDataInfo) {
				dataInfos.add((IDataInfo) o);
			}
		}

		// With data infos present, the audit list is built up front; otherwise it is built from
		// the image objects that pass through process.
		if (!dataInfos.isEmpty()) {
			instances = DataInfoUtilities.forAuditing(dataInfos);
		} else {
			processedStudies = Collections.synchronizedSet(new HashSet<String>());
			instances = new ArrayList<Attributes>();
			captureInstances = true;
		}

		if (operation == AuditEvent.DicomSend) {
			targetNode = (ISendNode) properties.get(CStore.DICOM_STORE_TARGET);
			auditSource = getExportAuditSource(properties, dataInfos);
			if (instances == null)
				throw new UnsupportedOperationException();
			Audit.getInstance().logBeginSendDICOMInstances(targetNode.toString(), targetNode.getHost(), targetNode.getCalledAET(),
					null, null, auditSource, instances);
		} else if (operation == AuditEvent.Export) {
			auditTarget = properties.getProperty(AUDIT_EXPORT_TARGET, "");
			auditSource = getExportAuditSource(properties, dataInfos);
		} else if (operation == AuditEvent.Import) {
			auditSource = properties.getProperty(AUDIT_IMPORT_SOURCE, "");
			auditTarget = getImportAuditTarget(properties);
		}

		// The flag stays false when the key is absent; a value that is present must be a Boolean.
		if(properties.containsKey(AuditProcessor.SECONDARY_CAPTURE_INCLUDED_IN_ANONYMIZED_EXPORT)) {
			isSecondaryCaptureIncludedInAnonymizedExport = (Boolean)properties.get(AuditProcessor.SECONDARY_CAPTURE_INCLUDED_IN_ANONYMIZED_EXPORT);
		}

		startTime = System.currentTimeMillis();
	}

	@Override
	public void finishProcessing() {
		// Outcome code 0 marks success. If this runs before cleanUp, the sent flag makes cleanUp's
		// failure code a no-op.
		sendAuditMessage("0");
	}

	/**
	 * Synchronized so that concurrent finish and cleanUp calls cannot both pass the sent check.
	 * Only DicomSend gets a duration, and only on outcome 0; for example, a start at 1000 ms and
	 * an end at 4500 ms gives 3500.
	 */
	private synchronized void sendAuditMessage(String outcome) {
		if (auditMessageSent)
			return;
		auditMessageSent = true;
		AuditMessage message = null;
		if (operation == AuditEvent.DicomSend) {
			message = Audit.getInstance().logSendedDICOMInstances(targetNode.toString(), targetNode.getHost(), targetNode.getCalledAET(),
					null, null, auditSource, instances,
					"0".equals(outcome) ? Long.valueOf(System.currentTimeMillis()-startTime) : null);
		} else if (operation == AuditEvent.Import) {
			message = Audit.getInstance().logDataImport(instances, auditSource, auditTarget);
		} else if (operation == AuditEvent.Export) {
			message = Audit.getInstance().logDataExport(instances, auditSource, auditTarget);
		}
		// With no operation configured, no message is built and nothing is logged.
		if (message != null) {
			if(isSecondaryCaptureIncludedInAnonymizedExport) {
				message.getEventIdentification().getEventTypeCode().add(SECONDARY_CAPTURE_INCLUDED_IN_ANONYMIZED_EXPORT_TYPE_CODE);
			}
			Audit.getInstance().logAuditMessage(message, outcome);
		}
	}	

	@Override
	public void cleanUp() {
		// Outcome 8 is sent only if finishProcessing has not already sent the message. The lists
		// are dropped afterwards.
		sendAuditMessage("8");
		instances = null;
		processedStudies = null;
	}

	@Override
	public Object process(Object element) {
		if (captureInstances && (element instanceof ImageObject)) {
			ImageObject image = (ImageObject) element;
			String studyUID = image.getDataset().getString(Tag.StudyInstanceUID);
			// Checks without the lock first, then re-checks inside it, so two threads seeing the
			// same study add only one entry.
			if (!processedStudies.contains(studyUID)) {
				synchronized (this) {
					if (!processedStudies.contains(studyUID)) {
						instances.add(new Attributes(image.getDataset(), TAGS_FOR_AUDITING));
						processedStudies.add(studyUID);
					}
				}
			}
		} else {
			// In capture mode, non-image elements are rejected; otherwise every element passes
			// through untouched.
			if (captureInstances) {
				throw new IllegalArgumentException("Wrong input type");
			}
		}
		return element;
	}

	@Override
	public ProcessingProperty[] queryProperties() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public boolean supportsConcurrentProcessing() {
		return true;
	}

	/**
	 * Prefers an explicit source property and falls back to the first data info's source. Anything
	 * that is not an IDataInfoSource gives an empty string.
	 */
	private static String getExportAuditSource(Properties properties, List<IDataInfo> dataInfos) {
		Object storeNode = properties.get(AUDIT_EXPORT_SOURCE);
		if (storeNode == null && !dataInfos.isEmpty()) {
			storeNode = dataInfos.get(0).getSource();
		}
		return storeNode instanceof IDataInfoSource ? ((IDataInfoSource) storeNode).getSourceAET() : "";
	}
	
	/**
	 * Falls back to the store target when no import target is given. A missing value, or one that
	 * is not a send node, gives an empty string.
	 */
	private static String getImportAuditTarget(Properties properties) {
		Object storeNode = properties.get(AUDIT_IMPORT_TARGET);
		if (storeNode == null) {
			storeNode = properties.get(CStore.DICOM_STORE_TARGET);
		}
		return storeNode != null && storeNode instanceof ISendNode ? ((ISendNode) storeNode).getCalledAET() : "";
	}

}
