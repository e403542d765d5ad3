/*
 * Combines the output of two child renderers into one image by passing both children's pixel
 * buffers to a pluggable FusionOperator, which does the actual blending. Whenever the operator or
 * a child changes, determineFuseMode picks a SourceMode from the children's raw content types and
 * maximum raw values. extractTo then uses that mode to choose which fuse overload to call and
 * which LUTs to pass. Painting, the 8- and 16-bit raw producers and snapshot export all go through
 * the operator. getRaw separately builds an absolute-difference short frame from the two
 * children's raw data containers.
 */
package com.dordarex.jvision.renderer;

import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.listtext.pixeldata.frame.PixelDataUtilities;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.RawDataContainer;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.MousePositionDestination;
import com.dordarex.jvision.image.SnapOutputGeometry;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.renderer.fusion.FusionOperator;
import com.dordarex.jvision.renderer.fusion.FusionOperatorFactory;

/**
 * A render node that draws a fusion of two images with a transparancy embedded. Useful for CT-Pet and SPECT
 * transparance images.
 *
 */
public class FusionNode extends BinaryNode {

    private static final ALogger log = ALogger.getLogger(FusionNode.class);

    /**
     * sourceMode is null until determineFuseMode runs with both children and an operator set, so
     * extractTo must not be reached before then, because a switch on a null enum fails.
     */
    private enum SourceMode {
        /**
         * source images grey from region; produce grey output, apply LUT
         */
        SRC_GRAY,
        /**
         * source images grey from region; produce RGB output, apply LUT
         */
        SRC_GRAY_LUT,
        /**
         * source images rgb; no LUT
         */
        SRC_RGB
    }

    /**
     * Creates a fusion node of two renderers using the cross operator.
     */
    public FusionNode(Renderer l, Renderer r) {
        super(l, r);
        // Runs after super, so child1 and child2 are already set; the operator is looked up by a
        // localized message key, and setOperator then derives the mode and invalidates.
        setOperator(Messages.getString("FUSION_OPERATOR_CROSS")); //$NON-NLS-1$
    }

    /**
     * Uses the operator as mouse follower if it supports it.
     */
    @Override
    public MousePositionDestination getMouseFollower() {
        // Operators that track the mouse receive the position updates directly; otherwise the
        // inherited follower is used.
        if (op instanceof MousePositionDestination) return (MousePositionDestination) op;
        return super.getMouseFollower();
    }

    /**
     * ret name
     */
    @Override
    public String getName() {
        if (op == null) return "Fusion";
        return "Fusion/" + op.getComponentName();
    }

    /**
     * set the operator
     */
    public void setOperator(FusionOperator ifm) {
        op = ifm;
        // The operator is stored even while a child is missing; mode detection waits until
        // addChild or setChild completes the pair.
        if (child1 == null || child2 == null) return;
        // The mode is recomputed because postLutPreferred can differ between operators and decides
        // SRC_GRAY versus SRC_GRAY_LUT.
        determineFuseMode();
        invalidate();
    }

    /**
     * ret operator
     */
    public FusionOperator getOperator() {
        return op;
    }

    /**
     * set operator
     */
    public final void setOperator(String operatorName) {
        // The factory component is cast to FusionOperator, so a component of another type fails
        // here with ClassCastException.
        setOperator((FusionOperator) FusionOperatorFactory.getInstance().getComponent(operatorName));
    }

    /**
     * attach child
     */
    @Override
    public void addChild(Renderer r) {
        super.addChild(r);
        // Re-evaluates the mode each time a child arrives; this does nothing until both children
        // and an operator exist.
        determineFuseMode();
    }

    /**
     * attach child
     */
    @Override
    public void setChild(Renderer r, int idx) {
        super.setChild(r, idx);
        determineFuseMode();
    }


    /**
     * Determine the appropriate fuse mode based on the children.
     */
    private void determineFuseMode() {
        if (child1 == null || child2 == null || op == null)
            return;
        // Content type 0 is the int[] RGB form, 1 is byte[] and 2 is short[], matching the buffers
        // storeToSnapshot allocates for each.
        int ct1 = child1.getRawContentType();
        int ct2 = child2.getRawContentType();
        // If either child is RGB, both are fused as RGB, and SRC_RGB then requests content type 0
        // from both children.
        if (ct1 == 0 || ct2 == 0) {
            // RGB is pure RGB (no LUTs)
            sourceMode = SourceMode.SRC_RGB;
        } else {
            // With the same raw range (for example both 4095) and an operator that prefers a LUT
            // after mixing, raw values are mixed and one LUT is applied afterwards. Different
            // ranges, such as 255 against 4095, need each child's own LUT and offset instead.
            if (child1.getMaxRawValue() == child2.getMaxRawValue() && op.postLutPreferred()) {
                // we have the same scaling, so we can do everything in the "grey" domain
                sourceMode = SourceMode.SRC_GRAY;
            } else {
                sourceMode = SourceMode.SRC_GRAY_LUT;
            }
        }
    }

    /**
     * ret raw cont type
     */
    @Override
    public int getRawContentType() {
        // Only SRC_GRAY exposes grey raw data, of child1's type; every other mode, including no
        // mode yet, reports 0, so this node's output is treated as RGB.
        if (sourceMode == SourceMode.SRC_GRAY && child1 != null)
            return child1.getRawContentType();
        return 0;
    }

    @Override
    public int[] getLUTForRaw() {
        // The active child, when set, supplies the LUT, range and offset, and child1 otherwise;
        // SRC_GRAY uses these for its single shared LUT.
        if (activeChild != null) return activeChild.getLUTForRaw();
        return child1.getLUTForRaw();
    }

    @Override
    public int getMaxRawValue() {
        if (activeChild != null) return activeChild.getMaxRawValue();
        return child1.getMaxRawValue();
    }

    @Override
    public int getRawValueOffset() {
        if (activeChild != null) return activeChild.getRawValueOffset();
        return child1.getRawValueOffset();
    }

    @Override
    public boolean isInvalid() {
        // The fused result depends on both inputs, so a change in either child makes this node
        // invalid.
        return super.isInvalid() || child1.isInvalid() || child2.isInvalid();
    }

    @Override
    protected void produceRGBContent(int[] dest, int vw, int vh, int iofs, int iline, int nelem, boolean hadChanges) {
        extractTo(dest, vw, vh, iofs, iline, hadChanges);
    }

    @Override
    protected void produce8Content(byte[] dest, int vw, int vh, int iofs, int iline, int nelem, boolean hadChanges) {
        // The casts require both children to deliver byte[] for their own content type.
        op.fuse((byte[]) child1.getRaw(vw, vh, iofs, iline, nelem, child1.getRawContentType(), hadChanges),
                (byte[]) child2.getRaw(vw, vh, iofs, iline, nelem, child2.getRawContentType(), hadChanges),
                (byte[]) cachedRaw, vw, vh, iofs, iline, getMaxRawValue(), child1.getImageState(), child2.getImageState()
        );
    }

    @Override
    protected void produce16Content(short[] dest, int vw, int vh, int iofs, int iline, int nelem, boolean hadChanges) {
        // The casts require both children to deliver short[] for their own content type.
        op.fuse((short[]) child1.getRaw(vw, vh, iofs, iline, nelem, child1.getRawContentType(), hadChanges),
                (short[]) child2.getRaw(vw, vh, iofs, iline, nelem, child2.getRawContentType(), hadChanges),
                (short[]) cachedRaw, vw, vh, iofs, iline, getMaxRawValue(), child1.getImageState(), child2.getImageState()
        );
    }

    private void extractTo(int[] data, int vw, int vh, int iofs, int iline, boolean hadChanges) {
        // Each child's raw buffer is fetched in its own content type with data.length elements,
        // then extractTo dispatches on sourceMode.
        extractTo(child1.getRaw(vw, vh, iofs, iline, data.length, child1.getRawContentType(), hadChanges),
                child2.getRaw(vw, vh, iofs, iline, data.length, child2.getRawContentType(), hadChanges),
                data, vw, vh, iofs, iline, hadChanges);
    }

    /**
     * Shared by painting, RGB production and snapshot export; the two grey modes fuse b1 and b2.
     */
    private void extractTo(Object b1, Object b2, int[] data, int vw, int vh, int iofs, int iline, boolean hadChanges) {
        switch (sourceMode) {
            case SRC_GRAY:
                log.trace("extract g...");
                Renderer r;
                // The LUT comes from the active child when one is set, otherwise from child1.
                if (activeChild != null)
                    r = activeChild;
                else
                    r = child1;
                int[] lut = r.getLUTForRaw();
                int lutOffset = r.getRawValueOffset();
                // The element type follows child1: type 2 means short[] buffers and any other type
                // is fused as byte[].
                if (child1.getRawContentType() == 2)
                    op.fuse((short[]) b1, (short[]) b2, data, lut, lutOffset, vw, vh, iofs, iline, getMaxRawValue(),
                            child1.getImageState(), child2.getImageState()
                    );
                else
                    op.fuse((byte[]) b1, (byte[]) b2, data, lut, lutOffset, vw, vh, iofs, iline, getMaxRawValue(),
                            child1.getImageState(), child2.getImageState()
                    );
                updateImageState();
                break;
            case SRC_GRAY_LUT:
                log.trace("extract gLUT...");
                // The raw objects are passed untyped together with each child's own LUT and
                // offset, so the operator maps each source separately.
                op.fuse(b1,
                        child1.getLUTForRaw(), child1.getRawValueOffset(),
                        b2,
                        child2.getLUTForRaw(), child2.getRawValueOffset(),
                        data, vw, vh, iofs, iline, getMaxRawValue(),
                        child1.getImageState(), child2.getImageState()
                );
                updateImageState();
                break;
            case SRC_RGB:
                log.trace("extract rgb...");
                // SRC_RGB asks each child again for content type 0 at the given geometry instead
                // of using b1 and b2.
                op.fuse((int[]) child1.getRaw(vw, vh, iofs, iline, data.length, 0, hadChanges),
                        (int[]) child2.getRaw(vw, vh, iofs, iline, data.length, 0, hadChanges),
                        data, vw, vh, iofs, iline, getMaxRawValue(),
                        child1.getImageState(), child2.getImageState()
                );
                updateImageState();
                break;
        }

    }

    @Override
    public void paint(RGBBufferedImageHolder bih, int vw, int vh, int iofs, int iline, boolean hadChanges) {
        // Fuses straight into the holder's pixel array, optionally fills the background with the
        // background colour, then marks this node valid.
        extractTo(bih.data, vw, vh, iofs, iline, hadChanges);
        if (fillBG) doFillBackground(bih.data, vw, vh, iofs, iline, getBackgroundColor().getRGB());
        setValid();
    }

    /**
     * handleTEvent
     */
    @Override
    public boolean handleTEvent(TEvent e, Object src, int dim, View ans) {
        switch (e.id) {
            // fusion mode change
            case TEvent.EVENTID_RENDERER_FUSION_OPERATOR:
                // Operator-change events apply when the destination id is 0 or equals this node's
                // id; otherwise they fall through to the superclass.
                if (e.destinationNodeID == 0 || e.destinationNodeID == nodeID) {
                    setOperator(FusionOperatorFactory.getInstance().getFusionOperator(src));
                    ans.delayedRepaint();
                    return true;
                }
                break;
        }
        return super.handleTEvent(e, src, dim, ans);
    }


    /**
     * @see Renderer#storeToSnapshot(ViewSnapshot, SnapOutputGeometry)
     */
    @Override
    public void storeToSnapshot(ViewSnapshot snap, SnapOutputGeometry sog) {
        sog.aspectRatioChangeAllowed = false;
        int w = snap.getWidth();
        int h = snap.getHeight();
        int size = w * h;
        boolean f = snap.forceRGB();
        // forceRGB is cleared so the children write their raw data; the saved flag later forces
        // RGB output for the fused result.
        snap.setForceRGB(false);
        child1.storeToSnapshot(snap, sog);
        Object buf1 = snap.getDataBuffer();
        Object buf1a = null;
        // child2 writes into the same snapshot buffer, so child1's result is copied first; size is
        // w*h, for example 512x512 gives 262144 elements.
        if (buf1 instanceof short[]) {
            buf1a = new short[size];
            short[] orgBuf = (short[]) snap.getDataBuffer();
            System.arraycopy(orgBuf, 0, buf1a, 0, size);
        } else if (buf1 instanceof byte[]) {
            buf1a = new byte[size];
            byte[] orgBuf = (byte[]) snap.getDataBuffer();
            System.arraycopy(orgBuf, 0, buf1a, 0, size);
        } else if (buf1 instanceof int[]) {
            buf1a = new int[size];
            int[] orgBuf = (int[]) snap.getDataBuffer();
            System.arraycopy(orgBuf, 0, buf1a, 0, size);
        }
        child2.storeToSnapshot(snap, sog);
        Object buf2a = snap.getDataBuffer();
        Object dest = null;
        int outCT = getRawContentType();
        // The output type follows getRawContentType, so only SRC_GRAY yields 1 or 2, and a forced
        // RGB snapshot always uses 0.
        if (f) outCT = 0;
        switch (outCT) {
            case 0:
                dest = cache.allocInts(size);
                // Offset 0 and line width w treat the snapshot as a tightly packed w-by-h image.
                extractTo(buf1a, buf2a, (int[]) dest, w, h, 0, w, false);
                break;
            case 1:
                dest = cache.allocBytes(size);
                op.fuse((byte[]) buf1a, (byte[]) buf2a, (byte[]) dest, w, h, 0, w,
                        getMaxRawValue(), child1.getImageState(), child2.getImageState()
                );
                updateImageState();
                break;
            case 2:
                dest = cache.allocShorts(size);
                op.fuse((short[]) buf1a, (short[]) buf2a, (short[]) dest, w, h, 0, w,
                        getMaxRawValue(), child1.getImageState(), child2.getImageState()
                );
                updateImageState();
                break;
        }
        // The fused buffer replaces child2's buffer in the snapshot.
        snap.setDataBuffer(dest);
    }


    // current fuse mode
    private SourceMode sourceMode;
    // access to actual fuse algorithm
    protected FusionOperator op = null;

    /**
     * Get the absolute difference of the pixel data of two RDC sources.
     *
     */
    public IPixelDataFrame<?> getRaw(final int relativeToRendererNr) {

        // Both children must expose raw data containers; otherwise no frame is produced.
        boolean getRawAllowed = child1 instanceof IRDCRenderer && child2 instanceof IRDCRenderer;
        if (!getRawAllowed)
            return null;

        IRDCRenderer ren1 = (IRDCRenderer) child1;
        IRDCRenderer ren2 = (IRDCRenderer) child2;

        // relativeToRendererNr 1 swaps the roles, so child2's grid and values become the
        // reference; any other value keeps child1 as the reference.
        if (relativeToRendererNr == 1) {
            ren1 = (IRDCRenderer) child2;
            ren2 = (IRDCRenderer) child1;
        }

        RawDataContainer rdc1 = ren1.getRawDataContainer();
        RawDataContainer rdc2 = ren2.getRawDataContainer();

        short[] ret = null;

        // Both pixel accessors are closed when the block ends, while ret is a separately allocated
        // array.
        try (
                IPixelAccessor<?> pa1 = rdc1.getData();
                IPixelAccessor<?> pa2 = rdc2.getData();
        ) {

            Object data1 = pa1.getData();
            Object data2 = pa2.getData();

            int length = -1;

            if (data1 instanceof short[]) {
                short[] d1 = (short[]) data1;
                short[] d2 = (short[]) data2;

                length = d1.length;

                ret = new short[length];

                // Each reference pixel is mapped image to screen through ren1's state, then screen
                // to image through ren2's state, to find the matching pixel in the second image.
                for (int y = 0; y < rdc1.getRows(); y++) {
                    for (int x = 0; x < rdc1.getColumns(); x++) {

                        // map the pixel of the first image via screen coordinates into the second image
                        double[] d = new double[2];
                        d[0] = x;
                        d[1] = y;
                        double[] s = new double[2];
                        ren1.getImageState().imageToScreen(d, s, null);

                        double[] dFloating = new double[2];
                        ren2.getImageState().screenToImage(s, dFloating, null);

                        int index = y * rdc1.getColumns() + x;
                        ret[index] = d1[index];

                        // Pixels that map outside the second image keep the reference value; for
                        // example, a mapped point (-0.5, 3) is out of range.
                        if (!(dFloating[0] < 0
                                || dFloating[0] >= rdc2.getColumns()
                                || dFloating[1] < 0
                                || dFloating[1] >= rdc2.getRows())) {

                            // Mapped coordinates are truncated; for example, (10.7, 4.2) in a
                            // 256-column image reads index 4*256+10 = 1034.
                            int index2 = (int) dFloating[1] * rdc2.getColumns() + (int) dFloating[0];

                            // The difference is narrowed to short before the sign is flipped, so
                            // 100 - 300 gives -200 and then 200.
                            ret[index] = (short) (d1[index] - d2[index2]);
                            if (ret[index] < 0)
                                ret[index] = (short) -ret[index];
                        }
                    }
                }


            } else if (data1 instanceof byte[]) {
                byte[] d1 = (byte[]) data1;
                byte[] d2 = (byte[]) data2;

                length = d1.length;

                ret = DataCacheProviderFactory.getMemoryPool().allocShorts(length);

                // The byte path compares pixels index for index, without geometric mapping, using
                // Java's signed byte values.
                for (int i = 0; i < length; i++) {
                    ret[i] = (short) (d1[i] - d2[i]);
                    if (ret[i] < 0)
                        ret[i] = (short) -ret[i];

                }

            }

        }

        // The result is wrapped as a 16-bit grey frame sized by the reference container's columns
        // and rows.
        return PixelDataUtilities.createShortGrayPixelDataFrame(
                rdc1.getColumns(), rdc1.getRows(), 16, false, ret);

    }
}
