/*
 * Inserts an ImageFilterOperator between a renderer and its single child, so that the child's raw
 * grey-value pixels are filtered before they are painted, stored to a snapshot or handed to a
 * parent through getRaw. When the child's cache geometry is stale or the child is marked invalid,
 * filter8 or filter16 pulls raw data from the child and filters it into a fresh array. That array
 * is stored in the inherited cachedByteRaw or cachedShortRaw, and the inherited raw8ToRGB and
 * raw16ToRGB turn it into RGB through the child's lookup table. Validity and cache geometry belong
 * to the child, so setFilter invalidates the child to force a refilter, and paint and getRaw mark
 * it valid afterwards. Events addressed to this node can replace the filter or unlink the node
 * from the view's renderer tree; other events go down to the child.
 */
package com.dordarex.jvision.renderer;

import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IRegionInfoSource;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.SnapOutputGeometry;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.renderer.filter.ImageFilterOperator;
import com.dordarex.jvision.renderer.filter.ImageFilterOperatorFactory;
import com.dordarex.jvision.toptoolbar.FilterActions;

public class ImageFilterNode extends ImageProcessorNode {

    private static final ALogger log = ALogger.getLogger(ImageFilterNode.class);

    /**
     * Operator applied to the raw data. While it is null, getName reports plain "Filter",
     * getFilterName returns null and isFilterActive is false.
     */
    private ImageFilterOperator filter = null;

    public ImageFilterNode() {}

    ImageFilterNode(Renderer r) {
        super(r);
    }

    @Override
    public void updateImageState() {
        child.updateImageState();
    }

    @Override
    public IRegionInfoSource getRegionSource() {
        return child.getRegionSource();
    }

    @Override
    public String getName() {
        if (filter == null) {
            return "Filter";
        } else {
            return "Filter/" + filter.getComponentName();
        }
    }

    public String getFilterName() {
        return filter != null ? filter.getComponentName() : null;
    }

    public boolean isFilterActive() {
        return filter != null;
    }

    /**
     * Null is accepted and clears the filter. Invalidating the child, when there is one, makes the
     * next paint refilter instead of reusing a cache produced by the previous operator.
     */
    public void setFilter(ImageFilterOperator ifm) {
        filter = ifm;
        if (child != null) {
            child.invalidate();
        }
    }

    /**
     * Fetches byte raw data (type hint 1) of the requested geometry from the child and filters it
     * into a new array of the same size, using the child's maximum raw value and offset. The
     * result replaces cachedByteRaw. A filter must be set before this runs.
     */
    private void filter8(
            int width,
            int height,
            int iofs,
            int iline,
            int size,
            boolean preview) {
        log.trace("re-filter...");
        byte[] data = (byte[]) child.getRaw(width, height, iofs, iline, size, 1, preview);
        byte[] dest = new byte[size];
        filter.applyFilter(
                data,
                dest,
                width,
                height,
                iofs,
                iline,
                child.getMaxRawValue(),
                child.getRawValueOffset());
        cachedByteRaw = dest;
    }

    /**
     * Same as filter8 for 16-bit data: it requests type hint 2 from the child and stores the
     * filtered shorts in cachedShortRaw.
     */
    private void filter16(
            int width,
            int height,
            int iofs,
            int iline,
            int size,
            boolean preview) {
        log.trace("re-filter...");
        short[] data = (short[]) child.getRaw(width, height, iofs, iline, size, 2, preview);
        short[] dest = new short[size];
        filter.applyFilter(
                data,
                dest,
                width,
                height,
                iofs,
                iline,
                child.getMaxRawValue(),
                child.getRawValueOffset());
        cachedShortRaw = dest;
    }

    private void filterRGB(int width, int height, int iofs, int iline, int size, boolean preview) {
    }

    /**
     * Refilters only when the child's cache geometry does not match this request or the child is
     * invalid. It then converts the cached raw data into the holder's pixel array at the caller's
     * offset and line length.
     */
    @Override
    public void paint(
            RGBBufferedImageHolder bih,
            int w, int h,
            int iofs, int iline,
            boolean preview) {
        if (
                !isCacheGeometryValid(preview, w, h, iofs, iline, bih.numPixels) || isInvalid()) {
            // The filtered buffer is built tightly packed, with offset 0 and line length w, so its
            // length is w*h, and the conversion helpers reuse it only at exactly that length. For
            // a 512 x 400 request the cache holds 204800 values, which are then written into
            // bih.data at iofs with stride iline.
            switch (child.getRawContentType()) {
                case 0: // RGB
                    filterRGB(w, h, 0, w, w * h, preview);
                    break;
                case 1: // byte
                    filter8(w, h, 0, w, w * h, preview);
                    break;
                case 2: // short
                    filter16(w, h, 0, w, w * h, preview);
                    break;
            }
        }
        // The conversion is chosen by the child's content type whether or not a refilter happened,
        // so a still-valid cache is redrawn without running the filter again.
        switch (child.getRawContentType()) {
            case 0:
                rawRGBToRGB(w, h, preview, bih.data, iofs, iline);
                break;
            case 1:
                raw8ToRGB(w, h, preview, bih.data, iofs, iline);
                break;
            case 2:
                raw16ToRGB(w, h, preview, bih.data, iofs, iline);
                break;
        }
        // Marks the child valid so the next paint with the same geometry skips the filter step.
        setValid();
    }

    /**
     * Answers a parent asking for raw data: it refilters when the child's cache geometry does not
     * match the requested one, marks the child valid and then answers by content type. When the
     * caller asks for a different representation than the child holds, for example type hint 0 on
     * byte data, the result is an RGB int array of the requested size built through raw8ToRGB or
     * raw16ToRGB. An unknown content type yields null.
     */
    @Override
    public Object getRaw(
            int width,
            int height,
            int iofs,
            int iline,
            int size,
            int typeHint,
            boolean preview) {
        switch (child.getRawContentType()) {
            case 0:
                if (!isCacheGeometryValid(preview, width, height, iofs, iline, size)) {
                    filterRGB(width, height, iofs, iline, size, preview);
                }
                setValid();
                return child.getRaw(width, height, iofs, iline, size, typeHint, preview);
            case 1: {
                if (!isCacheGeometryValid(preview, width, height, iofs, iline, size)) {
                    filter8(width, height, iofs, iline, size, preview);
                }
                setValid();
                if (typeHint == 1) {
                    return child.getRaw(width, height, iofs, iline, size, typeHint, preview);
                } else {
                    log.debug("RGB requested from filter!");
                    int[] dest = new int[size];
                    raw8ToRGB(width, height, preview, dest, iofs, iline);
                    return dest;
                }
            }
            case 2: {
                if (!isCacheGeometryValid(preview, width, height, iofs, iline, size)) {
                    filter16(width, height, iofs, iline, size, preview);
                }
                setValid();
                if (typeHint == 2) {
                    return child.getRaw(width, height, iofs, iline, size, typeHint, preview);
                } else {
                    log.debug("RGB requested from filter!");
                    int[] dest = new int[size];
                    raw16ToRGB(width, height, preview, dest, iofs, iline);
                    return dest;
                }
            }
            default:
                return null;
        }
    }

    @Override
    public boolean handleTEvent(TEvent e, Object o, int flags, View v) {
        // An event whose destination node ID is 0 or this node's ID is examined here; one
        // addressed to any other node is passed straight to the child.
        if (
                e.destinationNodeID != 0 &&
                        e.destinationNodeID != nodeID) {
            return child.handleTEvent(e, o, flags, v);
        }
        switch (e.id) {

            case TEvent.EVENTID_VISUAL_FILTER: { // set or remove filter
                // The payload picks the new filter. An operator instance is copied through
                // getInstance, a FilterActions.FilterType contributes its enum constant name, and
                // a String is used directly as the key looked up in ImageFilterOperatorFactory.
                // Any other payload, including null, leaves flt null.
                ImageFilterOperator flt = null;
                if (o instanceof ImageFilterOperator) {
                    flt = (ImageFilterOperator) ((ImageFilterOperator) o).getInstance();
                } else {
                    String type = null;
                    if (o instanceof FilterActions.FilterType) {
                        type = ((FilterActions.FilterType) o).name();
                    } else if (o instanceof String) {
                        type = (String) o;
                    }
                    if (type != null) {
                        flt = (ImageFilterOperator) ImageFilterOperatorFactory.getInstance()
                                .getComponent(type);
                    }
                }

                // No resolvable filter means this filter node is removed from the tree below the
                // view's renderer. If that renderer is this node itself, or is not an
                // IntermediateNode, nothing changes. Either way the event counts as handled.
                if (flt == null) {
                    Renderer r = v.getRenderer();
                    if (r != null &&
                            r != this &&
                            r instanceof IntermediateNode) {
                        ((IntermediateNode) r).removeChild(this);
                        cleanUp();
                    }
                } else {
                    // The node keeps its own instance obtained from getInstance, and setFilter
                    // invalidates the child so the next paint refilters.
                    setFilter((ImageFilterOperator) flt.getInstance());
                }
                return true;
            }
        }
        // Events with any other ID fall through to the child.
        return child.handleTEvent(e, o, flags, v);
    }

    /**
     * Besides the child subtree copied by the superclass, the clone gets its own filter instance
     * from getInstance.
     */
    @Override
    public ImageFilterNode clone() {
        ImageFilterNode r = (ImageFilterNode) super.clone();
        r.filter = (ImageFilterOperator) filter.getInstance();
        return r;
    }

    /**
     * Lets the child write its snapshot first, then replaces the snapshot's data buffer with a
     * filtered copy of width*height entries, for example 51200 entries for a 256 x 200 snapshot.
     */
    @Override
    public void storeToSnapshot(ViewSnapshot snap, SnapOutputGeometry sog) {
        // A snapshot that demands RGB is switched to raw output for the child's pass, so that the
        // filter sees grey values. For byte and short data, the filtered result is then converted
        // through the child's lookup table into an int array, and the RGB demand is set again.
        boolean colorimage = false;
        if (snap.forceRGB()) {
            snap.setForceRGB(false);
            colorimage = true;
        }
        child.storeToSnapshot(snap, sog);
        Object src = snap.getDataBuffer();
        int size = snap.getWidth() * snap.getHeight();
        if (src instanceof byte[]) {
            if (colorimage) {
                byte[] dest = new byte[size];
                filter.applyFilter(
                        (byte[]) src,
                        dest,
                        snap.getWidth(),
                        snap.getHeight(),
                        0,
                        snap.getWidth(),
                        child.getMaxRawValue(),
                        child.getRawValueOffset());
                int[] dest1 = new int[size];
                raw8ToRGB(
                        dest,
                        snap.getWidth(),
                        snap.getHeight(),
                        0,
                        snap.getWidth(), child.getLUTForRaw(),
                        dest1,
                        0,
                        snap.getWidth());
                snap.setForceRGB(true);
                snap.setDataBuffer(dest1);
            } else {
                byte[] dest = new byte[size];
                filter.applyFilter(
                        (byte[]) src,
                        dest,
                        snap.getWidth(),
                        snap.getHeight(),
                        0,
                        snap.getWidth(),
                        child.getMaxRawValue(),
                        child.getRawValueOffset());
                snap.setDataBuffer(dest);
            }
        } else if (src instanceof short[]) {
            if (colorimage) {
                short[] dest = new short[size];
                filter.applyFilter(
                        (short[]) src,
                        dest,
                        snap.getWidth(),
                        snap.getHeight(),
                        0,
                        snap.getWidth(),
                        child.getMaxRawValue(),
                        child.getRawValueOffset());
                int[] dest1 = new int[size];
                raw16ToRGB(
                        dest,
                        snap.getWidth(),
                        snap.getHeight(),
                        0,
                        snap.getWidth(), child.getLUTForRaw(),
                        dest1,
                        0,
                        snap.getWidth());
                snap.setForceRGB(true);
                snap.setDataBuffer(dest1);
            } else {
                short[] dest = new short[size];
                filter.applyFilter(
                        (short[]) src,
                        dest,
                        snap.getWidth(),
                        snap.getHeight(),
                        0,
                        snap.getWidth(),
                        child.getMaxRawValue(),
                        child.getRawValueOffset());
                snap.setDataBuffer(dest);
            }
        } else if (src instanceof int[]) {
            // Data that is already RGB is filtered with the int variant, which takes the maximum
            // raw value but no raw value offset.
            int[] dest = new int[size];
            filter.applyFilter(
                    (int[]) src,
                    dest,
                    snap.getWidth(),
                    snap.getHeight(),
                    0,
                    snap.getWidth(),
                    child.getMaxRawValue());
            snap.setDataBuffer(dest);
        }
    }

}
