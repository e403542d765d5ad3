/*
 * Presents a list of child renderers as a sequence in which only one, the active child, is
 * painted, picked and queried at a time. Most rendering, overlay, snapshot and image-state calls
 * go straight to that child, while invalidation, cache geometry, background fill and hot-region
 * mouse handling go to every child. Navigation arrives as TEvents (next, previous, go to index,
 * best match by index or fraction) or as mouse wheel turns that are turned into next/previous
 * events. Each of these paths ends in selectChild, which sets activeChild and activeChildIndex
 * together. After a successful next/previous step, an internal prefetch event is posted to the
 * node's own handler, which calls the overridable prefetchImage three positions further on.
 */
package com.dordarex.jvision.renderer;

import com.renvorio.pacs.base.swing.util.ModifierKeys;
import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.MousePositionDestination;
import com.dordarex.jvision.image.PickingResult;
import com.dordarex.jvision.image.SnapOutputGeometry;
import com.dordarex.jvision.image.TransferFunction;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisHRSet;
import com.dordarex.util.expressions.IEvaluableData;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.collections4.iterators.SingletonIterator;
import org.dcm4che3.data.Attributes;

/**
 * A node that shows one of its children at a time.
 */
public class SelectorNode extends IntermediateNode implements OrderedImageSequence, IEvaluableData {

    /**
     * We use this to inform listeners when the position changes.
     */
    private ArrayList<SelectorNodePositionListener> positionListeners = new ArrayList<SelectorNodePositionListener>(2);

    /**
     * WAIT_TILL_AVAILABLE switches and then blocks until an IRDCRenderer child has loaded its
     * image. DO_IF_AVAILABLE refuses to switch to a child whose image is not loaded. SELECT
     * switches without waiting.
     */
    public enum SelectionPolicy {
        WAIT_TILL_AVAILABLE, DO_IF_AVAILABLE, SELECT;
    }

    /**
     * Engine used to create and send the internal prefetch events.
     */
    private IEventEngine engine = EventEngineFactory.getInstance();

    /**
     * Receives this node's prefetch events. It serves as its own single-listener provider, so an
     * event whose destination is this provider reaches only this handler.
     */
    private class EventHandler implements IEventListener, IEventListenerProvider<IEventListener> {
        @Override
        public IListenerSynchronization getSync() {
            return null;
        }

        @Override
        public boolean handleEvent(IEvent event) {
            // The payload is the index that was just selected. For example, a step forward from 4
            // to 5 carries 5 and prefetches index 8; a step back from 2 to 1 carries 1 and passes
            // -2.
            if (event.getEventID() == EVENTID_PREFETCH_NEXT_CHILD) {
                int actual = (Integer) event.getPayload();
                prefetchImage(actual + 3);
            } else if (event.getEventID() == EVENTID_PREFETCH_PREVIOUS_CHILD) {
                int actual = (Integer) event.getPayload();
                prefetchImage(actual - 3);
            }
            // Returns false for every event, including the two it acts on.
            return false;
        }

        @Override
        public Iterator<IEventListener> iterator() {
            // Yields this handler exactly once, with removal through the iterator disabled.
            return new SingletonIterator<IEventListener>(this, false);
        }

        @Override
        public Iterator<IEventListener> iterator(IEvent event, String suffix) {
            return new SingletonIterator<IEventListener>(this, false);
        }
    }

    private IEventListenerProvider<IEventListener> listener = new EventHandler();

    /**
     * Hook that does nothing here. The index it receives is not clamped, so it may be negative or
     * past the last child.
     */
    protected void prefetchImage(int imageIndex) {
        // could be overridden by subclasses
    }

    private static final String EVENT_NEXT_CHILD = "RSNNextChild";
    private static final String EVENT_PREVIOUS_CHILD = "RSNPreviousChild";
    private static final String EVENT_BEST_MATCH_CHILD = "RSNBestMatchChildChild";
    private static final String EVENT_GOTO_CHILD = "RSNGotoChild";
    private static final String EVENT_PREFETCH_NEXT_CHILD = "PrefetchNextChild";
    private static final String EVENT_PREFETCH_PREVIOUS_CHILD = "PrefetchPreviousChild";
    /**
     * Navigation IDs come from TEvent, while the two prefetch IDs below come from the event engine
     * and are used only with engine-internal events.
     */
    public static final int EVENTID_GOTO_CHILD = TEvent.getThisEventID(EVENT_GOTO_CHILD);

    public static final int EVENTID_NEXT_CHILD = TEvent.getThisEventID(EVENT_NEXT_CHILD);

    public static final int EVENTID_PREVIOUS_CHILD = TEvent.getThisEventID(EVENT_PREVIOUS_CHILD);

    public static final int EVENTID_BEST_MATCH_CHILD = TEvent.getThisEventID(EVENT_BEST_MATCH_CHILD);

    private static int EVENTID_PREFETCH_NEXT_CHILD = EventEngineFactory.getInstance().getEventID(
            EVENT_PREFETCH_NEXT_CHILD);
    private static int EVENTID_PREFETCH_PREVIOUS_CHILD = EventEngineFactory.getInstance().getEventID(
            EVENT_PREFETCH_PREVIOUS_CHILD);

    protected Renderer activeChild = null; // could be null when all children
    // of this node have been removed

    protected volatile int activeChildIndex = -1; // -1 if invalid

    /**
     * Position in this list is the sequence position reported by getCurrentPosition and used by
     * selectChild.
     */
    protected List<Renderer> children = new ArrayList<Renderer>(256);
    /**
     * When true, addChild synchronizes each newly added child with the currently active one.
     */
    private boolean autoSyncOnAdd = true;

    /**
     * Default constructor. The selector node does not listen to mouse wheel events.
     */
    public SelectorNode() {
        this(false);
    }

    /**
     * This constructor allows to specify if the Selector node should listen to
     * mouse wheel events.
     *
     * @param listenToMouseWheel true if mouse wheel events should be handled
     */
    public SelectorNode(boolean listenToMouseWheel) {
        setName("RENDERER_SELECTOR_NAME");
        this.listenToMouseWheel = listenToMouseWheel;
    }

    public void setAutoSyncOnAdd(boolean autoSync) {
        autoSyncOnAdd = autoSync;
    }

    @Override
    public void addChild(Renderer r) {
        children.add(r);
        // Names count from one: the first child added is named "child1".
        r.setName("child" + children.size()); //$NON-NLS-1$
        // The first child added becomes active, so a non-empty node normally has an active child.
        if (activeChild == null) {
            activeChild = r;
            activeChildIndex = children.indexOf(activeChild);
        } else if (autoSyncOnAdd && r != activeChild) {
            // If the active child is a WaitingForFrameRendererAdapter, the adapter synchronizes
            // with this whole node instead of the new child synchronizing with it.
            if (activeChild instanceof WaitingForFrameRendererAdapter) {
                WaitingForFrameRendererAdapter waiting_r = (WaitingForFrameRendererAdapter) activeChild;
                waiting_r.synchronizeWith(this);
            } else {
                r.synchronizeWith(activeChild);
            }
        }
    }

    @Override
    public void addOverlay(Overlay o) {
        activeChild.addOverlay(o);
    }

    @Override
    public List<Renderer> getChildren() {
        // Returns a copy, so adding to or removing from the result does not change this node's
        // children.
        return new Vector<Renderer>(children);
    }

    @Override
    public TransferFunction getTransferFunction() {
        return activeChild.getTransferFunction();
    }

    @Override
    public VisHRSet getHRSet(VisHRSet oldset, Vis2 vis2, View v) {
        return activeChild.getHRSet(oldset, vis2, v);
    }

    @Override
    public void getOptimumOutputSize(SnapOutputGeometry sog) {
        activeChild.getOptimumOutputSize(sog);
    }

    @Override
    public List<Overlay> getOverlays() {
        return activeChild.getOverlays();
    }

    @Override
    public Object getRaw(int width, int height, int iofs, int iline, int size, int typeHint, boolean preview) {
        return activeChild.getRaw(width, height, iofs, iline, size, typeHint, preview);
    }

    @Override
    public List<Renderer> getVisibleChildren() {
        // When the flag is set, every child is reported as visible rather than only the active
        // one.
        if (allChildrenVisible) {
            return getChildren();
        }
        Vector<Renderer> v = new Vector<Renderer>();
        v.addElement(activeChild);
        return v;
    }

    /**
     * This field controls the behaviour of the getVisibleChildren() method
     */
    private boolean allChildrenVisible = false;

    @Override
    public void paintOverlays(RGBBufferedImageHolder bih, Collection<Overlay> exclude, boolean select) {
        activeChild.paintOverlays(bih, exclude, select);
    }

    @Override
    public void removeChild(Renderer r) {
        // Matches direct children by identity. Each non-matching IntermediateNode child gets the
        // removal forwarded to it, so the search also descends into subtrees.
        for (int i = 0; i < children.size(); i++) {
            Renderer child = children.get(i);
            if (child == r) {
                if (activeChild == r) {
                    activeChild = null;
                    activeChildIndex = -1;
                }
                child.invalidate();
                // A matched IntermediateNode is collapsed rather than dropped: its first child is
                // detached from it with removeSubtree and takes over the same slot. For example,
                // removing a wrapper at index 2 leaves its first child at index 2, and that child
                // becomes active if the wrapper was.
                if (child instanceof IntermediateNode) {
                    Renderer old = child;
                    child = ((IntermediateNode) child).getChildren().get(0);
                    child.invalidate();
                    ((IntermediateNode) old).removeSubtree(child);
                    children.set(i, child);
                    if (activeChild == null) {
                        activeChild = child;
                        activeChildIndex = children.indexOf(activeChild);
                    }
                    return;
                } else {
                    children.remove(i);
                    if (!children.isEmpty()) {
                        if (activeChild == null) {
                            // Picks the previous neighbour as the new active child. Removing the
                            // active child at index 3 of 5 activates the child that was at index
                            // 2; removing index 0 activates the child that moved into index 0.
                            activeChild = children.get(Math.max(i - 1, 0));
                            activeChildIndex = children.indexOf(activeChild);
                        }
                    }
                }
                return;
            } else if (child instanceof IntermediateNode) {
                ((IntermediateNode) child).removeChild(r);
            }
        }
    }

    @Override
    public void removeOverlay(Overlay o) {
        activeChild.removeOverlay(o);
    }

    @Override
    public void removeSubtree(Renderer r) {
        // Works like removeChild, but a matched child is always removed together with its whole
        // subtree instead of being collapsed into its first child.
        for (int i = 0; i < children.size(); i++) {
            Renderer child = children.get(i);
            if (child == r) {
                if (activeChild == r) {
                    activeChild = null;
                    activeChildIndex = -1;
                }
                children.remove(i);
                if (!children.isEmpty()) {
                    if (activeChild == null) {
                        activeChild = children.get(Math.max(i - 1, 0));
                        activeChildIndex = children.indexOf(activeChild);
                    }
                }
                return;
            } else if (child instanceof IntermediateNode) {
                ((IntermediateNode) child).removeChild(r);
            }
        }
    }

    /**
     * Replaces the child at the specified position, or appends it if the
     * position equals the number of children.
     *
     * @param r   New child
     * @param idx Position of the child
     */
    @Override
    public void setChild(Renderer r, int idx) {
        // When the replaced slot held the active child, the new renderer becomes active at the
        // same index. All children are then invalidated.
        if (children.size() > idx) {
            if (activeChild == children.get(idx)) {
                activeChild = r;
            }
            children.set(idx, r);
            invalidate();
        } else if (children.size() == idx) {
            children.add(r);
            if (activeChild == null) {
                activeChild = r;
            }
        }
    }

    @Override
    public void storeOverlaysToSnapshot(ViewSnapshot snap, SnapOutputGeometry sog) {
        activeChild.storeOverlaysToSnapshot(snap, sog);
    }

    @Override
    public void storeToSnapshot(ViewSnapshot snap, SnapOutputGeometry sog) {
        activeChild.storeToSnapshot(snap, sog);
    }

    @Override
    public void updateImageState() {
        activeChild.updateImageState();
    }

    @Override
    public IMutableImageState getImageState() {
        return activeChild.getImageState();
    }

    @Override
    public void setRawBuffer(Object o) {
        activeChild.setRawBuffer(o);
    }

    @Override
    public int[] getLUTForRaw() {
        return activeChild.getLUTForRaw();
    }

    @Override
    public int getRawContentType() {
        return activeChild.getRawContentType();
    }

    @Override
    public int getMaxRawValue() {
        return activeChild.getMaxRawValue();
    }

    @Override
    public MousePositionDestination getMouseFollower() {
        return activeChild.getMouseFollower();
    }

    /**
     * Returns the active child of this node.
     *
     * @return the active child, or null if there is none
     */
    public Renderer getActiveChild() {
        return activeChild;
    }

    private boolean orderChangeAllowed = false;

    @Override
    public synchronized boolean handleHotRegionPressed(String hr, Rectangle bounds, MouseEvent e, View v) {
        boolean ret = false;
        // Offered to every child, not just the active one. The results are OR-ed, so the press
        // counts as handled if any child handled it.
        for (int i = 0; i < children.size(); i++) {
            ret |= children.get(i).handleHotRegionPressed(hr, bounds, e, v);
        }
        return ret;
    }

    @Override
    public synchronized boolean handleHotRegionReleased(String hr, MouseEvent e, int dxAbs, int dyAbs, View v) {
        boolean ret = false;
        for (int i = 0; i < children.size(); i++) {
            ret |= children.get(i).handleHotRegionReleased(hr, e, dxAbs, dyAbs, v);
        }
        return ret;
    }

    @Override
    public synchronized boolean handleHotRegionDragged(String hr, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel, View v) {
        boolean ret = false;
        for (int i = 0; i < children.size(); i++) {
            ret |= children.get(i).handleHotRegionDragged(hr, e, dxAbs, dyAbs, dxRel, dyRel, v);
        }
        return ret;
    }

    @Override
    public boolean handleTEvent(TEvent e, Object o, int flags, View v) {
        // A destination ID of 0 addresses any node; otherwise only the node whose nodeID matches
        // handles the navigation events.
        if (e.destinationNodeID == 0 || e.destinationNodeID == nodeID) {
            if (e.id == EVENTID_NEXT_CHILD) {
                int idx = activeChildIndex;
                // Already at the last child: nothing moves, and a controller that sent the event
                // is told the step had no effect.
                if (idx == children.size() - 1) {
                    if ((e.source instanceof SelectorNodeController)) {
                        ((SelectorNodeController) e.source).operationNotPossible();
                    }
                } else {
                    // DO_IF_AVAILABLE keeps a step from blocking on an unloaded image. In that
                    // case the step is refused and false is returned.
                    boolean isChildChanged = selectChild(idx + 1, SelectionPolicy.DO_IF_AVAILABLE);
                    if (!isChildChanged || v == null) {
                        return false;
                    }

                    // Prefetching is requested only after the step actually changed the active
                    // child.
                    sentPrefetchEvent(true, idx + 1);

                    v.refreshPresentationObjects();
                    v.delayedRepaint();
                }
            } else if (e.id == EVENTID_PREVIOUS_CHILD) {
                int idx = activeChildIndex;
                if (idx == 0) {
                    if ((e.source instanceof SelectorNodeController)) {
                        ((SelectorNodeController) e.source).operationNotPossible();
                    }
                } else {
                    boolean isChildChanged = selectChild(idx - 1, SelectionPolicy.DO_IF_AVAILABLE);
                    if (!isChildChanged || v == null) {
                        return false;
                    }

                    sentPrefetchEvent(false, idx - 1);

                    v.refreshPresentationObjects();
                    v.delayedRepaint();
                }
            } else if (e.id == EVENTID_BEST_MATCH_CHILD) {
                boolean changed;
                if (o instanceof Integer) {
                    changed = gotoChild((Integer) o, e.source);
                } else {
                    // A value with a decimal point is a fraction of the sequence. With 10
                    // children, "0.5" gives round(4.5) = 5, and "0.0" gives round(-0.5) = 0. "1.0"
                    // gives 10, which gotoChild clamps to 9 while reporting the operation as not
                    // possible.
                    if (((String) o).indexOf('.') >= 0) {
                        // fractional value: relative position within the children
                        changed = gotoChild((int) Math.round(Double.parseDouble((String) o) * children.size() - 0.5),
                                e.source);
                    } else {
                        changed = gotoChild(Integer.parseInt((String) o), e.source);
                    }
                }
                // && binds tighter than ||, so false is returned when there is no view, or when
                // nothing changed and the view has no capture destination.
                if (v == null || !changed && v.getCaptureDestination() == null) {
                    return false;
                }
                v.refreshPresentationObjects();
                v.delayedRepaint();
            }
            // This check is separate from the chain above, so it runs after the navigation
            // branches.
            if (e.id == EVENTID_GOTO_CHILD) {
                boolean isChildChanged = gotoChild((Integer) o, e.source);
                if (!isChildChanged || v == null) {
                    return false;
                }
                v.refreshPresentationObjects();
                v.delayedRepaint();
                v.invalidate();
            } else if (e.id == TEvent.EVENTID_VISUAL_RESET_ALL) {
                if (v != null) {
                    v.refreshPresentationObjects();
                    v.delayedRepaint();
                }

                for (int i = 0; i < children.size(); i++) {
                    children.get(i).handleTEvent(e, o, flags, v);
                }

                return true;
            }

            // An event addressed to this node specifically is handled only by the superclass and
            // is not passed on to the children.
            if (e.destinationNodeID == nodeID) {
                return super.handleTEvent(e, o, flags, v);
            }
        }

        // All other events, including broadcasts not consumed above, go to the superclass and then
        // to each child. The result is true if any of them handled the event.
        boolean ret = super.handleTEvent(e, o, flags, v);
        for (int i = 0; i < children.size(); i++) {
            boolean r = children.get(i).handleTEvent(e, o, flags, v);
            ret |= r;
        }
        return ret;
    }

    private void sentPrefetchEvent(boolean forward, int actual) {
        // The event is addressed to this node's own handler, and its payload is the newly selected
        // index.
        IEvent event = engine.createInternalEvent(forward ? EVENTID_PREFETCH_NEXT_CHILD : EVENTID_PREFETCH_PREVIOUS_CHILD);
        event.setActionInfo(ActionInfo.PROGRESS);
        event.setDestination(listener);
        event.setPayload(actual);
        engine.sendEvent(event);
    }

    /**
     * Clamps an out-of-range index to the nearest end and tells a controller source that the
     * request could not be met exactly. For example, 12 with 10 children selects 9. Selection then
     * uses the waiting policy.
     */
    private boolean gotoChild(int idx, Object source) {
        if (idx < 0) {
            idx = 0;
            if ((source instanceof SelectorNodeController)) {
                ((SelectorNodeController) source).operationNotPossible();
            }
        }
        if (idx >= children.size()) {
            idx = children.size() - 1;
            if ((source instanceof SelectorNodeController)) {
                ((SelectorNodeController) source).operationNotPossible();
            }
        }
        return selectChild(idx);
    }

    public void reset() {
        // Returns to the first child, waiting for its image if it is an IRDCRenderer.
        selectChild(0);
    }

    public void writeCache() {
        return;
    }

    @Override
    public void cleanUp() {
        children = null;
        activeChild = null;
        activeChildIndex = -1;
    }

    @Override
    public void invalidate() {
        // Invalidates every child, not only the active one.
        for (int i = 0; i < children.size(); i++) {
            children.get(i).invalidate();
        }
    }

    @Override
    public boolean isInvalid() {
        return activeChild.isInvalid();
    }

    @Override
    public boolean isCacheGeometryValid(boolean reqPreview, int reqWidth, int reqHeight, int iofs, int iline, int size) {
        return activeChild.isCacheGeometryValid(reqPreview, reqWidth, reqHeight, iofs, iline, size);
    }

    @Override
    public void setCacheGeometry(boolean reqPreview, int reqWidth, int reqHeight, int iofs, int iline, int size) {
        // The requested cache geometry is set on every child, while isCacheGeometryValid checks
        // only the active one.
        for (int i = 0; i < children.size(); i++) {
            children.get(i).setCacheGeometry(reqPreview, reqWidth, reqHeight, iofs, iline, size);
        }
    }

    @Override
    public void fillBackground(boolean fill) {
        super.fillBackground(fill);
        for (int i = 0; i < children.size(); i++) {
            children.get(i).fillBackground(fill);
        }
    }

    @Override
    public void setValid() {
        activeChild.setValid();
    }

    @Override
    public String resolveString(int tag) {
        // Without an active child, tag lookups yield null instead of delegating.
        if (activeChild == null) {
            return null;
        } else {
            return activeChild.getImageInformation().resolveString(tag);
        }
    }

    @Override
    public Attributes resolveStringEnhanced(int[] tagPath, int tag) {
        if (activeChild == null) {
            return null;
        } else {
            return activeChild.getImageInformation().resolveStringEnhanced(tagPath, tag);
        }
    }

    @Override
    public String[] resolveStrings(int tag) {
        if (activeChild == null) {
            return null;
        } else {
            return activeChild.getImageInformation().resolveStrings(tag);
        }
    }

    @Override
    public SelectorNode clone() {
        // Children are cloned one by one. The active child is mapped by position to its clone, so
        // the copy shares no renderers with this node.
        SelectorNode r = (SelectorNode) super.clone();
        int childCount = children.size();
        r.children = new ArrayList<Renderer>(childCount);
        for (int i = 0; i < childCount; i++) {
            r.children.add(children.get(i).clone());
            if (activeChild == children.get(i)) {
                r.activeChild = r.children.get(i);
            }
        }
        r.activeChildIndex = activeChildIndex;
        return r;
    }

    /**
     * Returns the number of children.
     */
    public int getChildCount() {
        return children.size();
    }

    /**
     * Makes the i-th child the active child.
     */
    @SuppressWarnings("Duplicates")
    public boolean selectChild(int index) {
        return selectChild(index, SelectionPolicy.WAIT_TILL_AVAILABLE);
    }

    @SuppressWarnings("Duplicates")
    public boolean selectChild(int index, SelectionPolicy policy) {
        // The index is clamped first, so an out-of-range request selects the nearest end instead
        // of failing.
        int i = getValidIndex(index);

        Renderer newChild = children.get(i);
        // Children that are not IRDCRenderer have no loading state and always count as loaded.
        boolean isImageLoaded = !(newChild instanceof IRDCRenderer) || ((IRDCRenderer) newChild).isImageLoaded();

        // Under DO_IF_AVAILABLE, an unloaded child leaves the active child unchanged.
        if (!isImageLoaded && policy == SelectionPolicy.DO_IF_AVAILABLE) {
            return false;
        }

        Renderer old = activeChild;
        activeChild = newChild;
        activeChildIndex = i;

        // The wait happens after the switch, so activeChild already points to the new child while
        // its image is loading.
        if (activeChild instanceof IRDCRenderer && policy == SelectionPolicy.WAIT_TILL_AVAILABLE) {
            ((IRDCRenderer) activeChild).awaitImageLoaded();
        }

        // Returns true only when a different renderer became active; selecting the current index
        // returns false.
        return old != activeChild;
    }

    /**
     * Clamps to the range from 0 to size minus 1. With no children, every index maps to -1.
     */
    protected int getValidIndex(int index) {
        int validIndex;
        if (index < 0) {
            validIndex = 0;
        } else {
            int childCount = children.size();
            if (index >= childCount) {
                validIndex = childCount - 1;
            } else {
                validIndex = index;
            }
        }
        return validIndex;
    }

    @Override
    public synchronized void paint(RGBBufferedImageHolder bih, int w, int h, int iofs, int iline, boolean preview) {
        activeChild.paint(bih, w, h, iofs, iline, preview);
    }

    @Override
    public PickingResult pick(double x, double y) {
        return activeChild.pick(x, y);
    }

    @Override
    public Renderer getLeaf() {
        return activeChild.getLeaf();
    }

    @Override
    public IImageInformation getImageInformation() {
        return activeChild.getImageInformation();
    }

    public void setOrderChangeAllowed(boolean oc) {
        orderChangeAllowed = oc;
    }

    public boolean isOrderChangeAllowed() {
        return orderChangeAllowed;
    }

    @Override
    public String getMinimumPositionValue() {
        return "0";
    }

    @Override
    public String getMaximumPositionValue() {
        // Becomes "-1" when there are no children.
        return Integer.toString(children.size() - 1);
    }

    @Override
    public String getCurrentPositionValue() {
        // Becomes "-1" while no child is active.
        return Integer.toString(activeChildIndex);
    }

    @Override
    public int getCurrentPosition() {
        return activeChildIndex;
    }

    public boolean isAllChildrenVisible() {
        return allChildrenVisible;
    }

    public void setAllChildrenVisible(boolean b) {
        allChildrenVisible = b;
    }

    /**
     * Informs the position listeners about the current active child index.
     */
    private void broadcastNewPosition() {
        // Called only from handleMouseWheel, after the step was attempted. Listeners therefore
        // receive the resulting index, which is unchanged if the step was refused.
        for (SelectorNodePositionListener snpl : positionListeners) {
            snpl.selectorNodeIndexChanged(activeChildIndex);
        }
    }

    private boolean listenToMouseWheel;

    @Override
    public boolean wantsMouseWheelEvent(MouseWheelEvent e) {
        // Accepts the wheel only with no modifier, Meta alone or Ctrl alone. Shift, or any
        // combination of keys, is refused.
        int modifiers = ModifierKeys.getExtendedModifier(e);
        return listenToMouseWheel && (modifiers == 0 || modifiers == InputEvent.META_DOWN_MASK || modifiers == InputEvent.CTRL_DOWN_MASK);
    }

    @Override
    public boolean handleMouseWheel(MouseWheelEvent e, View v) {
        if (ModifierKeys.isSpacePressed()) {
            // While space is held, the wheel goes to the active child instead of changing the
            // position.
            return activeChild.handleMouseWheel(e, v);
        } else {
            if (e.getWheelRotation() != 0) {
                TEvent event;
                // Negative rotation steps back and positive rotation steps forward. Each event
                // moves at most one child, whatever its magnitude.
                if (e.getWheelRotation() < 0) {
                    event = new TEvent(EVENTID_PREVIOUS_CHILD);
                } else {
                    event = new TEvent(EVENTID_NEXT_CHILD);
                }
                // The step is dispatched through this node's own handleTEvent instead of through
                // the event engine.
                handleTEvent(event, null, 0, v);

                broadcastNewPosition();
                v.delayedRepaint();
                // Any nonzero rotation is reported as consumed, even when the sequence is already
                // at its first or last child.
                return true;
            }
        }
        return false;
    }

    public void registerIndexListener(SelectorNodePositionListener snpl) {
        // The list accepts duplicates, so a listener registered twice is notified twice.
        // Unregistering removes only the first occurrence.
        positionListeners.add(snpl);
    }

    public void unRegisterIndexListener(SelectorNodePositionListener snpl) {
        positionListeners.remove(snpl);
    }

}
