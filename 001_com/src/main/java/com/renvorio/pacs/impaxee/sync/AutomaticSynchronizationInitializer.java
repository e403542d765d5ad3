package com.renvorio.pacs.impaxee.sync;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.Pattern;
import com.dordarex.base.data.IImagePlaneInformation;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.vecmath.Vector3d;

/**
 * Starts the automatic synchronization of the displays onto a master display.
 */
class AutomaticSynchronizationInitializer {

	private static final ALogger LOGGER = ALogger
			.getLogger(AutomaticSynchronizationInitializer.class);

	/**
	 * The set is built once, when the class loads, from the slash-separated config value; later
	 * config changes are not seen.
	 */
	private static final Set<String> AUTO_SYNC_MODALITIES = new HashSet<String>(
			Arrays.asList(Pattern.SLASH.split(Config.impaxee.jvision.SYNCHRONIZE.AutoSyncOnModality.get())));

	private AutomaticSynchronizationInitializer() {
		super();
	}

	/**
	 * Synchronize other displays onto the active display.<br>
	 * The tried sync points are:
	 * <ul>
	 * <li>first: the manual linking for the display set;
	 * <li>then, if space information are available: the position matching the middle slice of
	 * the master display set, otherwise the first slice.
	 * </ul>
	 * 
	 * @return false if auto sync is not enabled for the master display
	 */
	static boolean startAutomaticSynchronization(final VisDisplay2 master) {
		if (!isAutoSyncEnabled(master)) {
			return false;
		}

		LOGGER.info("Performing auto sync"); //$NON-NLS-1$

		DisplaySynchronizationManager masterSyncManager = master.getSynchronizationManager();
		// lazy init of reference position, so check if we have some useful information in the
		// displayed displaySet before
		boolean masterHasSpaceInformation = containSpaceInformation(masterSyncManager);
		int navigationIndex;
		if (masterHasSpaceInformation) {
			// With space data, the master is anchored at its middle frame, e.g. 20 frames gives
			// index 10; otherwise it is anchored at frame 0.
			navigationIndex = masterSyncManager.getImageFrames().getRunFrameCount() / 2;
		} else {
			navigationIndex = 0;
		}
		masterSyncManager.enableSynchronization(navigationIndex);

		// This must be read after enableSynchronization, which is what sets the reference
		// position.
		final ISynchronizationPosition masterReferencePosition = masterSyncManager
				.getReferencePosition();

		final List<VisDisplay2> displays = JVision2.getMainFrame()
				.getDisplays();

		// filter displays where sync will be enabled
		List<VisDisplay2> displaysWithData = new ArrayList<VisDisplay2>(
				displays.size());
		for (VisDisplay2 vd : displays) {
			// filter master display
			if (vd == master) {
				continue;
			}
			if (vd.hasData()) {
				// Every other display with data loses its old sync first, so only the passes below
				// re-enable it.
				vd.getSynchronizationManager().disableSynchronization();
				displaysWithData.add(vd);
			}
		}
		// First pass with manual linking info
		StudyLinkageInfo linkage = masterSyncManager.getManualSynchronizationInfo();
		if (linkage != null) {
			// sync all data we have a linkage for
			for (Iterator<VisDisplay2> it = displaysWithData.iterator(); it
					.hasNext();) {
				VisDisplay2 vd = it.next();
				final Vector3d shift = linkage.getLinked(vd.getData()
						.getDisplaySet());
				if (shift == null) {
					continue;
				}
				DisplaySynchronizationManager displaySyncManager = vd
						.getSynchronizationManager();
				// Manual linking already gives the shift, so the frame of reference UIDs are not
				// compared here.
				if (!AutomaticSynchronizationAnalyzer.isAutomaticSynchronizationPossible(displaySyncManager,
						masterSyncManager,
						FrameOfReferenceCheck.IGNORE_FRAME_OF_REFERENCE)) {
					continue;
				}
				final ISynchronizationPosition newSyncPosition = displaySyncManager
						.searchAppropriateSynchronizationPosition(
								masterReferencePosition, shift, false);
				if (newSyncPosition == null) {
					continue;
				}
				displaySyncManager.enableSynchronizationWithManualLinking(newSyncPosition);
				vd.repaint();
				// already linked remove from main list
				it.remove();
			}
		}
		// Second pass: sync everything with FOR similar, if spatial information, else enable
		// sync at the first frame
		for (Iterator<VisDisplay2> it = displaysWithData.iterator(); it
				.hasNext();) {
			VisDisplay2 vd = it.next();
			DisplaySynchronizationManager displaySyncManager = vd
					.getSynchronizationManager();
			// test against FOR compatibility using the display's world to world transformer
			boolean isSyncable = AutomaticSynchronizationAnalyzer.isAutomaticSynchronizationPossible(displaySyncManager,
					masterSyncManager,
					FrameOfReferenceCheck
							.createCheckWithReferenceTransform(displaySyncManager.getWorldToWorldTransformer()));

			if (isSyncable) {
				if (masterHasSpaceInformation) {
					final ISynchronizationPosition newSyncPosition = displaySyncManager.searchAppropriateSynchronizationPosition(
							masterReferencePosition, true);
					if (newSyncPosition != null) {
						displaySyncManager.enableSynchronization(newSyncPosition);
					}
				} else {
					// Without space data on the master, syncable displays are just aligned at
					// their first frame.
					displaySyncManager.enableSynchronization(0);
				}
			}
			// Every remaining display is repainted, even when it was not re-synced, because its
			// sync was disabled above.
			vd.repaint();
		}

		return true;
	}

	private static boolean isAutoSyncEnabled(final VisDisplay2 display) {
		if (!display.hasData()) {
			return false;
		}
		SynchronizationSupport syncSupport = display.getData().getDisplayPlugin()
				.getSynchronizationSupport();
		return syncSupport == SynchronizationSupport.FULL
				&& hasAutoSyncModality(display);
	}

	private static boolean hasAutoSyncModality(final VisDisplay2 display) {
		// Only the first vis's modality decides whether the whole display qualifies.
		return AUTO_SYNC_MODALITIES.contains(display
				.getFirstVis().getImageInformation().getModality());
	}

	private static boolean containSpaceInformation(
			final DisplaySynchronizationManager syncManager) {
		IImagePlaneInformation iinfo = syncManager.getFirstImagePlaneInformation();
		return iinfo != null && iinfo.getFrameOfReferenceUID() != null
				&& iinfo.getPointCenter() != null;
	}

}
