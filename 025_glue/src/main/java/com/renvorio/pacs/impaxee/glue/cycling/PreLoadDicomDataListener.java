/*
 * Feeds objects decoded during a load command into the loaded patient, choosing by SOP class.
 * Presentation states are attached to their study. Key object documents either become session
 * builders or mark the frames they reference as key images. Composite objects are turned into
 * object data through a factory and registered with the command. When pixel data is still awaited,
 * the composite dataset is held in a field until dicomDataFinished creates the object and forwards
 * the finish to it. setCompositeFactory must be called before data arrives, since without a
 * factory no composite object data is created.
 */
package com.renvorio.pacs.impaxee.glue.cycling;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.code.CodeDictionary;
import com.renvorio.pacs.data.shared.data.DicomDataListenerAdapter;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEKeyObjectData;
import com.renvorio.pacs.impaxee.glue.data.composite.ICompositeObjectData;
import com.renvorio.pacs.impaxee.glue.data.composite.ICompositeObjectDataFactory;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.impaxee.sessions.SessionBuilder;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.iod.ps.SoftcopyPresentationStateInformationObject;
import com.renvorio.pacs.listtext.dicomobject.sr.content.SRReferencedImage;
import com.renvorio.pacs.listtext.lta.util.referencedobject.KeyObjectParser;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferringObject;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PreLoadDicomDataListener extends DicomDataListenerAdapter {

    private static final ALogger LOGGER = ALogger.getLogger(PreLoadDicomDataListener.class);

    /**
     * Read once when the class loads; the listener only passes on to each SessionBuilder whether
     * it is non-null.
     */
    private static final IDataInfoNode mpiArchive = Base.getMasterDataNode();

    private IObjectInfo objectInfo;
    private IPatientData patient;
    /**
     * Set only for composite objects that arrive while pixel data is still awaited;
     * dicomDataFinished creates the object data from it.
     */
    private Attributes compositeDataset;
    /**
     * The object data created by the factory, kept so the finish callback can be forwarded to it.
     */
    private ICompositeObjectData compositeObjectData;
    private ICompositeObjectDataFactory factory;
    private LoadCommand command;

    public PreLoadDicomDataListener(IObjectInfo objectInfo, IPatientData patient,
            LoadCommand command) {
        this.objectInfo = objectInfo;
        this.patient = patient;
        this.command = command;
    }

    public void setCompositeFactory(ICompositeObjectDataFactory factory) {
        this.factory = factory;
    }

    @Override
    public void dicomDataAvailable(String instanceUID, Attributes dataset,
            boolean listenForPixel) {

        String classUID = dataset.getString(Tag.SOPClassUID);

        if (UIDUtilities.isType(classUID, UIDType.Presentation)) {
            SoftcopyPresentationStateInformationObject spsio =
                    SoftcopyPresentationStateInformationObject.createInstance(dataset);
            String studyUID = dataset.getString(Tag.StudyInstanceUID);
            IStudyData sd = patient.getStudy(studyUID);
            // A presentation state whose study is not among the patient's studies is dropped
            // without a message.
            if (sd != null) {
                sd.getFramePresentationStateProviderContainer().add(spsio, false);
            }
        } else if (UIDUtilities.isType(classUID, UIDType.KeyObject)) {
            Code title = Code.create(dataset, Tag.ConceptNameCodeSequence);
            if (CodeDictionary.KeyObjectSelectionDocumentTitle.JVisionSession.equals(title)) {
                String datasetSourceName = null;
                IDataInfoSource source = objectInfo.getSource();
                // The session builder gets a null source name unless the object came from a data
                // node.
                if (source instanceof IDataInfoNode) {
                    datasetSourceName = ((IDataInfoNode) source).getIdentifier().getName();
                }
                SessionBuilder sb = new SessionBuilder(datasetSourceName, dataset, new ImpaxEEKeyObjectData(objectInfo), mpiArchive != null, command.getID());
                command.addSession(sb);
            } else if (KeyImageType.valueOf(dataset) != null) {
                // referenced frame numbers are one-based, except for conference key objects
                int correctionOffset = -1;
                // The offset turns a referenced frame number into an index into the image's frame
                // array. Frame 3 normally becomes index 2, but stays index 3 when the title's
                // coding scheme designator is that of the conference title.
                if (title != null && title.getCodingSchemeDesignator() != null
                        && title.getCodingSchemeDesignator().equals(CodeDictionary.DordarexKeyObjectSelectionDocumentTitle.ForConference.getCodingSchemeDesignator())) {
                    correctionOffset = 0;
                }

                Map<String, ReferencedSOP> refImages = KeyObjectParser.getAllImageReferences(KeyObjectParser.getKOReferences(dataset));
                Map<String, SRReferencedImage> detailedReferences = KeyObjectParser.getDetailedImageReferences(dataset);
                // Frames are collected per referenced image. An image with no frames adds nothing,
                // and a single-frame image adds its frame whatever frame numbers are given. A
                // multi-frame image adds all its frames unless the detailed reference lists
                // specific frame numbers.
                List<IFrameObjectData> refFODs = new ArrayList<IFrameObjectData>(refImages.size());

                for (ReferencedSOP refImage : refImages.values()) {
                    IFrameObjectData[] list = command.getFramesOfImage(refImage.getSOPInstanceUID());
                    if (list == null) {
                        continue;
                    }
                    if (list.length == 1) {
                        refFODs.add(list[0]);
                        continue;
                    }
                    SRReferencedImage refDetail = detailedReferences.get(refImage.getSOPInstanceUID());
                    if (refDetail == null || refDetail.getReferencedFrameNumbers() == null || refDetail.getReferencedFrameNumbers().length == 0) {
                        refFODs.addAll(Arrays.asList(list));
                        continue;
                    }
                    int[] frames = refDetail.getReferencedFrameNumbers();
                    for (int i = 0; i < frames.length; i++) {
                        try {
                            // A frame number outside the array throws; for example, frame 5 of a
                            // four-frame image with offset -1 gives index 4. The error is logged
                            // and the remaining numbers are still tried.
                            refFODs.add(list[frames[i] + correctionOffset]);
                        } catch (Exception e) {
                            LOGGER.warn("Could not find referenced frame:", e);
                        }
                    }
                }

                if (!refFODs.isEmpty()) {
                    try {
                        // One manager is taken from the first frame and used for every collected
                        // frame. An exception while marking ends the marking for the rest of this
                        // document and is logged with its instance UID.
                        KeyImageManager manager = KeyImageManager.ofFrame(refFODs.get(0));
                        KeyImageType type = KeyImageType.valueOf(dataset);
                        ReferringObject referringObject = new ReferringObject(type.getType(), objectInfo);
                        for (IFrameObjectData fod : refFODs) {
                            manager.markInitially(referringObject, fod, type);
                        }
                    } catch (Exception e) {
                        LOGGER.error("Could not mark KO:{}", instanceUID, e);
                    }
                }
            }
        } else if (UIDUtilities.isType(classUID, UIDType.Composite)) {
            // When listenForPixel is set, creation is deferred to dicomDataFinished; otherwise it
            // happens here and dicomDataFinished only forwards the finish.
            if (listenForPixel) {
                compositeDataset = dataset;
            } else {
                createCompositeObjectData(dataset);
            }
        }

    }

    /**
     * Does nothing without a factory. Otherwise the new object data replaces any earlier one in
     * the field and is registered with the command under this listener's object info.
     */
    private void createCompositeObjectData(Attributes dataset) {
        if (factory != null) {
            compositeObjectData = factory.createObjectData(patient, objectInfo, dataset);
            command.addObject(objectInfo, compositeObjectData);
        }
    }

    @Override
    public void dicomDataFinished(String instanceUID, IDicomDataListener.Status status, Attributes postPixelDataset) {
        if (compositeDataset != null) {
            createCompositeObjectData(compositeDataset);
        }
        // The finish is forwarded only when the created object's SOP instance UID equals the
        // finished instance UID, so a finish for another instance is ignored.
        if (compositeObjectData != null && CompareUtils.equals(compositeObjectData.getSOPInstanceUID(), instanceUID)) {
            compositeObjectData.dicomDataFinished(instanceUID, status, postPixelDataset);
        }
    }

    @Override
    public void dicomDataError(String instanceUID, String message, Throwable throwable) {
        // The adapter's handling runs first; then the factory, if set, is told about the failed
        // instance for this patient.
        super.dicomDataError(instanceUID, message, throwable);

        if (factory != null) {
            factory.onDicomDataError(patient, instanceUID);
        }
    }

}
