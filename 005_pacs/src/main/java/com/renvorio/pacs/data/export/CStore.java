/*
 * Sends each image object to one DICOM node as a C-STORE request. prepareProcessing takes the
 * target node and a UID map. It then opens a connection once to replace the map with the UIDs the
 * store client reports as supported, and releases it. process reuses or reopens the connection for
 * each image and releases it afterwards, unless the node keeps connections alive. finishProcessing
 * closes any client, and cleanUp drops the references.
 */
package com.renvorio.pacs.data.export;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.comm.DicomCStoreSCU;
import com.renvorio.pacs.data.dicom.comm.DicomCompositeCStoreSCU;
import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.export.ProcessingException;
import com.renvorio.pacs.data.shared.export.ProcessingProperty;
import com.renvorio.pacs.data.shared.export.ProcessingWarning;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.net.DataWriter;
import org.dcm4che3.net.PDVOutputStream;

public class CStore implements IProcessingElement {
	
	private static final ALogger log = ALogger.getLogger(CStore.class);

	public final static String STREAM_LENGTH = "STREAM_LENGTH";
	public static final String DICOM_STORE_TARGET = "DICOM_STORE_TARGET";
	
	/**
	 * When set to true, a failed store is reported as a ProcessingWarning rather than a
	 * ProcessingException.
	 */
	public static final String ONLY_WARN_ON_FAILURE = "CSTORE_ONLY_WARN_ON_FAILURE";

	private DicomCStoreSCU cstore;
	private IDicomNode dicomNode;
	private UIDMap uidMap;
	private boolean onlyWarnOnFailure = false;

	@Override
	public void finishProcessing() {
		if (cstore != null) {
			try {
				cstore.close();
			} catch (DicomException e) {
				log.error("Exception on close", e);
			}
		}
	}

	@Override
	public void cleanUp() {
		dicomNode = null;
		cstore = null;
		uidMap = null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void prepareProcessing(Properties properties, List<? extends Object> allElements) throws ProcessingException {
		if (properties.containsKey(DICOM_STORE_TARGET)) {
			dicomNode = (IDicomNode) properties.get(DICOM_STORE_TARGET);
			// A UID map from the UID_MAP property is used when one is given; otherwise a new map
			// is created.
			if (properties.containsKey("UID_MAP"))
				uidMap = (UIDMap) properties.get("UID_MAP");
			else
				uidMap = new UIDMap();
			if(properties.containsKey(ONLY_WARN_ON_FAILURE)) {
				onlyWarnOnFailure = (Boolean)properties.get(ONLY_WARN_ON_FAILURE); 
			}
			try {
				checkConnection();
				// Connection problems surface here as a ProcessingException before any image is
				// sent.
				uidMap.replaceByUIDMap(cstore.getSupportedUIDs());
				releaseConnection();
			} catch (DicomException e) {
				log.error("Could not initiate dicom connection", e);
				throw new ProcessingException("Could not initiate dicom connection", Messages.getString("CStore.Fail"), e);
			} 
		} else {
			throw new IllegalArgumentException("No target specified");
		}
	}

	@Override
	public Object process(Object element) throws ProcessingException {
		if (element instanceof ImageObject) {
			ImageObject imageObject = (ImageObject) element;
			Attributes dataset = imageObject.getDataset();
			try {
				// Any exception from connecting or storing becomes a warning or an error,
				// depending on onlyWarnOnFailure, and the connection is released either way.
				checkConnection();
				String sopClass = dataset.getString(Tag.SOPClassUID);
				String sopInstanceUID = dataset.getString(Tag.SOPInstanceUID);
                String ts        = dataset.getString(Tag.TransferSyntaxUID);

                // the image object is serialized by the data writer when the store request is sent
                cstore.store(sopClass, sopInstanceUID, ts, new PrivateDataWriter(sopInstanceUID, imageObject));
			} catch (Exception e) {
				String message = "Could not perform cstore";
				log.error(message, e);
				if(onlyWarnOnFailure) {
					throw new ProcessingWarning(message, Messages.getString("CStore.Fail"), e);
				} else {
					throw new ProcessingException(message,
						ProcessingExceptionMessageFactory.getProcessingExceptionMessage("export.errorCStore", imageObject),
						e);
				}
			} finally {
				releaseConnection();
			}
			// Returns the dataset, not the image object, to the next element.
			return dataset;
		} else {
			throw new IllegalArgumentException("Wrong input object");
		}
	}
	
	/**
	 * Creates the client on first use and connects only when it is not already connected.
	 */
	private void checkConnection() throws DicomException {
		if (cstore == null) {
			cstore = new DicomCompositeCStoreSCU(dicomNode, uidMap);
		}
		if (cstore.isConnected()) {
			return;
		}
		cstore.connect();
	}
	
	private void releaseConnection() {
		// With KeepAlive enabled, the connection stays open between images and is closed in
		// finishProcessing.
		if (!dicomNode.isEnabled(NodeProperty.KeepAlive) && cstore != null) {
			try {
				cstore.close();
			} catch (DicomException e) {
				log.error("Exception on close", e);
			}
		}
	}

	@Override
	public ProcessingProperty[] queryProperties() {
		return new ProcessingProperty[] {new ProcessingProperty(DICOM_STORE_TARGET, IDicomNode.class, null)};
	}

	@Override
	public boolean supportsConcurrentProcessing() {
		// Concurrent processing is declined because all calls share one client and its connection.
		return false;
	}

    /**
     * Defers serialization of the image until the store client asks for the data while sending the
     * request.
     */
    private static class PrivateDataWriter implements DataWriter {

        private final ImageObject image;

        public PrivateDataWriter(String instanceUID, ImageObject image) {
            this.image = image;
        }

        public void writeTo(PDVOutputStream out, String tsuid)
                throws IOException {
            ImageObjectWriter imageObjectWriter = new ImageObjectWriter(image, false);
            imageObjectWriter.writeTo(out);
            out.flush();
        }
    }
}
