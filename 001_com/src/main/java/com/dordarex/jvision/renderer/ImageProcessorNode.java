/*
 * Base for renderer nodes that sit over exactly one child and process its image. Nearly every
 * query, event and state change is forwarded to that child, so image information, lookup table,
 * overlays, validity and cache geometry all belong to the child. Subclasses keep processed raw
 * pixels in cachedByteRaw or cachedShortRaw. The raw8ToRGB and raw16ToRGB wrappers draw from that
 * cache when its size matches, and otherwise fetch unprocessed data from the child. removeChild
 * keeps the single-child chain connected when a node below is taken out, and cleanUp releases the
 * child and both caches.
 */
package com.dordarex.jvision.renderer;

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

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ImageProcessorNode extends IntermediateNode {

    /**
     * The only child. Most methods dereference it without a null check, so it must be set before
     * use; cleanUp or removeSubtree can set it to null.
     */
    protected Renderer child = null;

    /**
     * Processed 8-bit raw data from the latest processing pass, packed with a line length equal to
     * its width. It is dropped when a conversion finds a length different from width*height.
     */
    protected byte[] cachedByteRaw;

    /**
     * 16-bit counterpart of cachedByteRaw, with the same packing and size rule.
     */
    protected short[] cachedShortRaw;

    public ImageProcessorNode() {
    }

    ImageProcessorNode(Renderer r) {
        addChild(r);
    }

    /**
     * Returns a new one-element list on each call, so changes to that list do not reach the node;
     * the element is null when no child is set.
     */
    @Override
    public List<Renderer> getChildren() {
        List<Renderer> v = new ArrayList<>();
        v.add(child);
        return v;
    }

    @Override
    public Renderer getLeaf() {
        return child.getLeaf();
    }

    @Override
    public IImageInformation getImageInformation() {
        return child.getImageInformation();
    }

    @Override
    public List<Renderer> getVisibleChildren() {
        return getChildren();
    }

    /**
     * Replaces the current child instead of appending, because the node holds only one.
     */
    @Override
    public final void addChild(Renderer r) {
        child = r;
    }

    /**
     * The index is ignored, so any position replaces the single child.
     */
    @Override
    public void setChild(Renderer r, int idx) {
        addChild(r);
    }

    /**
     * When the target is the direct child and itself has children, that child's first child is
     * promoted into its place, and the old child drops its reference through removeSubtree. With A
     * over F over L, removing F leaves A over L, invalidates both F and L, and sets F's child to
     * null. A target without children leaves this node with no child. A target further down is
     * searched for recursively.
     */
    @Override
    public void removeChild(Renderer r) {
        if (child == r) {
            child.invalidate();
            if (child instanceof IntermediateNode) {
                Renderer old = child;
                child =
                        ((IntermediateNode) child)
                                        .getChildren()
                                        .get(0);
                child.invalidate();
                ((IntermediateNode) old)
                        .removeSubtree(child);
            } else {
                child = null;
            }
        } else if (child instanceof IntermediateNode) {
            ((IntermediateNode) child).removeChild(r);
        }
    }

    /**
     * Unlike removeChild, this detaches the matching child together with everything below it and
     * promotes nothing.
     */
    @Override
    public void removeSubtree(Renderer r) {
        if (child == r) {
            child = null;
        } else if (child instanceof IntermediateNode) {
            ((IntermediateNode) child).removeSubtree(r);
        }
    }

    @Override
    public TransferFunction getTransferFunction() {
        return child.getTransferFunction();
    }

    /**
     * The cache is used only when its length equals width*height; for example, 300 x 200 needs
     * 60000 entries. It is read from offset 0 with line length width and written into dest at iofs
     * and iline. A cache of any other length is discarded so that later calls stop trying it.
     * Otherwise the child's unprocessed byte data (type hint 1) is requested with dest's length
     * and the destination's offset and line length.
     */
    protected void raw8ToRGB(int width, int height, boolean preview, int[] dest, int iofs, int iline) {
        if (cachedByteRaw != null) {
            if (cachedByteRaw.length == width * height) {
                raw8ToRGB(
                        cachedByteRaw,
                        width,
                        height,
                        0,
                        width,
                        child.getLUTForRaw(),
                        dest, iofs, iline);
                return;
            } else {
                cachedByteRaw = null;
            }
        }
        // if no cached buffer ready, call default.
        raw8ToRGB(
                (byte[]) child.getRaw(width, height, iofs, iline, dest.length, 1, preview),
                width, height,
                iofs, iline,
                child.getLUTForRaw(),
                dest, iofs, iline);
    }

    /**
     * Same cache rule as raw8ToRGB, applied to cachedShortRaw, falling back to the child's short
     * data requested with type hint 2.
     */
    protected void raw16ToRGB(int width, int height, boolean preview, int[] dest, int iofs, int iline) {
        if (cachedShortRaw != null) {
            if (cachedShortRaw.length == width * height) {
                raw16ToRGB(
                        cachedShortRaw,
                        width,
                        height,
                        0,
                        width,
                        child.getLUTForRaw(),
                        dest,
                        iofs, iline);
                return;
            } else {
                cachedShortRaw = null;
            }
        }
        // if no cached buffer ready, call default.
        raw16ToRGB(
                (short[]) child.getRaw(width, height, iofs, iline, dest.length, 2, preview),
                width, height,
                iofs, iline,
                child.getLUTForRaw(),
                dest, iofs, iline);
    }

    /**
     * RGB data is not cached here; each call asks the child for int data with type hint 0 and
     * copies it using the destination's offset and line length.
     */
    protected void rawRGBToRGB(int width, int height, boolean preview, int[] dest, int iofs, int iline) {
        rawRGBToRGB(
                (int[]) child.getRaw(width, height, iofs, iline, dest.length, 0, preview),
                width, height,
                iofs, iline,
                dest, iofs, iline);
    }

    @Override
    public void setRawBuffer(Object o) {
        child.setRawBuffer(o);
    }

    @Override
    public int[] getLUTForRaw() {
        return child.getLUTForRaw();
    }

    @Override
    public int getRawContentType() {
        return child.getRawContentType();
    }

    @Override
    public int getMaxRawValue() {
        return child.getMaxRawValue();
    }

    @Override
    public IMutableImageState getImageState() {
        return child.getImageState();
    }

    @Override
    public MousePositionDestination getMouseFollower() {
        return child.getMouseFollower();
    }

    @Override
    public List<Overlay> getOverlays() {
        return child.getOverlays();
    }

    @Override
    public void paintOverlays(RGBBufferedImageHolder bih, Collection<Overlay> exclude, boolean select) {
        child.paintOverlays(bih, exclude, select);
    }

    @Override
    public boolean handleHotRegionPressed(String hr, Rectangle bounds, MouseEvent e, View v) {
        return child.handleHotRegionPressed(hr, bounds, e, v);
    }

    @Override
    public boolean handleHotRegionReleased(String hr, MouseEvent e, int dxAbs, int dyAbs, View v) {
        return child.handleHotRegionReleased(hr, e, dxAbs, dyAbs, v);
    }

    @Override
    public boolean handleHotRegionDragged(
            String hr,
            MouseEvent e,
            int dxAbs, int dyAbs, int dxRel, int dyRel,
            View v) {
        return child.handleHotRegionDragged(hr, e, dxAbs, dyAbs, dxRel, dyRel, v);
    }

    @Override
    public boolean handleTEvent(TEvent e, Object o, int flags, View v) {
        return child.handleTEvent(e, o, flags, v);
    }

    /**
     * The child is cleaned up before its reference is dropped, so a child must be present; both
     * caches are released as well.
     */
    @Override
    public void cleanUp() {
        child.cleanUp();
        child = null;
        cachedByteRaw = null;
        cachedShortRaw = null;
    }

    @Override
    public void invalidate() {
        child.invalidate();
    }

    @Override
    public boolean isInvalid() {
        return child.isInvalid();
    }

    @Override
    public boolean isCacheGeometryValid(boolean preview, int reqWidth, int reqHeight, int iofs, int iline, int size) {
        return child.isCacheGeometryValid(preview, reqWidth, reqHeight, iofs, iline, size);
    }

    @Override
    public void setCacheGeometry(boolean reqPreview, int reqWidth, int reqHeight, int iofs, int iline, int size) {
        child.setCacheGeometry(reqPreview, reqWidth, reqHeight, iofs, iline, size);
    }

    /**
     * Applies the setting to this node's own state through the superclass and also to the child.
     */
    @Override
    public void fillBackground(boolean fill) {
        super.fillBackground(fill);
        child.fillBackground(fill);
    }

    @Override
    public void setValid() {
        child.setValid();
    }

    @Override
    public VisHRSet getHRSet(VisHRSet oldset, Vis2 vis2, View v) {
        return child.getHRSet(oldset, vis2, v);
    }

    /**
     * The only forwarding method that tolerates a missing child, returning null in that case.
     */
    @Override
    public Object resolveString(String tag) {
        if (child != null) {
            return child.resolveString(tag);
        }
        return null;
    }

    @Override
    public void addOverlay(Overlay o) {
        child.addOverlay(o);
    }

    @Override
    public void removeOverlay(Overlay o) {
        child.removeOverlay(o);
    }

    @Override
    public void getOptimumOutputSize(SnapOutputGeometry sog) {
        child.getOptimumOutputSize(sog);
    }

    @Override
    public void storeOverlaysToSnapshot(ViewSnapshot snap, SnapOutputGeometry sog) {
        child.storeOverlaysToSnapshot(snap, sog);
    }

    /**
     * The child subtree is cloned too, so the copy shares no renderers with the original.
     */
    @Override
    public ImageProcessorNode clone() {
        ImageProcessorNode r = (ImageProcessorNode) super.clone();
        r.child = child.clone();
        return r;
    }

    @Override
    public PickingResult pick(double x, double y) {
        return child.pick(x, y);
    }

}
