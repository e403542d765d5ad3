/*
 * Turns a collection of DICOM object infos into the data manager's patient, study, series and
 * image model, fetches the headers it still needs, and then registers the studies that were
 * loaded. addObject sorts each object by the base type of its SOP class. Images go straight into
 * series, study and patient maps, which are built lazily and reuse whatever DataManager already
 * holds. Key objects, presentation states, session objects and composite objects are queued for a
 * header fetch instead. simpleLoad and loadData run preLoad over these queues in a fixed order;
 * its listener marks key images, attaches presentation states, queues sessions for a background
 * thread and builds composite data. With priors enabled, loadData then blocks for up to 45 seconds
 * on a semaphore that PriorListener releases once the relevancy search for every base study has
 * finished.
 */
package com.renvorio.pacs.impaxee.glue.cycling;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.PatientMergeUtilities;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.code.CodeDictionary;
import com.renvorio.pacs.data.shared.data.DicomDataListenerAdapter;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.data.WaitDicomDataFinished;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.util.PatientKeyUtils;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.glue.data.AbstractImageObjectData;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEKeyObjectData;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEPatientData;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEESeriesData;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEStudyContainer;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEStudyData;
import com.renvorio.pacs.impaxee.glue.data.composite.CompositeObjectDataFactoryProvider;
import com.renvorio.pacs.impaxee.glue.data.composite.ICompositeObjectData;
import com.renvorio.pacs.impaxee.glue.data.composite.ICompositeObjectDataFactory;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.impaxee.sessions.SessionBuilder;
import com.renvorio.pacs.impaxee.splitsort.ReverseStudyDateComparator;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.cycling.RelevancyManager;
import com.renvorio.pacs.listtext.dicomobject.DicomInformationObjectException;
import com.renvorio.pacs.listtext.dicomobject.DicomInformationObjectFactory;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.iod.ps.SoftcopyPresentationStateInformationObject;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicAnnotation;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicAnnotationModule;
import com.renvorio.pacs.listtext.dicomobject.sr.content.SRReferencedImage;
import com.renvorio.pacs.listtext.lta.priors.IRelevancyListener;
import com.renvorio.pacs.listtext.lta.util.Modality;
import com.renvorio.pacs.listtext.lta.util.referencedobject.KeyObjectParser;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferringObject;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferringObjectType;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class LoadRequest {

    private static final ALogger log = ALogger.getLogger(LoadRequest.class);

    /**
     * Shared DataManager. Existing patient, study and series data is looked up here, and collected
     * series and new studies are handed over here.
     */
    private static final DataManager dm = DataManager.getInstance();

    /**
     * Every study collected by loadData is registered with this cache before its key objects are
     * fetched.
     */
    private static final IDicomCache dicomCache = DicomCacheFactory.getInstance().getDicomCache();

    /**
     * Only whether this node is non-null is used here; the result is passed to each
     * SessionBuilder.
     */
    private static final IDataInfoNode mpiArchive = Base.getMasterDataNode();

    /**
     * Image object data as returned by the series' addObject, keyed by SOP Instance UID.
     * getFramesOfImage checks this map before falling back to DataManager.
     */
    private Map<String /* SOPInstanceUID */, IImageObjectData> objects = new HashMap<String, IImageObjectData>(256);
    /**
     * Each entry is either taken from DataManager or newly created. All of them are handed to
     * DataManager in a single addSeries call.
     */
    private Map<String /* series key */, ISeriesData> seq = new HashMap<String, ISeriesData>(64);
    /**
     * Study infos in first-seen order. They are used for cache registration, for the base-study
     * list and for the timeout fallback. cleanup does not clear this map.
     */
    private Map<String, IStudyInfo> studies = new LinkedHashMap<String, IStudyInfo>();
    /**
     * Study data in first-seen order. removeOlderStudies and PriorListener remove entries as
     * containers come to exist, so whatever remains still needs a container.
     */
    private Map<String, IStudyData> sty = new LinkedHashMap<String, IStudyData>();
    /**
     * Filled only through checkCreatePatient. loadData rejects a request that ends with more than
     * one entry here.
     */
    private Map<String, IPatientData> pat = new HashMap<String, IPatientData>();
    /**
     * Keys of studies that this request created rather than found in DataManager. Each one gets a
     * studyAdded notification.
     */
    private Set<String> newStudies = new HashSet<String>();

    private List<IObjectInfo> preLoadSessionObjects = new ArrayList<IObjectInfo>(8);
    private List<IObjectInfo> preLoadKOObjects = new ArrayList<IObjectInfo>(8);
    private List<IObjectInfo> preLoadPresentationObjects = new ArrayList<IObjectInfo>();

    /**
     * Maps each composite object to the first factory that accepted it. The listener reads the
     * factory when the header arrives, and preLoad empties the map through its key set.
     */
    private final Map<IObjectInfo, ICompositeObjectDataFactory> preLoadCompositeObjects = new HashMap<IObjectInfo, ICompositeObjectDataFactory>();

    /**
     * Created by the first addSession call, together with both session study sets and the loader
     * thread.
     */
    private BlockingQueue<Runnable> sessions = null;

    /**
     * First entry of each session's study list. isSessionPriorStudy treats a null set as meaning
     * no sessions were seen.
     */
    private Set<String> sessionBaseStudies;

    /**
     * Remaining entries of each session's study list.
     */
    private Set<String> sessionPriorStudies;

    /**
     * Session with the latest creation date/time seen so far; this is what loadData returns.
     */
    private SessionBuilder lastSession = null;

    /**
     * Counts outstanding header listeners so that preLoad can block until every one of them has
     * finished.
     */
    private WaitDicomDataFinished waitForHeaders = new WaitDicomDataFinished();

    /**
     * Starts with no permits. PriorListener releases a single permit when its queue runs empty,
     * and loadData waits on it.
     */
    private Semaphore priorSemaphore = new Semaphore(0);
    private boolean loadPrior;

    /**
     * True only while blindStudies is non-empty. Every lookup in blindStudies is guarded by this
     * flag, so a null set is never read.
     */
    private boolean supressEvidenceDocuments = false;
    private Set<String> blindStudies;
    /**
     * Incremented for each suppressed object and logged at the end of loadData.
     */
    private int numberSupressedDocuments = 0;

    /**
     * When set, loadData puts the series into one display set at this target and turns off prior
     * loading. cleanup resets it to null.
     */
    private Object dropTarget = null;

    /**
     * Passed to addSeries and to the relevancy searches. It also decides whether sendAsLoaded is
     * called.
     */
    private boolean isDisplayedPatient = true;

    private String preferredHanging = null;


    /**
     * loadPrior selects loadData's path: either wait for one relevancy search per base study, or
     * start a single search without waiting.
     */
    public LoadRequest(boolean loadPrior) {
        this.loadPrior = loadPrior;
    }

    public void setDisplayedPatient(boolean displayedPatient) {
        this.isDisplayedPatient = displayedPatient;
    }

    /**
     * @param studies
     *            set of study IUIDs whose evidence documents are suppressed;
     *            null or empty suppresses nothing
     */
    public void setBlindReportedStudies(Set<String> studies) {
        this.blindStudies = studies;
        this.supressEvidenceDocuments = studies != null && !studies.isEmpty();
    }

    /**
     * @return the preferredHanging
     */
    public String getPreferredHanging() {
        return preferredHanging;
    }

    /**
     * @param preferredHanging the preferredHanging to set
     */
    public void setPreferredHanging(String preferredHanging) {
        this.preferredHanging = preferredHanging;
    }


    public void setLoadAsSingleDisplay(Object dropTarget) {
        this.dropTarget = dropTarget;
    }

    /**
     * Routes one object by the base type of its SOP class. Images, video and US volumes become
     * image data at once; presentation states, selected key objects and composites are queued for
     * a header fetch; structured reports only attach to the patient.
     */
    private void addObject(IObjectInfo obj) {
        String classUID = obj.getSOPClassUID();
        UIDType baseType = UIDUtilities.getBaseType(classUID);
        // Objects whose SOP class has no known base type are logged and dropped.
        if (baseType == null) {
            log.warn("Ignoring unknown object:{},{}", obj.getKey(), classUID);
            return;
        }

        switch (baseType) {
            case Image:
            case Video:
            case USVolume:
                // For-processing variants are dropped before the suppression check, so they are
                // never counted as suppressed.
                if (UIDUtilities.isType(classUID, UIDType.ForProcessing)) {
                    log.debug("Skipping for processing image:" + obj.getKey());
                    break;
                }
                if (supressEvidenceDocuments(obj, classUID, baseType)) {
                    break;
                }

                addObject(obj, AbstractImageObjectData.createObjectData(obj, classUID, baseType));
                break;
            case Presentation:
                if (supressEvidenceDocuments(obj, classUID, baseType)) {
                    break;
                }

                preLoadPresentationObjects.add(obj);
                break;
            case KeyObject:
                // Only the three listed key image types are used as key images and can be
                // suppressed. Any other key object is kept only if it is a session object; the
                // rest are ignored.
                if (KeyImageType.OfInterest.match(obj) || KeyImageType.ForPrinting.match(obj)
                                || KeyImageType.ForConference.match(obj)) {

                    if (supressEvidenceDocuments(obj, classUID, baseType)) {
                        break;
                    }

                    preLoadKOObjects.add(obj);
                } else {
                    if (ReferringObjectType.SESSION.match(obj)) {
                        preLoadSessionObjects.add(obj);
                    }
                }
                break;
            case StructuredReport:
                // AGFA and comprehensive SR documents are kept as additional patient objects
                if (StringUtils.containsIgnoreCase(obj.getDicomObjectMerged().getString(Tag.Manufacturer),"AGFA")
                        || "1.2.840.10008.5.1.4.1.1.88.50".equals(obj.getSOPClassUID())) {
                    // The report is attached to the patient as an additional object and never
                    // enters a preload queue.
                    IPatientData pat = getPatientData(obj);
                    if (pat != null) {
                        pat.addAdditionalObjects(obj);
                    }
                }
                break;
            case Composite:
                IPatientData pat = getPatientData(obj);
                // The first factory whose supportsData accepts the object wins. The object is
                // added to the patient's additional objects whether or not any factory matched.
                for (ICompositeObjectDataFactory co : CompositeObjectDataFactoryProvider.getInstance().getFactories()) {
                    if (co.supportsData(pat, obj)) {
                        preLoadCompositeObjects.put(obj, co);
                        break;
                    }
                }
                if (pat != null) {
                    pat.addAdditionalObjects(obj);
                }
                break;
        }
    }

    /**
     * @return true if Supressed
     */
    private boolean supressEvidenceDocuments(IObjectInfo obj, String classUID, UIDType baseType) {
        // Suppression needs all of: the object's study is in the blind set; the object is not a
        // plain image (secondary capture images still qualify); and either model-name attribute
        // equals the product name. Example: a presentation state in a blind study whose
        // ManufacturerModelName equals the product name is dropped and counted. A CT image in the
        // same study is always kept.
        if (supressEvidenceDocuments && blindStudies.contains(obj.getStudyUID())) {
            if (baseType != UIDType.Image || UIDUtilities.isType(classUID, UIDType.SecondaryCapture)) {
                if (CompareUtils.equals(obj.getString(Tag.SecondaryCaptureDeviceManufacturerModelName), Product.getProductName())
                        || CompareUtils.equals(obj.getString(Tag.ManufacturerModelName), Product.getProductName())) {
                    numberSupressedDocuments++;
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Makes sure the patient's data exists before reading it from the patient map.
     */
    private IPatientData getPatientData(IObjectInfo obj) {
        IPatientInfo pi = obj.getPatient();
        checkCreatePatient(pi);

        return pat.get(pi.getKey());
    }

    /**
     * On the first object of a series, reuses DataManager's series or creates one. It then
     * resolves that series' study once per request, either reused or created with its
     * available-image count, and links series and study. The object goes into the series; whatever
     * non-null instance the series returns is indexed by its SOP Instance UID.
     */
    void addObject(IObjectInfo obj, IImageObjectData objectData) {
        IStudyInfo si;
        ISeriesInfo seri = (ISeriesInfo) obj.getTreeParent();
        {
            // A series already in the map has its study and patient links set up, so this whole
            // branch runs once per series.
            if (!seq.containsKey(seri.getKey())) {
                ISeriesData sd = dm.getSerie(seri.getKey());
                if (sd == null) {
                    sd = new ImpaxEESeriesData(seri, false);
                }
                seq.put(seri.getKey(), sd);
                {
                    si = (IStudyInfo) seri.getTreeParent();
                    if (!sty.containsKey(si.getKey())) {
                        IPatientInfo pi = (IPatientInfo) si.getTreeParent();
                        checkCreatePatient(pi);
                        IPatientData pd = pat.get(pi.getKey());
                        IStudyData std = dm.getStudy(si, pd);
                        if (std == null) {
                            // A newly created study in the blind set is taken out of study
                            // monitoring. Studies found in DataManager are left as they are.
                            std = dm.createStudy(si, pd, getNumberOfAvailableImages(si), ImpaxEEStudyData.class);

                            if (supressEvidenceDocuments && blindStudies.contains(si.getKey())) {
                                ((ImpaxEEStudyData) std).removeFromStudyMonitoring();
                            }
                            newStudies.add(si.getKey());
                        }
                        sty.put(si.getKey(), std);
                        studies.put(si.getKey(), si);
                    }
                }
                // setParent and addSeries run only for a series first seen in this request, so a
                // series is never added to its study twice here.
                IStudyData std = sty.get(si.getKey());
                sd.setParent(std);
                std.addSeries(sd);

            }
        }
        ISeriesData sd = seq.get(seri.getKey());
        IImageObjectData res = sd.addObject(objectData);
        if (res != null) {
            objects.put(res.getSOPInstanceUID(), res);
        }
    }

    /**
     * Looks for the patient in this order: a loaded patient with the same key, a similar patient
     * (given the patients already collected), then a merged patient. A match from the last two
     * lookups marks the info as merged, turns off anonymous mode and notifies listeners. A new
     * patient data object is created only when nothing matches. The result is cached under the
     * info's key.
     */
    void checkCreatePatient(IPatientInfo pi) {
        if (!pat.containsKey(pi.getKey())) {
            IPatientData pd = dm.getLoadedPatientData(pi.getKey());
            if (pd == null) {

                pd = dm.getSimilarPatient(pi.getAttributes(), pat.values());
                if (pd == null) {
                    pd = dm.getMergedPatient(pi.getKey());
                }

                if (pd != null) {
                    PatientMergeUtilities.markPatientMerged(((ImpaxEEPatientData)pd).getDataInfo(), pi);
                    // A patient merge switches off anonymous mode in the configuration.
                    Config.impaxee.jvision.MAPPING.UseAnonymousMode.set(false);
                    dm.updatePatientInfo();
                }
            }

            if (pd == null) {
                pd = new ImpaxEEPatientData(pi);
            } else {
                // copy the MPI query property to the already loaded patient
                // if only the new patient info carries it
                ImpaxEEPatientData ipatd = (ImpaxEEPatientData) pd;
                // Copies MPI_QUERY only when the new info has it and the loaded patient lacks it,
                // so an existing value is never overwritten.
                if (pi.getAttributes().getProperty("MPI_QUERY", null) != null &&
                                ipatd.getDataInfo().getAttributes()
                                                .getProperty("MPI_QUERY", null) == null) {
                    ipatd.getDataInfo().getAttributes().setProperty("MPI_QUERY", pi.getAttributes()
                                    .getProperty("MPI_QUERY", null));
                    // inform listeners about the update of attributes
                    dm.updatePatientInfo();
                }
            }

            pat.put(pi.getKey(), pd);

        }
    }

    /**
     * Loads objects without registering studies at the cache, running sessions or searching for
     * priors. Session objects are collected but not fetched, and cleanup discards them.
     */
    public List<IStudyData> simpleLoad(List<IObjectInfo> objects,
                                       boolean loadPreferKeyImages) {

        {
            int countNotFoundKeyImages = 0;
            if (loadPreferKeyImages) {
                try {
                    // With loadPreferKeyImages, only the object-level entries returned by the
                    // cycle list provider are routed. Any exception from that step is logged.
                    Collection<IObjectInfo> objsToLoad = (List<IObjectInfo>) (List) DataInfoUtilities
                                    .getLevel(ImpaxEECycleListProvider.getDataToLoad(objects), Level.Object);
                    for (IObjectInfo obj : objsToLoad) {
                        addObject(obj);
                    }
                } catch (Exception e) {
                    log.error("Preferably loading key-images of prior study failed! Loading all images...", e);
                }
            }
            // When loadPreferKeyImages is false, every given object is routed.
            if (!loadPreferKeyImages || countNotFoundKeyImages != 0) {
                for (IObjectInfo obj : objects) {
                    addObject(obj);
                }
            }
        }

        // Key objects and composites are fetched before the series go to DataManager. Presentation
        // states are fetched afterwards; their listener finds the study through DataManager by
        // Study Instance UID.
        preLoad(preLoadKOObjects);
        preLoad(preLoadCompositeObjects.keySet());

        dm.addSeries(seq.values(), false, false);

        preLoad(preLoadPresentationObjects);

        // Snapshot of every study this request touched, in first-seen order, taken before cleanup
        // runs.
        List<IStudyData> studiesLoaded = new ArrayList<IStudyData>(sty.values());
        for (String studyUID : newStudies) {
            IStudyData studyData = sty.get(studyUID);
            if (studyData != null) {
                dm.studyAdded(studyData.getParent(), studyData);
            }
        }

        cleanup();
        return studiesLoaded;
    }

    public SessionBuilder loadData(Collection<IObjectInfo> data) {
        // loading into a drop target never loads priors
        if (dropTarget != null) {
            // A single-display load never searches for priors, whatever the constructor was given.
            loadPrior = false;
        }

        for (IObjectInfo obj : data) {
            addObject(obj);
        }
        // This check runs only after every object has been routed, so the patient map is already
        // filled when it throws.
        if (pat.size() > 1) {
            throw new IllegalArgumentException("Only one patient per request allowed");
        }

        // Fixed order: composites, cache registration, key objects, handing series to DataManager,
        // presentation states, then sessions. The key image listener resolves frames through the
        // request-local images first.
        preLoad(preLoadCompositeObjects.keySet());

        //register all studies at the cache
        for (IStudyInfo study : studies.values()) {
            dicomCache.registerStudyUsage(study.getKey(), study);
        }

        preLoad(preLoadKOObjects);

        if (dropTarget != null) {
            dm.addSeriesAsSingleDisplaySet(seq.values(), dropTarget, true);
        } else {
            dm.addSeries(seq.values(), isDisplayedPatient, true);
        }

        preLoad(preLoadPresentationObjects);
        preLoad(preLoadSessionObjects);

        // The termination element goes after every session queued during the session fetch, so the
        // loader thread stops once those have run. loadData does not wait for that thread.
        finishSessionLoading();

        for (String studyUID : newStudies) {
            IStudyData studyData = sty.get(studyUID);
            dm.studyAdded(studyData.getParent(), studyData);
        }

        // Studies whose patient representation already has a container are dropped here, so later
        // steps do not create a second container for them.
        removeOlderStudies();

        if (!sty.isEmpty()) {
            // Without priors, a container is created for each non-session-prior study in
            // ReverseStudyDateComparator order. After that, a single relevancy search with no
            // listener runs over the base studies, and loadData does not wait for it.
            if (!loadPrior) {
                //add Study Containers to displayed Patient
                IStudyData[] sortData = sty.values().toArray(new IStudyData[sty.size()]);
                Arrays.sort(sortData, ReverseStudyDateComparator.INSTANCE);

                for (IStudyData studyData : sortData) {
                    if (!isSessionPriorStudy(studyData.getStudyInstanceUID())) {

                        IPatientRepresentation pRep = dm.getPatientRepresentation(studyData.getParent().getKey());

                        if (pRep != null) {
                            ImpaxEEStudyContainer container = new ImpaxEEStudyContainer(studyData, this);
                            pRep.addStudyContainer(container);
                        }

                    }
                }

                // send prior study request and add priors
                if (sty.size() > 0) {
                    List<IStudyInfo> baseStudies = getBaseStudies();
                    RelevancyManager.getInstance().startSearchRelevant(null, baseStudies, isDisplayedPatient);
                    // send as loaded
                    if (baseStudies.size() > 0 && isDisplayedPatient) {
                        RelevancyManager.getInstance().sendAsLoaded(baseStudies);
                    }
                }

            } else {
                // With priors, the base studies are sorted by the DateTimeUtils comparator. The
                // PriorListener constructor starts the first search immediately.
                if (sty.size() > 0) {
                    List<IStudyInfo> baseStudies = getBaseStudies();
                    Collections.sort(baseStudies, DateTimeUtils.getStudyComparator());
                    PriorListener listener = new PriorListener(baseStudies);

                    try {
                        // If 45 seconds pass without a release, containers with empty prior lists
                        // are created for the studies still waiting. If the wait is interrupted,
                        // no fallback containers are created.
                        if (!priorSemaphore.tryAcquire(45, TimeUnit.SECONDS)) {
                            listener.createContainersAfterTimeout();
                            log.warn("Priors not found in time");
                        }
                    } catch (InterruptedException e) {
                        log.warn("Waiting for priors interrupted");
                    }
                }
            }
        }

        if (supressEvidenceDocuments) {
            if (numberSupressedDocuments > 0) {
                log.info("Evidence objects were supressed:" + numberSupressedDocuments);
            }
        }

        cleanup();

        return lastSession;
    }

    /**
     * Removes from the study map any study whose patient representation already holds a container
     * for it. Studies without a representation stay.
     */
    private void removeOlderStudies() {
        for (Iterator<IStudyData> iterator = sty.values().iterator(); iterator.hasNext();) {
            IStudyData studyData = iterator.next();
            IPatientRepresentation pRep = dm.getPatientRepresentation(studyData.getParent().getKey());

            if (pRep != null) {
                if (pRep.hasContainerForStudy(studyData.getKey())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * @return base studies for which the prior request needs to be sent
     */
    private List<IStudyInfo> getBaseStudies() {

        List<IStudyInfo> priors = (List<IStudyInfo>) (List) DataInfoUtilities.cloneAndCutBelowStudies(studies.values());
        // prior studies of a session are not used as base studies
        if (sessionBaseStudies != null) {
            for (Iterator<IStudyInfo> iterator = priors.iterator(); iterator.hasNext();) {
                IStudyInfo studyInfo = iterator.next();
                if (isSessionPriorStudy(studyInfo.getStudyUID())) {
                    iterator.remove();
                }
            }
            return priors;
        } else {
            return priors;
        }
    }

    /**
     * True only when sessions were seen, and the study is a prior of some session but the base of
     * none.
     */
    boolean isSessionPriorStudy(String studyUID) {
        return sessionBaseStudies != null
                        && !sessionBaseStudies.contains(studyUID) && sessionPriorStudies.contains(studyUID);
    }

    /**
     * Resolves the frames of a referenced image. It tries the images collected by this request
     * first, then DataManager via the patient's representation. It returns an empty array when
     * neither has the image.
     */
    private IFrameObjectData[] getFramesOfImage(String patientKey, String refSOPInstanceUID) {
        IObjectData io = objects.get(refSOPInstanceUID);
        if (io != null) {
            if (io instanceof IImageObjectData) {
                return ((IImageObjectData) io).frames();
            }
        } else {
            IPatientRepresentation irep = DataManager.getInstance().getPatientRepresentation(patientKey);
            if (irep != null) {
                return DataManager.getInstance().getFrameObjectData(refSOPInstanceUID, irep);
            }
        }
        return new IFrameObjectData[0];
    }

    /**
     * Resets per-load working state. studies, sty, the session queue and sets, lastSession and the
     * blind settings are kept, so a later load on the same instance still sees them.
     */
    private void cleanup() {

        pat.clear();
        seq.clear();
        objects.clear();

        preLoadKOObjects.clear();
        preLoadPresentationObjects.clear();
        preLoadSessionObjects.clear();

        preLoadCompositeObjects.clear();

        dropTarget = null;

        newStudies.clear();

    }

    /**
     * Returns -1 when preferred loading is disabled. Otherwise it counts instances in all series
     * other than SR, PR and KO. Example: a CT series reporting 120 related instances, an MR series
     * with no count but 30 children, and an SR series together give 150.
     */
    private int getNumberOfAvailableImages(IStudyInfo studyInfo) {
        if (!ImpaxEECycleListProvider.getInstance().getCycleListPreferences().isPreferredLoadingEnabled()) {
            return -1;
        }

        List<ISeriesInfo> allSeriesInfos = new ArrayList<ISeriesInfo>();
        if (studyInfo.childrenAvailable()) {
            allSeriesInfos.addAll(studyInfo.getSeries());
        }
        // query the series again if the study info does not list all of them
        if (!studyInfo.containsValue(Tag.NumberOfStudyRelatedSeries)
                        || studyInfo.getInt(Tag.NumberOfStudyRelatedSeries) > allSeriesInfos.size()) {
            // Runs when the study reports more series than are listed, or reports no count at all.
            // Children are reset on the copy rather than on the passed info, and the re-queried
            // series are merged with the known ones without duplicates.
            studyInfo = (IStudyInfo) studyInfo.copy(false);
            studyInfo.resetChildren();
            Collection<ISeriesInfo> pseries = (List<ISeriesInfo>) (List) DataInfoUtilities.getLevel(studyInfo, ISeriesInfo.class);
            for (ISeriesInfo seri : pseries) {
                if (DataInfoUtilities.findEqual(allSeriesInfos, seri) == null) {
                    allSeriesInfos.add(seri);
                }
            }
        }
        int availableImages = 0;
        for (ISeriesInfo sInfo : allSeriesInfos) {
            String modality = sInfo.getString(Tag.Modality);
            if (!Modality.SR.dicom().equals(modality) &&
                    !Modality.PR.dicom().equals(modality) &&
                    !Modality.KO.dicom().equals(modality)) {

                if (sInfo.containsValue(Tag.NumberOfSeriesRelatedInstances)) {
                    availableImages += sInfo.getInt(Tag.NumberOfSeriesRelatedInstances);
                } else {
                    availableImages += sInfo.children().size();
                }
            }
        }
        return availableImages;
    }

    /**
     * Requests headers for every given object, bypassing the cache, with one listener each. It
     * blocks until all listeners have finished and then empties the collection it was given.
     * Passing the composite map's key set therefore clears that map too, which is why the
     * composite listener reads its factory before this returns.
     */
    public void preLoad(Collection<IObjectInfo> objects) {
        IDicomDataRequester dr = DicomDataRequester.getInstance();
        List<IDicomDataRequest> req = new ArrayList<IDicomDataRequest>(objects.size());
        for (IObjectInfo o : objects) {
            IDicomDataRequest r = dr.createDicomDataRequest(o, (byte) 0);
            r.setListener(waitForHeaders.addListener(new PreLoadDicomDataListener(o)));
            r.setFromCache(false);

            req.add(r);

        }
        dr.addRequests(req);

        waitForHeaders.waitUntilFinished();
        objects.clear();
    }

    /**
     * Synchronized with finishSessionLoading. The first call creates the queue and both study sets
     * and starts the loader thread. Each session's study list adds its first entry to the base set
     * and the rest to the prior set. When two sessions have equal creation times, lastSession
     * keeps the earlier one.
     */
    private synchronized void addSession(SessionBuilder session) {
        if (sessions == null) {
            this.sessions = new LinkedBlockingQueue<Runnable>();
            sessionBaseStudies = new HashSet<String>();
            sessionPriorStudies = new HashSet<String>();
            new SessionLoader().start();
        }
        sessions.add(session);

        // first entry is the base study, the others are prior studies
        String[] baseStudies = session.getDataset().getStrings("DORDAREX", 0x00290054);
        if (baseStudies != null && baseStudies.length > 0) {
            sessionBaseStudies.add(baseStudies[0]);
            for (int i = 1; i < baseStudies.length; i++) {
                sessionPriorStudies.add(baseStudies[i]);
            }
        }

        if (lastSession == null) {
            lastSession = session;
        } else if (lastSession.getCreationDateTime().before(session.getCreationDateTime())) {
            lastSession = session;
        }
    }

    /**
     * Does nothing when no session was queued, since no loader thread is running then.
     */
    private synchronized void finishSessionLoading() {
        if (sessions != null) {
            sessions.add(new SessionTerminationElement());
        }
    }

    /**
     * Queue marker that makes SessionLoader return; it is never run.
     */
    private static class SessionTerminationElement implements Runnable {
        @Override
        public void run() { /* Do nothing */}
    }

    /**
     * Daemon thread that runs queued sessions one at a time, in queue order, until it takes the
     * termination marker. An interrupt is swallowed and the loop continues.
     */
    private class SessionLoader extends Thread {
        public SessionLoader() {
            super("Session loader");
            setDaemon(true);
        }

        @Override
        public void run() {
            for (;;) {
                try {
                    Runnable r = sessions.take();
                    if (r instanceof SessionTerminationElement) {
                        return;
                    }
                    r.run();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * One instance per preloaded object. It dispatches on the SOP class of the dataset that
     * arrives, not on the queue the object came from.
     */
    private class PreLoadDicomDataListener extends DicomDataListenerAdapter {

        private IObjectInfo objectInfo;
        private Attributes compositeDataset;
        private ICompositeObjectData compositeObjectData;

        public PreLoadDicomDataListener(IObjectInfo objectInfo) {
            this.objectInfo = objectInfo;
        }

        @Override
        public void dicomDataAvailable(String uid, Attributes dataset, boolean fromCache) {

            String sopClassUID = dataset.getString(Tag.SOPClassUID);
            // The graphic annotations are marked saved before the state is attached. A state whose
            // study DataManager does not know is dropped.
            if (UIDUtilities.isType(sopClassUID, UIDType.Presentation)) {
                try {
                    SoftcopyPresentationStateInformationObject o = (SoftcopyPresentationStateInformationObject) DicomInformationObjectFactory
                                    .getInstance().createDicomInformationObject(dataset);
                    setSaved(o);
                    String studyInstanceUID = dataset.getString(Tag.StudyInstanceUID);
                    IStudyData studyData = dm.getStudyByStudyInstanceUID(studyInstanceUID);
                    if (studyData != null) {
                        studyData.getFramePresentationStateProviderContainer().add(o, false);
                    }
                } catch (DicomInformationObjectException e) {
                    log.error("Dicom Loading Problem", e);
                }
            } else if (UIDUtilities.isType(sopClassUID, UIDType.KeyObject)) {
                Code titleCode = Code.create(dataset, Tag.ConceptNameCodeSequence);
                // A session key object becomes a SessionBuilder. Its source is the node name only
                // when the object's source is an IDataInfoNode, and null otherwise.
                if (CodeDictionary.KeyObjectSelectionDocumentTitle.JVisionSession.equals(titleCode)) {
                    String source = null;
                    IDataInfoSource dataSource = objectInfo.getSource();
                    if (dataSource instanceof IDataInfoNode) {
                        source = ((IDataInfoNode) dataSource).getIdentifier().getName();
                    }
                    SessionBuilder session = new SessionBuilder(source, dataset, new ImpaxEEKeyObjectData(objectInfo),
                                    mpiArchive != null);
                    addSession(session);
                } else {

                    // Key objects of no known key image type are ignored.
                    KeyImageType keyImageType = KeyImageType.valueOf(dataset);
                    if (keyImageType == null) {
                        return;
                    }
                    // frame numbers are 1-based, except for conference key objects
                    int offset = -1;
                    // Example: frame number 1 gives array index 0 with offset -1. For a conference
                    // key object, offset 0 maps frame 1 to index 1.
                    if (titleCode != null
                                    && titleCode.getCodingSchemeDesignator() != null
                                    && titleCode.getCodingSchemeDesignator().equals(
                                                    CodeDictionary.DordarexKeyObjectSelectionDocumentTitle.ForConference
                                                                    .getCodingSchemeDesignator())) {
                        offset = 0;
                    }

                    Map<?, ReferencedSOP> references = KeyObjectParser
                                    .getAllImageReferences(KeyObjectParser.getKOReferences(dataset));
                    Map<String, SRReferencedImage> irefs = KeyObjectParser.getDetailedImageReferences(dataset);

                    List<IFrameObjectData> selected = new ArrayList<IFrameObjectData>(references.size());

                    // Patient key used for the DataManager fallback when a referenced image is not
                    // part of this request.
                    String patientKey = PatientKeyUtils.generatePatientKey(dataset);
                    for (ReferencedSOP ref : references.values()) {

                        IFrameObjectData[] pdata = getFramesOfImage(patientKey, ref.getSOPInstanceUID());
                        if (pdata != null) {
                            // A single-frame image is selected directly, whatever frame numbers
                            // the reference lists.
                            if (pdata.length == 1) {
                                selected.add(pdata[0]);
                            } else {

                                /*
                                 * Find Frame dependent KeyImage
                                 */
                                SRReferencedImage imgref = irefs.get(ref.getSOPInstanceUID());
                                // A multi-frame reference without frame numbers selects every
                                // frame.
                                if (imgref == null || imgref.getReferencedFrameNumbers() == null
                                                || imgref.getReferencedFrameNumbers().length == 0) {
                                    selected.addAll(Arrays.asList(pdata));
                                } else {

                                    int[] frames = imgref.getReferencedFrameNumbers();
                                    for (int j = 0; j < frames.length; j++) {
                                        try {
                                            // A frame number that falls outside the frame array is
                                            // logged and skipped; the other frames are still
                                            // selected.
                                            selected.add(pdata[frames[j] + offset]);
                                        } catch (Exception e) {
                                            log.warn("Could not find referenced frame:", e);
                                        }
                                    }
                                }
                            }
                        }

                    }

                    keyImageType = KeyImageType.valueOf(dataset);

                    // All selected frames are marked under a single referring object built from
                    // this key object.
                    ReferringObject ro = new ReferringObject(keyImageType.getType(), objectInfo);
                    for (IFrameObjectData obj : selected) {
                        KeyImageManager.getInstance().markInitially(ro, obj, keyImageType);
                    }

                }
            } else if (UIDUtilities.isType(sopClassUID, UIDType.Composite)) {
                // A cached composite dataset is kept and built only in dicomDataFinished. A
                // freshly fetched one is built at once.
                if (fromCache) {
                    this.compositeDataset = dataset;
                } else {
                    createCompositeObjectData(dataset);
                }
            }
        }

        /**
         * Builds the composite data with the factory chosen in addObject and routes it through the
         * series and study chain. If the series keeps a different composite instance for that UID,
         * the listener tracks that one, so the finish notification reaches the stored object.
         */
        private void createCompositeObjectData(Attributes dataset) {
            ICompositeObjectDataFactory objectDataFactory = preLoadCompositeObjects.get(objectInfo);
            if (objectDataFactory != null) {
                IPatientInfo patInfo = objectInfo.getPatient();
                checkCreatePatient(patInfo);
                compositeObjectData = objectDataFactory.createObjectData(pat.get(patInfo.getKey()), objectInfo, dataset);
                if (compositeObjectData != null) {
                    addObject(objectInfo, compositeObjectData);

                    IImageObjectData objectData = objects.get(compositeObjectData.getSOPInstanceUID());
                    if (compositeObjectData != objectData) {
                        if (objectData instanceof ICompositeObjectData) {
                            this.compositeObjectData = (ICompositeObjectData) objectData;
                        }
                    }
                }
            }
        }

        @Override
        public void dicomDataFinished(String uid, IDicomDataListener.Status status, Attributes dataset) {
            // The deferred cached dataset is built here, once the request has finished.
            if (compositeDataset != null) {
                createCompositeObjectData(compositeDataset);
            }
            // The finish is forwarded only to the composite object whose UID matches this request.
            if (compositeObjectData != null && CompareUtils.equals(compositeObjectData.getSOPInstanceUID(), uid)) {
                compositeObjectData.dicomDataFinished(uid, status, dataset);
            }
        }

        /**
         * Marks every graphic annotation of the state as saved. A state without a graphic
         * annotation module is left unchanged.
         */
        private void setSaved(SoftcopyPresentationStateInformationObject o) {
            GraphicAnnotationModule graphOverlaMod = (GraphicAnnotationModule) o
                            .getModule(GraphicAnnotationModule.class);
            if (graphOverlaMod != null) {
                for (GraphicAnnotation ga : (List<GraphicAnnotation>) (List) graphOverlaMod.graphicAnnotations()) {
                    ga.setSaved(true);
                }
            }

        }
    }

    /**
     * Runs one relevancy search per base study in sequence and creates a container, with its
     * priors, as each study's result arrives. When the queue is empty it releases the semaphore
     * that loadData waits on.
     */
    protected class PriorListener implements IRelevancyListener {

        private Map<String, IStudyInfo> baseStudies;
        private Queue<String> toProcess = new LinkedList<String>();

        public PriorListener(List<IStudyInfo> baseStudies) {
            this.baseStudies = new HashMap<String, IStudyInfo>();
            for (IStudyInfo studyInfo : baseStudies) {
                this.baseStudies.put(studyInfo.getKey(), studyInfo);
                toProcess.add(studyInfo.getKey());
            }

            continueSearch();
        }

        /**
         * Iterates over a copy of the study infos. Studies that already received a container are
         * skipped, because removeStudyFromBase no longer finds them.
         */
        public void createContainersAfterTimeout() {
            for (IStudyInfo studyInfo : new ArrayList<IStudyInfo>(studies.values())) {
                relevantFound(studyInfo.getPatient().getKey(),
                                studyInfo.getStudyUID(), Collections.<IStudyInfo> emptyList());
            }
        }

        @Override
        public void relevantFound(String patientKey, String key, List<IStudyInfo> priors) {
            try {
                IStudyData studyData = removeStudyFromBase(key);
                if (studyData != null) {
                    ImpaxEEStudyContainer studyCont = new ImpaxEEStudyContainer(studyData, LoadRequest.this);
                    studyCont.setPriors(priors);
                    IPatientRepresentation patRep = dm.getPatientRepresentation(studyData.getParent().getKey());

                    if (patRep != null) {
                        patRep.addStudyContainer(studyCont);
                    } else {
                        log.warn("Patient :" + studyData.getParent().getKey() + " not found");
                    }
                }
            } catch (Exception e) {
                log.error("Exception in priors occured", e);
            }
        }

        /**
         * Removing the entry means a later call for the same key returns null, so each study gets
         * at most one container.
         */
        private IStudyData removeStudyFromBase(String key) {
            for (Iterator<Map.Entry<String, IStudyData>> iterator = sty.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, IStudyData> entry = iterator.next();
                if (entry.getKey().equals(key)) {
                    iterator.remove();
                    return entry.getValue();
                }
            }
            return null;
        }

        private synchronized void continueSearch() {
            String next = toProcess.poll();
            if (next == null) {
                priorSemaphore.release();
            } else {

                // The current study goes first and the rest follow. Example: bases A,B,C with next
                // B give B first, then A and C in HashMap order, which is not defined.
                List<IStudyInfo> baseList = new ArrayList<IStudyInfo>(baseStudies.values());
                IStudyInfo nextInfo = baseStudies.get(next);
                baseList.remove(nextInfo);
                baseList.add(0, nextInfo);

                RelevancyManager.getInstance().startSearchRelevant(this, baseList, isDisplayedPatient);
            }
        }

        @Override
        public void searchFinished(String patientKey, String patientName, boolean success) {
            // Each finished search starts the next one, whether or not it succeeded.
            continueSearch();
        }

        @Override
        public void studiesFound(String userdata, List<IStudyInfo> studies) {
            // nothing to do
        }

        @Override
        public void studiesLoaded(List<IStudyInfo> studies) {
            // nothing to do
        }
    }
}
