/*
 * Waits for DICOM data for one SOP instance UID and ignores callbacks for other UIDs. When the
 * dataset arrives it is turned into a DicomInformationObject through the factory, and errors are
 * logged. When the data is finished, the instanceAvailable hook runs after the adapter's own
 * handling.
 */
package com.renvorio.pacs.listtext.dicomobject;

import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.data.WaitDicomDataListenerAdapter;
import com.renvorio.pacs.logging.ALogger;

import org.dcm4che3.data.Attributes;

public class DicomInformationObjectListener extends WaitDicomDataListenerAdapter {

    private static final ALogger logger
        = ALogger.getLogger(DicomInformationObjectListener.class);

    /**
     * Obtaining the factory here triggers its lazy creation when the first listener is built.
     */
    private DicomInformationObjectFactory factory = DicomInformationObjectFactory.getInstance();

    protected String instanceUID;
    protected DicomInformationObject dicomInformationObject;

    public DicomInformationObjectListener() {
    }

    public DicomInformationObject getDicomInformationObject() {
        return dicomInformationObject;
    }

    public DicomInformationObjectListener(String instanceUID) {
        this();
        this.instanceUID = instanceUID;
    }

    @Override
    public void dicomDataAvailable(String instanceUID, Attributes dataset, boolean listenForPixel) {

        if (this.instanceUID.equals(instanceUID)) {
            try {
                // On failure the error is logged and the field keeps its previous value, which is
                // null if nothing was created yet.
                dicomInformationObject = factory.createDicomInformationObject(dataset);
            } catch (DicomInformationObjectException e) {
                logger.error("Error while trying to create DicomInformationObject.", e);
            }
        }
    }

    @Override
    public void dicomDataError(String instanceUID, String message, Throwable throwable) {
        if (this.instanceUID.equals(instanceUID)) {
            logger.error("DicomDataError:", throwable);
        }
    }

    @Override
    public void dicomDataFinished(String instanceUID, IDicomDataListener.Status status, Attributes postPixelDataset) {

        // Runs the adapter's handling before the hook, for every UID, not only the awaited one.
        super.dicomDataFinished(instanceUID, status, postPixelDataset);

        if (this.instanceUID.equals(instanceUID))
            instanceAvailable();
    }

    /**
     * Empty hook for subclasses, called once the matching instance is finished.
     */
    protected void instanceAvailable() {
    }

}
