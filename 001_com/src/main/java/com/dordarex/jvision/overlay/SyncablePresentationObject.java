package com.dordarex.jvision.overlay;

import com.dordarex.base.data.IImageRegionProperties;
import com.dordarex.jvision.image.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Extends PresentationObject by the feature to keep coordinates of things
 * synchronized among several views. The synchronization have to be started
 * using {@link #activateSynchronization()}.
 * <br>
 * <strong>Attention:</strong> Take care of the constraints documented in {@link OverlaySynchronizationMode}!
 *
 *
 */
public abstract class SyncablePresentationObject extends PresentationObject implements ITransformableOverlay {

	/**
	 * Shared list of synchronizing objects.
	 * The objects of the list are only synchronized if the synchronization
	 * has been started at one of them.
	 */
	private SyncablePresentationObjectList syncList;

	private List<IOverlayInformation> overlayInformationList;

	private boolean isSynchronizationSuspended;

	/**
	 * Creates a new SyncablePresentationObject.
	 *
	 * @param kpr kind of presentation
	 */
	public SyncablePresentationObject(String kpr) {
		super(kpr);
	}

	/**
	 * Returns the objects which are synchronized with this PresentationObject.
	 */
	public List<SyncablePresentationObject> getRelatives() {
		if (syncList == null) {
			return Collections.emptyList();
		}

		return syncList.getAllElements();
	}

	private void setNonEditableAnnotation(String text) {
		TextOverlay annotation = getAnnotation();
		if (annotation != null) {
			annotation.setNonEditable(text);
		}
	}

	protected void setNonEditableAnnotation(List<IOverlayInformation> overlayInformationList, IImageRegionProperties stats) {
		this.overlayInformationList = overlayInformationList;

		if (stats != null) {
			addStatisticsValues(stats);
		}

		// Runs after the statistics are added so that they are filtered too; without
		// UseNonEditableText the list ends up empty.
		filterOverlayInformation();

		StringBuilder stringBuilder = new StringBuilder();
		// Each entry ends with a newline; the trailing one is removed below so the annotation has
		// no empty last line.
		for (IOverlayInformation overlayInformation : this.overlayInformationList) {
			overlayInformation.appendInformationText(stringBuilder);
			stringBuilder.append('\n');
		}

		if (stringBuilder.length() > 0) {
			int lastIndex = stringBuilder.length() - 1;
			if (stringBuilder.charAt(lastIndex) == '\n') {
				stringBuilder.deleteCharAt(lastIndex);
			}
		}
		setNonEditableAnnotation(stringBuilder.toString());
	}

	private void addStatisticsValues(IImageRegionProperties stats) {
		// A null list passed by the caller is replaced here so that statistics can still be added.
		if (overlayInformationList == null) {
			overlayInformationList = new ArrayList<>(5);
		}

		OverlayInformation densityInfo = new OverlayInformation(OverlayInformationID.AVERAGE);
		OverlayInformation stdInfo = new OverlayInformation(OverlayInformationID.STANDARD_DEVIATION);
		OverlayInformation maxInfo = new OverlayInformation(OverlayInformationID.MAXIMUM);
		OverlayInformation minInfo = new OverlayInformation(OverlayInformationID.MINIMUM);

		String unit = stats.getUnit();
		if (stats.isValid()) {
			densityInfo.setPrimaryInformation(stats.getMean(), unit);
			stdInfo.setPrimaryInformation(stats.getStdDev(), unit);
		}

		// Min and max are only filled when the mean is not above the max; otherwise they stay
		// without a value.
		if (stats.getMean() <= stats.getMax()) {
			minInfo.setPrimaryInformation(stats.getMin(), unit);
			maxInfo.setPrimaryInformation(stats.getMax(), unit);
		}

		overlayInformationList.add(densityInfo);
		overlayInformationList.add(stdInfo);
		overlayInformationList.add(maxInfo);
		overlayInformationList.add(minInfo);
	}

	@Override
	public List<IOverlayInformation> getOverlayInformation() {
		return overlayInformationList;
	}

	private void filterOverlayInformation() {
		if (!state.contains(OverlayState.UseNonEditableText)) {
			overlayInformationList.clear();
			return;
		}

		Collection<String> filter = getTextAnnotationLevel().getOverlayInformationFilter();
		if (filter != null) {
			Iterator<IOverlayInformation> i = overlayInformationList.iterator();
			while (i.hasNext()) {
				// The filter holds entry IDs by enum name; a null filter keeps every entry.
				if (!filter.contains(i.next().getID().name())) {
					i.remove();
				}
			}
		}
	}

	/**
	 * Remove this from synchronizationlist.
	 * The SyncablePresentationObject may be used as a normal PresentationObject.
	 */
	public void removeFromSynclist() {
		if (syncList == null) {
			return;
		}
		syncList.remove(this);
		syncList = null;
	}

	/**
	 * Checks if the synchronization mode is enabled, only needed for linked PresentationObjects.
	 * The mode does not need to be active.
	 */
	public boolean isSynchronizationEnabled() {
		// Enabled only means the object is in a shared list; isSynchronizationActive additionally
		// requires it to be in the synced subset.
		return ( (syncList != null) && (syncList.getTotalSize() > 0) );
	}

	/**
	 * Checks if the synchronization mode is active.
	 */
	private boolean isSynchronizationActive() {
		return ( (syncList != null) && syncList.isSynchronizationActive(this) );
	}

	/**
	 * Activates the synchronization mode.
	 * If the synchronization is started any modified object is updated.
	 * Only already synchronized objects are updated.
	 */
	public void activateSynchronization() {
		if (isSynchronizationEnabled()) {
			isSynchronizationSuspended = false;
			// The list may reset this object's points to those of the first synced object before
			// adding it, so cached values are reset afterwards.
			syncList.activateSynchronization(this);

			resetCachedValues();
		}
	}

	/**
	 * Flags the synchronization to be suspended.
	 * The suspended object is excluded from synchronization on its next handle drag.
	 */
	public void suspendSynchronization() {
		if (isSynchronizationActive()) {
			isSynchronizationSuspended = true;
		}
	}

	/**
	 * Synchronizes this SyncablePresentationObject with the given one.
	 * With one SyncablePresentationObject all synchronized one are synchronized. The
	 * internal added points (synclist) are transfered.
	 */
	private void syncWith(SyncablePresentationObject spo, OverlaySynchronizationMode mode) {
		// sync the synchronization points:
		if (syncList == null) {
			// A list that already exists keeps its mode; setMode throws when a different mode is
			// passed while the list holds objects.
			syncList = new SyncablePresentationObjectList(mode);
		} else {
			// Throw exception if added mode is different from current mode
			syncList.setMode(mode);
		}

		// Put objects in
		if (!syncList.contains(this)) {
			syncList.add(this);
		}

		if (!syncList.contains(spo)) {
			syncList.add(spo);
		}

		// Both objects end up sharing the same list instance, which is how synchronization spreads
		// to every member.
		spo.setSyncList(syncList);
	}

	/**
	 * Sets the list for synchronization.
	 * The object is now synchronized with the objects of the given list.
	 */
	private void setSyncList(SyncablePresentationObjectList list) {
		this.syncList = list;
	}

	private void notifyCompanionHandleDragged(String companionId, int hind, double[] p, boolean directlyModified) {
		if (ownedCompanions != null) {
			for (int i = 0; i < ownedCompanions.length; i++) {
				if (ownedCompanions[i] instanceof PresentationObject) {
					PresentationObject po = (PresentationObject) ownedCompanions[i];

					if (companionId.equals(po.getName())) {
						po.handleInteraction(hind, p);

						if (po.isVisible() && directlyModified) {
							getView().invalidate();
							getView().repaint();
						}
					}
				}
			}
		}
	}

	public void companionVisibilityChanged(PresentationObject companion, boolean isVisible) {
		if (!isSynchronizationActive()) {
			return;
		}

		for (SyncablePresentationObject spo : syncList) {
			if (spo == this) {
				continue;
			}

			// Companions are matched by their fixed names; each peer creates the companion on
			// demand only when it becomes visible.
			if (companion.getName().equals("Text")) {
				TextOverlay annotation = spo.getAnnotation();
				if (annotation == null && isVisible) {
					annotation = spo.createAnnotation();
				}
				if (annotation != null) {
					annotation.setVisible(isVisible);
				}
			} else if (companion.getName().equals("Histogram")) {
				HistogramOverlay hi = spo.getHistogramOverlay();
				if (hi == null && isVisible) {
					hi = spo.createHistogramOverlay();
				}
				if (hi != null) {
					hi.setVisible(isVisible);
				}
			} else if (companion.getName().equals("Data Profile")) {
				DataProfile dp = spo.getDataProfilePlot();
				if (dp == null && isVisible) {
					dp = spo.createDataProfile();
				}
				if (dp != null) {
					dp.setVisible(isVisible);
				}
			}

			spo.shapeChanged = true;

			spo.getView().invalidate();
			spo.getView().repaint();
		}
	}

	protected void companionHandleDragged(String companionId, int hind, double[] p, boolean directlyModified) {
		if (!isSynchronizationActive()) {
			return;
		}

		// A null modifier means the position cannot be mapped to other views, and then nothing is
		// propagated.
		IHandlePositionModifier conv = syncList.getMode().getHandlePositionModifier(this, p);

		if (conv == null) {
			return;
		}

		for (SyncablePresentationObject spo : syncList) {
			if (spo == this) {
				continue;
			}

			spo.notifyCompanionHandleDragged(companionId, hind, conv.convertTo(spo.getView()), directlyModified);
		}
	}

	@Override
	protected void handleDragged(int hind, double[] p) {
		if (isHandleOutsideView(p)) {
			return;
		}

		// A suspended object leaves the synced subset on its first drag but stays in the list, so
		// activateSynchronization can bring it back.
		if (isSynchronizationSuspended && isSynchronizationEnabled()) {
			// Remove object from synclist
			syncList.deactivateSynchronization(this);
		}

		if (isSynchronizationActive()) {
			IHandlePositionModifier conv = syncList.getMode().getHandlePositionModifier(this, p);

			if (conv != null) {
				for (SyncablePresentationObject spo : syncList) {
					if (spo == this) {
						continue;
					}

					// Updates coordinates and shapes leaving the helper variables
					// (p1x, ...) in the original object untouched.
					spo.handleInteraction(hind, conv.convertTo(spo.getView()));

					if (spo.isVisible()) {
						spo.shapeChanged = true;
						spo.toScreen();

						spo.getView().invalidate();
						if (spo.getView().isInView()) {
							spo.getView().repaint();
						}
					}
				}
			}
		}
		// The object's own handle is moved last, after the peers have been updated.
		handleInteraction(hind, p);
	}

	/**
	 * The inherited method is modified such that not only all handles
	 * are taken into account (selected objects) but also the whole shape.
	 */
	@Override
	public boolean inBounds(int x, int y) {
		boolean isInBounds = false;

		// If selected: all stored handles
		if (isSelected()) {
			// Handles are tested first, and only when selected, because they may lie outside the
			// shape.
			isInBounds = isHandleClicked(x, y);
		}
		if (!isInBounds) {
			createBoundingShape();
			isInBounds = super.inBounds(x, y);
		}
		return isInBounds;
	}

	/**
	 * Creates the bounding shape.
	 * Implemented by subclasses.
	 */
	public abstract void createBoundingShape();

	/**
	 * Finishes the interaction with the overlay.
	 * The shape of the synchronized objects have to be updated.
	 */
	@Override
	public void mouseReleased() {
		super.mouseReleased();

		if (isSynchronizationActive()) {
			for (SyncablePresentationObject spo : syncList) {
				if (spo == this) {
					continue;
				}

				spo.shapeChanged = true;
				spo.toScreen();

				spo.getView().invalidate();
				spo.getView().repaint();
			}
		}
	}

	@Override
	public void presentationObjectRemoved(View ownerView) {
		super.presentationObjectRemoved(ownerView);
		removeFromSynclist();
	}

	@Override
	public PresentationObject copyTo(View otherView, OverlaySynchronizationMode mode) {
		if (mode == null) {
			throw new IllegalArgumentException("No synchronization mode given.");
		}

		// Create a copy without synchronization
		SyncablePresentationObject copy = (SyncablePresentationObject) super.copyTo(otherView, mode);

		// The copy is either joined to this object's list or taken out of any list it got from
		// super.copyTo.
		if (mode.isSynchronizationActive()) {
			syncWith(copy, mode);
		} else {
			copy.removeFromSynclist();
		}

		// Adjust position of the copy
		mode.updateOverlayPoints(this, copy);

		return copy;
	}
}
