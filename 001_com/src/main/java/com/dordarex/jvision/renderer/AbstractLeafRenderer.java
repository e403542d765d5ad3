package com.dordarex.jvision.renderer;

import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IRegionInfoSource;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.IPickingHandler;
import com.dordarex.jvision.image.PickingResult;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.overlay.DataProfile;
import com.dordarex.jvision.overlay.HistogramOverlay;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.OverlayBitmap;
import com.dordarex.jvision.overlay.OverlayContainer;
import com.dordarex.jvision.overlay.PointSequence;
import com.dordarex.jvision.overlay.PresentationObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base for renderers that draw an image and hold its overlay list; the list is copy-on-write, so
 * iteration during paint never sees a change made mid-loop.
 */
public abstract class AbstractLeafRenderer<S extends IMutableImageState> extends Renderer implements ILeafRenderer {

	protected List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	protected S imageState;
	protected IImageInformation imageInformation;

	public AbstractLeafRenderer(S initialImageState) {
		this.imageState = initialImageState;
	}

	public AbstractLeafRenderer(S initialImageState, IImageInformation imageInformation) {
		this(initialImageState);
		this.imageInformation = imageInformation;
	}

	@Override
	public IImageInformation getImageInformation() {
		return imageInformation;
	}

	@Override
	public S getImageState() {
		return imageState;
	}

	@Override
	public Renderer getLeaf() {
		return this;
	}

	@Override
	public void cleanUp() {
		// The field is nulled before the notifications, so the list is detached once cleanup
		// starts; later calls to removeOverlay do nothing.
		List<Overlay> oldOverlays = overlays;
		overlays = null;

		if (oldOverlays != null) for (Overlay o : oldOverlays) notifyOverlayRemoved(o);
	}

	/**
	 * Creates a copy of this renderer, to be used in a different view.
	 */
	@Override
	public AbstractLeafRenderer<?> clone() {
		HashMap<Overlay, Overlay> originToClone = new HashMap<Overlay, Overlay>();
		// Overlays get new instances below; only the list reference would be shared after
		// super.clone.
		AbstractLeafRenderer<?> r = (AbstractLeafRenderer<?>) super.clone();

		r.overlays = new CopyOnWriteArrayList<Overlay>();
		for (Overlay ovl : overlays) {
			Overlay cpy;
			// Histogram and profile containers are copied through their printing clone, and
			// presentation objects through cloneAll, so that owned children are copied too.
			if (ovl instanceof HistogramOverlay || ovl instanceof DataProfile) {
				cpy = (Overlay) ((OverlayContainer) ovl).cloneAllForPrinting();
			}
			else if (ovl instanceof PresentationObject) {
				cpy = (Overlay) ((PresentationObject) ovl).cloneAll();
			}
			else {
				cpy = ovl.clone();
			}

			// The mapping is stored before the null fallback, so an overlay that cannot be cloned
			// maps to null while the clone list holds the original.
			originToClone.put(ovl, cpy);

            if (cpy == null) cpy = ovl; // if cloning not supported, add reference to the original
			r.overlays.add(cpy);
		}

		// Update link to clone point sequence in data profile.
		List<DataProfile> dps = Overlay.filter(DataProfile.class, r.overlays);
		// The clone's profiles would still point at the original point sequences; the map
		// redirects them to the cloned ones.
		for (DataProfile dp : dps) dp.setPointSequence((PointSequence) originToClone.get(dp.getPointSequence()));

		return r;
	}

	@Override
	public void addOverlay(Overlay o) {
		if (o == null) return;

		// Duplicates are ignored, so an overlay appears at most once in the list.
		if (overlays.contains(o)) return;

		if (o instanceof PresentationObject && ((PresentationObject) o).isShutter())
			overlays.add(0, o); // place shutter at lowest layer
		else {
			overlays.add(o);
		}

		// An overlay that already has an image state keeps it; only unset ones inherit this
		// renderer's state.
		if (o.getImageState() == null) {
			o.setImageState(getImageState());
		}
	}

	@Override
	public void removeOverlay(Overlay o) {
		if (overlays != null && overlays.remove(o)) {
			notifyOverlayRemoved(o);
		}
	}

	protected void notifyOverlayRemoved(Overlay o) {
        o.presentationObjectRemoved(null);
	}

	/**
	 * Removes all PresentationObjects from the image that have subtype ROI.
	 */
	@Override
	public void removeAllROIs() {
		// Matches are collected and removed after the loop, so each one is notified exactly once.
		List<Overlay> delete = new ArrayList<Overlay>();
		for (Overlay o : overlays) {
			if (o instanceof PresentationObject && ((PresentationObject) o).isROI()) {
				delete.add(o);
				notifyOverlayRemoved(o);
			}
		}
		overlays.removeAll(delete);
	}

	public void removeAllNonImageOverlayBitmaps() {
		List<Overlay> delete = new ArrayList<Overlay>();
		for (Overlay o : overlays) {
			if (o instanceof OverlayBitmap) {
				OverlayBitmap ob = (OverlayBitmap) o;
				String provider = ob.getOverlayDefinition().getProviderUID();
				// A bitmap supplied by this image's own SOP instance is kept; a null provider
				// counts as foreign and is removed.
				if (provider != null && provider.equals(imageInformation.getSOPInstanceUID())) {
					continue; // this overlay is supplied by our own image - don't remove it
				}
				else {
					delete.add(o);
					notifyOverlayRemoved(o);
				}
			}
		}
		overlays.removeAll(delete);
	}

    public void removeAll(Class<? extends Overlay> clazz) {
		List<Overlay> delete = new ArrayList<Overlay>();
		for (Overlay o : overlays) {
			if (clazz.isInstance(o)) {
				delete.add(o);
				notifyOverlayRemoved(o);
			}
		}
		overlays.removeAll(delete);
    }

	protected void clearOverlaysForPresentationState(IFramePresentationState fps) {
		removeAllROIs();
		// A shutter that a presentation state brought carries its provider UID and goes with it; one the
		// user drew has none and stays.
		for (Overlay o : overlays) {
			if (o instanceof PresentationObject && ((PresentationObject) o).isShutter() && ((PresentationObject) o).getProviderUID() != null) {
				removeOverlay(o);
			}
		}
		// When the presentation state comes from this image, or is an external one that brings the
		// image's overlays it activates, all bitmaps are dropped; otherwise only foreign ones go.
		if (fps.isExternal() || fps.getProviderUID().equals(imageInformation.getSOPInstanceUID())) {
			removeAll(OverlayBitmap.class);
		}
		else {
			removeAllNonImageOverlayBitmaps();
		}
	}

    public void moveOverlayTo(Overlay overlay, Renderer destination) {
		// The overlay is added to the destination only if it was present here, so it is never held
		// by both renderers.
		if(overlays.remove(overlay)){
			destination.addOverlay(overlay);
		}
    }

	protected IRegionInfoSource getRegionInfoSourceOverlay(IRegionInfoSource defaultInfoSource) {
		IRegionInfoSource selectedInfoSource = defaultInfoSource;
		for (Overlay o : overlays) {
			if (o instanceof IRegionInfoSource) {
				IRegionInfoSource overlayInfoSource = (IRegionInfoSource)o;
				// Strictly higher priority wins; on a tie the earlier source is kept, and the
				// default wins over overlays of equal priority.
				if (selectedInfoSource == null || selectedInfoSource.getInfoSourcePriority() < overlayInfoSource.getInfoSourcePriority()) {
					selectedInfoSource = overlayInfoSource;
				}
			}
		}
		return selectedInfoSource;
	}

	@Override
	public List<Overlay> getOverlays() {
		return overlays;
	}

	protected void updateOverlays(int width, int height) {
		IImageState ist = getImageState();
		if (overlays != null)
			for (Overlay o : overlays)
				if (o.isVisible()) {
					o.setSize(width, height, ist);
				}
	}

	@Override
	public void paintOverlays(RGBBufferedImageHolder bih, Collection<Overlay> exclude, boolean select) {
		// Recreates the list after cleanUp so painting a cleaned-up renderer draws nothing instead
		// of failing.
		if (overlays == null) overlays = new CopyOnWriteArrayList<Overlay>();

		if (exclude == null) {
			for (Overlay o : overlays)
				o.paint(bih);
		}
		else if (select) {
			for (Overlay o : overlays)
				if (exclude.contains(o)) o.paint(bih);
		}
		else {
			for (Overlay o : overlays)
				if (!exclude.contains(o)) o.paint(bih);
		}
	}

	public IPickingHandler getPickingHandler(){
		return null;
	}

	/**
	 * Picks from those objects that have been rendered on the image.
	 */
	@Override
	public PickingResult pick(double x, double y) {
		if(getPickingHandler() == null){
			return null;
		}
		return getPickingHandler().pick(x, y, getImageState(), imageInformation);
	}

	@Override
	public Color getBackgroundColor() {
		return Color.BLACK;
	}

	/**
	 * All leaf renderers (dedicated to image rendering) do not accept events
	 * that are dedicated to other nodeIDs than their own.
	 */
	@Override
	public boolean handleTEvent(TEvent e, Object source, int pos, View targetView) {
		// Node ID 0 means broadcast; any other destination must equal this renderer's nodeID.
		if (e.destinationNodeID != 0 && e.destinationNodeID != nodeID) return false;

		return super.handleTEvent(e, source, pos, targetView);
	}

	/**
	 * Convert from screen coordinates to the image coordinate system
	 * defined by the CTM and image size.
	 */
	@Override
	public void screenToImage(double[] s, double[] d) {
		imageState.screenToImage(s, d, null);
	}

	/**
	 * Convert from the image coordinate system defined by the image size
	 * to screen coordinates given the CTM.
	 */
	@Override
	public void imageToScreen(double[] s, double[] d) {
		imageState.imageToScreen(s, d, null);
	}

}
