/*
 * Base class for content shown in a display cell. It holds the frame data, an overlay list, a
 * demographic mapping and an evaluation context, and paints them into a cached RGB image sized to
 * its bounds. getImage reuses or reallocates that image and calls paintContent. paintContent
 * either delegates to the subclass paint or, while the background is locked, copies a saved pixel
 * buffer and repaints only selected overlays. actionStarted and actionFinished bracket an
 * interaction, releasing a locked background and restoring it afterwards. Drag events are filtered
 * by time stamp using per-visit state that onEnterView creates and onExitView drops, while static
 * flags govern live sync, overlay painting and demographic detail for every view.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.util.AgeUtil;
import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.frameofreference.IWorldToWorldTransformer;
import com.renvorio.pacs.impaxee.frameofreference.IWorldToWorldTransformerProvider;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.model.IDisplayState;
import com.renvorio.pacs.impaxee.keyimages.IKeyImageInfo;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.impaxee.menu.IMenuEntry;
import com.renvorio.pacs.impaxee.presentationstate.IPresentationStateProvider;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStateType;
import com.renvorio.pacs.impaxee.sync.SynchronizationManager;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationStateSource;
import com.renvorio.pacs.listtext.swingx.icon.IconUtil;
import com.renvorio.pacs.listtext.swingx.util.graphics.FontUtils;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.Histogram;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IImageInformationProvider;
import com.dordarex.base.data.IImageRegionProperties;
import com.dordarex.base.data.ImageRegion;
import com.dordarex.config.mappingfonts.model.enums.LevelOfDetail;
import com.dordarex.gui.controls.basic.TProgressBar;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.gui.util.TIcon;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.image.fithandler.SpacingDef;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.multimedia.Capturable;
import com.dordarex.jvision.overlay.IOverlayOwner;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.OverlaySynchronizationMode;
import com.dordarex.jvision.overlay.PointSequence;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.overlay.SyncablePresentationObject;
import com.dordarex.jvision.overlay.demographics.Mapping;
import com.dordarex.jvision.overlay.localizer.LocalizerManager;
import com.dordarex.jvision.overlay.localizer.MyWeakReference;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.renderer.IRDCRenderer;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.toptoolbar.FilterActions;
import com.dordarex.jvision.toptoolbar.LoopModeActionProvider;
import com.dordarex.jvision.vis.IVisDisplayProvider;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;
import com.dordarex.jvision.vis.VisHRSet;
import com.dordarex.jvision.workers.ProgressListener;
import com.dordarex.util.expressions.IEvaluablePrivateData;
import com.dordarex.util.expressions.IEvaluationContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Stream;

import javax.swing.Timer;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Abstract base class for displayed or to-be-displayed content on displays/cells.
 */
public abstract class View implements Cloneable,
        IImageInformationProvider,
        IVisDisplayProvider,
        IView,
        IVisView,
        IWorldToWorldTransformerProvider,
        IEvaluablePrivateData,
        ProgressListener,
        IOverlayOwner {

    /**
     * Aspects of view state that can be captured; captureStates returns all five by default, so a
     * subclass narrows capture by overriding it.
     */
    public enum CAPTURE_STATES {
        ZOOM_PAN, WINDOW_LEVEL, INVERT, TRANSFORMATION, FILTER
    }

    private static final ALogger log = ALogger.getLogger(View.class);

    /**
     * Initial value of cwidth and cheight. refreshPresentationObjects treats a width equal to it
     * as "not laid out yet", and updateGeometry requires both sizes to be greater than it.
     */
    public static final int UNDEFINED_SIZE = 1;

    /**
     * Loaded once when the class is initialised and shared by all views.
     */
    protected static final Image failIcon = new TIcon("/icons/load_failed.gif").getImage();
    /**
     * Global switch: when false, repaint returns at once and the actionFinished variants skip
     * re-adding hot regions to the visual.
     */
    public static void setGlobalEnabled(boolean b) {
        globalEnabled = b;
    }
    /** Mapping for demographic data LoD can also be set via the Impaxee configuration "MAPPING.LevelOfDetail" */
    protected static LevelOfDetail levelOfDetailForDemographics = Config.impaxee.jvision.MAPPING.LevelOfDetail.get() == null ? LevelOfDetail.ALL : LevelOfDetail.valueOf(Config.impaxee.jvision.MAPPING.LevelOfDetail.get());
    /**
     * Static, so it affects every view at once; it starts out enabled.
     */
    private static boolean globalEnabled = true;
    /**
     * Plugins whose views isRenderableForExport accepts; views of any other plugin report false
     * unless a subclass overrides the check.
     */
    private static final Set<PluginName> DIRECTLY_RENDERABLE_PLUGINS_FOR_EXPORT = EnumSet.of(PluginName.DEFAULT, PluginName.ANIM2D);

    /**
     * Overlay handling for print or export; renderToSnapshot passes the chosen value to
     * ViewSnapshot unchanged.
     */
    public enum OverlayMode {
        PRINT_BURN_MAPPINGS,
        PRINT_OVERLAY_ALL,
        PRINT_OVERLAY_ROI,
        PRINT_OVERLAY_NONE,
        PRINT_OVERLAY_ALL_AND_ROI,
        PRINT_BURN_ROI,
    }

    /**
     * Shared by all views; togglePointOfInterest flips it and isPointOfInterestBroadcasting
     * reports it.
     */
    protected static boolean broadcastPointOfInterest = false;

    /**
     * Read from configuration once at class load and used as the Swing Timer delay in
     * milliseconds, so a changed setting only applies after a restart.
     */
    private static final int FAST_LIVE_SYNC_DELAY = (int)Config.impaxee.jvision.DISPLAY.FastLiveSyncDelay.get();
    /**
     * Single one-shot timer shared by all views; it is null whenever no hide is pending.
     */
    private static Timer timerFastLiveSync;

    /**
     * Flips live sync for all views. Turning it on also stops looping, and turning it off sends a
     * pick-less event so the cross disappears everywhere.
     */
    public static void togglePointOfInterest() {
        broadcastPointOfInterest = !broadcastPointOfInterest;
        // live sync requires looping/switching to be stopped
        if (broadcastPointOfInterest && LoopModeActionProvider.getCurrentLoopMode() != LoopModeActionProvider.LoopMode.STOP) {
            // The loop mode is forced to STOP rather than only warned about, so enabling live sync
            // always ends any running loop.
            log.warn("For livesync disable looping/switching");
            LoopModeActionProvider.setCurrentLoopMode(LoopModeActionProvider.LoopMode.STOP);
        }
        // Notifies the LiveSync action so its toggle state follows the new flag value.
        PActionRegistry.getAction("LiveSync").fireSelectionChanged();
        if (!broadcastPointOfInterest) {
            // send an event without pick to hide the live sync cross
            TEvent te = new TEvent(TEvent.EVENTID_POINT_OF_INTEREST);
            // The null pick and flag value 20 match the event that hideFastLiveSyncCross sends
            // when the timer fires.
            TEventDispatch.sendEvent(te, null, 20);
        }
    }

    public static boolean isPointOfInterestBroadcasting() {
        return broadcastPointOfInterest;
    }
    /**
     * Stores the level, but getLevelOfDetailForDemographics still returns NONE while overlay
     * painting is disabled.
     */
    public static void setLevelOfDetailForDemographics(LevelOfDetail levelOfDetail) {
        levelOfDetailForDemographics = levelOfDetail;
    }

    /** When false, only mappings are painted among the overlays and demographics are hidden. */
    protected static boolean paintOverlays = true;

    /**
     * When disabled, paintOverlays paints only Mapping instances, and
     * getLevelOfDetailForDemographics reports NONE.
     */
    public static void setPaintOverlays(boolean enabled) {
        paintOverlays = enabled;
    }
    public static boolean getPaintOverlays() {
        return paintOverlays;
    }

    /**
     * Overlay painting takes precedence: with paintOverlays false the result is NONE, whatever
     * level was stored.
     */
    public static LevelOfDetail getLevelOfDetailForDemographics() {
        if (!paintOverlays) {
            return LevelOfDetail.NONE;
        }
        return levelOfDetailForDemographics;
    }

    /**
     * Null when the no-argument constructor is used. getImageInformation and getMenuEntries handle
     * that case; most other accessors dereference it directly.
     */
    protected IFrameObjectData frameData;

    // presentation objects (ROIs), annotations and other overlays painted on the image
    protected List<Overlay> overlays = new Vector<>(5);

    // context used to evaluate mappings and labels
    protected IEvaluationContext evaluationContext;

    /**
     * Each view owns its own handler; cleanUp destructs it.
     */
    protected IViewMouseHandler mouseHandler = new ViewMouseHandler(this);

    /**
     * Demographic mapping. It is resized by setBounds, refreshed after interactions and on
     * updateMapping, and set to null by cleanUp.
     */
    private Mapping map;

    /**
     * Inner canvas size in pixels. setBounds keeps it equal to bounds.width and bounds.height,
     * which are the outer size minus 2.
     */
    protected int cwidth = 1;
    protected int cheight = 1;

    /**
     * Bit flags: 1 requests a non-broadcast delayed repaint and 2 a broadcast one. They are ORed
     * in, so a value of 3 means both are pending.
     */
    protected int delayedRepaint = 0;

    /**
     * Stores the inner size after setBounds removes the 2-pixel border; it starts at 1x1.
     */
    private Rectangle bounds = new Rectangle(0, 0, 1, 1);

    /**
     * Set by invalidate and by the interaction end paths. The locked-background repaint in
     * paintContent clears it once the background has been re-captured.
     */
    public boolean imgInvalid = false;

    /**
     * When true, paintContent restores the saved pixels from InViewData and repaints only the
     * overlays in excludeFromLock.
     */
    protected boolean lockBackground;

    /**
     * Sticky: once a saved ROI has been removed, it stays true for the lifetime of the view.
     */
    private boolean hasRemovedPO =false;

    /**
     * Cached render target. getImage reallocates it when the bounds change, and onExitView
     * releases it.
     */
    private RGBBufferedImageHolder myImage;

    /** collection of overlays that should not be considered when background is locked */
    public Collection<Overlay> excludeFromLock;

    /**
     * Non-null only while the view is entered (onEnterView) or after a progress notification.
     * Mouse and hot-region handlers dereference it without a null check, so they require an
     * entered view.
     */
    private InViewData inView;

    /**
     * State that lives only while the view is shown: drag filtering, the interaction flag, the
     * progress bar and the locked background pixels.
     */
    private static class InViewData {
        // relative drag deltas of denied mouse events, applied with the next accepted event
        private int lostdxRel;
        private int lostdyRel;
        /**
         * True between actionStarted and actionFinished; it also guards against nested
         * actionStarted calls.
         */
        private boolean interaction;
        // Mousedrag filtering
        private int lastDxAbs;
        /**
         * Last accepted absolute drag offsets, which hotRegionReleased reports.
         */
        private int lastDyAbs;
        /**
         * Result of the last acceptMouseEvent call. A release after a denied drag replays that
         * drag.
         */
        private boolean lastDenied;

        /**
         * Threshold for acceptMouseEvent: events stamped earlier than this value are denied.
         */
        private long lastMouseEventWhen;
        /**
         * Wall-clock time at which the last accepted event began to be handled.
         */
        private long lastStartMillis;
        /**
         * How long handling the last accepted event took; it is added to that event's timestamp.
         */
        private long systemDuration;
        /**
         * Created by progressNotificationImpl while progress is below 100 percent, and reset to
         * null when progress completes.
         */
        private TProgressBar progress;
        /**
         * Pixel copy of the fully painted image taken when the background is locked; null while
         * unlocked.
         */
        private int[] lockedBgBuffer;
        /**
         * Whether the background was locked when the current interaction started, so that
         * actionFinished can relock it.
         */
        private boolean bgWasLockedOnStart;
        /**
         * Exclusion list saved before unlocking, because lockBackground(false) sets
         * excludeFromLock to null.
         */
        private Collection<Overlay> wasExcludedOnStart;
    }

    /**
     * Created lazily by addViewEventListener; cleanUp sets it back to null.
     */
    private List<ViewEventHandler> teventListeners = null;

    /**
     * Receiver of rendered frames. paintContent sends it a frame only when the content was invalid
     * or locked.
     */
    public Capturable captureDestination;

    /**
     * Link to the visual data. It is null until setVis is called and again after cleanUp, which is
     * why isDisplayed tests it.
     */
    protected VisData vis;

    public View() {
    }

    /**
     * Stores the frame without further checks; init is deferred until setVis.
     */
    public View(IFrameObjectData frame) {
        this();
        frameData = frame;
    }

    public IFrameObjectData getFrameData() {
        return frameData;
    }

    /**
     * Returns null when no frame is attached, instead of throwing.
     */
    @Override
    public IImageInformation getImageInformation() {
        if (frameData == null) {
            return null;
        }
        return frameData.getImageInformation();
    }

    public IEvaluationContext getEvaluationContext() {
        return evaluationContext;
    }

    public void setEvaluationContext(IEvaluationContext evaluationContext) {
        this.evaluationContext = evaluationContext;
    }

    /**
     * Requires frame data with a raw data container; no null check is made.
     */
    public Histogram getHistogram() {
        return frameData.getRawDataContainer().getHistogram();
    }

    public Color getBackground() {
        return Color.BLACK;
    }

    public IViewMouseHandler getMouseHandler() {
        return mouseHandler;
    }

    /**
     * Hook with no effect here; subclasses react to a finished presentation object.
     */
    public void presentationObjectCreationDone(PresentationObject po) {

    }

    public void presentationObjectModified(PresentationObject po) {
    }

    /**
     * Null by default, so callers such as getLeafRenderer and updateGeometry must handle a view
     * without a renderer.
     */
    @Override
    public Renderer getRenderer() {
        return null;
    }

    /**
     * Leaf of the renderer chain, or null when there is no renderer.
     */
    public Renderer getLeafRenderer() {
        Renderer renderer = getRenderer();
        if (renderer == null) {
            return null;
        }
        return renderer.getLeaf();
    }

    /**
     * True between onEnterView and onExitView, and also after progressNotificationImpl has created
     * the in-view data.
     */
    public boolean isInView() {
        return inView != null;
    }

    public String getInfoAt(int x, int y) {
        return "";
    }

    /**
     * Null by default, meaning no mapping from screen to image coordinates.
     */
    public int[] getImageCoordsAtScreenPosition(int x, int y) {
        return null;
    }

    public void broadcastPointOfInterest(int x, int y) {
    }

    /**
     * The demographic mapping may be null; callers in this class check for that before use.
     */
    public Mapping getMapping() {
        return map;
    }

    public void setMapping(Mapping map) {
        this.map = map;
    }

    /**
     * Subclasses restore their initial display state here.
     */
    public abstract void reset();

    /**
     * Starts an interaction once; further calls are ignored until it finishes. A locked background
     * is unlocked so that interactive changes repaint fully, and its exclusion list is stashed
     * first because unlocking discards it.
     */
    public void actionStarted(ViewEventHandler ve) {
        // an interaction starts - a locked background is released until the action is finished
        if ((inView != null) && !inView.interaction) {
            inView.interaction = true;
            inView.bgWasLockedOnStart = lockBackground;
            if (lockBackground) {
                inView.wasExcludedOnStart = excludeFromLock;
                lockBackground(false);
            }
        }
    }

    /**
     * The handler argument is not used; the no-argument variant does all the work.
     */
    public void actionFinished(ViewEventHandler ve) {
        actionFinished();
    }

    /**
     * Unlike the no-argument variant, it acts only inside an interaction and sets imgInvalid to
     * the given value instead of true, so a caller can end an interaction without forcing a
     * re-render.
     */
    public void actionFinished(boolean inv) {
        if (inView != null && inView.interaction) {
            inView.interaction = false;
            imgInvalid = inv;
            if (map != null) {
                map.updateContent(evaluationContext, true, false);
            }
            // Relocks with the exclusion list saved at the start and then clears the saved state,
            // so the next interaction starts clean.
            if (inView.bgWasLockedOnStart) {
                lockBackground(true, inView.wasExcludedOnStart);
                inView.wasExcludedOnStart = null;
                inView.bgWasLockedOnStart = false;
            }
            if (vis != null && vis.getVisual() != null) {
                if (globalEnabled) {
                    vis.getVisual().addHRs();
                }
            }
        }
    }

    /**
     * Refreshes mapping content and, only when a visual is attached, marks the image invalid and
     * repaints it.
     */
    public void updateMapping(boolean fullRefreshContent) {
        if (map != null) {
            map.updateContent(evaluationContext, true, fullRefreshContent);
        }
        if (vis != null && vis.getVisual() != null) {
            invalidate();
            repaint();
        }
    }

    /**
     * Returns a new set each call, so callers may modify it.
     */
    public EnumSet<CAPTURE_STATES> captureStates() {
        return EnumSet.allOf(CAPTURE_STATES.class);
    }

    /**
     * False by default, meaning nothing was captured into the display state.
     */
    public boolean captureSpatialTransformation(IDisplayState displayState, boolean isViewportCenterCaptured) {
        return false;
    }

    /**
     * The mapping is updated only while entered. Invalidation and relocking happen only if an
     * interaction was active, and hot regions are re-added in every case while the global switch
     * is on.
     */
    public void actionFinished() {
        if ((map != null) && isInView()) {
            map.updateContent(evaluationContext, true, false);
        }
        if ((inView != null) && inView.interaction) {
            inView.interaction = false;
            imgInvalid = true;
            if (inView.bgWasLockedOnStart) {
                lockBackground(true, inView.wasExcludedOnStart);
                inView.wasExcludedOnStart = null;
                inView.bgWasLockedOnStart = false;
            }
        }
        if (vis != null && vis.getVisual() != null) {
            if (globalEnabled) {
                vis.getVisual().addHRs();
            }
        }
    }

    /**
     * Skipped before the first real layout (width still 1). Otherwise each overlay gets the
     * current canvas size and image state, and the mapping is then re-evaluated.
     */
    public void refreshPresentationObjects() {
        if (cwidth == UNDEFINED_SIZE || overlays == null) {
            return;
        }
        IImageState is = getImageState();

        for (int i = 0; i < overlays.size(); i++) {
            overlays.get(i).setSize(cwidth, cheight, is);
        }
        if (map != null) {
            map.updateContent(evaluationContext, true, false);
        }
    }

    @Override
    public abstract IMutableImageState getImageState();

    /**
     * Removes overlays from the end one by one so that each receives presentationObjectRemoved.
     * Any Throwable is logged and swallowed, so teardown never propagates an error.
     */
    public void cleanUp() {
        try {
            if (captureDestination != null) {
                captureDestination.stop();
            }
            captureDestination = null;
            teventListeners = null;
            mouseHandler.destruct();
            map = null;
            // Removing from the tail avoids shifting the remaining elements of the Vector.
            while (!overlays.isEmpty()) {
                removeOverlay(overlays.get(overlays.size() - 1));
            }
            overlays.clear();
            evaluationContext = null;
            vis = null;
        } catch (Throwable t) {
            log.error("Clean up", t);
        }
    }

    /**
     * Returns true only for the call that actually enters the view; repeated calls keep the
     * existing drag and lock state.
     */
    public boolean onEnterView() {
        if (inView == null) {
            inView = new InViewData();
            return true;
        }
        return false;
    }

    /**
     * Drops all per-visit state, unlocks the background without repainting, and frees the cached
     * image. The mouse handler's exit runs later on the AWT event queue.
     */
    public void onExitView() {
        inView = null;
        lockBackground = false;
        if (myImage != null) {
            myImage.release();
            myImage = null;
        }
        // invokeLater defers the handler's exit until pending AWT events have been processed.
        EventQueue.invokeLater(getMouseHandler()::onExitView);
    }

    /**
     * Returned by resolveString for the TYPE tag.
     */
    public abstract String getVisualType();

    /**
     * Resolves expression tags. Unknown tags return null, as do DIAG_RELEVANT and CURRENT_STUDY
     * when their conditions fail, because they fall through to the final return.
     */
    @Override
    public Object resolveString(String tag) {
        if (tag.equals("TYPE")) {
            return getVisualType();
        } else if (tag.equals("OUTPUT_DEVICE")) {
            return "screen";
        } else if (tag.equals("DIAG_RELEVANT")) {
            IKeyImageInfo key = getFrameData().getKeyImageInfo();
            if (key != null && key.isMarked(KeyImageType.OfInterest)) {
                return "DIAG_RELEVANT";
            }
        } else if (tag.equals("MPI_ID")) {
            return Base.determineMPI_ID(getImageInformation().getDataset());
        } else if (tag.equals("PATIENT_AGE")) {
            return calculatePatientAge();
        } else if (tag.equals("DISPLAY_SET_TYPE")) {
            try {
                // Any exception in this chain (for example a missing display set) gives null
                // instead of failing the evaluation.
                return getDisplayData().getDisplaySet().getDisplaySetType().getValue();
            } catch (Exception e) {
                return null;
            }
        } else if (tag.equals("CURRENT_STUDY")) {
            if (isBaseStudy()) {
                // A single space rather than null marks the base study as present for the
                // expression.
                return " ";
            }
        } else if (tag.equals("CURRENT_RUN")) {
            // Converted to a 1-based number: secondary index 0 yields 1.
            return getDisplayData().get4DProperties().getSecondaryIndex() + 1;
        } else if (tag.equals("CURRENT_POSITION_IN_TIME_RUN")) {
            // 1-based position of this vis within its display data; a value of 0 results if
            // indexOf returns -1.
            return getDisplayData().indexOf(getVis()) + 1;
        }
        return null;
    }

    /**
     * Prefers computing the age from birth date and study date, with the study date converted to a
     * local date in the system time zone. Failing that, it uses the stored PatientAge string, and
     * otherwise returns null.
     */
    private String calculatePatientAge() {
        Attributes dataset = getImageInformation().getDataset();
        Date studyDate = DateTimeUtils.getStudyDateTime(dataset);
        Date patientBirth = Dcm4cheUtils.getDate(Tag.PatientBirthDate, dataset);
        if (studyDate != null && patientBirth != null) {
            return AgeUtil.getAgeLocalized(patientBirth, studyDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        } else if (dataset.containsValue(Tag.PatientAge)) {
            return dataset.getString(Tag.PatientAge);
        } else {
            return null;
        }
    }

    /**
     * True only if an active hanging exists and its base study contains the study that owns this
     * frame (the frame's grandparent).
     */
    private boolean isBaseStudy() {
        IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
        return hanging != null && hanging.getStudyContainer().getBaseStudy().containsStudyWithStudyInstanceUID(getFrameData().getParent().getParent().getStudyInstanceUID());
    }

    public boolean allowROIs() {
        return false;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * Delegates type filtering to Overlay.filter.
     */
    public <U extends Overlay> List<U> getOverlays(Class<U> c) {
        return Overlay.filter(c, getOverlays());
    }

    /**
     * Lazy view over the live list: overlays added before the terminal operation runs are also
     * seen.
     */
    public <U extends Overlay> Stream<U> getOverlayStream(Class<U> overlayClass) {
        return getOverlays().stream()
            .filter(overlayClass::isInstance)
            .map(overlayClass::cast);
    }

    /**
     * Returns the first shutter in list order; addOverlay keeps at most one by replacing any
     * existing shutter.
     */
    public PresentationObject getShutterPO() {
        for (PresentationObject po : getOverlays(PresentationObject.class)) {
            if (po.isShutter()) {
                return po;
            }
        }

        return null;
    }

    /**
     * Adds a presentation object to this view. Shutter overlays are added at
     * beginning of the overlay list, all other overlays are appended at the end
     * of the list.
     *
     * @param o the overlay to add
     */
    public void addOverlay(Overlay o) {
        // A null overlay is ignored. A shutter replaces any existing shutter and goes to index 0,
        // so paintOverlays draws it before, and therefore under, all other overlays.
        if (o == null) {
            return;
        }
        // The overlay is told about its owner before it is inserted into the list.
        o.presentationObjectAdded(this);
        if (o instanceof PresentationObject) {
            if (((PresentationObject)o).isShutter()) {
                if (getShutterPO() != null) {
                    removeOverlay(getShutterPO());
                }
                overlays.add(0, o);
            } else {
                overlays.add(o);
            }
        } else {
            overlays.add(o);
        }
        // The overlay is sized to the current canvas and image state immediately, without waiting
        // for the next layout.
        o.setSize(cwidth, cheight, getImageState());
        // While the background is locked, new overlays join the exclusion list, because only
        // excluded overlays are painted live over the saved pixels.
        if (lockBackground) {
            if (excludeFromLock != null) {
                excludeFromLock.add(o);
            }
        }
    }

    /**
     * Same as addOverlay but inserts at the given index; shutters still go to index 0. Re-adding
     * the overlay that is already last is ignored, but no null check is made.
     */
    public void addOverlay(Overlay o, int position) {
        if (!overlays.isEmpty() && overlays.get(overlays.size() - 1) == o) {
            return;
        }
        o.presentationObjectAdded(this);
        if (o instanceof PresentationObject) {
            if (((PresentationObject)o).isShutter()) {
                if (getShutterPO() != null) {
                    removeOverlay(getShutterPO());
                }
                overlays.add(0, o);
            } else {
                overlays.add(position, o);
            }
        } else {
            overlays.add(position, o);
        }
        o.setSize(cwidth, cheight, getImageState());
        if (lockBackground) {
            if (excludeFromLock != null) {
                excludeFromLock.add(o);
            }
        }
    }

    /**
     * Cancels any presentation object still being created before removing. The removal callback
     * fires only if the overlay was actually in the list, and the image is invalidated in every
     * case.
     */
    public void removeOverlay(Overlay o) {
        mouseHandler.cancelPresentationObjectCreation();
        if (overlays == null) {
            return;
        }
        if (overlays.remove(o)) {
            o.presentationObjectRemoved(this);
        }
        if (lockBackground) {
            if (excludeFromLock != null) {
                excludeFromLock.remove(o);
            }
        }
        if (o instanceof PresentationObject) {
            PresentationObject po = (PresentationObject)o;
            // Only saved ROIs count, so discarding an unsaved drawing does not set the flag.
            if (po.isROI() && po.isSaved()) {
                hasRemovedPO = true;
            }
        }
        invalidate();
    }

    public boolean hasRemovedPO() {
        return hasRemovedPO;
    }

    /**
     * Removes from the front until the list is empty, so each overlay receives its removal
     * callback.
     */
    public void removeAllOverlays() {
        while (!overlays.isEmpty()) {
            removeOverlay(overlays.get(0));
        }
    }

    @Override
    public int getcwidth() {
        return cwidth;
    }

    @Override
    public int getcheight() {
        return cheight;
    }

    /**
     * Pushes the canvas size to the renderer only after layout has given both dimensions a value
     * above 1.
     */
    public void updateGeometry() {
        Renderer r = getRenderer();
        if (r != null && (cwidth > 1) && (cheight > 1)) {
            r.setGeometry(cwidth, cheight, 0, cwidth);
        }
    }

    protected void beforeCanvasSizeChanged() {
    }

    public abstract void onCanvasSizeChanged(boolean sizeChanged);

    /**
     * Records whether the cached size differs from the bounds, copies the bounds into cwidth and
     * cheight, and then lets the subclass react.
     */
    public void canvasSizeChanged() {
        boolean sizechange = ((cwidth != bounds.width) || (cheight != bounds.height));
        cwidth = getBounds().width;
        cheight = getBounds().height;
        onCanvasSizeChanged(sizechange);
    }

    public Rectangle getBoundsForVis() {
        return getBounds();
    }

    /**
     * Adds the 2-pixel border back that setBounds removes, so a vis can pass its inner size
     * directly.
     */
    public void setBoundsForVis(int x, int y, int w, int h) {
        setBounds(x, y, w + 2, h + 2);
    }

    /**
     * Takes the outer size including a 1-pixel border on each side, so 514x514 yields a 512x512
     * canvas. Sizes of 2 or less are ignored. A pure move only updates the position; a resize also
     * notifies the subclass and resizes the mapping.
     */
    public void setBounds(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        w -= 2;
        h -= 2;
        if (h <= 0 || w <= 0) {
            return;
        }
        boolean vpmodified = false;
        if (getBounds().width == w && getBounds().height == h) {
            bounds.x = x;
            bounds.y = y;
            bounds.width = w;
            bounds.height = h;
            cwidth = w;
            cheight = h;
        } else {
            // Called before the fields change, so the subclass can still read the old size.
            beforeCanvasSizeChanged();
            bounds.x = x;
            bounds.y = y;
            bounds.width = w;
            bounds.height = h;
            cwidth = w;
            cheight = h;
            if (map != null) {
                map.setSize(w, h, getImageState());
            }
            vpmodified = true;
        }
        if (vpmodified) {
            canvasSizeChanged();
            vpmodified = false;
        }
    }

    /**
     * Returns the live rectangle, not a copy; print copies it before changing the bounds
     * temporarily.
     */
    public Rectangle getBounds() {
        return bounds;
    }

    public boolean isImgInvalid() {
        return imgInvalid;
    }

    public void setImgInvalid(boolean imgInvalid) {
        this.imgInvalid = imgInvalid;
    }

    /**
     * Marks a delayed repaint (non-broadcast).
     */
    public void delayedRepaint() {
        // Bit 1; the broadcast variant sets bit 2.
        delayedRepaint |= 1;
    }

    /**
     * Marks a delayed repaint (broadcast).
     */
    public void delayedRepaintBroadcast() {
        delayedRepaint |= 2;
    }

    @Override
    public void invalidate() {
        imgInvalid = true;
    }

    /**
     * Previews render only during an interaction, for example while dragging.
     */
    protected boolean isPreviewRendering() {
        return isInteraction();
    }

    public boolean isInteraction() {
        return inView != null && inView.interaction;
    }

    /**
     * Requires an entered view, since inView is dereferenced without a check.
     */
    public void setInteraction(boolean interaction) {
        inView.interaction = interaction;
    }

    public RGBBufferedImageHolder getImageReference() {
        return myImage;
    }

    /**
     * Renders the current content, exactly like getImage.
     */
    public BufferedImage captureImage() {
        return getImage();
    }

    /**
     * Reallocates the holder whenever its size differs from the bounds, then repaints on every
     * call. If allocation fails (for example with an OutOfMemoryError), the error is logged and
     * null is returned.
     */
    public BufferedImage getImage() {
        if (myImage == null || myImage.width != bounds.width || myImage.height != bounds.height) {
            if (myImage != null) {
                myImage.release();
            }
            try {
                myImage = new RGBBufferedImageHolder(bounds.width, bounds.height);
                // A fresh holder starts unlocked and invalid so that the first paint fills it
                // completely.
                myImage.locked = false;
                myImage.imgInvalid = true;
            } catch (Throwable thr) {
                log.error("Get Image", thr);
                myImage = null;
                return null;
            }
        }
        paintContent(myImage);
        if (myImage == null) {
            return null;
        }
        return myImage.image;
    }

    /**
     * Repaints only when a vis is attached and either nothing has been rendered yet or the vis is
     * in view. vis is checked again inside the task because cleanUp may have cleared it by the
     * time the task runs.
     */
    @Override
    public void repaint() {
        if (!globalEnabled) {
            return;
        }
        try {
            if ((vis != null) && ((myImage == null) || vis.isInView())) {
                EventUtil.invoke(() -> {
                    if (vis != null) {
                        vis.paintForVisual();
                    }
                });
            }
        } catch (Exception e) {
            log.error("Repainting view {} failed", this, e);
        }
    }

    public abstract void paint(RGBBufferedImageHolder image);

    /**
     * Poster frames are scaled to fit except for video SOP classes, which are drawn at their own
     * size, shrunk only when too large.
     */
    public void paintPoster(Graphics graphics) {
        paintPosterImpl(graphics, UIDUtilities.getBaseType(frameData.getSOPClassUID()) != UIDType.Video);
    }

    /**
     * Overwrite to prohibit export of this kind of hanging item.
     * @return true if the plugin of this view can be rendered directly for export.
     */
    public boolean isRenderableForExport() {
        // Requires a vis with a parent and plugin; the plugin name must be in
        // DIRECTLY_RENDERABLE_PLUGINS_FOR_EXPORT.
        return DIRECTLY_RENDERABLE_PLUGINS_FOR_EXPORT.contains(getVis().getParent().getPlugin().getPluginName());
    }

    /**
     * Overwrite to prohibit drawing of HRs on this kind of hanging.
     * @return true i.e. default behavior in general
     */
    public boolean addingHRsAllowed() {
        return true;
    }

    /**
     * Convenience form with no exclusion list; when unlocking, the list is discarded anyway.
     */
    public void lockBackground(boolean lock) {
        lockBackground(lock, null);
    }

    /**
     * Locking renders a full frame and keeps a pixel copy as the background. The exclusion
     * collection is stored by reference, and addOverlay, removeOverlay and later locks modify it.
     * Locking again merges new exclusions into the existing list.
     */
    public void lockBackground(boolean lock, Collection<Overlay> exclude) {
        if (lock) {
            if (!lockBackground) {
                excludeFromLock = exclude;
            } else {
                if (excludeFromLock != null) {
                    if (exclude != null) {
                        excludeFromLock.addAll(exclude);
                    }
                } else {
                    excludeFromLock = exclude;
                }
            }

            // Locking is switched off while rendering so that getImage runs the subclass paint and
            // captures the complete frame, not the old saved pixels.
            lockBackground = false;
            invalidate();
            getImage();
            if (inView != null) {
                RGBBufferedImageHolder bi = getImageReference();
                if (bi != null) {
                    int[] data = bi.data;
                    // The copy is taken only while the view is entered; without in-view data no
                    // background is saved.
                    inView.lockedBgBuffer = data.clone();
                } else {
                    inView.lockedBgBuffer = null;
                }
            }
        } else {
            // Unlocking drops both the exclusion list and the saved pixels.
            excludeFromLock = null;
            if (inView != null) {
                inView.lockedBgBuffer = null;
            }
        }
        lockBackground = lock;
    }

    /**
     * wasInvalid is captured before painting and decides whether a capture frame is emitted. When
     * the background is locked, the saved pixels are restored and overlays are painted on top.
     * Errors are logged and reported, and the holder is cleared.
     */
    private void paintContent(RGBBufferedImageHolder bi) {
        try {
            boolean wasInvalid = imgInvalid || lockBackground;
            if (!lockBackground) {
                paint(bi);
            } else {
                bi.locked = true;
                int[] data = bi.data;
                // The background is re-captured when the size changed or the image was
                // invalidated, but not during a localizer fast repaint. Re-capturing means
                // unlocking and relocking with the same exclusion list.
                if (((data.length != inView.lockedBgBuffer.length) || imgInvalid) && !LocalizerManager.isFastRepaintInProgress()) {
                    // image has changed - but not during fastrepaint...
                    Collection<Overlay> ex = excludeFromLock;
                    // The capture destination is detached during re-capture so that the internal
                    // full render is not recorded as an extra frame.
                    Capturable captureDestinationbk = captureDestination;
                    captureDestination = null;
                    lockBackground(false);
                    lockBackground(true, ex);
                    imgInvalid = false;
                    captureDestination = captureDestinationbk;
                }
                // Copies the background only when the buffer fits; a larger saved buffer leaves
                // the image data unchanged.
                if (inView.lockedBgBuffer.length <= data.length) {
                    System.arraycopy(inView.lockedBgBuffer, 0, data, 0, inView.lockedBgBuffer.length);
                }
                paintOverlays(bi);
            }
            // The holder counts as invalid while the view is not functional, which triggers the
            // warning and clearing below.
            bi.imgInvalid = !isFunctional();
            if (wasInvalid && captureDestination != null) {
                captureDestination.frame(this, bi);
            }
        } catch (Throwable e) {
            log.error("View", e);
            ExceptionHandlerFactory.getInstance().handleException(e);
            if (bi != null) {
                bi.clear();
            }
        }
        // A functional view should leave a valid image; if it does not, the image is cleared and a
        // warning is logged.
        if ((myImage != null) && myImage.imgInvalid && isFunctional()) {
            log.warn("image invalid on exit!");
            myImage.clear();
        }
    }

    /** Marks the current image as invalid and repaints it. */
    public void refresh() {
        // Only an existing image is refreshed; before the first getImage this does nothing.
        if (myImage != null) {
            myImage.imgInvalid = true;
            getImage();
        }
    }

    /**
     * Synchronizes on the Vector, whose own methods lock the same monitor, so additions or
     * removals cannot interleave with painting. The rules: with painting disabled only Mapping
     * overlays are drawn; with no exclusion list all are drawn; when unlocked the excluded
     * overlays are skipped; when locked only the excluded ones are drawn.
     */
    public void paintOverlays(RGBBufferedImageHolder bi) {
        if (overlays != null) {
            synchronized (overlays) {
                for (Overlay o : overlays) {
                    if (paintOverlays || o instanceof Mapping) {
                        if (excludeFromLock == null) {
                            o.paint(bi);
                        } else {
                            if (!lockBackground) {
                                if (!excludeFromLock.contains(o)) {
                                    o.paint(bi);
                                }
                            } else {
                                if (excludeFromLock.contains(o)) {
                                    o.paint(bi);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A press clears the denied flag, and drags go through the time-stamp filter. A release after
     * a denied drag is first replayed as a drag, so the final pointer position is still applied.
     * Other event types return false.
     */
    public boolean handleMouseEvent(MouseEvent e) {
        switch (e.getID()) {
            case MouseEvent.MOUSE_CLICKED:
                return handleMouseClicked(e);
            case MouseEvent.MOUSE_PRESSED:
                inView.lastDenied = false;
                return handleMousePressed(e);
            case MouseEvent.MOUSE_DRAGGED:
                if (!acceptMouseEvent(e)) {
                    return false;
                }
                boolean ret = handleMouseDragged(e);
                mouseEventComplete(e);
                return ret;
            case MouseEvent.MOUSE_RELEASED:
                if (inView.lastDenied) {
                    handleMouseDragged(e);
                }
                return handleMouseReleased(e);
            default:
                return false;
        }
    }

    /**
     * Default handlers consume nothing; subclasses override them and return true when the event is
     * handled.
     */
    public boolean handleMousePressed(MouseEvent e) {
        return false;
    }

    public boolean handleMouseClicked(MouseEvent e) {
        return false;
    }

    public boolean handleMouseDragged(MouseEvent e) {
        return false;
    }

    public boolean handleMouseReleased(MouseEvent e) {
        return false;
    }

    public boolean wantsMouseWheelEvent(MouseWheelEvent e) {
        return false;
    }

    public boolean handleMouseWheel(MouseWheelEvent e) {
        return false;
    }

    /**
     * True by default, allowing rectangle zoom on this view.
     */
    public boolean startRectangleZoom() {
        return true;
    }

    public boolean showContextMenu() {
        return true;
    }

    /** Sends a Live Synchronization Event for a position in this view; see {@link #isLiveSyncEventRequiredForSourceView()}. */
    public void sendLiveSyncEvent(Point p) {
        // Requires a renderer. The view is passed as the event source unless the hook says the
        // source view must react too, in which case the source is null.
        PickingResult pick = getRenderer().pick(p.getX(), p.getY());
        sendLiveSyncEvent(pick, isLiveSyncEventRequiredForSourceView() ? null : this);
    }

    /**
     * Sends a Live Synchronization Event if the pick has a frame of reference.
     *
     * @param pick the picking position
     * @param source the event source
     */
    public static void sendLiveSyncEvent(PickingResult pick, Object source) {
        // Only picks with a frame of reference are sent. Each send restarts the shared timer, so
        // the cross hides FAST_LIVE_SYNC_DELAY milliseconds after the last event.
        if (pick != null && pick.hasFrameOfReference()) {
            TEvent te = new TEvent(TEvent.EVENTID_POINT_OF_INTEREST);
            te.source = source;
            TEventDispatch.sendEvent(te, pick, 20);
            startFastLiveSyncTimer();
        }
    }

    /**
     * One-shot timer: it is created on first use and restarted while events keep arriving.
     */
    private static void startFastLiveSyncTimer() {
        // if a timer is still running, it is restarted
        if (timerFastLiveSync == null) {
            timerFastLiveSync = new Timer(FAST_LIVE_SYNC_DELAY, View::hideFastLiveSyncCross);
            timerFastLiveSync.setRepeats(false);
            timerFastLiveSync.start();
        } else {
            timerFastLiveSync.restart();
        }
    }
    /**
     * Stops and discards the timer so that the next send creates a new one, then sends the
     * pick-less event that hides the cross.
     */
    private static void hideFastLiveSyncCross(ActionEvent event) {
        timerFastLiveSync.stop();
        timerFastLiveSync = null;
        TEventDispatch.sendEvent(new TEvent(TEvent.EVENTID_POINT_OF_INTEREST), null, 20);
    }

    /** @return true when livesync should influence the source view as well; see {@link #sendLiveSyncEvent(Point)} */
    protected boolean isLiveSyncEventRequiredForSourceView() {
        return false;
    }

    /**
     * Adding the same handler twice has no effect.
     */
    public void addViewEventListener(ViewEventHandler k) {
        if (teventListeners == null) {
            teventListeners = new Vector<>(2);
        }
        if (!teventListeners.contains(k)) {
            teventListeners.add(k);
        }
    }

    /**
     * Does nothing if no listener was ever added or after cleanUp.
     */
    public void removeViewEventListener(ViewEventHandler k) {
        if (teventListeners == null) {
            return;
        }
        teventListeners.remove(k);
    }

    /**
     * Calculate the hot region set for the visual
     *
     * @param hr      the hot region set
     * @param vis2    the visual for which the hot regions are calculated
     * @return the hot region set for vis2
     */
    public abstract VisHRSet getHRSet(VisHRSet hr, Vis2 vis2);

    public Capturable getCaptureDestination() {
        return captureDestination;
    }

    /**
     * Requires an existing image, because its size is read from getImageReference. If the
     * destination refuses to start, capture stays off; null stops any active destination.
     */
    public void setCaptureDestination(Capturable cd) {
        if (cd != null) {
            RGBBufferedImageHolder bi = getImageReference();
            if (!cd.start(bi.width, bi.height)) {
                captureDestination = null;
            } else {
                captureDestination = cd;
            }
        } else {
            if (captureDestination != null) {
                captureDestination.stop();
            }
            captureDestination = null;
        }
    }

    /**
     * Sets the frame rate and frame count before starting with the current image size, and returns
     * whether capture is active. The field is assigned first, so setNumberOfFrames sees the new
     * destination.
     */
    public boolean setCaptureDestination(Capturable cd, double fps) {
        if (cd != null) {
            captureDestination = cd;
            RGBBufferedImageHolder bi = getImageReference();
            cd.setNumberOfFramesPerSecond(fps);
            setNumberOfFrames(cd);
            if (!captureDestination.start(bi.width, bi.height)) {
                captureDestination = null;
            }
        } else {
            if (captureDestination != null) {
                captureDestination.stop();
            }
            captureDestination = null;
        }
        return captureDestination != null;
    }

    /**
     * One frame per vis of the display, for example 40 frames for a 40-image stack; requires an
     * attached display.
     */
    protected void setNumberOfFrames(Capturable cd) {
        cd.setNumberOfFrames(getDisplay().getVisCount());
    }

    public List<IMenuEntry> getLegacyMenuEntries() {
        return new ArrayList<>(2);
    }

    /**
     * Empty without frame data; otherwise the menu comes from the frame.
     */
    public List<PAction> getMenuEntries() {
        if (frameData == null) {
            return Collections.emptyList();
        }
        return frameData.getMenuEntries();
    }
    public List<IMenuEntry> getMenuEntriesForPO(PresentationObject po) {
        return Collections.emptyList();
    }

    /**
     * Resets the absolute deltas so that a release without any accepted drag reports 0,0.
     */
    public void hotRegionPressed(HotRegion hr, MouseEvent e) {
        inView.lastDxAbs = 0;
        inView.lastDyAbs = 0;
        handleHotRegionPressed(hr, e);
    }
    public abstract void handleHotRegionPressed(HotRegion hr, MouseEvent e);

    /**
     * A denied drag only accumulates its relative deltas. On the next accepted event the lost
     * delta is added when it points the same way or is zero (product at least 0). Example: lost dx
     * 5 with new dx 3 gives 8, while lost 5 with new -2 keeps -2. The stored deltas are then
     * reset.
     */
    public void hotRegionDragged(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel) {
        if (!acceptMouseEvent(e)) {
            // remember the deltas of denied events so they are applied later
            inView.lostdxRel += dxRel;
            inView.lostdyRel += dyRel;
            return;
        }
        if (dxRel * inView.lostdxRel >= 0) {
            // add deltas lost by denied events
            dxRel += inView.lostdxRel;
        }
        if (dyRel * inView.lostdyRel >= 0) {
            // add deltas lost by denied events
            dyRel += inView.lostdyRel;
        }
        inView.lostdyRel = inView.lostdxRel = 0;

        // Absolute deltas are stored only for accepted events; hotRegionReleased reports them.
        inView.lastDxAbs = dxAbs;
        inView.lastDyAbs = dyAbs;

        handleHotRegionDragged(hr, e, dxAbs, dyAbs, dxRel, dyRel);
        mouseEventComplete(e);
    }

    public abstract void handleHotRegionDragged(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel);

    /**
     * Reports the last accepted absolute deltas rather than the release position.
     */
    public void hotRegionReleased(HotRegion hr, MouseEvent e) {
        handleHotRegionReleased(hr, e, inView.lastDxAbs, inView.lastDyAbs);
    }

    public abstract void handleHotRegionReleased(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs);

    /**
     * False by default, so slice-through hot regions are not offered.
     */
    public boolean isSliceThroughHotRegionSupported() {
        return false;
    }

    /**
     * Null by default: this view supplies no presentation states.
     */
    public IPresentationStateProvider getPresentationStateProvider(PresentationStateType type) {
        return null;
    }

    /**
     * By default forward to {@link #applyPresentationState(IFramePresentationStateSource)}.
     */
    public void applySessionPresentationState(IFramePresentationStateSource fpss) {
        // Session states are treated like ordinary ones unless a subclass overrides this.
        applyPresentationState(fpss);
    }

    public void applyPresentationState(IFramePresentationStateSource fpss) {
    }

    public boolean getLastDenied() {
        return inView.lastDenied;
    }

    /**
     * Sets the acceptance threshold to the event timestamp plus the time spent handling it.
     * Example: when=1000 and handling took 40 ms give 1040; a drag stamped 1020 is then denied and
     * one stamped 1050 accepted. Null sets the threshold to the current time.
     */
    public void mouseEventComplete(MouseEvent handledEvent) {
        if (handledEvent != null) {
            inView.systemDuration = System.currentTimeMillis() - inView.lastStartMillis;
            inView.lastMouseEventWhen = handledEvent.getWhen() + inView.systemDuration;
        } else {
            inView.lastMouseEventWhen = System.currentTimeMillis();
        }
    }

    public boolean acceptMouseEvent(MouseEvent e) {
        // deny mouse events with an older time stamp than the last one that was properly handled
        inView.lastDenied = e.getWhen() < inView.lastMouseEventWhen;
        // The handling start time is recorded only for accepted events, so mouseEventComplete
        // measures the event that was actually handled.
        if (!inView.lastDenied) {
            inView.lastStartMillis = System.currentTimeMillis();
        }
        return !inView.lastDenied;
    }

    /**
     * Registered listeners see each event first, then the view handles overlay copies and spacing
     * changes. A spacing change resets cached ROI values, repaints overlays, forwards the event to
     * the renderer and refreshes the image.
     */
    public void handleTEvent(TEvent e, Object o, int flags) {
        if (teventListeners != null) {
            for (int i = 0; i < teventListeners.size(); i++) {
                ViewEventHandler veh = teventListeners.get(i);
                veh.handleTEvent(e, o, flags, this);
            }
        }
        switch (e.id) {
            case TEvent.EVENTID_COPY_OVERLAY:
                PresentationObjectCopyData data = (PresentationObjectCopyData)o;
                // Copies the presentation object into this view and hands the new copy to the copy
                // listeners.
                data.notifyListeners(copyPresentationObject(data.getPresentationObject(), data.getMode()));
                break;
            case TEvent.EVENTID_IMAGE_SPACING_CHANGED: {
                SpacingDef sd = (SpacingDef)o;
                if (!getImageState().spacingDefs().contains(sd)) {
                    break; // only handle spacing definitions of this view's image state
                }
                getImageState().setScreenPixelSize(sd.getDataPixelSizeX(), sd.getDataPixelSizeY());
                // pixel/mm changed: ROI values changes as well
                resetOverlayCachedValues();
                getImageState().updated();
                paintOverlays(myImage);
                if (getRenderer() != null) {
                    getRenderer().handleTEvent(e, o, flags, this);
                }
                getImageState().updated();
                refresh();
                invalidate();
                repaint();
                break;
            }
        }
    }

    /**
     * init runs only if the view is not yet functional, so reattaching a working view does not
     * reinitialise it.
     */
    public void setVis(VisData v) {
        vis = v;
        if (!isFunctional()) {
            init();
        }
    }

    public void init() {
    }

    /**
     * Null when no vis or vis parent is attached.
     */
    @Override
    public VisDisplay2 getDisplay() {
        return ((vis != null) && (vis.getParent() != null)) ? vis.getParent().getVisDisplay() : null;
    }

    public VisDisplayData getDisplayData() {
        if (vis == null) {
            return null;
        }
        return vis.getParent();
    }

    /**
     * Requires an attached vis, since getDisplayData returns null otherwise.
     */
    @Override
    public final IWorldToWorldTransformer getWorldToWorldTransformer() {
        return getDisplayData().getDisplayPlugin().getWorldToWorldTransformer();
    }

    @Override
    public VisData getVis() {
        return vis;
    }

    public Vis2 getVisView() {
        if (vis == null) {
            return null;
        }
        return vis.getVisual();
    }

    /**
     * True as soon as a vis is assigned, whether or not it is visible.
     */
    @Override
    public boolean isDisplayed() {
        return vis != null;
    }

    /**
     * Default preferred size of 512x512 pixels.
     */
    public int getOptimumViewingWidth() {
        return 512;
    }

    public int getOptimumViewingHeight() {
        return 512;
    }

    /**
     * Compares exact classes, so a subclass of WindowTransferFunction, or no transfer function at
     * all, counts as color.
     */
    public boolean isColor() {
        return (getTransferFunction() == null) || (getTransferFunction().getClass() != WindowTransferFunction.class);
    }

    /**
     * Renders into an offscreen image at print size with print fonts, draws it into g, and
     * restores fonts and bounds. Synchronized because it changes the live bounds temporarily.
     */
    public synchronized void print(Graphics g, Rectangle imgBounds, boolean hiQ, int dpi, boolean useOrigSize) {
        Rectangle r = new Rectangle(getBounds());
        // The first setBounds subtracts the border (600x400 gives 598x398); the later call adds 2
        // so the canvas matches the image exactly.
        setBounds(0, 0, imgBounds.width, imgBounds.height);
        invalidate();
        RGBBufferedImageHolder bih = new RGBBufferedImageHolder(imgBounds.width, imgBounds.height);
        for (int i = 0; i < overlays.size(); i++) {
            Overlay overlay = overlays.get(i);
            overlay.setPrintFont(bih.graphics, imgBounds, dpi);
        }
        if (getMapping() != null) {
            getMapping().setPrintFont(bih.graphics, imgBounds, dpi);
        }
        // Now the inner canvas equals imgBounds, so overlays and mapping lay out at print size.
        setBounds(0, 0, imgBounds.width + 2, imgBounds.height + 2);
        if (getMapping() != null) {
            getMapping().updateContent(true, false);
        }
        paint(bih);
        g.drawImage(bih.image, imgBounds.x, imgBounds.y, imgBounds.width, imgBounds.height, null);
        for (int i = 0; i < overlays.size(); i++) {
            overlays.get(i).resetPrintFont();
        }
        bih.release();
        // Adds 2 back because the saved rectangle holds the inner size.
        setBounds(r.x, r.y, r.width + 2, r.height + 2);
    }

    /**
     * Renders this view into a ViewSnapshot.
     *
     * @param minWidth width of the resulting snapshot
     * @param minHeight height of the resulting snapshot
     * @param overlayBurnMode specifies the overlay burn mode
     * @param forceRGB whether the snapshot is captured as RGB
     */
    public ViewSnapshot renderToSnapshot(int minWidth, int minHeight, int maxWidth, int maxHeight, double widthMM, double heightMM, OverlayMode overlayBurnMode, boolean forceRGB) {
        // Renders at the minimum size only. Any overlay that captures as RGB forces an RGB
        // snapshot.
        BufferedImage bi = new BufferedImage(minWidth, minHeight, BufferedImage.TYPE_INT_RGB);
        Rectangle r = new Rectangle(0, 0, minWidth, minHeight);
        print(bi.getGraphics(), r, false, 0, false);
        if (!forceRGB) {
            for (Overlay o : getOverlays()) {
                if (o.captureAsRGB()) {
                    forceRGB = true;
                    break;
                }
            }
        }
        ViewSnapshot snap = new ViewSnapshot(overlayBurnMode, minWidth, minHeight, forceRGB);
        // The snapshot receives the integer pixel array of the rendered image.
        snap.setDataBuffer(((DataBufferInt)bi.getData().getDataBuffer()).getData());
        return snap;
    }

    public void localWindow(int xc, int yc) {
    }

    public TransferFunction getTransferFunction() {
        return null;
    }

    /**
     * Returns the live overlay list, not a copy.
     */
    public List<Overlay> getPresentationObjects() {
        return overlays;
    }

    public List<Overlay> getVisiblePresentationObjects() {
        return getPresentationObjects();
    }

    /**
     * Broadcasts a view update event.
     *
     * @param what the data sent with the update, can be null.
     */
    public void broadcastUpdate(Object what) {
        // Sent with this view as source and with the default dispatch flags.
        TEvent te = new TEvent();
        te.id = TEvent.EVENTID_UPDATE;
        te.source = this;
        TEventDispatch.sendEvent(te, what);
    }

    protected MousePositionDestination getMouseFollower() {
        return null;
    }

    @Override
    public void progressNotification(String comment, double fraction) {
        // The actual update runs through EventUtil.invoke, because it touches Swing components.
        EventUtil.invoke(() -> progressNotificationImpl(comment, fraction));
    }

    /**
     * Creates the in-view data if needed, which makes isInView true. A bar is shown while progress
     * is below 100 percent (0.999 gives 99, still shown; 1.0 removes it). The visual is then
     * repainted.
     */
    private void progressNotificationImpl(String comment, double fraction) {
        InViewData currentInView = inView;
        if (currentInView == null) {
            inView = currentInView = new InViewData();
        }

        if (currentInView.progress == null && (int)(fraction * 100) < 100) {
            currentInView.progress = new TProgressBar();
            currentInView.progress.setFont(FontUtils.getAgfaFontSmall());
            currentInView.progress.setMinimum(0);
            currentInView.progress.setMaximum(100);
            currentInView.progress.setShowProgressText(true);
        }
        if ((int)(fraction * 100) >= 100) {
            currentInView.progress = null;
        } else {
            currentInView.progress.setProgressText(comment + ": ");
            currentInView.progress.setVal((int)(fraction * 100));
        }
        // repaint after progress has been set
        if (getVisView() != null) {
            getVisView().repaint();
        }
    }

    /**
     * Null when not entered or when no progress is running.
     */
    @Override
    public Component getProgressDisplay() {
        if (inView == null) {
            return null;
        }
        return inView.progress;
    }

    /**
     * Null entries in the list are skipped.
     */
    public void resetOverlayCachedValues() {
        List<Overlay> v = getPresentationObjects();
        for (Overlay o : v) {
            if (o != null) {
                o.resetCachedValues();
            }
        }
    }

    /**
     * Returns the first selected presentation object in list order, or null.
     */
    public PresentationObject getSelectedPO() {
        for (PresentationObject po : Overlay.filter(PresentationObject.class, getPresentationObjects())) {
            if (po.isSelected()) {
                return po;
            }
        }
        return null;
    }

    /**
     * Copies to every compatible display set across the main frame's displays, using
     * frame-of-reference compatibility.
     */
    public boolean copyToOtherDisplays(SyncablePresentationObject po) {
        SynchronizationManager.CompatibilityMode mode = SynchronizationManager.CompatibilityMode.FRAME_OF_REFERENCE_TRANSFORM_AVAILABLE;
        return copyToDestinations(po, mode.getOverlaySynchronizationMode(), SynchronizationManager.getInstance().getCompatibleDisplaySets(getVis(), JVision2.getMainFrame().getDisplays(), mode));
    }

    /**
     * Returns false when there are no destinations. Otherwise each destination receives the copy,
     * and its display navigates to that vis and repaints. All destinations share one copy data
     * object, so the listeners hear from each.
     */
    public boolean copyToDestinations(SyncablePresentationObject po, OverlaySynchronizationMode mode, List<VisData> destinations, IPresentationObjectCopyListener... listeners) {
        if (destinations.isEmpty()) {
            return false;
        }

        PresentationObjectCopyData data = new PresentationObjectCopyData(po, mode, listeners);
        for (VisData visData : destinations) {
            copyToVis(visData, data);
            VisDisplay2 display = visData.getParent().getVisDisplay();
            display.setNavigationPosition(visData.getParent().indexOf(visData));
            display.invalidate();
            display.repaint();
        }

        return true;
    }

    /**
     * Copies the given presentation object to all selected views of this
     * display except this view.
     *
     * @param mode copy mode
     */
    public void copyToSelectedVis(PresentationObject po, OverlaySynchronizationMode mode) {
        // Only selected vis of this display receive the copy; this view is always skipped.
        PresentationObjectCopyData data = new PresentationObjectCopyData(po, mode);
        List<VisData> vvec = getDisplay().getVis();
        for (VisData visData : vvec) {
            View viewtocopy = visData.getView();
            if (visData.isSelected() && viewtocopy != this) {
                copyToVis(visData, data);
            }
        }
    }

    /**
     * Loads the destination fully first, then sends the copy event straight to its handleTEvent. A
     * failure is logged, so the remaining destinations are still processed.
     */
    private void copyToVis(VisData visData, PresentationObjectCopyData data) {
        View viewtocopy = visData.getView();
        // make sure the destination is loaded
        if (!visData.isLoaded()) {
            visData.requestFinalLoad();
        }
        try {
            TEvent te = new TEvent();
            te.id = TEvent.EVENTID_COPY_OVERLAY;
            te.source = this;
            viewtocopy.handleTEvent(te, data, 0);
        } catch (Exception e) {
            log.error("Copying overlay failed.", e);
        }
    }

    /**
     * Puts the renderer into the source view's geometry so the copy maps correctly, adds the copy,
     * and recomputes any visible histogram from this renderer's region source. It then binds a
     * profile plot and adds companions before invalidating and repainting.
     */
    public PresentationObject copyPresentationObject(PresentationObject po, OverlaySynchronizationMode mode) {
        // make sure renderer has correct geometry for source slice (view)
        Renderer renderer = getRenderer();
        if (renderer instanceof IRDCRenderer) {
            View sourceView = po.getView();
            ((IRDCRenderer)renderer).setGeometry(sourceView.getcwidth(), sourceView.getcheight(), 0, sourceView.getcwidth());
        }
        PresentationObject pnew = po.copyTo(this, mode);
        addOverlay(pnew);
        // compute the histogram for the new presentation object
        if (pnew.getHistogramOverlay() != null && pnew.getHistogramOverlay().isVisible()) {
            ImageRegion ir = new ImageRegion(pnew);
            IImageRegionProperties stats = null;
            Renderer newRenderer = renderer;
            // Without a region source, no statistics are computed and the histogram is left as
            // copied.
            if (newRenderer.getRegionSource() != null) {
                stats = newRenderer.getRegionSource().getImageRegionProperties(ir, pnew.getViewWidth(), pnew.getViewHeight(), newRenderer.getImageState().getCurrentValueMapping());
            }
            if (stats != null && stats.getHistogram() != null) {
                pnew.getHistogramOverlay().setHistogram(stats.getHistogram());
                pnew.setShapeChanged(true);
            }
        }
        if (pnew.getDataProfilePlot() != null) {
            pnew.getDataProfilePlot().setPointSequence((PointSequence)pnew);
            pnew.setShapeChanged(true);
        }
        // Companion overlays are added next to the copy and marked as changed so that they redraw.
        Overlay[] pnewo = pnew.getCompanions();
        if (pnewo != null) {
            for (int k = 0; k < pnewo.length; k++) {
                if (pnewo[k] != null) {
                    if (pnewo[k] instanceof PresentationObject) {
                        ((PresentationObject)pnewo[k]).setShapeChanged(true);
                    }
                    addOverlay(pnewo[k]);
                }
            }
        }
        pnew.setShapeChanged(true);
        invalidate();
        pnew.updateLegend();
        setImgInvalid(true);
        repaint();
        return pnew;
    }

    public boolean isLockBackground() {
        return lockBackground;
    }

    public Collection<Overlay> getExcludeFromLock() {
        return excludeFromLock;
    }

    public void setExcludeFromLock(Collection<Overlay> excludeFromLock) {
        this.excludeFromLock = excludeFromLock;
    }

    /**
     * Detaching unlocks the background and resets the histogram. Attaching relocks the background
     * around the selected presentation object, falling back to the handler's active one when the
     * display has no selection.
     */
    public void visSet(Vis2 v) {
        if (v == null) {
            lockBackground(false);
        } else {
            IViewMouseHandler vmh = getMouseHandler();
            if (vmh.POselectedOnThisView()) {
                PresentationObject po = getDisplay().getSelectedPO();
                if (po == null && vmh instanceof ViewMouseHandler) {
                    // no selected po on the display: fall back to the active po of the mouse handler
                    ViewMouseHandler vmh2 = (ViewMouseHandler)vmh;
                    po = vmh2.getActivePO();
                }
                vmh.lockBackgroundForPOandCompanions(po);
            }
        }
        if (v == null && frameData != null && frameData.getRawDataContainer() != null) {
            frameData.getRawDataContainer().resetHistogram();
        }
    }

    /**
     * A MyWeakReference equals this view when it refers to this exact instance; everything else
     * uses identity equality.
     */
    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("EQ_CHECK_FOR_OPERAND_NOT_COMPATIBLE_WITH_THIS")
    public boolean equals(Object obj) {
        if (obj instanceof MyWeakReference) {
            View compare = (View) ((MyWeakReference) obj).get();
            return this == compare;
        } else {
            return super.equals(obj);
        }
    }

    /**
     * @return True, if a windowing event should trigger a repaint of this view.
     */
    public boolean repaintViewAfterEachWindowingEvent() {
        return false;
    }

    /**
     * @return True, if the vis border is enabled for this view.
     */
    public boolean visBorderEnabled() {
        return true;
    }

    /**
     * make sure equals and hashcode do match
     */
    @Override
    public int hashCode() {
        // Identity hash, matching the identity test in the superclass equals.
        return super.hashCode();
    }

    public List<PAction> getViewContextMenuButtonActions() {
        return new ArrayList<>();
    }

    /**
     * Null by default: no VOI LUT is created.
     */
    public IVOILUT createVOILUTForHijackedPresentationState(boolean isTemporary, IPixelDataFrame<?> pdf) {
        return null;
    }

    public List<PAction> getViewContextMenuTextActions() {
        return new ArrayList<>(1);
    }

    /**
     * @return true if content has several time slices.
     */
    public boolean isCine() {
        return false;
    }

    /**
     * Color images are denied with a localized message; a view without image information allows
     * filters.
     */
    public FilterActions.FilterApplicability getFilterApplicability() {
        IImageInformation imageInformation = getImageInformation();
        if (imageInformation != null && imageInformation.getPhotometricInterpretation().isColor()) {
            return FilterActions.FilterApplicability.deny(Messages.getString("FilterApplicability.DeniedForColorImages"));
        } else {
            return FilterActions.FilterApplicability.allow();
        }
    }

    /**
     * @return true if the view should broadcast its window/level to other views when changed via GUI
     */
    public boolean allowsBroadcastOfWindowLevel() {
        return true;
    }

    protected BufferedImage getPoster() {
        return null;
    }

    /**
     * Scaling fits the poster by its larger size ratio and centres it with black bars. Example: a
     * 1024x512 poster on a 512x512 canvas gives wr=2 and hr=1, so it is drawn 512x256 with
     * 128-pixel bars above and below. Without scaling, the poster only shrinks to fit and is
     * centred.
     */
    protected void paintPosterImpl(Graphics graphics, boolean scaleImage) {
        BufferedImage poster = getPoster();
        if (poster == null) {
            return;
        }

        double wr = (double)poster.getWidth() / (double)cwidth;
        double hr = (double)poster.getHeight() / (double)cheight;

        if (scaleImage) {
            int finalWidth = cwidth;
            int finalHeight = cheight;
            int finalX = 0;
            int finalY = 0;

            if (wr > hr) {
                finalY = (cheight - (int)(poster.getHeight() / wr)) / 2;
                graphics.setColor(Color.black);
                graphics.fillRect(0, 0, cwidth, finalY);
                graphics.fillRect(0, cheight - finalY, cwidth, finalY);
                finalHeight = (int)(poster.getHeight() / wr);
            } else {
                finalX = (cwidth - (int)(poster.getWidth() / hr)) / 2;
                graphics.setColor(Color.black);
                graphics.fillRect(0, 0, finalX, cheight);
                graphics.fillRect(cwidth - finalX, 0, finalX, cheight);
                finalWidth = (int)(poster.getWidth() / hr);
            }

            poster = (BufferedImage)IconUtil.scaleImage(poster, finalWidth, finalHeight);
            graphics.drawImage(poster, finalX, finalY, finalWidth, finalHeight, null);
        } else {
            int width = poster.getWidth();
            int height = poster.getHeight();

            // Shrinks the width first, then the height if it still overflows, keeping the aspect
            // ratio. A 200x100 poster on 512x512 stays unchanged at x=156, y=206.
            if (cwidth < width) {
                float ratio = (float)cwidth / (float)width;
                height = (int)(height * ratio);
                width = cwidth;
            }
            if (cheight < height) {
                float ratio = (float)cheight / (float)height;
                width = (int)(width * ratio);
                height = cheight;
            }
            int x = (cwidth - width) / 2;
            int y = (cheight - height) / 2;
            // Only side bars are filled in this mode; the regions above and below the poster are
            // left as they were.
            graphics.setColor(Color.black);
            graphics.fillRect(0, 0, x, cheight);
            graphics.fillRect(cwidth - x, 0, x, cheight);
            graphics.drawImage(poster, x, y, width, height, null);
        }
    }
}
