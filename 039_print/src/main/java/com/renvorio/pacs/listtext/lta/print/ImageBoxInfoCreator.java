/*
 * Collects presentation states as DICOM datasets arrive and attaches them to image boxes.
 * dicomDataAvailable maps each SOP instance UID referenced by a presentation state to a provider
 * built from it. createImageBoxInfos keeps only images and supported composite objects, then gives
 * each kept box the provider mapped to its instance UID. Only states delivered before
 * createImageBoxInfos runs can be applied, and the map is never cleared.
 */
package com.renvorio.pacs.listtext.lta.print;

import com.renvorio.pacs.data.shared.data.DicomDataListenerAdapter;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.dicomobject.DicomInformationObject;
import com.renvorio.pacs.listtext.dicomobject.DicomInformationObjectException;
import com.renvorio.pacs.listtext.dicomobject.DicomInformationObjectFactory;
import com.renvorio.pacs.listtext.dicomobject.iod.ps.SoftcopyPresentationStateInformationObject;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationStateSource;
import com.renvorio.pacs.listtext.dicomobject.presentation.SoftcopyPresentationStateProvider;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ImageBoxInfoCreator extends DicomDataListenerAdapter {
    private final static ALogger log = ALogger.getLogger(ImageBoxInfoCreator.class);

    /**
     * Keyed by referenced SOP instance UID; filled only by dicomDataAvailable.
     */
    private Map<String, IFramePresentationStateSource> framePresentationStateSources = new HashMap<>();

    public List<IImageBoxInfo> createImageBoxInfos(List<IImageBoxInfo> data,
            boolean usePresentationStates,
            boolean keyObjectsOnly) {
        List<IImageBoxInfo> imageBoxInfos = new ArrayList<>();
        for (IImageBoxInfo image : data) {
            IObjectInfo oi = image.getObjectInfo();
            // Entries that are neither image-type SOP classes nor composite objects accepted by
            // PrintManager are dropped from the result.
            if (UIDUtilities.isType(oi.getSOPClassUID(), UIDType.Image) || PrintManager.isSupportedCompositeObject(oi)) {
                imageBoxInfos.add(image);
            }
        }
        Map<String, IFramePresentationStateSource> presentationStates =
                getFramePresentationStateSources();

        Iterator<IImageBoxInfo> it = imageBoxInfos.iterator();
        while (it.hasNext()) {
            // The kept IImageBoxInfo objects are the caller's own instances, so setting a
            // presentation state here also changes the entries in the input list.
            IImageBoxInfo image = it.next();
            String sopInstanceUID = image.getObjectInfo()
                    .getSOPInstanceUID();
            // When usePresentationStates is false, or no state references this instance, the box
            // keeps whatever source it already had.
            if (usePresentationStates && presentationStates.containsKey(sopInstanceUID)) {
                IFramePresentationStateSource fpss = presentationStates.get(sopInstanceUID);
                if (fpss != null) {
                    image.setFramePresentationStateSource(fpss);
                }
            }
        }
        return imageBoxInfos;
    }

    @Override
    public void dicomDataAvailable(String instanceUID, Attributes dataset, boolean listenForPixel) {
        try {
            UIDType type =
                    UIDUtilities.getBaseType(dataset.getString(Tag.SOPClassUID));
            // Only datasets whose SOP class reduces to the presentation base type are used; all
            // other datasets are ignored.
            if (type == UIDType.Presentation) {
                DicomInformationObject dio =
                        DicomInformationObjectFactory.getInstance().createDicomInformationObject(dataset);
                SoftcopyPresentationStateInformationObject spsio =
                        (SoftcopyPresentationStateInformationObject) dio;
                SoftcopyPresentationStateProvider prov = new SoftcopyPresentationStateProvider(
                        spsio);
                // One provider is stored under every instance it references. A later state that
                // references the same instance replaces the earlier mapping.
                for (String el : prov.getReferencedInstances()) {
                    framePresentationStateSources.put(el, prov);
                }
            }
        } catch (DicomInformationObjectException e) {
            // A dataset that cannot be turned into an information object is logged and skipped,
            // and the map stays as it was.
            log.error("Error on creation dicom io", e);
        }
    }

    private Map<String, IFramePresentationStateSource> getFramePresentationStateSources() {
        return framePresentationStateSources;
    }

}
