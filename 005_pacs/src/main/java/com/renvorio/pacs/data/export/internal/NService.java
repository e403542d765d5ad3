/*
 * Base for processing elements that exchange DICOM N-service messages with one target node over a
 * single connection that is opened lazily. prepareProcessing must run first, because it stores the
 * target node and the SOP class list that checkConnection later passes to NServiceSCU.
 * checkConnection builds the SCU on first use and reconnects it when needed, and releaseConnection
 * closes it unless the node keeps connections alive.
 */
package com.renvorio.pacs.data.export.internal;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.export.ProcessingProperty;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

public abstract class NService implements IProcessingElement {

	private static final ALogger log = ALogger.getLogger(NService.class);

	public static final String DICOM_STORE_TARGET = "DICOM_STORE_TARGET";

	protected IDicomNode dicomNode;
	protected NServiceSCU nService;

	protected Collection<String> uidMap;

	public NService() {
	}

	public ProcessingProperty[] queryProperties() {
		return null;
	}

	/**
	 * Throws IllegalArgumentException when the target key is absent. "SOPClasses" is optional and
	 * falls back to an empty list, so the SCU then gets no capabilities from that list.
	 */
	public void prepareProcessing(Properties properties, List<? extends Object> objects) {
		if (properties.containsKey(DICOM_STORE_TARGET)) {
			dicomNode = (IDicomNode) properties.get(DICOM_STORE_TARGET);
			if (properties.containsKey("SOPClasses")) {
				uidMap = (Collection<String>)properties.get("SOPClasses");
			} else {
				uidMap = new ArrayList<>();
			}
		} else {
			throw new IllegalArgumentException("No target specified");
		}
	}

	public void cleanUp() {
		// Drops the reference without closing it, so the next checkConnection builds a fresh SCU.
		this.nService = null;
	}

	public void finishProcessing() {
	}

	public String getErrorMessage() {
		return null;
	}

	public boolean supportsConcurrentProcessing() {
		return false;
	}

	protected void checkConnection() throws DicomException {
		if (nService == null) {
			nService = new NServiceSCU(dicomNode, uidMap);
		}

		if (nService.isConnected()) {
			return;
		} else {
			nService.connect();
		}
	}

	protected void releaseConnection() {
		// With KeepAlive enabled the connection stays open for reuse, and a failed close is logged
		// rather than rethrown.
		if (!dicomNode.isEnabled(NodeProperty.KeepAlive) && nService != null) {
			try {
				nService.close();
			} catch (DicomException e) {
				log.error("close", e);
			}
		}
	}

}
