package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.frameofreference.FrameOfReferenceManager;
import com.renvorio.pacs.impaxee.frameofreference.IWorldToWorldTransform;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IDisplaySetFilter;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.math.GeomUtil;
import com.renvorio.pacs.tools.CompareUtils;
import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainFrame2;
import com.dordarex.jvision.overlay.OverlaySynchronizationMode;
import com.dordarex.jvision.overlay.localizer.DisplayLocalizerInfo;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.toptoolbar.StudyLinkageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class SyncUtils {
	private final static double EPSILON = 0.0001;

	private final static ALogger log = ALogger.getLogger(SyncUtils.class);

	/**
	 * This lists contains the modalities where the frames should be auto
	 * synchronized
	 */
	private static final List<String> autoSyncOnModality = Arrays.asList(Config.impaxee.jvision.SYNCHRONIZE.AutoSyncOnModality
			.get().split("/"));

	private SyncUtils() {
	}

	/**
	 * Search and synchronize all VisDisplays of the main frame which are syncable with the source
	 * VisDisplay. <br>
	 *
	 * This algorithm does following steps:
	 *
	 * <ol>
	 * <li>Makes a sync point for the source display</li>
	 * <li>Find all physically/geometrically linked displays with the source.
	 * The displays found are then synced on the best appropriate VisData</li>
	 * <li>Then the sync point of the source Display is searched on all other
	 * displays (which are syncable and have a frame of reference transform available)
	 * </li>
	 *
	 * </ol>
	 *
	 *
	 * @param sourceDisplay
	 *            The source display to makes the sync for.
	 * @return True if a synchronization has made.
	 */
	public static boolean makeSyncGroup(VisDisplay2 sourceDisplay) {

		final String modality = sourceDisplay.getFirstVis().getImageInformation().getModality();
		// Auto sync runs only for configured modalities and only for displays that use the default
		// plugin.
		if (!autoSyncOnModality.contains(modality)) {
			return false;
		}

		if (sourceDisplay.getData().getPlugin().getPluginName() != PluginName.DEFAULT) {
			return false;
		}

		log.info("Performing auto sync");

		boolean containSpace = containSpaceInformation(sourceDisplay.getData());
		if (containSpace) {
			// Series with spatial information sync on their middle slice, so an aligned partner
			// can be found on both sides. Example: 9 slices gives index 4.
			int middleIndex = sourceDisplay.getData().getVisCount() / 2;
			sourceDisplay.setSynchronized(true, sourceDisplay.getData().getVis(middleIndex), false);
		} else {
			sourceDisplay.setSynchronized(true, sourceDisplay.getData().getFirstVis(), false);
		}

		// the data because of which the displays must be synchronized
		final VisData syncPointSource = sourceDisplay.getData().getSyncPointData();

		MainFrame2 mf = JVision2.getMainFrame();

		List<VisDisplay2> searches = new ArrayList<VisDisplay2>(16);
		// in the first iteration, we disable the current sync in all the displays.
		for (VisDisplay2 display : mf.getDisplays()) {
			if(display == sourceDisplay){
				continue;
			}
			if(!display.hasData()){
				continue;
			}
			display.getData().setSynchronized(false);
			searches.add(display);
		}


		StudyLinkageInfo linkageInfo = sourceDisplay.getData().getPatientRepresentation()
				.getLinkage(sourceDisplay.getData().getDisplaySet());

		if (linkageInfo != null) {
			Iterator<VisDisplay2> iter = searches.iterator();

			while (iter.hasNext()) {
				VisDisplay2 display = iter.next();

				Vector3d direction = linkageInfo.getLinked(display.getData().getDisplaySet());

				// Linked series are matched by raw position plus the link direction, with frame of
				// reference ignored. A display matched here is removed so the transform pass does
				// not sync it again.
				if (direction != null
						&& display.getData().isSyncableWithData(sourceDisplay.getData(),
								SyncType.IGNORE_FRAME_OF_REFERENCE)) {
					final VisData bestSyncPoint = searchAppropriateSyncPoint(syncPointSource, display,
							direction, false);

					if (bestSyncPoint != null) {
						display.setSynchronized(true, bestSyncPoint, true);
						display.repaint();
						iter.remove();
					}
				}
			}

		}

		// Second pass: only displays whose frame of reference equals the source or can be
		// transformed into it are synced, and only when a slice within range is found.
		for (VisDisplay2 display : searches) {

			if (display.getData().isSyncableWithData(sourceDisplay.getData(),
					SyncType.FRAME_OF_REFERENCE_TRANSFORM_AVAILABLE)) {

				VisData bestSyncPoint = display.getFirstVis();

				// search only appropriate SyncPoint if the source VisData contain
				// space information
				if (containSpace) {
					bestSyncPoint = searchAppropriateSyncPoint(syncPointSource, display, null, true);

					if (bestSyncPoint != null) {
						display.setSynchronized(true, bestSyncPoint, false);
					}

				} else {
					// no space information, so use the first VisData as sync point
					display.setSynchronized(true, bestSyncPoint, false);
				}
			}
			// A repaint happens even when a display was not synced, because its sync was turned
			// off in the first loop.
			display.repaint();
		}

		return true;
	}

	private static boolean containSpaceInformation(VisDisplayData data) {
		if (!data.hasData()) {
			return false;
		}

		IImageInformation fi = data.getFirstVis().getImageInformation();

		// Spatial sync needs both a frame of reference UID and an image origin on the first slice.
		if (fi.getFrameOfReferenceUID() != null && fi.getPointOrigin() != null) {
			return true;
		}

		return false;
	}


	/**
	 * Returns the center of a slice.<br>
	 * The slice is defined by the {@link IImageInformation}.
	 * 
	 * @param info
	 *            the image information of a slice.
	 * @return the center of the slice represented by the image information
	 */
	private static Point3d getSliceMidleLocation(final IImageInformation info) {
		return getSliceMidleLocation(info, null);
	}

	/**
	 * Returns the center of a slice plus an optional offset.<br>
	 * The slice is defined by the {@link IImageInformation}.
	 * 
	 * @param info
	 *            the image information of a slice.
	 * @param offset
	 *            the offset that will be added to the computed center
	 * @return the center of the slice represented by the image information
	 */
	private static Point3d getSliceMidleLocation(final IImageInformation info, Vector3d offset) {
		// The centre is the origin plus half of each scaled edge vector. Example: origin (0,0,0)
		// with U (100,0,0) and V (0,50,0) gives (50,25,0).
		final Point3d origin = info.getPointOrigin();
		final Vector3d di = info.getScaledSizedVectorU();
		final Vector3d dj = info.getScaledSizedVectorV();

		if (origin != null && di != null & dj != null) {

			final Vector3d tmp = new Vector3d(di);
			tmp.scale(0.5);
			final Vector3d tmp2 = new Vector3d(dj);
			tmp2.scale(0.5);
			final Point3d slice = new Point3d(origin);
			slice.add(tmp);
			slice.add(tmp2);
			if (offset != null) {
				slice.add(offset);
			}
			return slice;
		}
		return null;
	}

	/**
	 * Search in the specified display the nearest sync point to the sync point in the source display.<br>
	 * The distance of each slice center of the display to the plane of the source sync point is compared.
	 * 
	 * @param sourceSyncPoint the source data which define the source sync point
	 * @param destinationDisplay the display in which the nearest point to sync to should be searched for 
	 * @param offset an alignment offset that is added to the slice centers of the destination display
	 * @param useTransformationMatrix if true then a transform-matrix is used if the frame of reference of the source data 
	 * 	<br>and the frame of reference of the destination data are not equal; destination data without
	 * 	such a transform are skipped.<br>
	 * 	If false the positions are compared without any transformation.
	 * @return the nearest VisData that is synchronizable to the specified source data, or null if none is close enough. 
	 */
	private static VisData searchAppropriateSyncPoint(VisData sourceSyncPoint, VisDisplay2 destinationDisplay,
			Vector3d offset, boolean useTransformationMatrix) {

		VisData syncPointDestination = destinationDisplay.getFirstVis();
		Point3d sourceSlice = getSliceMidleLocation(sourceSyncPoint.getImageInformation());
		Point3d destinationSlice = getSliceMidleLocation(syncPointDestination.getImageInformation());

		// Both the source slice and the destination's first slice must have a position, or nothing
		// is searched.
		if (sourceSlice == null || destinationSlice == null) {
			log.debug("Auto Sync point not found because Image position not available");
			return null;
		}

		VisData linkedVisData = null;
		// the smallest distance found between a destination slice center and the
		// source plane defined by srcImgPos and srcImgOrient
		double minDistanceToSourceSlice = Double.MAX_VALUE;

		sourceSyncPoint.getImageInformation().getPlaneNormalUV();

		String frameOfReferenceUIDA = sourceSyncPoint.getImageInformation().getFrameOfReferenceUID();

		double[] srcImgPos = sourceSyncPoint.getImageInformation().getImagePosition();
		double[] srcImgOrient = sourceSyncPoint.getImageInformation().getImageOrientation();

		// Search point on the linked interval
		for (VisData vd : destinationDisplay.getData().getVis()) {
			try {

				// the midle point of the slice
				Point3d destinationSlicePos = getSliceMidleLocation(vd.getImageInformation(), offset);
				if (destinationSlicePos == null) {
					continue;
				}
				if (useTransformationMatrix) {
					String frameOfReferenceUIDB = vd.getImageInformation().getFrameOfReferenceUID();
					boolean same = CompareUtils.equals(frameOfReferenceUIDA, frameOfReferenceUIDB);

					// Destination positions in another frame of reference are moved into the
					// source frame. Slices with no known transform are skipped.
					if (!same) {
						IWorldToWorldTransform transf = FrameOfReferenceManager.getWorldToWorldTransform(
								frameOfReferenceUIDB, frameOfReferenceUIDA);

						if (transf == null) {
							continue;
						}

						transf.transform(destinationSlicePos);
					}
				}
				double distance = GeomUtil.getDistanceFromPlane(destinationSlicePos, srcImgPos, srcImgOrient);
				if (distance < minDistanceToSourceSlice) {
					minDistanceToSourceSlice = distance;
					linkedVisData = vd;
				}
			}catch (Exception e) {
				log.error("Error on synchronisation", e);
			}
		}

		log.debug("Best auto sync point has distance:" + minDistanceToSourceSlice);

		Double siceThick = 0d;
		if (linkedVisData != null) {
			siceThick = linkedVisData.getImageInformation().getSliceThickness();
		}
		// The larger slice thickness of the two series sets the tolerance. If both are null, no
		// distance limit is applied.
		Double maxSliceThick = (Double) CompareUtils.max(siceThick, sourceSyncPoint.getImageInformation()
				.getSliceThickness());

		// more than three slices away
		if (maxSliceThick != null && maxSliceThick * 3 < minDistanceToSourceSlice) {
			log.info("Nearest point to far to synchronize:" + minDistanceToSourceSlice);
			return null;
		} else if (linkedVisData != null) {
			int position = destinationDisplay.getData().indexOf(linkedVisData);
			log.info("Best linked is at position:" + position + " with distance "
					+ minDistanceToSourceSlice);
		}
		return linkedVisData;
	}

	public enum CompatibilityMode {
		/**
		 * Each mode pairs an overlay coordinate mode with a frame of reference rule. Only the
		 * image coordinate mode also needs matching rows, columns, spacing and in-plane origin.
		 */
		SAME_DIMENSION(OverlaySynchronizationMode.IMAGE_COORDINATES, SyncType.SAME_FRAME_OF_REFERENCE), SAME_FRAME_OF_REFERENCE(
				OverlaySynchronizationMode.WORLD_COORDINATES, SyncType.SAME_FRAME_OF_REFERENCE), FRAME_OF_REFERENCE_TRANSFORM_AVAILABLE(
						OverlaySynchronizationMode.WORLD_COORDINATES,
						SyncType.FRAME_OF_REFERENCE_TRANSFORM_AVAILABLE);

		private final OverlaySynchronizationMode syncMode;
		private final SyncType syncType;

		private CompatibilityMode(OverlaySynchronizationMode syncMode, SyncType syncType) {
			this.syncMode = syncMode;
			this.syncType = syncType;
		}

		/**
		 * @return Gets the overlay synchronization mode
		 */
		public OverlaySynchronizationMode getOverlaySynchronizationMode() {
			return this.syncMode;
		}

		SyncType getSynchronizationType() {
			return this.syncType;
		}

		boolean isDimensionCheckEnabled() {
			return this.syncMode != OverlaySynchronizationMode.WORLD_COORDINATES;
		}

		boolean isWorldToWorldTransformEnabled() {
			return this.syncType == SyncType.FRAME_OF_REFERENCE_TRANSFORM_AVAILABLE;
		}
	}

	/**
	 * Returns one best matching slice per display in the search space. The display of visData
	 * itself is never included.
	 */
	public static List<VisData> getCompatibleDisplaySets(VisData visData,
			List<VisDisplay2> searchSpace, CompatibilityMode compatibilityMode) {

		// All the VisDatas in the searchSpace which are compatible to the vis data's frame of reference
		List<VisData> compatibleVisDatas = new ArrayList<VisData>();

		IImageInformation visDataImgInformation = visData.getImageInformation();

		int rows = visDataImgInformation.getRows();
		int cols = visDataImgInformation.getColumns();
		double[] pixelSpacing = visDataImgInformation.getPixelSpacing();
		Vector3d normal = visDataImgInformation.getPlaneNormalUV();
		Point3d origin = visDataImgInformation.getPointOrigin();
		String modality = visDataImgInformation.getModality();

		// Without spacing, normal, origin or modality, or with non-square pixels in the source,
		// the result is an empty list.
		if (pixelSpacing == null || normal == null || origin == null || modality == null
				|| !DoubleEquals.equals(pixelSpacing[0], pixelSpacing[1], EPSILON)) {
			return compatibleVisDatas;
		}

		for (VisDisplay2 vdDisp : searchSpace) {

			if (vdDisp == visData.getParent().getVisDisplay()) {
				continue;
			}

			if (!vdDisp.hasData()) {
				continue;
			}

			VisDisplayData vdTmp = vdDisp.getData();
			SyncType syncType = compatibilityMode.getSynchronizationType();

			if (!vdTmp.isSyncableWithData(visData.getParent(), syncType)) {
				continue;
			}

			// try to find the best display data for the vdDisp (transform
			// series from other frame of reference)
			VisData bestVdTmp = searchAppropriateSyncPoint(visData, vdDisp, null,
					compatibilityMode.isWorldToWorldTransformEnabled());

			if (bestVdTmp == null) {
				continue;
			}

			IImageInformation imgInformationTmp = bestVdTmp.getImageInformation();
			double[] pixelSpacingTmp = imgInformationTmp.getPixelSpacing();

			// check if the frame has the same dimensions
			// (skipped when comparing in world coordinates)
			if (compatibilityMode.isDimensionCheckEnabled() && (rows != imgInformationTmp.getRows() || cols != imgInformationTmp.getColumns())) {
				continue;
			}

			// check if the pixel spacing is the same
			// diff in pixel spacing must be less then 0.0001
			if (compatibilityMode.isDimensionCheckEnabled() && (!DoubleEquals.equals(pixelSpacing[0], pixelSpacingTmp[0], EPSILON) || !DoubleEquals.equals(pixelSpacing[1], pixelSpacingTmp[1], EPSILON))) {
				continue;
			}

			Vector3d normalTmp = imgInformationTmp.getPlaneNormalUV();

			// slice planes must be parallel
			if (!DisplayLocalizerInfo.isParallel(normal, normalTmp)) {
				continue;
			}

			// are the pixels square
			if (!DoubleEquals.equals(pixelSpacingTmp[0], pixelSpacingTmp[1], EPSILON)) {
				continue;
			}

			Point3d originTmp = imgInformationTmp.getPointOrigin();

			// Check if in plane offset is less than half a pixel
			if (compatibilityMode.isDimensionCheckEnabled()
					&& (!DoubleEquals.equals(origin.x, originTmp.x, pixelSpacing[1] / 2.0)
							|| !DoubleEquals.equals(origin.y, originTmp.y, pixelSpacing[0] / 2.0))) {
				continue;
			}

			compatibleVisDatas.add(bestVdTmp);
		}

		return compatibleVisDatas;
	}

	/**
	 * Candidate series must share the frame of reference UID, modality and a parallel slice normal
	 * with the source. The optional filter is applied last.
	 */
	public static List<IDisplaySet> searchCompatibleSeriesInActiveHanging(
			IImageInformation visDataImgInformation, IDisplaySetFilter filter) {

		String frameOfRefSrc = visDataImgInformation.getFrameOfReferenceUID();
		String modalitySrc = visDataImgInformation.getModality();
		Vector3d normalSrc = visDataImgInformation.getPlaneNormalUV();

		if (frameOfRefSrc == null || modalitySrc == null || normalSrc == null) {
			// When the source has no frame of reference, modality or normal, the result is an
			// empty immutable list.
			return Collections.emptyList();
		}

		List<IDisplaySet> seriesOnHanging = new ArrayList<IDisplaySet>();

		for (IDisplaySet dispSet : DataSelectionManager.getInstance().getActiveHanging().getSplitAndSortRuntime()
				.getDisplaySets()) {

			IImageInformation imgDisp = dispSet.getOneObject().getImageInformation();

			// same frame of rference
			if(!frameOfRefSrc.equals(dispSet.getFrameOfReferenceUID())){
				continue;
			}
			// same modality
			if(!modalitySrc.equals(imgDisp.getModality())){
				continue;
			}
			// slice direction must be parallel
			if(imgDisp.getPlaneNormalUV() == null || !DisplayLocalizerInfo.isParallel(normalSrc, imgDisp.getPlaneNormalUV())){
				continue;
			}

			// additional filter
			if(filter != null && !filter.evaluate(dispSet)){
				continue;
			}

			seriesOnHanging.add(dispSet);
		}

		return seriesOnHanging;
	}

}
