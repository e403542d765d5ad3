/*
 * Selects how an overlay copy in another view follows its base overlay: not at all, with the same
 * image coordinates, or through world coordinates. Each constant supplies a point modifier for
 * overlay points and a handle modifier for a tracking handle. resetOverlayPoints and
 * updateOverlayPoints push the base overlay's points, and those of its name-matched companions,
 * through the chosen point modifier into the copy.
 */
package com.dordarex.jvision.overlay;

import com.dordarex.jvision.image.PickingResult;
import com.dordarex.jvision.image.View;

import javax.vecmath.Vector2d;

public enum OverlaySynchronizationMode {
	/**
	 * Synchronization is inactive.
	 */
	OFF(false) {
		// With no point modifier, updateOverlayPoints leaves the copy untouched, while
		// resetOverlayPoints still copies the points through the identity modifier.
		@Override
		IOverlayPointModifier getOverlayPointModifier(PresentationObject po, View destView) {
			return null;
		}

		@Override
		IHandlePositionModifier getHandlePositionModifier(PresentationObject po, double[] coords) {
			return null;
		}
	},
	/**
	 * Synchronizes the coordinates provided in image coordinates.
	 */
	IMAGE_COORDINATES(true) {
		@Override
		IOverlayPointModifier getOverlayPointModifier(PresentationObject po, View destView) {
			return null;
		}

		// The handle keeps the same image coordinates in every view; the stored array itself is
		// returned, not a copy.
		@Override
		IHandlePositionModifier getHandlePositionModifier(PresentationObject po, double[] coords) {
			return new IdentityHandlePositionModifier(coords);
		}
	},
	/**
	 * Assumes the overlay (and its tracking handle) is provided in image
	 * coordinates, but it converts them to world coordinates before
	 * synchronizing (i.e. World coordinate synchronization).
	 */
	WORLD_COORDINATES(true) {
		// Each base point is picked into world space and then projected into destView's image
		// coordinates.
		@Override
		IOverlayPointModifier getOverlayPointModifier(PresentationObject po, View destView) {
			return new WorldCoordinateOverlayPointModifier(po, destView);
		}

		@Override
		IHandlePositionModifier getHandlePositionModifier(PresentationObject po, double[] coords) {
			return createWorldCoordinateHandlePositionModifier(po, coords);
		}
	};

	/**
	 * False only for OFF; both other modes report active synchronization.
	 */
	private final boolean isSynchronizationActive;

	private OverlaySynchronizationMode(boolean isSynchronizationActive) {
		this.isSynchronizationActive = isSynchronizationActive;
	}

	public boolean isSynchronizationActive() {
		return isSynchronizationActive;
	}

	/**
	 * Reset never skips: where the mode gives no modifier, points are copied unchanged, so OFF and
	 * IMAGE_COORDINATES copies receive the base image coordinates.
	 */
	void resetOverlayPoints(SyncablePresentationObject baseOverlay, SyncablePresentationObject copy) {
		IOverlayPointModifier modifier = getOverlayPointModifier(baseOverlay, copy.getView());
		// NOTE: getOverlayPointModifier may return a null result!
		if (modifier == null) {
			modifier = new IdentityOverlayPointModifier();
		}
		updateOverlayPointsImpl(baseOverlay, copy, modifier);
	}

	void updateOverlayPoints(SyncablePresentationObject baseOverlay,
			SyncablePresentationObject copy) {
		// Unlike reset, a null modifier makes this call do nothing, so among the three modes only
		// WORLD_COORDINATES propagates updates.
		updateOverlayPointsImpl(baseOverlay, copy, getOverlayPointModifier(baseOverlay, copy.getView()));
	}

	private void updateOverlayPointsImpl(SyncablePresentationObject baseOverlay,
			SyncablePresentationObject copy, IOverlayPointModifier modifier) {
		if (modifier != null) {
			try {
				copy.updateOverlayPoints(baseOverlay, modifier);
				// Companions of the copy are paired with the base overlay's companions by name; a
				// companion without a transformable partner of the same name keeps its points.
				Overlay[] companions = copy.getCompanions();
				if (companions != null) {
					for (Overlay companion : companions) {
						if (companion instanceof ITransformableOverlay
								&& companion instanceof PresentationObject) {
							Overlay origCompanion = findOverlayByName(
									baseOverlay.getCompanions(),
									((PresentationObject) companion).getName());
							if (origCompanion instanceof ITransformableOverlay) {
								((ITransformableOverlay) companion).
								updateOverlayPoints((ITransformableOverlay) origCompanion, modifier);
							}
						}
					}
				}
			} catch (OverlayTransformationException e) {
				// A failed transformation detaches the copy from synchronization before the error
				// reaches the caller as an unchecked exception.
				copy.removeFromSynclist();
				throw new IllegalArgumentException("Unsupported synchronization mode: " + this, e);
			}
		}
	}

	abstract IOverlayPointModifier getOverlayPointModifier(PresentationObject po, View destView);

	abstract IHandlePositionModifier getHandlePositionModifier(PresentationObject po, double[] coords);

	/**
	 * Maps the image coordinates to exact screen coordinates and picks the renderer there to get a
	 * world point; returns null when the pick yields nothing.
	 */
	private static IHandlePositionModifier createWorldCoordinateHandlePositionModifier(
			PresentationObject po, double[] coords) {
		double[] screen = po.toScreenExact(coords);
		PickingResult pickingResult = po.getView().getRenderer().pick(screen[0], screen[1]);
		if (pickingResult == null) {
			return null;
		}

		return new WorldCoordinateHandlePositionModifier(pickingResult);
	}

	/**
	 * Returns the first presentation object with the given name, or null when none matches.
	 */
	private static Overlay findOverlayByName(Overlay[] overlays, String name) {
		for (Overlay overlay : overlays) {
			if (overlay instanceof PresentationObject
					&& name.equals(((PresentationObject) overlay).getName())) {
				return overlay;
			}
		}
		return null;
	}

	private static class IdentityHandlePositionModifier implements IHandlePositionModifier {
		private final double[] coords;

		IdentityHandlePositionModifier(double[] coords) {
			this.coords = coords;
		}

		@Override
		public double[] convertTo(View view) {
			return coords;
		}
	}

	/**
	 * Used by resetOverlayPoints when the mode supplies no modifier; returns the input array
	 * itself.
	 */
	private static class IdentityOverlayPointModifier implements IOverlayPointModifier {
		@Override
		public double[] convert(double[] coords) {
			return coords;
		}
	}

	/**
	 * Holds one picked world point and, for any target view, projects it onto that view's plane
	 * and converts it to that view's image coordinates.
	 */
	private static class WorldCoordinateHandlePositionModifier implements IHandlePositionModifier {
		private final PickingResult worldCoordinates;

		/**
		 * @param worldCoordinates the world coordinate
		 */
		public WorldCoordinateHandlePositionModifier(PickingResult worldCoordinates) {
			this.worldCoordinates = worldCoordinates;
		}

		@Override
		public double[] convertTo(View view) {
			Vector2d imageCoordinates = PickingResult.worldToImage(
					worldCoordinates.projectToPlane(view),
					view.getImageInformation());
			return new double[] { imageCoordinates.x, imageCoordinates.y };
		}
	}

	private static class WorldCoordinateOverlayPointModifier implements IOverlayPointModifier {
		private final PresentationObject po;
		private final View destView;

		public WorldCoordinateOverlayPointModifier(PresentationObject po, View destView) {
			this.po = po;
			this.destView = destView;
		}

		@Override
		public double[] convert(double[] coords) {
			// If the pick fails, the point keeps its source image coordinates instead of being
			// dropped.
			IHandlePositionModifier conv = createWorldCoordinateHandlePositionModifier(po, coords);
			if (conv == null) {
				return coords;
			}
			return conv.convertTo(destView);
		}
	}
}
