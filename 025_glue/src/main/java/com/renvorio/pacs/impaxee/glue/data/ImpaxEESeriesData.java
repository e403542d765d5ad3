/*
 * Represents one series inside a study and owns its image objects in a synchronized map keyed by
 * object key, which lookups treat as the SOP Instance UID. New instances are built by
 * `createObjectData`, whose attributes are merged from patient, study and series. As this object
 * is the data listener, loading callbacks arrive here and are routed to the matching object by
 * instance UID. The first instance header to arrive is filtered into the series header and passed
 * up to study and patient if their headers are still incomplete. Load progress is counted here,
 * and the study is told once every object has reported.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.icon.impl.ImageIconInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.impaxee.attributefilter.AttributeFilterRegistry;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.glue.datainfo.ImpaxEEInstanceInfo;
import com.renvorio.pacs.impaxee.glue.datainfo.ImpaxEEObjectInfo;
import com.renvorio.pacs.impaxee.glue.datanode.ImpaxEEDataInfoNodeProvider;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.DicomTag;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IKeyObjectData;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IPresentationStateObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.ISecondaryCapture.SecondaryCaptureType;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.UIDUtils;

public class ImpaxEESeriesData extends ImpaxEENonLeafDataObject<ISeriesInfo> implements ISeriesData, IDicomDataListener {
    /**
     * Tag numbers from the registry's series tag list; `setDicomObject` copies only these tags
     * from an instance header into the series header.
     */
    private static final int[] seriesTags = DicomTag.extractTags(AttributeFilterRegistry.getInstance()
            .getSeriesDicomTags());

    /**
     * Replaced rather than cleared by `init` and `cleanUp`. Iteration order follows `HashMap`, not
     * instance number.
     */
    private Map<String /* SOPInstanceUID */, AbstractImageObjectData> objects;
    private IStudyData parent;
    private boolean containsDerivedImages;
    /**
     * Set from the source type of the first secondary capture object added; for a series that is
     * not a secondary capture it is ignored by `isSecondaryCaptureSaved`.
     */
    private boolean secondaryCaptureSaved = false;
    private SecondaryCaptureType secondaryCaptureType;
    /**
     * cached number of frames, only for displayable objects (= imageseries)
     */
    private Integer numberOfFramesCached = null;
    /**
     * Modality and description are upper-cased once in the constructor and are not refreshed when
     * the header is later rebuilt.
     */
    private String modality;
    private String description;
    private boolean startedBeingLoaded = false;
    /**
     * Incremented by `notifyObjectLoaded` and decremented by `decreaseLoadedObjectCount`. It is
     * compared with the current map size, so objects added later can make a loaded series report
     * unloaded again.
     */
    private final AtomicInteger numberOfLoadedImages = new AtomicInteger(0);

    /**
     * The constructor reads modality and description from the series info attributes before `init`
     * creates the empty object map.
     */
    public ImpaxEESeriesData(ISeriesInfo sei, boolean containsDerivedImages) {
        super(sei);
        this.containsDerivedImages = containsDerivedImages;
        this.modality = getStringToUpperCase(sei.getAttributes(), Tag.Modality);
        this.description = getStringToUpperCase(sei.getAttributes(), Tag.SeriesDescription);
        init();
    }

    /**
     * Returns null when the tag is absent. The English locale keeps the result independent of the
     * default locale, so "ct" becomes "CT" everywhere.
     */
    private static String getStringToUpperCase(Attributes dcm, int tag) {
        String value = dcm.getString(tag);
        if (value != null) {
            value = value.toUpperCase(Locale.ENGLISH);
        }
        return value;
    }

    @Override
    public String getSeriesInstanceUID() {
        return getDicomObject().getString(Tag.SeriesInstanceUID);
    }

    protected void init() {
        objects = Collections.synchronizedMap(new HashMap<String, AbstractImageObjectData>(64));
        numberOfFramesCached = null;
    }

    /**
     * A duplicate key returns the stored object, and the passed one is not reparented. Any other
     * type is given this series as parent but is then logged and dropped with a null return. Only
     * the first secondary capture added fixes the capture type and saved flag: the series counts
     * as saved unless the source identifier type is one of the two named values. Adding an object
     * invalidates the cached frame count.
     */
    @Override
    public IImageObjectData addObject(IImageObjectData iod) {
        // if the object is already in here -> return the one from here
        if (objects.containsKey(iod.getKey())) {
            return objects.get(iod.getKey());
        }
        iod.setParent(this);
        if (iod instanceof AbstractImageObjectData) {
            AbstractImageObjectData aiod = (AbstractImageObjectData) iod;
            if (!isSecondaryCapture() && DicomUtils.isSecondaryCapture(iod.getSOPClassUID())) {
                secondaryCaptureType = SecondaryCaptureType.valueOf(iod.getDicomObject());
                String type = aiod.getDataInfo().getSource().getIdentifier().getType();
                secondaryCaptureSaved = !type.equals("SINGLE_FILE_NOT_SAVED") && !type.equals("IMPAXEE");
            }
            objects.put(aiod.getKey(), aiod);
            numberOfFramesCached = null;
            return iod;
        } else {
            log.error("Internal Error,wrong instance");
            return null;
        }
    }

    /**
     * The removed object is cleaned up. Whenever the map is empty afterwards, even when the key
     * was unknown, the series detaches itself from its study, so a parent must be set. Returns
     * null for an unknown key.
     */
    @Override
    public IImageObjectData removeObject(String objectKey) {
        AbstractImageObjectData removed = objects.remove(objectKey);
        if (removed != null) {
            removed.cleanUp();
        }
        if (objects.size() == 0) {
            getParent().removeSeries(this);
        }
        numberOfFramesCached = null;
        return removed;
    }

    public IImageObjectData getObjectsByUID(String sopInstanceUID) {
        return objects.get(sopInstanceUID);
    }

    @Override
    public void setParent(IStudyData parent) {
        this.parent = parent;
    }

    @Override
    public IStudyData getParent() {
        return parent;
    }

    /**
     * Returns a snapshot copy, so callers such as `getNumberOfFrames` and `cleanUp` iterate
     * without holding the map's lock.
     */
    @Override
    public List<IImageObjectData> getObjects() {
        return new ArrayList<IImageObjectData>(objects.values());
    }

    @Override
    public int getObjectCount() {
        return objects.size();
    }

    /**
     * "First" means first in hash order, not the lowest instance number.
     */
    public IImageObjectData getFirstObject() {
        if (objects.isEmpty())
            return null;
        else
            return objects.entrySet().iterator().next().getValue();
    }

    /**
     * The overloads fill in a freshly generated UID, no icon and one frame as defaults.
     */
    public <U extends IObjectData> U createObjectData(Class<U> odClass, String sopClassUID, String transferSyntaxUID) {
        return createObjectData(odClass, sopClassUID, transferSyntaxUID, UIDUtils.createUID(), null, 1);
    }

    public <U extends IObjectData> U createObjectData(Class<U> odClass, String sopClassUID, String transferSyntaxUID,
            Image tokenImage, int numberOfFrames) {
        return createObjectData(odClass, sopClassUID, transferSyntaxUID, UIDUtils.createUID(), tokenImage,
                numberOfFrames);
    }

    public <U extends IObjectData> U createObjectData(Class<U> odClass, String sopClassUID, String transferSyntaxUID,
            String sopInstanceUID, int numberOfFrames) {
        return createObjectData(odClass, sopClassUID, transferSyntaxUID, sopInstanceUID, null, numberOfFrames);
    }

    /**
     * Creates an object info under the series info, caches the optional icon under the new UID,
     * and builds the attributes. Only the three listed class tokens produce an object. For any
     * other token the info is still registered, its instance info wraps null, and null is
     * returned. Only image objects enter the map; key objects and presentation states are returned
     * without being stored here. Requires both the study and the patient parent to be set.
     */
    @SuppressWarnings("unchecked")
    private <U extends IObjectData> U createObjectData(Class<U> odClass, String sopClassUID, String transferSyntaxUID,
            String sopInstanceUID, Image tokenImage, int numberOfFrames) {
        ImpaxEEObjectData od = null;
        IDataInfo seriesInfo = getDataInfo();
        Date now = new Date();

        ImpaxEEObjectInfo objectInfo = new ImpaxEEObjectInfo(seriesInfo, sopInstanceUID);
        objectInfo.setSource(ImpaxEEDataInfoNodeProvider.getInstance());
        if (tokenImage != null) {
            objectInfo.getSource().getIconProvider().getIconCache()
                    .putIcon(objectInfo.getSOPInstanceUID(), new ImageIconInfo(tokenImage, false));
        }

        Attributes ds = objectInfo.getAttributes();
        // Order matters: series values override study values, which override patient values,
        // before the instance-specific tags below are set.
        ds.addAll(getParent().getParent().getDicomObject());
        ds.addAll(getParent().getDicomObject());
        ds.addAll(getDicomObject());
        // update attributes after adding patient and study level elements
        ds.setString(Tag.SOPClassUID, VR.UI, sopClassUID);
        ds.setString(Tag.SOPInstanceUID, VR.UI, sopInstanceUID);
        // Numbered after the current count, so a series holding 3 objects gives the new one
        // instance number 4.
        ds.setInt(Tag.InstanceNumber, VR.IS, objects.size() + 1);
        ds.setString(Tag.TransferSyntaxUID, VR.UI, transferSyntaxUID);
        ds.setDate(Tag.InstanceCreationDate, VR.DA, now);
        ds.setDate(Tag.InstanceCreationTime, VR.TM, now);
        if (numberOfFrames > 1)
            objectInfo.getAttributes().setInt(Tag.NumberOfFrames, VR.IS, numberOfFrames);

        seriesInfo.addChild(objectInfo);

        if (IImageObjectData.class == odClass) {
            od = AbstractImageObjectData.createObjectData(objectInfo);
        }
        if (IKeyObjectData.class == odClass) {
            od = new ImpaxEEKeyObjectData(objectInfo);
        }
        if (IPresentationStateObjectData.class == odClass) {
            od = new ImpaxEEPresentationStateObjectData(objectInfo);
        }

        if (od != null) {
            // The object gets its own copy, so later changes to the info's attributes do not reach
            // it.
            od.setDicomObject(new Attributes(objectInfo.getAttributes()));
            if (od instanceof AbstractImageObjectData) {
                addObject((AbstractImageObjectData) od);
            }
        }
        objectInfo.setInstanceInfo(new ImpaxEEInstanceInfo(od));
        return (U) od;
    }

    public boolean isLossyData() {
        return false;
    }

    public boolean containsDerivedImages() {
        return containsDerivedImages;
    }

    /**
     * A series that is not a secondary capture always reports saved.
     */
    @Override
    public boolean isSecondaryCaptureSaved() {
        return secondaryCaptureSaved || !isSecondaryCapture();
    }

    /**
     * Ignored until a secondary capture type is set.
     */
    @Override
    public void setSecondaryCaptureSaved(boolean saved) {
        if (isSecondaryCapture()) {
            secondaryCaptureSaved = saved;
        }
    }

    @Override
    public boolean isSecondaryCapture() {
        return secondaryCaptureType != null;
    }

    public void setSecondaryCapture(SecondaryCaptureType type) {
        secondaryCaptureType = type;
    }

    public boolean isSetLiveSecondaryCapture() {
        return secondaryCaptureType == SecondaryCaptureType.SetLive;
    }

    public SecondaryCaptureType getSecondaryCaptureType() {
        return secondaryCaptureType;
    }

    /**
     * Sums the frame counts of all objects and caches the result until `addObject`, `removeObject`
     * or `init` resets it. For example, two single-frame objects and one 10-frame object give 12.
     * A non-image series reports 0.
     */
    @Override
    public int getNumberOfFrames() {
        if (isImageSeries()) {
            if (numberOfFramesCached != null)
                return numberOfFramesCached;
            int c = 0;
            for (IImageObjectData od : getObjects())
                c += od.getFrameCount();
            numberOfFramesCached = c;
            return c;
        } else
            return 0;
    }

    /**
     * Decided from the SOP Class UID in the series attributes. Anything that is not a presentation
     * state, key object or structured report counts as an image series.
     */
    @Override
    public boolean isImageSeries() {
        String sopClassUID = getDicomObject().getString(Tag.SOPClassUID);
        if (UIDUtilities.isType(sopClassUID, UIDType.Presentation))
            return false;
        if (UIDUtilities.isType(sopClassUID, UIDType.KeyObject))
            return false;
        if (UIDUtilities.isType(sopClassUID, UIDType.StructuredReport))
            return false;
        return true;
    }

    /**
     * Cleans up each object through a snapshot copy, then swaps in a new, minimal map.
     */
    @Override
    public void cleanUp() {
        if (log.isTraceEnabled())
            log.trace("Cleaning up references in instance of " + this.getClass().getName() + ": "
                    + this.getKey());
        for (IImageObjectData od : getObjects())
            od.cleanUp();
        objects = Collections.synchronizedMap(new HashMap<String, AbstractImageObjectData>(1));
    }

    @Override
    public IDicomDataListener getDataListener() {
        return this;
    }

    public String getUID() {
        return getSeriesInstanceUID();
    }

    /**
     * Marks the series as started. While the header is incomplete, the incoming instance header is
     * merged into it. The data is then forwarded to the object with that UID, and data for unknown
     * UIDs is dropped.
     */
    @Override
    public void dicomDataAvailable(String instanceUID, Attributes attributes, boolean prefetchPixelData) {
        startedBeingLoaded = true;

        if (!headerComplete) {
            setDicomObject(attributes);
        }
        AbstractImageObjectData obj = objects.get(instanceUID);
        if (obj != null) {
            obj.dicomDataAvailable(instanceUID, attributes, prefetchPixelData);
        }
    }

    /**
     * Error and data callbacks in this group forward only to a known object and do nothing
     * otherwise.
     */
    public void dicomDataError(String instanceUID, String message, Throwable throwable) {
        AbstractImageObjectData obj = objects.get(instanceUID);
        if (obj != null) {
            obj.dicomDataError(instanceUID, message, throwable);
        }
    }

    public void pixelDataError(String instanceUID, int frameNumber, String message, Throwable throwable) {
        AbstractImageObjectData obj = objects.get(instanceUID);
        if (obj != null) {
            obj.pixelDataError(instanceUID, frameNumber, message, throwable);
        }
    }

    @Override
    public void dicomDataFinished(String instanceUID, Status status, Attributes postPixelDataDS) {
        AbstractImageObjectData obj = objects.get(instanceUID);
        if (obj != null)
            obj.dicomDataFinished(instanceUID, status, postPixelDataDS);
    }

    public void postPixelDicomDataAvailable(String instanceUID, Attributes postPixelDataDS) {
        AbstractImageObjectData obj = objects.get(instanceUID);
        if (obj != null) {
            obj.postPixelDicomDataAvailable(instanceUID, postPixelDataDS);
        }
    }

    @Override
    public void pixelDataAvailable(String instanceUID, IPixelDataInfo pixelData, int frameNumber) {
        AbstractImageObjectData obj = objects.get(instanceUID);
        if (obj != null)
            obj.pixelDataAvailable(instanceUID, pixelData, frameNumber);
    }

    /**
     * The cast throws `ClassCastException` if the data info does not implement `ILoadableInfo`.
     */
    @Override
    public ILoadableInfo getLoadableDataInfo() {
        return (ILoadableInfo) this.dataInfo;
    }

    /**
     * The series header is built only once until `resetLoadedFlag`: the selected tags are taken
     * from the instance, then the existing series attributes are laid over them. An unsaved
     * secondary capture returns early and also skips the study and patient updates. The patient is
     * checked only while the study header is incomplete, and a parent must be set.
     */
    @Override
    public void setDicomObject(Attributes dicomObject) {
        // Inject the dicom header specific data to the series dicom attributes.
        // If we want to show equal series metaInfo data regardless if they are stored as Text-SCs or dicom files, we
        // have to pretend that this data was in the series header all along.
        if (!headerComplete) {
            if (!secondaryCaptureSaved && isSecondaryCapture())
                return; // We do not inject data from uncommited secondary captures.

            Attributes dcm = new Attributes();
            // add tags that stay more or less constant for all instances in a series
            dcm.addSelected(dicomObject, seriesTags);
            // add specialized instance data that will exist at this point
            dcm.addAll(this.dicomObject);
            this.dicomObject = dcm;
            headerComplete = true;
        }
        if (!parent.isHeaderComplete()) {
            parent.setDicomObject(dicomObject);
            IPatientData patient = parent.getParent();
            if (!patient.isHeaderComplete()) {
                patient.setDicomObject(dicomObject);
            }
        }
    }

    @Override
    public String getModality() {
        return modality;
    }

    @Override
    public String getSeriesDescription() {
        return description;
    }

    /**
     * The next instance header will rebuild the series header. The loaded-image counter is left
     * unchanged.
     */
    @Override
    public void resetLoadedFlag() {
        headerComplete = false;
        startedBeingLoaded = false;
    }

    @Override
    public boolean isStartedBeingLoaded() {
        return startedBeingLoaded;
    }

    /**
     * With 5 objects, the fifth call notifies the study, and any further calls notify again
     * because the test is ">=". A repaint is requested only when lossy prefetching is enabled
     * globally and no image of this series prefetches lossy images.
     */
    @Override
    public void notifyObjectLoaded() {
        if (numberOfLoadedImages.incrementAndGet() >= objects.size()) {
            parent.notifySeriesLoaded();
            if (DataManager.isLossyPrefetchingEnabled() && !hasLossyPrefetchedImages()) {
                DataManager.getInstance().notifyRepaintDisplaySets();
            }
        }
    }

	/**
	 * An empty series counts as loaded, since 0 >= 0.
	 */
	@Override
	public boolean isSeriesLoaded() {
		return numberOfLoadedImages.get() >= objects.size();
	}
    
	@Override
	public void decreaseLoadedObjectCount(){
		numberOfLoadedImages.decrementAndGet();
	}
    
    /**
     * Only a Boolean TRUE property matches; a missing property or any other value gives false.
     */
    public boolean isLoadedFromThinSliceArchive() {
    	return Boolean.TRUE.equals(getQueryObject().getAttributes().getProperty("ThinArchive", null));
    }

    /**
     * Hides tag 0xFFFF0010 while the series is an unsaved secondary capture.
     */
    @Override
    public String resolveString(int tag) {
        // filter tag if the secondary capture was not saved to the archive
        if (!secondaryCaptureSaved && 0xFFFF0010 == tag && isSecondaryCapture()) {
            return null;
        }
        return super.resolveString(tag);
    }

    /**
     * True only when the patient enables lossy prefetching and at least one image of this series
     * has it enabled.
     */
    private boolean hasLossyPrefetchedImages() {
        if(getParent().getParent().isPrefetchingLossyImagesEnabled()) {
            for(IImageObjectData image:getObjects()) {
                if(image.isPrefetchingLossyImageEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }



}
