/*
 * Retrieves DICOM data in two ways. One is a blocking fetch of one object's dataset through the
 * shared data requester. The other is an asynchronous C-MOVE of a nearline study, whose outcome
 * reaches an IRetrieveListener from a background thread. The move registers a progress entry, and
 * that entry's final state decides whether the study is reported as retrieved.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.base.ProgressState;
import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.export.DicomCMove;
import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.data.SingleObjectDataListener;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IRetrieveListener;
import com.renvorio.pacs.data.shared.instanceinfo.Availability;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.DataInfoNodeUtilities;
import com.renvorio.pacs.data.shared.util.WaitCancelable;
import com.renvorio.pacs.listtext.lta.progress.ProgressManagerFactory;
import com.renvorio.pacs.logging.ALogger;

import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class RetrieveUtils {
    private static final ALogger log = ALogger.getLogger(RetrieveUtils.class);

    public static Attributes retrieveSingleObject(IObjectInfo objectInfo) {
        return retrieveSingleObject(objectInfo, null);
    }
    
    public static Attributes retrieveSingleObject(IObjectInfo objectInfo, Byte priority) {
        // The listener, keyed by the object's SOP instance UID, is attached before the request is
        // queued. The call then blocks until the request finishes and returns the dataset that
        // listener collected. A null priority selects the overload without a priority.
        IDicomDataRequester dicomDataRequester = DicomDataRequester.getInstance();
        IDicomDataRequest request;
        if(priority == null){
            request = dicomDataRequester.createDicomDataRequest(objectInfo);
        } else {
            request = dicomDataRequester.createDicomDataRequest(objectInfo, priority.byteValue());
        }
        SingleObjectDataListener listener = new SingleObjectDataListener(objectInfo.getSOPInstanceUID());
        request.setListener(listener);
        dicomDataRequester.addRequest(request);
        request.waitUntilFinished();
        return listener.getDataset();
    }

    public static void getNearlineStudy(IStudyInfo study, IRetrieveListener listener) {
        // Only studies whose source is a DICOM node are moved. For any other source nothing
        // happens and the listener is never called.
        if (study.getSource().getIdentifier() instanceof IDicomNode) {

            IDicomNode target = (IDicomNode) study.getSource().getIdentifier();

            List<IDataInfo> data = Collections.singletonList((IDataInfo) study);
            ProgressState ps = ProgressManagerFactory.getManager().createAndAddProgress("Get Nearline", null, data);

            String retrieveAET = study.getAttributes().getString(Tag.RetrieveAETitle, null);
            // When the study's retrieve AE title resolves to a known node, that archive is the
            // move source. Otherwise the target node itself is used as the source.
            IDicomNode source = DataInfoNodeUtilities.resolveAET(retrieveAET);
            if (source == null) {
                log.info("Central archive unknown,sending by loop");
                source = target;
            } else {
                log.info("Central archive known,sending from him");
            }

            try {
                WaitCancelable wc = DicomCMove.moveInstances(source, target, data, ps);
                new RetrieveListener(wc, listener, study, ps).start();

            } catch (DicomException e) {
                log.error("Dicom exception", e);
                // A failure to start the move is reported as Failed at once on the calling thread.
                // Otherwise the RetrieveListener thread reports later.
                listener.studyRetrieved(study.getKey(), study, IDicomDataListener.Status.Failed);
            }
        }
    }

    private static class RetrieveListener extends Thread {
        private WaitCancelable wc;
        private IRetrieveListener listener;
        private IStudyInfo study;
        private ProgressState ps;

        public RetrieveListener(WaitCancelable wc, IRetrieveListener listener, IStudyInfo study, ProgressState ps) {
            super();
            this.wc = wc;
            this.listener = listener;
            this.study = study;
            this.ps = ps;
            // Runs as a low-priority daemon thread, so a pending wait does not keep the JVM from
            // exiting.
            setPriority(Thread.MIN_PRIORITY);
            setDaemon(true);
            setName("Get Nearline");
        }

        @Override
        public void run() {
            wc.waitUntilFinished();
            // Success means the progress entry did not end FAILED. The listener receives a copy of
            // the study under the original key. setAvailability marks only that copy ONLINE, and
            // only on success, so the original study is never touched.
            boolean sucess = ps.getProgressState() != JobState.FAILED;
            IStudyInfo newStudy = (IStudyInfo) study.copy(false);
            if (sucess) {
                newStudy.setAvailability(Availability.ONLINE);
            }
            listener.studyRetrieved(study.getKey(), newStudy,
                    sucess ? IDicomDataListener.Status.Success : IDicomDataListener.Status.Failed);
        }
    }
}
