/*
 * Keeps one display's synchronization state and moves this display and the others in step. That
 * state is whether the display is linked, whether the link is manual, its reference position and
 * its current synchronization position. Positions are always built by a position handler picked
 * from the display plugin, and the offset between reference and current position is shared through
 * the SynchronizationManager singleton. When this display navigates, its new position is stored
 * and the shared offset is recomputed from it. Every other enabled manager then picks its own
 * matching frame, by millimetre slice location when location information is in use, or else by
 * number of frames. Other methods find a frame by plane geometry, store manual linkage shifts
 * between display sets, and choose status icons.
 */
package com.renvorio.pacs.impaxee.sync;

import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.frameofreference.IWorldToWorldTransformer;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.navigation.RelativeNavigationStep;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.renvorio.pacs.impaxee.plugin.IPluginNavigationHandlers;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.math.GeomUtil;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IImagePlaneInformation;
import com.dordarex.base.data.IImagePlaneInformationContainer;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.renderer.RendererSyncData;
import com.dordarex.jvision.toptoolbar.SyncOptionsActionProvider;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.event.IVisNavigationEventHandler;
import com.dordarex.jvision.vis.event.VisNavigationEvent;

import java.util.Hashtable;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class DisplaySynchronizationManager implements IDisplaySynchronizationManager {

	private static final ALogger LOGGER = ALogger.getLogger(DisplaySynchronizationManager.class);

	/**
	 * getStatusIcon chooses one of these four icons from two flags: whether the link is manual and
	 * whether the visual holds the reference position.
	 */
	private static final PIcon ICON_SYNC =
            IAIconFactory.DEFAULT_FACTORY.loadIcon("synchronize.svg");

    private static final PIcon ICON_SYNCPOINT =
    		IAIconFactory.DEFAULT_FACTORY.loadIcon("synchronize_point.svg");

    private static final PIcon ICON_SYNC_MANUAL =
            IAIconFactory.DEFAULT_FACTORY.loadIcon("synchronize_manual.svg");

    private static final PIcon ICON_SYNCPOINT_MANUAL =
            IAIconFactory.DEFAULT_FACTORY.loadIcon("synchronize_manual_point.svg");

    private final VisDisplay2 display;
    private final IDisplaySynchronizationPositionHandler defaultSynchronizationPositionHandler;
    /**
     * isSynchronized and manuallyLinked are only written together, in setSynchronized, which also
     * notifies the plugin listener.
     */
    private boolean isSynchronized;
    private boolean manuallyLinked;
    /**
     * The anchor frame that synchronization offsets are measured from; reset and
     * disableSynchronization set it back to null.
     */
    private ISynchronizationPosition referencePosition;
    /**
     * Where synchronized navigation currently stands in this display; setReferencePosition
     * re-creates it from the display's navigation index each time a reference is set.
     */
    private ISynchronizationPosition currentSynchronizationPosition;
    /**
     * Cleared by every setSynchronized call, so it can only become true through
     * enableMatchSizeOnSynchronisation after synchronization is on.
     */
    private boolean synchronizedMatchSize = false;
    /**
     * User toggle; it only takes effect when the image frames also carry location information, see
     * useLocationInformation().
     */
    private boolean useLocationInformation = true;

	public DisplaySynchronizationManager(VisDisplay2 display) {
        this.display = display;
        // Fallback handler, used when the display plugin supplies no navigation handlers at all.
        this.defaultSynchronizationPositionHandler = new VisDataSynchronizationPositionHandler(display);
    }

    int getReferencePositionNavigationIndex() {
        // A missing reference counts as index 0, so offsets are then measured from the first
        // frame.
        return referencePosition == null ? 0 : referencePosition.getNavigationIndex();
    }

    ISynchronizationPosition getReferencePosition() {
        return referencePosition;
    }

    /**
     * Setting a reference also rebuilds the current position from the frame the display shows now;
     * clearing the reference clears both positions.
     */
    private void setReferencePosition(ISynchronizationPosition referencePosition) {
        this.referencePosition = referencePosition;
        if (referencePosition != null) {
            currentSynchronizationPosition = getSynchronizationPositionHandler()
                    .createSynchronizationPosition(getCurrentNavigationIndex());
        } else {
            currentSynchronizationPosition = null;
        }
    }

    /**
     * Signed millimetre distance from the reference frame to the given frame, as a difference of
     * relative slice locations. For example, a location of 12.5 against a reference at 2.5 gives
     * 10.0. NaN means location information is switched off or unavailable.
     */
    double getDistanceToReferencePosition(int navigationIndex) {
        if (!useLocationInformation()) {
            return Double.NaN;
        }

        ISynchronizableImageFrames imageFrames = getImageFrames();
        if (imageFrames == null) {
            return Double.NaN;
        }
        return imageFrames.getRelativeSliceLocation(navigationIndex) -
                imageFrames.getRelativeSliceLocation(getReferencePositionNavigationIndex());
    }

    int getCurrentSynchronizationPositionNavigationIndex() {
        return currentSynchronizationPosition == null ? 0 : currentSynchronizationPosition.getNavigationIndex();
    }

    private ISynchronizationPosition getCurrentSynchronizationPosition() {
        return currentSynchronizationPosition;
    }

    /**
     * Asks the handler for the position stepCount steps of stepSize away from the current
     * synchronization position, without storing it.
     */
    ISynchronizationPosition getPotentialSynchronizationPosition(RelativeNavigationStep stepSize, int stepCount) {
        IDisplaySynchronizationPositionHandler handler = getSynchronizationPositionHandler();
        return handler.createSynchronizationPosition(getCurrentSynchronizationPositionNavigationIndex(),
                stepSize, stepCount);
    }

    void setCurrentSynchronizationPosition(ISynchronizationPosition currentSynchronizationPosition) {
        this.currentSynchronizationPosition = currentSynchronizationPosition;
    }

    @Override
	public void moveCurrentSynchronizationPositionTo(int navigationIndex) {
        if (!isSynchronizedNavigationEnabled()) {
            return;
        }

        // The shared offset must be recomputed from this manager before the others are
        // synchronized, because they read it. The old position's border is repainted so its
        // highlight is cleared.
        ISynchronizationPosition previousSyncPosition = getCurrentSynchronizationPosition();
        setCurrentSynchronizationPosition(getSynchronizationPositionHandler()
                .createSynchronizationPosition(navigationIndex));
        SynchronizationManager.getInstance().setCurrentSynchronizationPositionOffsetBasedOn(this);

        if (previousSyncPosition != null) {
            previousSyncPosition.repaintVisualBorder();
        }
        synchronizeOthersWithCurrentSynchronizationPosition();
    }

    @Override
    public int getMaximumSynchronizationPositionIndex() {
    	return getSynchronizationPositionHandler().getMaximumSynchronizationPositionIndex();
    }

    /**
     * FIRST_IMAGE maps to 0, LAST_IMAGE to the run length, and every other move to the event's own
     * value; the caller clamps the result.
     */
    private int getDestinationIndex(VisNavigationEvent event) {
        int value;
        switch (event.getMoveEvent()) {
        case FIRST_IMAGE:
            value = 0;
            break;
        case LAST_IMAGE:
            value = display.getNavigationHandler().getRunLength();
            break;
        default:
            value = event.getValue();
        }
        return value;
    }

    void updateNavigationAndSynchronizationPositionsForAbsoluteNavigation(VisNavigationEvent event) {
        // Clamps into [0, maximum]; with a maximum of 40, a destination of -3 becomes 0 and 55
        // becomes 40.
        int validatedIndex = Math.min(getMaximumSynchronizationPositionIndex(),
                Math.max(0, getDestinationIndex(event)));
        updateNavigationAndSynchronizationPositions(event,
                getSynchronizationPositionHandler().createSynchronizationPosition(validatedIndex));
    }

    /**
     * The display navigates on its own, and the new position is stored without being pushed to the
     * other displays.
     */
    void updateNavigationAndSynchronizationPositions(VisNavigationEvent event, ISynchronizationPosition syncPosition) {
        display.handleUnsynchronizedNavigationEvent(event);
        setCurrentSynchronizationPosition(syncPosition);
    }

    void showStopSignIfNecessary() {
        display.checkStopSign();
    }

    @Override
	public ISynchronizationPosition searchAppropriateSynchronizationPosition(IImagePlaneInformation referenceImage) {
        return searchAppropriateSynchronizationPosition(referenceImage, false);
    }

    ISynchronizationPosition searchAppropriateSynchronizationPosition(IImagePlaneInformation referenceImage,
            boolean isWorldToWorldTransformEnabled) {
        return searchAppropriateSynchronizationPosition(referenceImage, null,
                isWorldToWorldTransformEnabled);
    }

    ISynchronizationPosition searchAppropriateSynchronizationPosition(
            ISynchronizationPosition masterReferencePosition, boolean isWorldToWorldTransformEnabled) {
        return searchAppropriateSynchronizationPosition(masterReferencePosition, null,
                isWorldToWorldTransformEnabled);
    }

    ISynchronizationPosition searchAppropriateSynchronizationPosition(
            ISynchronizationPosition masterReferencePosition, Vector3d shift,
            boolean isWorldToWorldTransformEnabled) {
        return searchAppropriateSynchronizationPosition(masterReferencePosition.getImageInformation(), shift,
                isWorldToWorldTransformEnabled);
    }

    /**
     * Scans every frame for the one whose center lies nearest the reference image's plane,
     * skipping localizers and frames without a center. With transforms enabled, a center in
     * another frame of reference is converted into the master's, and frames that fail conversion
     * are skipped. An exception on one frame is logged and the scan goes on.
     */
    private ISynchronizationPosition searchAppropriateSynchronizationPosition(
            IImagePlaneInformation referenceImage, Vector3d shift, boolean isWorldToWorldTransformEnabled) {
        IImagePlaneInformationContainer imageFrames = getImageFrames();
        if (imageFrames == null) {
            LOGGER.debug("Auto sync position not found because no synchronization positions available");
            return null;
        }

        // Both the reference image and the first frame need a center before the scan can start.
        IImagePlaneInformation firstImage = getFirstImagePlaneInformation();
        if (referenceImage.getPointCenter() == null || firstImage.getPointCenter() == null) {
            LOGGER.debug("Auto sync position not found because image position not available");
            return null;
        }

        IImagePlaneInformation bestImage = null;
        int bestIndex = 0;
        double bestDistance = Double.MAX_VALUE;
        int imageFrameCount = imageFrames.getRunFrameCount();
        String masterFrameOfReferenceUID = referenceImage.getFrameOfReferenceUID();
        Point3d pointOfPlane = referenceImage.getPointCenter();
        Vector3d normalUV = referenceImage.getPlaneNormalUV();
        for (int index = 0; index < imageFrameCount; index++) {
            try {
            	IImagePlaneInformation imageFrame = imageFrames.getImagePlaneInformation(index);
                Point3d middlePoint = imageFrame.getPointCenter();
                if (middlePoint == null || imageFrame.isLocalizer()) {
                    continue;
                }
                // The center is copied so that adding the shift does not change the frame's own
                // point object.
                middlePoint = new Point3d(middlePoint);

                if (shift != null) {
                    // shift the center of the other image, so that the related
                    // positions are aligned
                    middlePoint.add(shift);
                }

                if (isWorldToWorldTransformEnabled) {
                    String frameOfReferenceUID = imageFrame.getFrameOfReferenceUID();
                    if (!CompareUtils.equals(masterFrameOfReferenceUID, frameOfReferenceUID) &&
                            !getWorldToWorldTransformer().convertPoint(middlePoint,
                                    frameOfReferenceUID, masterFrameOfReferenceUID)) {
                        continue;
                    }
                }

                double distance = GeomUtil.getDistanceFromPlane(middlePoint, pointOfPlane, normalUV);

                // The strict comparison keeps the lowest index among frames at equal distance.
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestImage = imageFrame;
                    bestIndex = index;
                }
            } catch (Exception ignore) {
                LOGGER.error("Error on synchronization", ignore);
            }
        }
        LOGGER.debug("Best auto sync position has distance: {}", bestDistance);
        if (bestImage == null) {
			return null;
		}

        // A match is rejected when it lies more than three times the larger slice thickness away.
        // For example, thicknesses of 2 and 5 give a limit of 15, so a distance of 16 returns
        // null. An unknown thickness skips this check.
        Double thickness = CompareUtils.max(bestImage.getSliceThickness(), referenceImage.getSliceThickness());
        if (thickness != null && thickness * 3 < bestDistance) {
            LOGGER.info("Nearest position too far to synchronize: {}", bestDistance);
            return null;
        }

        LOGGER.info("Best auto sync position is at navigation index {} with distance {}", bestIndex, bestDistance);
        return getSynchronizationPositionHandler().createSynchronizationPosition(bestIndex);
    }

    @Override
	public void startAutomaticSynchronization() {
        startAutomaticSynchronization(false);
    }

    /**
     * If the initializer refuses to start, synchronization is turned off globally. Otherwise the
     * shared offset is recomputed from this display when forced, or when location information is
     * expected but the offset has none.
     */
    private void startAutomaticSynchronization(boolean isCurrentSynchronizationPositionUpdateForced) {
        if (AutomaticSynchronizationInitializer.startAutomaticSynchronization(display)) {
            ensureCurrentSynchronizationPosition(isCurrentSynchronizationPositionUpdateForced);
        } else {
            SynchronizationManager.getInstance().disableSynchronization();
        }
    }

    private void ensureCurrentSynchronizationPosition(boolean isUpdateForced) {
        if (isUpdateForced || isCurrentSynchronizationPositionOffsetMissingLocationInformation()) {
            SynchronizationManager.getInstance().setCurrentSynchronizationPositionOffsetBasedOn(this);
        }
    }

    /**
     * Forces the offset to be recomputed from this display and then pushes it to the others, as
     * done after a manual linkage change.
     */
    void reinitAutomaticSynchronization() {
        startAutomaticSynchronization(true);
        synchronizeOthersWithCurrentSynchronizationPosition();
    }

    void synchronizeOthersWithCurrentSynchronizationPosition() {
        SynchronizationManager.getInstance().getEnabledDisplaySynchronizationManagers()
                .forEach(this::synchronizeOtherWithCurrentSynchronizationPosition);
    }

    /**
     * This manager is skipped because it is the source of the offset.
     */
    private void synchronizeOtherWithCurrentSynchronizationPosition(DisplaySynchronizationManager other) {
        if (other != this) {
            other.synchronizeWithCurrentSynchronizationPosition();
        }
    }

    void synchronizeWithCurrentSynchronizationPosition() {
        synchronizeWithCurrentSynchronizationPosition(0);
    }

    /**
     * Picks this display's frame for the shared offset. direction is 0 from the overload, or the
     * scroll direction used to break ties.
     */
    void synchronizeWithCurrentSynchronizationPosition(int direction) {
        if (!isSynchronizedNavigationEnabled()) {
            return;
        }

        ISynchronizationPosition previousSyncPosition = getCurrentSynchronizationPosition();

        int oldInd = (previousSyncPosition == null ? -1 : previousSyncPosition
                .getNavigationIndex());
        double minDist = Double.MAX_VALUE;
        int minInd = -1;
        // Uses 5 mm by default, or four times the first frame's thickness, so 1.5 mm gives 6.0; a
        // best match farther away than this at either end of the run shows the stop sign.
        double sliceDistance = 5.0;
        Double firstSliceThickness = getFirstImagePlaneInformation().getSliceThickness();
        if (firstSliceThickness != null) {
            sliceDistance = 4 * firstSliceThickness;
        }

        ISynchronizableImageFrames imageFrames = getImageFrames();
        int imageFrameCount = imageFrames.getRunFrameCount();
        CurrentSynchronizationPositionOffset currentSyncOffset =
        		SynchronizationManager.getInstance().getCurrentSynchronizationPositionOffset();
        if (useLocationInformation() && currentSyncOffset.hasLocationInformation()) {
        	double referenceLocation =
        			imageFrames.getRelativeSliceLocation(getReferencePositionNavigationIndex());
            for (int i = 0; i < imageFrameCount; i++) {
                // The offset is compared with this frame's distance from the reference. For
                // example, an offset of 10 with the reference at 20 mm and the frame at 29 mm
                // gives |10 - 9| = 1.
                double dist = Math.abs(currentSyncOffset.getOffsetInMillimeters()
                		- (imageFrames.getRelativeSliceLocation(i) - referenceLocation));

            	if (dist < minDist ||
            			dist == minDist && isMinimalIndexChange(i, oldInd, minInd, direction)) {
                    minDist = dist;
                    minInd = i;
                }
            }
        } else {
        	// Without location information, the position is the reference index plus the offset in
        	// frames, clamped to the run. For example, reference 3 with offset -5 gives -2, so
        	// frame 0 is used. In this branch minDist stays at its initial maximum except past the
        	// end, so landing on the first or last frame shows the stop sign.
        	int newPosition = getReferencePositionNavigationIndex() +
        			currentSyncOffset.getOffsetInNumberOfImageFrames();
			if (newPosition < 0) {
				minInd = 0;
			} else if (newPosition < imageFrameCount) {
				minInd = newPosition;
			} else {
				minInd = imageFrameCount - 1;
				minDist = sliceDistance + 1;
			}
        }

        // -1 remains when no frame was chosen, for example in an empty run or when every distance
        // is NaN.
        if (minInd == -1) {
			return;
		}

        ISynchronizationPosition vd =
        		getSynchronizationPositionHandler().createSynchronizationPosition(minInd);
        setCurrentSynchronizationPosition(vd);
        if (previousSyncPosition != null) {
			// The display is only moved when a previous position existed.
			if (oldInd != -1) {
				display.move2synchronisedPosition(minInd);
			}
			previousSyncPosition.repaintVisualBorder();
		}

		Vis2 vis = vd.getVisual();
		if (vis != null) {
			// Reaching the first or last frame with the match still farther than sliceDistance
			// shows the stop sign, meaning the target lies beyond this run.
			if ((minInd == 0 || minInd + 1 == imageFrameCount) &&
					minDist > sliceDistance) {
				vis.showStopSign();
			}

			vis.repaintBorder();
		}
    }

    /**
     * True only when a previous index exists, the candidate lies in the scroll direction, and
     * either the best so far is still the previous index or the candidate is nearer to it. The
     * long cast keeps the product from overflowing int. Example: previous 10, direction +1, best
     * 14, candidate 12 gives true. A direction of 0 always gives false, so ties keep the earlier
     * index.
     */
    private static boolean isMinimalIndexChange(int index, int previousIndex, int optimalIndex, int direction) {
    	return previousIndex != -1 && (long) direction * (index - previousIndex) > 0 &&
    			(optimalIndex == previousIndex ||
    			Math.abs(index - previousIndex) < Math.abs(optimalIndex - previousIndex));
	}

	/**
	 * True when millimetres should be used but the shared offset holds none, so it has to be
	 * recomputed.
	 */
	private boolean isCurrentSynchronizationPositionOffsetMissingLocationInformation() {
        return useLocationInformation() &&
        		!SynchronizationManager.getInstance()
        				.getCurrentSynchronizationPositionOffset().hasLocationInformation();
    }

    boolean useLocationInformation() {
        return useLocationInformation && hasLocationInformation();
    }

    @Override
    public boolean hasLocationInformation() {
        ISynchronizableImageFrames imageFrames = getImageFrames();
        return imageFrames != null && imageFrames.hasLocationInformation();
    }

    @Override
    public boolean isUsingLocationInformation() {
        return useLocationInformation;
    }

    @Override
	public void toggleUseLocationInformation() {
        setUseLocationInformation(!useLocationInformation);
    }

    /**
     * Switching between millimetres and frame counts changes the meaning of the offset, so it is
     * recomputed from this display and the others are synchronized again.
     */
    private void setUseLocationInformation(boolean useLocationInformation) {
        this.useLocationInformation = useLocationInformation;
        SynchronizationManager.getInstance().setCurrentSynchronizationPositionOffsetBasedOn(this);
        synchronizeOthersWithCurrentSynchronizationPosition();
    }

    /**
     * Manual linkage is stored per display set in the patient representation.
     */
    StudyLinkageInfo getManualSynchronizationInfo() {
        return display.getData().getPatientRepresentation().getLinkage(getDisplaySet());
    }

	private IDisplaySet getDisplaySet() {
        return display.getData().getDisplaySet();
    }

    private IDisplayPlugin getDisplayPlugin() {
        return display.getData().getDisplayPlugin();
    }

    IImagePlaneInformation getFirstImagePlaneInformation() {
        return getImagePlaneInformation(0);
    }

    @Override
    public IImagePlaneInformation getActiveImagePlaneInformation() {
        return getImagePlaneInformation(getCurrentNavigationIndex());
    }

    /**
     * Returns null when there are no image frames.
     */
    private IImagePlaneInformation getImagePlaneInformation(int navigationIndex) {
        ISynchronizableImageFrames imageFrames = getImageFrames();
        if (imageFrames == null) {
            return null;
        }
        return imageFrames.getImagePlaneInformation(navigationIndex);
    }

    ISynchronizableImageFrames getImageFrames() {
        return getSynchronizationPositionHandler().getImageFrames();
    }

    private int getCurrentNavigationIndex() {
        return display.getNavigationHandler().getCurrentPositionInRun();
    }

    @Override
    public PIcon getStatusIcon(Vis2 vis) {
		PIcon icon;
        // No icon is shown while the display is not synchronized.
        if (isSynchronized) {
        	boolean isSyncPoint = getSynchronizationPositionHandler().isReferencePosition(vis);
        	if (manuallyLinked) {
        		icon = isSyncPoint ? ICON_SYNCPOINT_MANUAL : ICON_SYNC_MANUAL;
        	} else {
        		icon = isSyncPoint ? ICON_SYNCPOINT : ICON_SYNC;
        	}
        } else {
            icon = null;
        }

		return icon;
    }

    @Override
    public IVisNavigationEventHandler createVisNavigationEventHandler() {
        return new SynchronizationVisNavigationEventHandler(this);
    }

    /**
     * Clears both flags, which notifies the listener, and then both positions.
     */
    @Override
    public void reset() {
        setSynchronized(false, false);
        setReferencePosition(null);
    }

    boolean isSynchronizationSupported() {
        // A display with no data, or a plugin reporting NONE, cannot be synchronized; automatic
        // synchronization below needs FULL.
        return display.hasData() && getDisplayPlugin().getSynchronizationSupport() != SynchronizationSupport.NONE;
    }

    boolean isAutomaticSynchronizationSupported() {
        return display.hasData() &&
                getDisplayPlugin().getSynchronizationSupport() == SynchronizationSupport.FULL;
    }

    /**
     * Never returns null: the default handler is used without plugin navigation handlers, and the
     * dummy handler when those handlers provide no synchronization handler.
     */
    private IDisplaySynchronizationPositionHandler getSynchronizationPositionHandler() {
        IPluginNavigationHandlers handlers = getDisplayPlugin().getNavigationHandlers();
        if (handlers == null) {
			return defaultSynchronizationPositionHandler;
		}

        IDisplaySynchronizationPositionHandler handler = handlers.getSynchronizationPositionHandler();
        if (handler == null) {
			handler = DummyDisplaySynchronizationPositionHandler.INSTANCE;
		}

        return handler;
    }

    IWorldToWorldTransformer getWorldToWorldTransformer() {
        return getDisplayPlugin().getWorldToWorldTransformer();
    }

    private void notifyListener() {
        // Tells the listener about activation or deactivation from the flag that setSynchronized
        // has just written.
        IDisplaySynchronizationListener listener = getDisplayPlugin().getSynchronizationListener();
        if (listener != null) {
            if (isSynchronized) {
                listener.notifySynchronizationActivation();
            } else {
                listener.notifySynchronizationDeactivation();
            }
        }
    }

    @Override
    public boolean isSynchronized() {
        return isSynchronized;
    }

    @Override
	public boolean isSynchronizedNavigationEnabled() {
        // Synchronized scrolling needs an active synchronization, the SCROLLING option selected,
        // and image frames to navigate.
        return isSynchronized() && SyncOptionsActionProvider.SyncOption.SCROLLING.isSelected()
                && isSynchronizedNavigationSupported();
    }

    private boolean isSynchronizedNavigationSupported() {
        return getImageFrames() != null;
    }

    boolean isManuallySynced() {
        return manuallyLinked;
    }

    /**
     * The SYNCHRONIZE action is told so its toggle state refreshes. When this turns
     * synchronization off and no display in the main frame is still synchronized, the shared
     * offset is reset.
     */
    private void setSynchronized(boolean isSync, boolean manually) {
        isSynchronized = isSync;
        manuallyLinked = manually;
        synchronizedMatchSize = false;

        if (display.hasAction("SYNCHRONIZE")) {
            display.getAction("SYNCHRONIZE").fireSelectionChanged();
        }
        notifyListener();

        if (!isSync && JVision2.getMainFrame().getDisplays().stream().noneMatch(VisDisplay2::isSynchronized)) {
            SynchronizationManager.getInstance().resetCurrentSynchronizationPositionOffset();
        }
    }

    void enableSynchronizationWithManualLinking(ISynchronizationPosition newSyncPosition) {
    	enableSynchronization(newSyncPosition, true);
    }

    /**
     * The reference becomes the frame whose distance from the current frame best matches the
     * shared offset. It falls back to the current frame when there are no frames or the run is
     * empty.
     */
    void enableSynchronizationWithBestMatchAsReferencePosition() {
    	ISynchronizableImageFrames imageFrames = getImageFrames();
        int bestIndex = imageFrames == null ? -1 :
        		findBestMatch(imageFrames,
        				SynchronizationManager.getInstance().getCurrentSynchronizationPositionOffset());
        if (bestIndex != -1) {
			enableSynchronization(bestIndex);
		} else {
			enableSynchronizationWithCurrentNavigationPositionAsReferencePosition();
		}
    }

    private int findBestMatch(ISynchronizableImageFrames imageFrames,
    		CurrentSynchronizationPositionOffset currentSyncPositionOffset) {
        double currentOffset = currentSyncPositionOffset.getOffsetInMillimeters();
        double currentRelativeSliceLocation = imageFrames.getRelativeSliceLocation(getCurrentNavigationIndex());
        double bestDistance = Double.MAX_VALUE;
        int bestIndex = -1;
        int framesPerRun = imageFrames.getRunFrameCount();
        for (int index = 0; index < framesPerRun; index++) {
			// Example: an offset of 10 with the current frame at 30 mm and this frame at 20 mm
			// gives |10 - 10| = 0, a perfect match.
			double distance = Math.abs(currentOffset -
					(currentRelativeSliceLocation - imageFrames.getRelativeSliceLocation(index)));
			if (distance < bestDistance) {
	            bestDistance = distance;
	            bestIndex = index;
	        }
		}

        return bestIndex;
    }

    @Override
	public void enableSynchronizationWithCurrentNavigationPositionAsReferencePosition() {
        enableSynchronization(getCurrentNavigationIndex());
    }

    @Override
	public void enableSynchronization(int navigationIndex) {
        enableSynchronization(getSynchronizationPositionHandler()
        		.createSynchronizationPosition(navigationIndex));
    }

    void enableSynchronization(ISynchronizationPosition newSyncPosition) {
    	enableSynchronization(newSyncPosition, false);
    }

    private void enableSynchronization(ISynchronizationPosition newReferencePosition, boolean isManuallyLinked) {
        // A null reference is only refused when the display has image frames; unsupported displays
        // force the SYNCHRONIZE action back to its previous selection.
        if (newReferencePosition == null && isSynchronizedNavigationSupported()) {
            LOGGER.error("Missing reference position for synchronization");
            return;
        }
        if (!display.hasData() || !isSynchronizationSupported()) {
            if (display.hasAction("SYNCHRONIZE")) {
                display.getAction("SYNCHRONIZE").forcedSelectionChanged();
            }
            return;
        }

        // Flags are set first. The old reference is cleared and its border repainted, and only
        // then is the new reference set, which rebuilds the current position.
        setSynchronized(true, isManuallyLinked);
        ISynchronizationPosition previousReferencePosition = getReferencePosition();
        setReferencePosition(null);
        if (previousReferencePosition != null) {
            previousReferencePosition.repaintVisualBorder();
        }
        setReferencePosition(newReferencePosition);
        // With FULL support, a renderer sync event named "Renderer" is dispatched; otherwise a
        // display sync event goes to all visuals of this display.
        if (isAutomaticSynchronizationSupported()) {
        	TEvent e = new TEvent(TEvent.EVENTID_SYNC_RENDERER_BY_NAME);
        	RendererSyncData sd = new RendererSyncData("Renderer");
        	TEventDispatch.sendEvent(e, sd);
        } else{
        	TEvent te = new TEvent(TEvent.EVENTID_SYNC_DISPLAYS);
        	TEventDispatch.sendEventToVis(display, te, new Hashtable<>(), TEventDispatch.ALL_VISUALS);
        }
        display.paintBorder();
        display.repaint();
    }

    void disableSynchronization() {
        setSynchronized(false, false);
        setReferencePosition(null);
        List<VisData> list = display.getVis();
        for (VisData vd : list) {
        	// Each view is invalidated so the synchronization decorations are redrawn without the
        	// link.
        	vd.getView().invalidate();
        }
        display.paintBorder();
        display.repaint();
    }

    boolean handleManualSynchronizationDuringAutomaticSynchronization(boolean isToBeSynchronized) {
        // The currently active display's manager is the linking partner and the one that is
        // reinitialized at the end.
        DisplaySynchronizationManager activeSyncManager =
                AbstractPDataAction.getCurrentDisplay().getSynchronizationManager();
        IPatientRepresentation patient = display.getData().getPatientRepresentation();

        if (!isToBeSynchronized) {
            patient.removeLinkageInformation(getDisplaySet());
        } else {
        	// Linking needs location information on both displays and an active display that is
        	// synchronized; otherwise false is returned without any change.
        	if (!useLocationInformation() ||
        			!activeSyncManager.useLocationInformation() ||
        			!activeSyncManager.isSynchronized()) {
        		return false;
        	}

        	IImagePlaneInformation thisImage = getActiveImagePlaneInformation();
        	IImagePlaneInformation activeImage = activeSyncManager.getActiveImagePlaneInformation();
        	// Only images with the same orientation but a different frame of reference are linked
        	// by a stored shift.
        	if (!SynchronizationOrientationChecker.hasSameOrientation(thisImage, activeImage) ||
        			!SynchronizationOrientationChecker.hasDifferentFrameOfReference(thisImage, activeImage)) {
        		return false;
        	}

            patient.addLinkageInformation(getDisplaySet(), activeSyncManager.getDisplaySet(),
            		calculateShift(thisImage, activeImage));
        }

        activeSyncManager.reinitAutomaticSynchronization();

        return true;
    }

    /**
     * The shift is image1's center minus image2's center; for example, (10,0,5) - (4,0,5) =
     * (6,0,0). The search adds it to frame centers to align the two sets.
     */
    private static Vector3d calculateShift(IImagePlaneInformation image1, IImagePlaneInformation image2) {
    	Vector3d shift = image1.getVectorCenter();
        shift.sub(image2.getPointCenter());
        return shift;
    }

    @Override
	public void enableMatchSizeOnSynchronisation(){
    	// Only takes effect while synchronized, and the next setSynchronized call clears it.
    	if(isSynchronized) {
    		synchronizedMatchSize = true;
    	}
    }

    @Override
    public boolean isMatchSizeOnSynchronisation() {
    	return synchronizedMatchSize;
    }
}
