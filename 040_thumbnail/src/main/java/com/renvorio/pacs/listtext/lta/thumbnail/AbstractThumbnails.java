package com.renvorio.pacs.listtext.lta.thumbnail;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.thumbnail.plaf.ThumbnailTransferHandler;
import com.renvorio.pacs.listtext.lta.util.Modality;
import com.renvorio.pacs.listtext.pixeldata.frame.IFrameSelection;
import com.renvorio.pacs.listtext.swingx.controls.AbstractComponent;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The base class representing the logical model of the thumbnail view. It keeps the
 * {@link ThumbnailFrame} objects sorted and grouped by their series.
 * <p>
 * The model is initialized in a background thread from a list of data objects or from existing
 * thumbnail frames. The thumbnail images themselves are kept in the {@link ThumbnailCache}.
 * 
 * @see ThumbnailCache
 * @see AbstractComponent
 */
public abstract class AbstractThumbnails extends AbstractComponent implements IThumbnailLoadingSelector {

    /**
     * Shared by the initializer thread, which logs under its own name rather than through this
     * model.
     */
    private final static ALogger log = ALogger.getLogger(AbstractThumbnails.class);

    /** Signal that the thumbnail view has been reset */
    public final static String RESET = "RESET";
    /** Signal that the initialization of the thumbnail view has started */
    public final static String INITIALIZATION_STARTED = "INITIALIZATION_STARTED";
    /** Signal that the initialization of the thumbnail view has finished */
    public final static String INITIALIZATION_FINISHED = "INITIALIZATION_FINISHED";

    private ThumbnailInitializer initializer;

    private FrameComparator frameComparator;
    private DataComparator dataComparator = new DataComparator();

    /**
     * Ordered by FrameComparator. Frames that the comparator ranks as equal collapse into one
     * entry, so it has to separate every distinct object and frame number.
     */
    private final SortedSet<ThumbnailFrame> thumbnailFrames;
    /**
     * Keyed by series and holds the frames of each series in the order of thumbnailFrames. Both
     * collections are only filled or cleared together under this object's monitor.
     */
    private Map<ISeriesInfo, Collection<ThumbnailFrame>> seriesMap;

    /**
     * Creates a model for the thumbnail view.
     * 
     * @see ThumbnailCache
     */
    public AbstractThumbnails() {
        super();
        frameComparator = new FrameComparator();

        // The comparator must exist before the set is built, because the TreeSet keeps a reference
        // to it for every later insert.
        this.thumbnailFrames = new TreeSet<>(frameComparator);
        this.seriesMap = new HashMap<>();
    }

    /**
     * Reset the thumbnail view and clear all information. This also clears the
     * {@link ThumbnailCache}.
     * 
     * @see ThumbnailCache#clearCache()
     */
    public synchronized void reset() {
        // The cache is cleared here as well, so thumbnails of the old content may be dropped if
        // the cache has grown past its limit.
        this.resetImpl(true);

        firePropertyChange(RESET, false, true);
    }

    /**
     * Get all the patients that are currently loaded
     * 
     * @return a collection of {@link IPatientInfo} objects or an empty collection
     */
    public synchronized Collection<IPatientInfo> getPatients() {
        Collection<IPatientInfo> patients = new ArrayList<>(1);

        if (seriesMap != null) {
            for (ISeriesInfo series : seriesMap.keySet()) {
                IPatientInfo patient = series.getPatient();

                if (!patients.contains(patient)) {
                    patients.add(patient);
                }
            }
        }

        return patients;
    }

    /**
     * Get all the studies that are currently loaded
     * 
     * @return a collection of {@link IStudyInfo} objects or an empty collection
     */
    public synchronized Collection<IStudyInfo> getStudies() {
        List<IStudyInfo> studies = new ArrayList<>();

        // Unlike getPatients, this has no null check on seriesMap. The field is set in the
        // constructor and only ever cleared, never nulled.
        for (ISeriesInfo series : seriesMap.keySet()) {
            // The cast assumes the tree parent of a series is always a study or null. Any other
            // parent type throws ClassCastException.
            IStudyInfo study = (IStudyInfo) series.getTreeParent();

            if (study != null && !studies.contains(study)) {
                studies.add(study);
            }
        }

        Collections.sort(studies, dataComparator);

        return studies;
    }

    /**
     * Get all the series of the given study that are currently loaded
     * 
     * @param study
     *            the study for which to get the series. If <code>null</code>, all the series that
     *            are not assigned to a study are returned.
     * @return a collection of {@link ISeriesInfo} objects or an empty collection
     */
    public synchronized Collection<ISeriesInfo> getSeries(IStudyInfo study) {
        List<ISeriesInfo> series = new ArrayList<>();

        for (ISeriesInfo seriesInfo : seriesMap.keySet()) {
            // CompareUtils.equals lets a null study match series whose tree parent is null, which
            // is how unassigned series are found.
            if (CompareUtils.equals(study, seriesInfo.getTreeParent())) {
                series.add(seriesInfo);
            }
        }

        Collections.sort(series, dataComparator);

        return series;
    }

    /**
     * Get all the frames of the given series
     * 
     * @param series
     *            the series for which to get the frames
     * @return a collection of {@link ThumbnailFrame} objects or an empty collection
     */
    public synchronized Collection<ThumbnailFrame> getFrames(ISeriesInfo series) {
        if (this.seriesMap.containsKey(series)) {
            // The view is read-only but live. It reflects later changes made by the initializer
            // thread and is not a snapshot.
            return Collections.unmodifiableCollection(this.seriesMap.get(series));
        }

        return Collections.emptyList();
    }

    /**
     * Get all the thumbnail frames of this thumbnail view model. They are ordered by the
     * {@link FrameComparator} provided by this class.
     * 
     * @return a sorted collection of {@link ThumbnailFrame} objects or an empty collection
     */
    public synchronized Collection<ThumbnailFrame> getFrames() {
        return Collections.unmodifiableCollection(new ArrayList<>(this.thumbnailFrames));
    }

    /**
     * Initialize this {@link AbstractThumbnails} with new objects
     * 
     * @param di
     *            the list of objects to be included in the thumbnail view
     */
    public void initialize(List<? extends IDataInfo> di) {
        // A running initializer is only flagged as cancelled, never interrupted or joined. It
        // keeps running but stops writing model state at its next check, and then skips
        // INITIALIZATION_FINISHED.
        if (this.initializer != null && !this.initializer.isCancelled()) {
            this.initializer.cancel();
        }

        // Every call starts a fresh thread. Calls that come quickly one after another leave
        // several threads alive until the cancelled ones see their flag.
        this.initializer = new ThumbnailInitializer(di);
        this.initializer.start();
    }

    /**
     * Initialize this {@link AbstractThumbnails} with new objects
     * 
     * @param thumbnails
     *            the list of objects to be included in the thumbnail view
     */
    public void initialize(Collection<ThumbnailFrame> thumbnails) {
        if (this.initializer != null && !this.initializer.isCancelled()) {
            this.initializer.cancel();
        }

        this.initializer = new ThumbnailInitializer(thumbnails);
        this.initializer.start();
    }

    /**
     * Build a {@link ThumbnailTransferHandler} object.
     * 
     * @return a new <code>ThumbnailTransferHandler</code>
     */
    public ThumbnailTransferHandler createTransferHandler() {
        return new ThumbnailTransferHandler();
    }

    /**
     * Implement this method to have the contents of the given popup menu properly set.
     * 
     * @param data
     *            the list of objects to be included in the menu
     * @param target
     *            the component for which the popup menu appeared
     * @param popup
     *            the popup menu
     * @param x
     *            the horizontal offset
     * @param y
     *            the vertical offset
     */
    public abstract void handlePopup(List<IDataInfo> data, Object target, Component popup, int x, int y);

    // ---------------------------------------------------------------------------------------------------
    //
    // Implementation part
    //
    // ---------------------------------------------------------------------------------------------------

    /**
     * Reset all information contained in this model. Overriding implementations should take care
     * that <code>thumbnailFrames</code> and <code>seriesMap</code> are synchronized in their
     * operation.
     * 
     * @param clearCache
     *            the status whether the {@link ThumbnailCache} should be reset as well
     */
    protected void resetImpl(boolean clearCache) {
        if (clearCache) {
            ThumbnailCache.getInstance().clearCache();
        }

        if (this.thumbnailFrames != null) {
            this.thumbnailFrames.clear();
        }

        if (this.seriesMap != null) {
            this.seriesMap.clear();
        }
    }

    @Override
    public boolean isThumbnailLoadingEnabled(ThumbnailFrame frame) {
        return isObjectSupported(frame.getObject());
    }

    /**
     * Check whether the given object is supported. Should only be called if the given object is a
     * leaf node.
     * 
     * @param object
     *            the object to be analyzed
     * @return <code>true</code> if the given object can be loaded and displayed in the thumbnail
     *         view, <code>false</code> otherwise
     */
    protected boolean isObjectSupported(IObjectInfo object) {
        // Only objects whose SOP class is an image type get thumbnails. This excludes key objects,
        // reports and presentation states at the object level.
        return UIDUtilities.isType(object.getSOPClassUID(), UIDType.Image);
    }

    /**
     * Get all the supported data from the given list
     * 
     * @param data
     *            the objects to be analyzed
     * @return a list of supported data objects
     * @see #isObjectSupported(IObjectInfo)
     */
    private List<IDataInfo> getSupportedData(List<? extends IDataInfo> data) {
        List<IDataInfo> supportedData = new ArrayList<>();
        for (IDataInfo d : data) {
            if (d instanceof IObjectInfo) {
                if (isObjectSupported((IObjectInfo) d)) {
                    supportedData.add(d);
                }
            } else if (d instanceof ISeriesInfo) {
                // A series with no Modality value is kept. A series whose modality is KO, SR or PR
                // is dropped whole.
                String mod = d.getAttributes().getString(524384); // Modality
                if (mod == null) {
                    supportedData.add(d);
                } else if (!Modality.KO.dicom().equals(mod) && !Modality.SR.dicom().equals(mod)
                        && !Modality.PR.dicom().equals(mod)) {
                    supportedData.add(d);
                }
            } else if (d instanceof IStudyInfo) {
                String[] mods = d.getAttributes().getStrings(524385); // Modalities in Study
                if (mods == null) {
                    supportedData.add(d);
                } else {
                    // A mutable copy is needed because Arrays.asList does not allow remove.
                    List<String> modalities = new ArrayList<>(Arrays.asList(mods));
                    if (!modalities.isEmpty()) {
                        // Each remove call drops only the first matching entry, which is enough as
                        // long as a modality is listed only once.
                        boolean removedKO = modalities.remove(Modality.KO.dicom());
                        boolean removedSR = modalities.remove(Modality.SR.dicom());
                        boolean removedPR = modalities.remove(Modality.PR.dicom());

                        // If the study holds nothing but KO, SR or PR, nothing is added for it. A
                        // study of mixed modalities is expanded to its series, so those series are
                        // filtered one by one. For example, {CT, SR} gives the CT series only.
                        if (!modalities.isEmpty()) {
                            if (removedKO || removedSR || removedPR) {
                                supportedData.addAll(getSupportedData(DataInfoUtilities.getLevel(d, ISeriesInfo.class)));
                            } else {
                                supportedData.add(d);
                            }
                        }
                    }
                }
            } else if (d instanceof IPatientInfo) {
                // A patient is expanded to its studies, which then go through the study rules
                // above.
                supportedData.addAll(getSupportedData(DataInfoUtilities.getLevel(d, IStudyInfo.class)));
            }
        }

        return supportedData;
    }

    /**
     * A specific {@link Thread} to load the thumbnails.
     */
    private class ThumbnailInitializer extends Thread {

        private List<? extends IDataInfo> data;
        private Collection<ThumbnailFrame> frames;
        /**
         * Written by the caller's thread and read by this thread without volatile or locks, so a
         * cancel may become visible late.
         */
        private boolean cancelled;

        /**
         * Creates a new {@link Thread} to load the thumbnails.
         * 
         * @param data
         *            the objects to load the thumbnails from
         */
        public ThumbnailInitializer(List<? extends IDataInfo> data) {
            super("Thumbnail Initializer"); //$NON-NLS-1$

            this.data = data;
            this.cancelled = false;
        }

        /**
         * Creates a new {@link Thread} to load the thumbnails.
         * 
         * @param frames
         *            the objects to load the thumbnails from
         */
        public ThumbnailInitializer(Collection<ThumbnailFrame> frames) {
            super("Thumbnail Initializer"); //$NON-NLS-1$

            this.frames = frames;
            this.cancelled = false;
        }

        /**
         * Set the {@link #cancelled} flag to <code>true</code>, so that this object can be thrown
         * away in a gracious way.
         */
        public void cancel() {
            this.cancelled = true;
        }

        /**
         * The status whether this {@link Thread} was cancelled or not.
         * 
         * @return <code>true</code> if {@link #cancel()} was called,
         *         <code>false</code> otherwise
         */
        public boolean isCancelled() {
            return this.cancelled;
        }

        @Override
        public void run() {
            try {
                firePropertyChange(INITIALIZATION_STARTED, false, true);

                // A null list with null frames still produces STARTED and FINISHED events, but the
                // model is not reset.
                if (this.data == null && this.frames == null) {
                    if (log.isDebugEnabled()) {
                        log.debug("Thumbnail view initialized (0 thumbnail frames)"); //$NON-NLS-1$
                    }
                } else {
                    // Maps the series UID to its series. It is later looked up with the tree
                    // parent key of each object, which assumes that key equals the Series Instance
                    // UID.
                    Map<String, ISeriesInfo> series = new HashMap<>();

                    if (this.frames == null) {
                        List<IDataInfo> lowestData = null;
                        List<IDataInfo> supportedData = null;
                        List<IObjectInfo> supportedObjects = null;

                        // determine the leaf level nodes of the initialization data
                        if (!isCancelled()) {
                            lowestData = DataInfoUtilities.findLowestNodes(this.data);
                        }

                        // filter them according to what we support in the thumbnail view
                        if (!isCancelled()) {
                            supportedData = getSupportedData(lowestData);
                        }

                        // reduce the supported data to the supported objects
                        if (!isCancelled()) {
                            List<IDataInfo> list = DataInfoUtilities.getLevel(supportedData, IObjectInfo.class);
                            // The object level is filtered a second time so that images inside
                            // accepted series or studies also pass isObjectSupported.
                            supportedObjects = (List<IObjectInfo>) (List<?>) getSupportedData(list);
                        }

                        // create the frames and remember the series of each object
                        this.frames = new ArrayList<>();

                        if (supportedObjects != null) {

                            for (IObjectInfo object : supportedObjects) {
                                if (!series.containsKey(object.getSeriesUID())) {
                                    series.put(object.getSeriesUID(), object.getSeries());
                                }

                                this.frames.addAll(createFrames(object));
                            }
                        }
                    } else {
                        // there was a selection of previously existing frames, drop the unsupported
                        // ones and collect their series
                        List<ISeriesInfo> list = new ArrayList<>();

                        // This changes the caller's collection in place by removing unsupported
                        // frames from it.
                        for (Iterator<ThumbnailFrame> it = this.frames.iterator(); it.hasNext();) {
                            ThumbnailFrame f = it.next();

                            if (!isObjectSupported(f.getObject())) {
                                it.remove();
                            } else {
                                ISeriesInfo s = f.getObject().getSeries();

                                if (!list.contains(s)) {
                                    list.add(s);
                                }
                            }
                        }

                        // Series that occur as several distinct instances are merged here, so that
                        // each UID maps to one series.
                        list = DataInfoUtilities.getLevel(DataInfoUtilities.mergeDuplicates(list), Level.Series);

                        for (ISeriesInfo s : list) {
                            series.put(s.getSeriesUID(), s);
                        }
                    }

                    if (!isCancelled()) {
                        // The reset and refill happen under the model's monitor, so readers using
                        // the synchronized getters never see a half-built state.
                        synchronized (AbstractThumbnails.this) {
                            resetImpl(true);

                            thumbnailFrames.addAll(this.frames);
                            for (ThumbnailFrame frame : thumbnailFrames) {
                                // A cancel during the loop stops series grouping midway.
                                // thumbnailFrames is then full but seriesMap is partial, and the
                                // next initializer resets both.
                                if (!isCancelled()) {
                                    String seriesKey = frame.getObject().getTreeParent().getKey();
                                    ISeriesInfo s = series.get(seriesKey);

                                    // If no series was found for a key, s is null and the frame is
                                    // grouped under a null key in the HashMap.
                                    if (!seriesMap.containsKey(s)) {
                                        seriesMap.put(s, new ArrayList<>());
                                    }

                                    seriesMap.get(s).add(frame);
                                }
                            }

                            if (!isCancelled() && log.isDebugEnabled()) {
                                log.debug("Thumbnail view initialized (" + this.frames.size() + " thumbnail frames)"); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        }
                    }
                }
            } catch (Exception e) {
                log.error("Initializing thumbnail view failed!", e); //$NON-NLS-1$
            } finally {
                // Only the initializer that was not superseded reports completion. A cancelled one
                // stays silent, even if it failed.
                if (!isCancelled()) {
                    firePropertyChange(INITIALIZATION_FINISHED, false, true);
                }
            }
        }

        /**
         * Create the separate {@link ThumbnailFrame} objects for the frames of
         * the given object.
         * 
         * @param object
         *            the object whose frames should be selected
         * @return a {@link List} of frames for the given object, containing a single frame
         *         without frame number if the object is no multiframe image
         */
        private List<ThumbnailFrame> createFrames(IObjectInfo object) {
            List<ThumbnailFrame> result = null;

            // An object that carries a frame selection yields only the frames it selects.
            if (object instanceof IFrameSelection) {
                int[] containedFrames = ((IFrameSelection) object).getContainedFrames();
                result = new ArrayList<>(containedFrames.length);

                for (int el : containedFrames) {
                    result.add(new ThumbnailFrame(object, el));
                }
            } else {
                // A missing Number of Frames defaults to 0, which gives one frame with no frame
                // number.
                int nFrames = object.getAttributes().getInt(2621448, 0); // Number of Frames

                // Frame numbers here run from 0 up to nFrames minus 1. For example, 3 frames give
                // 0, 1 and 2.
                if (UIDUtilities.isType(object.getSOPClassUID(), UIDType.Multiframe) && nFrames > 1) {
                    result = new ArrayList<>(nFrames);

                    for (int i = 0; i < nFrames; i++) {
                        result.add(new ThumbnailFrame(object, i));
                    }
                } else {
                    result = new ArrayList<>(1);
                    // A null frame number marks a whole-object thumbnail. It sorts after the
                    // numbered frames of the same object.
                    result.add(new ThumbnailFrame(object, null));
                }
            }

            return result;
        }
    }

    // ---------------------------------------------------------------------------------------------------
    //
    // Sorting and comparing
    //
    // ---------------------------------------------------------------------------------------------------

    /**
     * {@link Comparator} that provides a way of ordering {@link ThumbnailFrame} objects for the
     * {@link TreeSet} of the {@link AbstractThumbnails} image/frame storage.
     */
    private static class FrameComparator implements Comparator<ThumbnailFrame> {

        private DataComparator objectInfoComparator;

        public FrameComparator() {
            this.objectInfoComparator = new DataComparator();
        }

        @Override
        public int compare(ThumbnailFrame frame1, ThumbnailFrame frame2) {
            IObjectInfo object1 = frame1.getObject();
            IObjectInfo object2 = frame2.getObject();

            int cvalue = this.objectInfoComparator.compare(object1, object2);
            // A zero from DataComparator means the same key, so the frame number decides order and
            // equality in the TreeSet.
            if (cvalue == 0) {
                Integer frameNumber1 = frame1.getFrameNumber();
                Integer frameNumber2 = frame2.getFrameNumber();

                if (frameNumber1 != null && frameNumber2 != null) {
                    return frameNumber1.compareTo(frameNumber2);
                }

                if (frameNumber1 != null) {
                    return -1;
                }

                if (frameNumber2 != null) {
                    return 1;
                }

                return 0;
            }

            return cvalue;
        }
    }

    /**
     * {@link Comparator} that provides a way of ordering {@link IDataInfo} objects for the
     * {@link TreeSet} of the {@link AbstractThumbnails} image/frame storage.
     */
    private static class DataComparator implements Comparator<IDataInfo> {

        public DataComparator() {
            super();
        }

        @Override
        public int compare(IDataInfo object1, IDataInfo object2) {
            // Null objects sort last.
            if (object1 == null && object2 == null) {
                return 0;
            } else if (object1 == null) {
                return 1;
            } else if (object2 == null) {
                return -1;
            }

            int cvalue = compareStudyDate(object1, object2);
            if (cvalue == 0) {
                cvalue = compareSeriesNumber(object1, object2);
            }

            if (cvalue == 0) {
                cvalue = compareInstanceNumber(object1, object2);
            }

            if (cvalue == 0) {
                // Comparing key length before the keys themselves gives numeric-like order for
                // keys of equal form. For example, "9" sorts before "10".
                cvalue = object1.getKey().length() - object2.getKey().length();
            }

            if (cvalue == 0) {
                cvalue = object1.getKey().compareTo(object2.getKey());
            }

            return cvalue;
        }

        private int compareStudyDate(IDataInfo object1, IDataInfo object2) {
            // A known Study Date sorts before a missing one.
            Date studyDate1 = object1.getDate(524320); // Study Date
            Date studyDate2 = object2.getDate(524320);

            if (studyDate1 != null && studyDate2 != null) {
                return studyDate1.compareTo(studyDate2);
            }

            if (studyDate1 != null) {
                return -1;
            }

            if (studyDate2 != null) {
                return 1;
            }

            return 0;
        }

        private int compareSeriesNumber(IDataInfo object1, IDataInfo object2) {
            String seriesIUID1 = object1.getAttributes().getString(2097166); // Series Instance UID
            String seriesIUID2 = object2.getAttributes().getString(2097166);

            // Objects of the same series are ranked as equal here, so their order falls to the
            // instance number.
            if (seriesIUID1 != null && seriesIUID2 != null && seriesIUID1.equals(seriesIUID2)) {
                return 0;
            }

            // Series Number
            Integer seriesNumber1 = object1.getAttributes().contains(2097169) ? Integer.valueOf(object1
                    .getAttributes().getInt(2097169, 0)) : null;
            Integer seriesNumber2 = object2.getAttributes().contains(2097169) ? Integer.valueOf(object2
                    .getAttributes().getInt(2097169, 0)) : null;

            if (seriesNumber1 != null && seriesNumber2 != null) {
                return seriesNumber1.compareTo(seriesNumber2);
            }

            if (seriesNumber1 != null) {
                return -1;
            }

            if (seriesNumber2 != null) {
                return 1;
            }

            return 0;
        }

        private int compareInstanceNumber(IDataInfo object1, IDataInfo object2) {

            // DICOM instanceNumbers
            int instanceNumber1 = object1.getAttributes().getInt(2097171, -1);
            int instanceNumber2 = object2.getAttributes().getInt(2097171, -1);

            if ((instanceNumber1 != -1) && (instanceNumber2 != -1)) {
                return Integer.compare(instanceNumber1, instanceNumber2);
            }

            if (instanceNumber1 != -1) {
                return -1;
            }

            if (instanceNumber2 != -1) {
                return 1;
            }

            return 0;
        }
    }
}
