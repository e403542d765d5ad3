/*
 * A renderer tree node with two child renderer slots that forwards queries, events, overlays and
 * image state to those children. Most single-answer queries go to activeChild when it is set and
 * to child1 otherwise. Mouse and hot-region events go to child1 alone when it is active or child2
 * is empty, to child2 alone when it is active, and to both otherwise. Removing a child either
 * promotes the removed node's first child into its slot or empties the slot. The combined image
 * state is created lazily from the active or first child's state class and filled from both
 * children's states.
 */
package com.dordarex.jvision.renderer;

import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.PickingResult;
import com.dordarex.jvision.image.SnapOutputGeometry;
import com.dordarex.jvision.image.TransferFunction;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisHRSet;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BinaryNode extends CachingIntermediateNode {
	private static final ALogger log = ALogger.getLogger(BinaryNode.class);

	/**
	 * addChild fills child1 first and child2 second. Most methods call child1 without a null
	 * check, and resolveString, the overlay methods, cleanUp and clone also call child2, so these
	 * need both slots filled.
	 */
	protected Renderer child1 = null, child2 = null;
	/**
	 * Routing compares this field by reference with child1 and child2. Null means no child is
	 * preferred.
	 */
	protected Renderer activeChild = null;
	/**
	 * getImageState creates this on first use, and it is reset to null whenever child1 is removed
	 * so it can be rebuilt from the new child1's state class.
	 */
	private IMutableImageState imageState;

	public BinaryNode() {

	}

	/**
	 * Starting from two empty slots, l becomes child1 and r becomes child2.
	 */
	public BinaryNode(Renderer l, Renderer r) {
		addChild(l);
		addChild(r);
	}

	@Override
	public List<Renderer> getChildren() {
		List<Renderer> v = new ArrayList<>();
		v.add(child1);
		v.add(child2);
		return v;
	}

	@Override
	public List<Renderer> getVisibleChildren() {
		return getChildren();
	}

	@Override
	public void addChild(Renderer r) {
		// A third call overwrites child2 rather than adding a slot, because only child1 being null
		// is tested.
		if (child1 == null)
			child1 = r;
		else
			child2 = r;
	}

	@Override
	public void setChild(Renderer r, int idx) {
		// Any index other than 0, such as 1 or 5, targets child2. Unlike removeChild, this does
		// not reset imageState.
		if (idx == 0)
			child1 = r;
		else
			child2 = r;
	}

	@Override
	public void removeChild(Renderer r) {
		// Each slot is checked on its own. A matching intermediate child is replaced by its own
		// first child, a matching leaf empties the slot, and a non-matching intermediate child has
		// the removal passed down to it.
		if (child1 == r) {
			imageState = null;
			child1.invalidate();
			if (child1 instanceof IntermediateNode) {
				Renderer old = child1;
				// For example, if child1 is a node over (A, B), then after removing that node A
				// sits in child1. The old node then drops A through removeSubtree, so A stays
				// attached only here and B leaves the tree.
				child1 = ((IntermediateNode) child1).getChildren().get(0);
				((IntermediateNode) old).removeSubtree(child1);
			} else {
				child1 = null;
			}
		} else if (child1 instanceof IntermediateNode) {
			((IntermediateNode) child1).removeChild(r);
		}
		if (child2 == r) {
			child2.invalidate();
			if (child2 instanceof IntermediateNode) {
				Renderer old = child2;
				child2 = ((IntermediateNode) child2).getChildren().get(0);
				((IntermediateNode) old).removeSubtree(child2);
			} else {
				child2 = null;
			}
		} else if (child2 instanceof IntermediateNode) {
			((IntermediateNode) child2).removeChild(r);
		}
	}

	@Override
	public void removeSubtree(Renderer r) {
		// Unlike removeChild, a matching child is dropped whole, without invalidating it or
		// promoting its children.
		if (child1 == r) {
			child1 = null;
			imageState = null;
		} else if (child1 instanceof IntermediateNode) {
			((IntermediateNode) child1).removeSubtree(r);
		}
		if (child2 == r) {
			child2 = null;
		} else if (child2 instanceof IntermediateNode) {
			((IntermediateNode) child2).removeSubtree(r);
		}
	}

	@Override
	public TransferFunction getTransferFunction() {
		if (activeChild != null)
			return activeChild.getTransferFunction();
		else
			return child1.getTransferFunction();
	}

	@Override
	public Renderer getLeaf() {
		if (activeChild != null)
			return activeChild.getLeaf();
		else
			return child1.getLeaf();
	}

	@Override
	public IImageInformation getImageInformation() {
		if (activeChild != null)
			return activeChild.getImageInformation();
		else
			return child1.getImageInformation();
	}

	@Override
	public boolean handleHotRegionPressed(String hrName, Rectangle bounds, MouseEvent e, View v) {
		boolean ret;
		// Routing rule shared by the hot-region methods: child1 alone when it is active or child2
		// is empty, child2 alone when it is active, and both otherwise.
		if (activeChild == child1 || child2 == null)
			ret = child1.handleHotRegionPressed(hrName, bounds, e, v);
		else if (activeChild == child2)
			ret = child2.handleHotRegionPressed(hrName, bounds, e, v);
		else {
			ret = child1.handleHotRegionPressed(hrName, bounds, e, v);
			// Here both children are called before the results are combined with OR, so the second
			// child sees the event even if the first one handled it.
			ret |= child2.handleHotRegionPressed(hrName, bounds, e, v);
		}
		return ret;
	}

	@Override
	public boolean handleHotRegionReleased(String hr, MouseEvent e, int dxAbs, int dyAbs, View v) {
		boolean ret;
		if (activeChild == child1 || child2 == null)
			ret = child1.handleHotRegionReleased(hr, e, dxAbs, dyAbs, v);
		else if (activeChild == child2)
			ret = child2.handleHotRegionReleased(hr, e, dxAbs, dyAbs, v);
		else {
			ret = child1.handleHotRegionReleased(hr, e, dxAbs, dyAbs, v);
			ret |= child2.handleHotRegionReleased(hr, e, dxAbs, dyAbs, v);
		}
		return ret;
	}

	@Override
	public boolean handleHotRegionDragged(String hr, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel, View v) {
		boolean ret;
		if (activeChild == child1 || child2 == null)
			ret = child1.handleHotRegionDragged(hr, e, dxAbs, dyAbs, dxRel, dyRel, v);
		else if (activeChild == child2)
			ret = child2.handleHotRegionDragged(hr, e, dxAbs, dyAbs, dxRel, dyRel, v);
		else {
			ret = child1.handleHotRegionDragged(hr, e, dxAbs, dyAbs, dxRel, dyRel, v);
			ret |= child2.handleHotRegionDragged(hr, e, dxAbs, dyAbs, dxRel, dyRel, v);
		}
		return ret;
	}

	@Override
	public boolean handleTEvent(TEvent e, Object o, int flags, View v) {
		boolean ret;
		// The children receive the event first, in the same routing as the hot-region methods, and
		// then the inherited handler runs in every branch.
		if (activeChild != child1 && child2 != null) {
			if (activeChild == child2) {
				ret = child2.handleTEvent(e, o, flags, v);
				ret |= super.handleTEvent(e, o, flags, v);
			} else {
				ret = child1.handleTEvent(e, o, flags, v);
				ret |= child2.handleTEvent(e, o, flags, v);
				ret |= super.handleTEvent(e, o, flags, v);
			}
		} else {
			ret = child1.handleTEvent(e, o, flags, v);
			ret |= super.handleTEvent(e, o, flags, v);
		}
		return ret;
	}

	@Override
	public boolean wantsMouseWheelEvent(MouseWheelEvent mouseWheelEvent) {
		if (activeChild == child1 || child2 == null)
			return child1.wantsMouseWheelEvent(mouseWheelEvent);
		if (activeChild == child2)
			return child2.wantsMouseWheelEvent(mouseWheelEvent);
		// Because || short-circuits, child2 is asked only when child1 declines. handleMouseWheel,
		// by contrast, calls both children.
		return child1.wantsMouseWheelEvent(mouseWheelEvent) || child2.wantsMouseWheelEvent(mouseWheelEvent);
	}

	@Override
	public boolean handleMouseWheel(MouseWheelEvent mouseWheelEvent, View view) {
		if (activeChild == child1 || child2 == null)
			return child1.handleMouseWheel(mouseWheelEvent, view);
		if (activeChild == child2)
			return child2.handleMouseWheel(mouseWheelEvent, view);
		boolean isHandled = child1.handleMouseWheel(mouseWheelEvent, view);
		isHandled |= child2.handleMouseWheel(mouseWheelEvent, view);
		return isHandled;
	}

	@Override
	public VisHRSet getHRSet(VisHRSet oldset, Vis2 vis2, View v) {
		// Hot regions come only from child1, whatever activeChild is.
		return child1.getHRSet(oldset, vis2, v);
	}

	@Override
	public Object resolveString(String tag) {
		// Both children are queried, but a non-null value from child1 wins over child2's.
		Object val1 = child1.resolveString(tag);
		Object val2 = child2.resolveString(tag);
		if (val1 != null)
			return val1;
		return val2;
	}

	@Override
	public void addOverlay(Overlay o) {
		// New overlays go to a single child, but removeOverlay asks both children, so removal
		// works whichever child holds the overlay.
		if (activeChild != null) {
			activeChild.addOverlay(o);
		} else {
			child1.addOverlay(o);
		}
	}

	@Override
	public void removeOverlay(Overlay o) {
		child1.removeOverlay(o);
		child2.removeOverlay(o);
	}

	@Override
	public List<Overlay> getOverlays() {
		// child1's overlays come first in the list, followed by child2's.
		List<Overlay> result = new ArrayList<>(child1.getOverlays());
		result.addAll(child2.getOverlays());
		return result;
	}

	@Override
	public void paintOverlays(RGBBufferedImageHolder bih, Collection<Overlay> exclude, boolean select) {
		child1.paintOverlays(bih, exclude, select);
		child2.paintOverlays(bih, exclude, select);
	}

	@Override
	public IMutableImageState getImageState() {
		if (imageState == null) {
			// The new state is created reflectively from the chosen child's state class, so that
			// class needs an accessible no-argument constructor. On failure the error is logged
			// and null is returned, and the next call tries again.
			try {
				if (activeChild != null)
					imageState = (IMutableImageState) activeChild.getImageState().getClass().newInstance();
				else
					imageState = (IMutableImageState) child1.getImageState().getClass().newInstance();
			} catch (Exception e) {
				log.error("BinaryNode", e);
			}
		}
		return imageState;
	}

	public void setImageState(IMutableImageState imageState) {
		this.imageState = imageState;
	}

	@Override
	public void updateImageState() {
		IMutableImageState res = getImageState();
		// The node's own state is set to what the two children's states have in common.
		res.setToCommon(child1.getImageState(), child2.getImageState());
	}

	@Override
	public void getOptimumOutputSize(SnapOutputGeometry sog) {
		// The aspect ratio stays locked even when activeChild alone decides the size.
		sog.aspectRatioChangeAllowed = false;
		if (activeChild != null) {
			activeChild.getOptimumOutputSize(sog);
			return;
		}
		child1.getOptimumOutputSize(sog);
		int w1 = sog.destinationWidth;
		int h1 = sog.destinationHeight;
		child2.getOptimumOutputSize(sog);
		// child1's size is kept only if it is larger in both dimensions. For example, 512x512
		// against 256x300 gives 512x512, but 512x512 against 256x600 keeps 256x600. All other sog
		// fields are left as child2 set them.
		if (w1 > sog.destinationWidth && h1 > sog.destinationHeight) {
			sog.destinationHeight = h1;
			sog.destinationWidth = w1;
		}
	}

	@Override
	public void storeOverlaysToSnapshot(ViewSnapshot snap, SnapOutputGeometry sog) {
		child1.storeOverlaysToSnapshot(snap, sog);
		child2.storeOverlaysToSnapshot(snap, sog);
	}

	@Override
	public void cleanUp() {
		// Both children are cleaned before the links are cleared, so the node needs new children
		// before any further use.
		child1.cleanUp();
		child2.cleanUp();
		child1 = null;
		child2 = null;
		activeChild = null;
	}

	@Override
	public BinaryNode clone() {
		BinaryNode r = (BinaryNode) super.clone();
		// Children are deep-cloned. activeChild points to the clone's matching child.
		r.child1 = child1.clone();
		r.child2 = child2.clone();
		if (activeChild != null && activeChild == child1)
			r.activeChild = r.child1;
		else if (activeChild != null && activeChild == child2)
			r.activeChild = r.child2;
		return r;
	}

	@Override
	public PickingResult pick(double x, double y) {
		if (activeChild != null) {
			// Picking follows the same active-or-first-child choice as the other single-answer
			// queries.
			return activeChild.pick(x, y);
		} else {
			return child1.pick(x, y);
		}
	}
}
