/*
 * Keeps one shared synchronization offset for the whole application and moves it as synchronized
 * displays navigate. The offset pairs a distance to a display's reference position with a
 * navigation index delta. On a relative step, each display that uses location information proposes
 * a position, and the code picks the smallest non-zero change in distance. Displays whose proposal
 * does not change the distance take priority and are moved directly. Otherwise the chosen or
 * source-derived offset is stored and every display follows it. It also lists the synchronized
 * displays of the main frame, toggles synchronization, and finds display sets compatible with a
 * given image.
 */
package com.renvorio.pacs.impaxee.sync;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.frameofreference.DefaultWorldToWorldTransformer;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.navigation.RelativeNavigationStep;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.OverlaySynchronizationMode;
import com.dordarex.jvision.overlay.localizer.DisplayLocalizerInfo;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.jvision.vis.event.VisNavigationEvent;
import com.dordarex.util.message.Message;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * The single constant makes this enum the process-wide manager; getInstance returns it.
 */
public enum SynchronizationManager {
	INSTANCE;

	private static final ALogger LOGGER = ALogger.getLogger(SynchronizationManager.class);

	/**
	 * Distances at or below this count as zero movement in findClosestSynchronizationPosition.
	 * Such displays are collected separately and are not candidates for the smallest move.
	 */
	private static final double SYNCHRONIZATION_POSITION_EPSILON = 0.001;
	/**
	 * Tolerance in getCompatibleDisplaySets for comparing two pixel spacing values, either within
	 * one image or between two images.
	 */
	private static final double PIXEL_SPACING_EPSILON = 0.0001;

	/**
	 * Shared state that every display's synchronization reads. It is written only through the
	 * synchronized setter or reset, and is NONE until a position is first set.
	 */
	private CurrentSynchronizationPositionOffset currentSynchronizationPositionOffset = CurrentSynchronizationPositionOffset.NONE;

	public static SynchronizationManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Synchronized so that readers see offsets written by the setter and by reset on other
	 * threads.
	 */
	synchronized CurrentSynchronizationPositionOffset getCurrentSynchronizationPositionOffset() {
		return currentSynchronizationPositionOffset;
	}

	/**
	 * Uses the display's current navigation index as the new synchronization position.
	 */
	void setCurrentSynchronizationPositionOffsetBasedOn(DisplaySynchronizationManager displaySynchronizationManager) {
		setCurrentSynchronizationPositionOffsetBasedOn(displaySynchronizationManager, displaySynchronizationManager.getCurrentSynchronizationPositionNavigationIndex());
	}

	/**
	 * Offset is the display's distance to its reference position plus the index delta. For
	 * example, navigation index 12 with reference index 10 gives an index offset of 2. The
	 * distance is computed outside the lock; only the final assignment is synchronized.
	 */
	private void setCurrentSynchronizationPositionOffsetBasedOn(DisplaySynchronizationManager displaySynchronizationManager, int navigationIndex) {
		setCurrentSynchronizationPositionOffset(new CurrentSynchronizationPositionOffset(
			displaySynchronizationManager.getDistanceToReferencePosition(navigationIndex),
			navigationIndex - displaySynchronizationManager.getReferencePositionNavigationIndex()));
	}

	private synchronized void setCurrentSynchronizationPositionOffset(CurrentSynchronizationPositionOffset currentSynchronizationPositionOffset) {
		this.currentSynchronizationPositionOffset = currentSynchronizationPositionOffset;
	}

	/**
	 * Resets the current location information of the synchronization display.
	 */
	synchronized void resetCurrentSynchronizationPositionOffset() {
		this.currentSynchronizationPositionOffset = CurrentSynchronizationPositionOffset.NONE;
	}

	/**
	 * Returns true when the shared position moved. Displays whose proposal leaves the distance
	 * unchanged short-circuit the normal path. Otherwise the offset is updated and all given
	 * displays resynchronize, or each display may show a stop sign when no move was possible.
	 */
	boolean moveCurrentSynchronizationPosition(
			DisplaySynchronizationManager sourceDisplaySyncManager,
			List<DisplaySynchronizationManager> displaySyncManagers,
			RelativeNavigationStep stepSize,
			int stepCount) {

		// Stays null when there is no location information or no display proposed a non-zero move.
		// The private overload then derives the offset from the source display's own step.
		CurrentSynchronizationPositionOffset newSynchronizationPositionOffset = null;
		if(getCurrentSynchronizationPositionOffset().hasLocationInformation()) {
			// LinkedHashMap keeps the order of displaySyncManagers, so the fallback to the first
			// entry picks the earliest display in that list.
			Map<DisplaySynchronizationManager, ISynchronizationPosition> displaysWithZeroDistanceMovement = new LinkedHashMap<>();

			newSynchronizationPositionOffset = findClosestSynchronizationPosition(displaySyncManagers, stepSize, stepCount, displaysWithZeroDistanceMovement);

			// stabilize position towards master display by preferring the master direction on close positions
			if (!displaysWithZeroDistanceMovement.isEmpty()) {
				// This path updates only the zero-distance displays and always reports success.
				// The other displays in displaySyncManagers are not synchronized here.
				moveCurrentSynchronizationPositionWithZeroDistance(sourceDisplaySyncManager, stepSize, stepCount, displaysWithZeroDistanceMovement);
				return true;
			}
		}

		boolean isSyncPositionUpdated = moveCurrentSynchronizationPosition(sourceDisplaySyncManager, stepSize, stepCount, newSynchronizationPositionOffset);
		if (isSyncPositionUpdated) {
			for (DisplaySynchronizationManager displaySyncManager : displaySyncManagers) {
				// Each display is handed the step count along with the new shared offset.
				displaySyncManager.synchronizeWithCurrentSynchronizationPosition(stepCount);
			}
		} else {
			// Reached when the source display has no position for this step, for example at the
			// end of its data.
			displaySyncManagers.forEach(DisplaySynchronizationManager::showStopSignIfNecessary);
		}

		return isSyncPositionUpdated;
	}

	/**
	 * Applies a precomputed offset when given one. Otherwise it asks the source display for the
	 * position this step would reach. It returns false only when that position is null.
	 */
	private boolean moveCurrentSynchronizationPosition(
			DisplaySynchronizationManager sourceDisplaySyncManager,
			RelativeNavigationStep stepSize,
			int stepCount,
			CurrentSynchronizationPositionOffset newSynchronizationPositionOffset) {
		if (newSynchronizationPositionOffset == null) {
			ISynchronizationPosition newSynchronizationPosition = sourceDisplaySyncManager.getPotentialSynchronizationPosition(stepSize, stepCount);
			if (newSynchronizationPosition == null) {
				return false;
			}

			setCurrentSynchronizationPositionOffsetBasedOn(sourceDisplaySyncManager, newSynchronizationPosition.getNavigationIndex());
		} else {
			setCurrentSynchronizationPositionOffset(newSynchronizationPositionOffset);
		}

		return true;
	}

	/**
	 * Uses the source display as master if it is among the zero-distance displays; otherwise it
	 * uses the first collected one. The offset is then rebuilt from the master's reference
	 * position, and each collected display gets the same navigation event with its own position.
	 */
	private void moveCurrentSynchronizationPositionWithZeroDistance(
			DisplaySynchronizationManager sourceDisplaySyncManager,
			RelativeNavigationStep stepSize,
			int stepCount,
			Map<DisplaySynchronizationManager, ISynchronizationPosition> displaysWithZeroDistanceMovement) {
		DisplaySynchronizationManager masterDisplaySyncManager = sourceDisplaySyncManager;
		ISynchronizationPosition newSynchronizationPosition;
		if (displaysWithZeroDistanceMovement.containsKey(masterDisplaySyncManager)) {
			newSynchronizationPosition = displaysWithZeroDistanceMovement.get(masterDisplaySyncManager);
		} else {
			// The caller only comes here with a non-empty map, so next() has an entry.
			Map.Entry<DisplaySynchronizationManager, ISynchronizationPosition> firstEntry = displaysWithZeroDistanceMovement.entrySet().iterator().next();
			masterDisplaySyncManager = firstEntry.getKey();
			newSynchronizationPosition = firstEntry.getValue();
		}
		setCurrentSynchronizationPositionOffsetBasedOn(masterDisplaySyncManager, newSynchronizationPosition.getNavigationIndex());

		VisNavigationEvent event = stepSize.createVisNavigationEvent(stepCount);
		for (Map.Entry<DisplaySynchronizationManager, ISynchronizationPosition> entry : displaysWithZeroDistanceMovement.entrySet()) {
			entry.getKey().updateNavigationAndSynchronizationPositions(event, entry.getValue());
		}
	}

	/**
	 * Finds the visual with the minimal distance to the current synchronization position.
	 *
	 * @return The possibly new and updated synchronization position offset.
	 */
	private CurrentSynchronizationPositionOffset findClosestSynchronizationPosition(
		List<DisplaySynchronizationManager> displaySyncManagers,
		RelativeNavigationStep stepSize,
		int stepCount,
		Map<DisplaySynchronizationManager, ISynchronizationPosition> displaysWithZeroDistanceMovement) {
		// Remains null if no display proposes a movement larger than the epsilon.
		CurrentSynchronizationPositionOffset newSyncOffset = null;

		double currentOffset = getCurrentSynchronizationPositionOffset().getOffsetInMillimeters();
		double minimumDistance = Double.MAX_VALUE;
		for (DisplaySynchronizationManager displaySyncManager : displaySyncManagers) {
			if (displaySyncManager.useLocationInformation()) {
				ISynchronizationPosition newSyncPosition = displaySyncManager.getPotentialSynchronizationPosition(stepSize, stepCount);

				if (newSyncPosition != null) {
					int navigationIndex = newSyncPosition.getNavigationIndex();
					double newOffset = displaySyncManager.getDistanceToReferencePosition(navigationIndex);

					// Example: current offset 10.0. A proposes 12.5, giving distance 2.5, and
					// becomes the candidate. B proposes 10.0005, giving 0.0005, and goes to the
					// zero group. C proposes 9.0, giving 1.0, and replaces A.
					double distance = Math.abs(currentOffset - newOffset);
					/*
					 * Take the smallest movement that is not zero; zero movements are collected separately.
					 */
					if (distance < minimumDistance && distance > SYNCHRONIZATION_POSITION_EPSILON) {
						newSyncOffset = new CurrentSynchronizationPositionOffset(
							newOffset,
							navigationIndex - displaySyncManager.getReferencePositionNavigationIndex());
						minimumDistance = distance;
					} else if (distance <= SYNCHRONIZATION_POSITION_EPSILON) {
						displaysWithZeroDistanceMovement.put(displaySyncManager, newSyncPosition);
					}
				}
			}
		}

		return newSyncOffset;
	}

	/**
	 * Covers every screen of the main frame, keeping only displays with synchronized data.
	 */
	public List<VisDisplay2> getSynchronizedDisplays() {
		return getSynchronizedDisplaysStream()
			.collect(Collectors.toList());
	}

	/**
	 * Re-evaluated on each call, so it reflects the screens and displays as they are at that
	 * moment.
	 */
	private Stream<VisDisplay2> getSynchronizedDisplaysStream() {
		return JVision2.getMainFrame().getScreens().stream()
			.flatMap(SynchronizationManager::getDisplays)
			.filter(VisDisplay2::hasSynchronizedData);
	}

	private static Stream<VisDisplay2> getDisplays(VisScreen2 screen) {
		return screen.getDisplays().stream();
	}

	/**
	 * The navigation event handler takes a snapshot list from this stream when it is constructed.
	 */
	Stream<DisplaySynchronizationManager> getEnabledDisplaySynchronizationManagers() {
		return getSynchronizedDisplaysStream()
			.map(VisDisplay2::getSynchronizationManager);
	}

	public void reinitAutomaticSynchronizationIfEnabled() {
		updateAutomaticSynchronizationIfEnabled(DisplaySynchronizationManager::reinitAutomaticSynchronization);
	}

	public void startAutomaticSynchronizationIfEnabled() {
		updateAutomaticSynchronizationIfEnabled(DisplaySynchronizationManager::startAutomaticSynchronization);
	}

	/**
	 * Does nothing unless the AutoSync setting is on and there is a current display. Only that
	 * display's manager receives the update.
	 */
	private void updateAutomaticSynchronizationIfEnabled(Consumer<DisplaySynchronizationManager> updateMethod) {
		if (Config.impaxee.jvision.SYNCHRONIZE.AutoSync.get()) {
			final VisDisplay2 lastModified = AbstractPDataAction.getCurrentDisplay();
			if(lastModified != null) {
				updateMethod.accept(lastModified.getSynchronizationManager());
			}
		}
	}

	/**
	 * Check if automatic synchronization is possible between display set 1 and 2.
	 *
	 * @param displaySet1 Display set 1.
	 * @param displaySet2 Display set 2.
	 *
	 * @return Boolean if automatic synchronization is possible.
	 */
	public boolean isAutomaticSynchronizationPossible(IDisplaySet displaySet1, IDisplaySet displaySet2, IFrameOfReferenceCheck frameOfReferenceCheck) {
		return AutomaticSynchronizationAnalyzer.isAutomaticSynchronizationPossible(displaySet1, displaySet2, frameOfReferenceCheck);
	}

	/**
	 * Pairs an overlay synchronization mode with a frame-of-reference check. Only SAME_DIMENSION
	 * uses image coordinates, so it is the only constant here with dimension checks enabled.
	 */
	public enum CompatibilityMode {
		SAME_DIMENSION(OverlaySynchronizationMode.IMAGE_COORDINATES, FrameOfReferenceCheck.SAME_FRAME_OF_REFERENCE),
		SAME_FRAME_OF_REFERENCE(OverlaySynchronizationMode.WORLD_COORDINATES, FrameOfReferenceCheck.SAME_FRAME_OF_REFERENCE),
		FRAME_OF_REFERENCE_TRANSFORM_AVAILABLE(OverlaySynchronizationMode.WORLD_COORDINATES, FrameOfReferenceCheck.createCheckWithReferenceTransform(DefaultWorldToWorldTransformer.INSTANCE)),
		;

		private final OverlaySynchronizationMode syncMode;
		private final IFrameOfReferenceCheck frameOfReferenceCheck;

		private CompatibilityMode(OverlaySynchronizationMode syncMode, IFrameOfReferenceCheck frameOfReferenceCheck) {
			this.syncMode = syncMode;
			this.frameOfReferenceCheck = frameOfReferenceCheck;
		}

		public OverlaySynchronizationMode getOverlaySynchronizationMode() {
			return syncMode;
		}

		IFrameOfReferenceCheck getFrameOfReferenceCheck() {
			return frameOfReferenceCheck;
		}

		boolean isDimensionCheckEnabled() {
			return syncMode != OverlaySynchronizationMode.WORLD_COORDINATES;
		}

		/**
		 * True when the mode's frame-of-reference check carries a world-to-world transformer.
		 */
		boolean isWorldToWorldTransformEnabled() {
			return frameOfReferenceCheck.getWorldToWorldTransformer() != null;
		}
	}

	/**
	 * Returns the matching VisData of each other display in displayList. The result is empty when
	 * the input image is 3D, lacks spacing, normal, origin or modality, or has non-square pixels.
	 */
	public List<VisData> getCompatibleDisplaySets(VisData vis, List<VisDisplay2> displayList, CompatibilityMode mode) {
		List<VisData> result = new ArrayList<>(displayList.size() + 1);
		IImageInformation imageInfo = vis.getImageInformation();
		if (imageInfo.is3D()) {
			return result;
		}

		int rows = imageInfo.getRows();
		int cols = imageInfo.getColumns();
		double[] pixelSpacing = imageInfo.getPixelSpacing();
		Vector3d normalUV = imageInfo.getPlaneNormalUV();
		Point3d origin = imageInfo.getPointOrigin();
		String modality = imageInfo.getModality();

		// Pixels must be square within the epsilon: spacing 0.5/0.5 continues, while 0.5/0.7
		// returns the empty list.
		if (pixelSpacing == null || normalUV == null || origin == null || modality == null || !DoubleEquals.equals(pixelSpacing[0], pixelSpacing[1], PIXEL_SPACING_EPSILON)) {
			return result;
		}

		VisDisplay2 referenceDisplay = vis.getParent().getVisDisplay();
		DisplaySynchronizationManager referenceSyncManager = referenceDisplay.getSynchronizationManager();
		for (VisDisplay2 display : displayList) {
			DisplaySynchronizationManager displaySyncManager = display.getSynchronizationManager();
			// Skips the reference display itself, displays without data, displays whose default
			// plugin is inactive, and pairs the analyzer rejects under the mode's check.
			if (display != referenceDisplay && display.hasData() && display.getData().isDefaultPluginActive() &&
					AutomaticSynchronizationAnalyzer.isAutomaticSynchronizationPossible(displaySyncManager, referenceSyncManager, mode.getFrameOfReferenceCheck())) {
				ISynchronizationPosition position = displaySyncManager.searchAppropriateSynchronizationPosition(imageInfo, mode.isWorldToWorldTransformEnabled());
				// Only this position type is used below for the other image's information. A null
				// position also fails instanceof and is skipped.
				if (!(position instanceof VisDataSynchronizationPosition)) {
					continue;
				}

				IImageInformation other = ((VisDataSynchronizationPosition) position).getImageInformation();
				double[] otherPixelSpacing = other.getPixelSpacing();

				// Rows, columns and the later origin comparison apply only when dimension checks
				// are enabled, that is, in SAME_DIMENSION.
				if (mode.isDimensionCheckEnabled() && (rows != other.getRows() || cols != other.getColumns())) {
					continue;
				}

				if(mode.isDimensionCheckEnabled() && (!DoubleEquals.equals(pixelSpacing[0], otherPixelSpacing[0], PIXEL_SPACING_EPSILON)
						|| !DoubleEquals.equals(pixelSpacing[1], otherPixelSpacing[1], PIXEL_SPACING_EPSILON))) {
					continue;
				}
				
				// Check whether the normal vectors of other image are parallel
				if(!DisplayLocalizerInfo.isParallel(normalUV, other.getPlaneNormalUV()) ||
						!DoubleEquals.equals(otherPixelSpacing[0], otherPixelSpacing[1], PIXEL_SPACING_EPSILON)) {
					// This test applies in every mode: the normals must be parallel and the other
					// image must also have square pixels.
					continue;
				}
				
				Point3d otherOrigin = other.getPointOrigin();
				// The x origin must be within half of pixelSpacing[1], and y within half of
				// pixelSpacing[0]. With 0.8 mm spacing, origins may differ by up to 0.4 in each
				// axis.
				if (mode.isDimensionCheckEnabled() && (!DoubleEquals.equals(origin.x, otherOrigin.x, pixelSpacing[1] / 2) ||
						!DoubleEquals.equals(origin.y, otherOrigin.y, pixelSpacing[0] / 2))) {
					continue;
				}
				// Adds the vis at the navigation index where the matching position was found in
				// that display.
				result.add(display.getVis(position.getNavigationIndex()));
			}
		}

		return result;
	}

	/**
	 * Disables synchronization for all displays, both source and target.
	 */
	void disableSynchronization() {
		// Uses getAllDisplays on every screen, so displays without synchronized data are disabled
		// too.
		for (VisScreen2 vs : JVision2.getMainFrame().getScreens()) {
			for (VisDisplay2 vd : vs.getAllDisplays()) {
				vd.getSynchronizationManager().disableSynchronization();
			}
		}
	}

	/**
	 * Enable or disable synchronization for displays.
	 *
	 * @param displays Displays to enable or disbale synchronization for.
	 *
	 * @return {@code true} if the operation was successful, {@code false} if it was
	 * blocked due to an incompatible plugin.
	 */
	public boolean toggleSynchronization(List<VisDisplay2> displays) {
		// If any given display is synchronized, all of them are disabled; otherwise all are
		// enabled. An empty list counts as none synchronized.
		boolean isToBeSynchronized = !isAnySynchronized(displays);

		if (displays.size() == 1) {
			VisDisplay2 display = displays.get(0);
			DisplaySynchronizationManager syncManager = display.getSynchronizationManager();
			// Only enabling is blocked for an unsupported display; disabling proceeds.
			if (isToBeSynchronized && !syncManager.isSynchronizationSupported()) {
				Message.info(
						MessageFormat.format(
								Messages.getString("SynchronizeDataAction.UnsupportedPlugin.Message"), //$NON-NLS-1$
								display.getData().getPlugin().getDescription()));
				return false;
			} else {
				// Instead of manually creating/removing a synchronization group,
				// the user can override the default synchronization decision
				// if automatic synchronization is enabled.
				if (Config.impaxee.jvision.SYNCHRONIZE.AutoSync.get()) {
					// When the display handles the request within automatic synchronization, the
					// method returns without turning AutoSync off.
					if (syncManager.handleManualSynchronizationDuringAutomaticSynchronization(isToBeSynchronized)) {
						return true;
					}
				}
			}
		}

		// Any other manual toggle switches the global AutoSync setting off before applying the
		// action.
		if (Config.impaxee.jvision.SYNCHRONIZE.AutoSync.get()) {
			LOGGER.info("Manual override of automatic synchronisation");

			Config.impaxee.jvision.SYNCHRONIZE.AutoSync.set(false);
		}

		Consumer<DisplaySynchronizationManager> action;
		if (!isToBeSynchronized) {
			action = DisplaySynchronizationManager::disableSynchronization;
		} else {
			// Without location information, each display takes its own current position as
			// reference. Otherwise each display takes the best match to the shared offset.
			if (!getCurrentSynchronizationPositionOffset().hasLocationInformation()) {
				action = DisplaySynchronizationManager::enableSynchronizationWithCurrentNavigationPositionAsReferencePosition;
			} else {
				action = DisplaySynchronizationManager::enableSynchronizationWithBestMatchAsReferencePosition;
			}
		}

		// The chosen action is applied to every display in the list, including a single
		// unsupported one being disabled.
		displays.stream()
				.map(VisDisplay2::getSynchronizationManager)
				.forEach(action);

		return true;
	}

	private static boolean isAnySynchronized(List<VisDisplay2> displays) {
		return displays.stream()
				.anyMatch(VisDisplay2::hasSynchronizedData);
	}

}
