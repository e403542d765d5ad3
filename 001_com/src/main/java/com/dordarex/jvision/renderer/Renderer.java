/*
 * Abstract base for image renderers that paint into int RGB buffers, react to view events and take
 * part in snapshot creation; subclasses supply painting, overlays, picking and image state. Each
 * instance takes a fresh node ID from a shared static counter, and that ID decides which renderers
 * react to a targeted TEvent. syncByName uses RendererSyncData and the sync event so that all
 * renderers with the same name share one ID. invalidate marks content stale and issues new content
 * stamps. Protected helpers fill the background around an image placed in a larger strided buffer,
 * and convert 8-bit, 16-bit or int pixels into int RGB through a lookup table.
 */
package com.dordarex.jvision.renderer;

import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IMemoryPool;
import com.renvorio.pacs.cache.IMemorySensitiveCache;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.menu.IMenuEntry;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IRegionInfoSource;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.image.MousePositionDestination;
import com.dordarex.jvision.image.PickingResult;
import com.dordarex.jvision.image.SnapOutputGeometry;
import com.dordarex.jvision.image.TransferFunction;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.image.fithandler.ViewportDefinition;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.overlay.IOverlayOwner;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisHRSet;
import com.dordarex.util.TicketOffice;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.exception.CloneFailedException;

public abstract class Renderer implements Cloneable, IOverlayOwner, IRenderer
{

    protected static final IMemoryPool cache = DataCacheProviderFactory.getMemoryPool();
    protected static final IMemorySensitiveCache tempCache = DataCacheProviderFactory.getMemorySensitiveCache();

    private static final ALogger log = ALogger.getLogger(Renderer.class);

    public static final String DEFAULT_RENDERER_NAME = "Renderer";

    public static final int CONTENT_RGB = 0;
    static final int CONTENT_8 = 1;
    public static final int CONTENT_16 = 2;

    /**
     * Static counter behind getNewNodeID. The first ID handed out is 1, so 0 never names a
     * renderer, and handleTEvent treats destination 0 as addressed to every node.
     */
    private static final AtomicInteger idCounter = new AtomicInteger();

    /**
     * One content stamp for every content type in this class, because getContentStamp and
     * setContentStamp ignore their type hint.
     */
    private long rgbContentStamp = 0L;

    // Renderer nodeID
    protected int nodeID = 0;
    /**
     * Starts true, so a new renderer counts as stale until setValid is called; invalidate sets it
     * back to true.
     */
    protected boolean invalid = true;

    // cache Geometry (current cached image)
    // BEWARE: these vars only make sense inside subclasses which
    // implement specific caching behavior.
    // This means that Renderer implementations should
    // call setCacheGeometry() and isCacheGeometryValid() either or none of them
    private int currentWidth, currentHeight, currentOffset, currentLineWidth, currentSize;
    /**
     * Set through fillBackground and defaults to filling.
     */
    protected boolean fillBG = true;

    private String nodeName = DEFAULT_RENDERER_NAME;

    public Renderer()
    {
        // Each new instance gets a distinct ID. Clones do not pass through a constructor, so they
        // keep the original's ID.
        nodeID = getNewNodeID();
    }

    public long getContentStamp(int typeHint)
    {
        return rgbContentStamp;
    }

    public void setContentStamp(long stamp, int typeHint)
    {
        rgbContentStamp = stamp;
    }

    /**
     * Fills background in master and destination buffer for RGB image with
     * imageOfs, imageLineInc and value.
     * 
     * @param data
     * @param w
     * @param h
     * @param iofs
     * @param iline
     * @param color
     */
    protected void doFillBackground(int[] data, int w, int h, int iofs,
            int iline, int color)
    {
        // When w*h equals the buffer length, the image is taken to cover the whole buffer and
        // nothing is filled, whatever iofs and iline are.
        if (w * h == data.length)
            return; // optimization: no background fill required
        // Fills every element outside the w-by-h image that starts at iofs with rows iline apart.
        // That is the prefix before iofs (clamped to the buffer length), the iline-w gap after
        // each of the first h-1 rows, then everything after the last row. Example: w=2, h=2,
        // iofs=1, iline=3 in a length-8 buffer keeps image cells 1, 2, 4 and 5 and colors 0, 3, 6
        // and 7.
        int maxDelete = iofs > data.length ? data.length : iofs;

        try
        {
            int i;
            for (i = 0; i < maxDelete; i++)
            {
                data[i] = color;
            }
            // When w is zero or less, the row gaps are skipped and the fill runs straight from the
            // end of the prefix to the end of the buffer.
            if (w > 0)
            {
                for (int l = 0; l < h - 1; l++)
                {
                    i += w;
                    for (int j = 0; j < iline - w; j++)
                    {
                        data[i++] = color;
                    }
                }
                i += w;
            }
            for (; i < data.length; i++)
            {
                data[i] = color;
            }
        }
        catch (Exception e)
        {
            // An index past the buffer ends the fill early and is only logged, so the remaining
            // elements keep their old values.
            log.error("Array too small", e);
        }
    }

    /**
     * Same layout rule as the int variant, but without the w check or exception handling, so an
     * out-of-range index propagates to the caller.
     */
    protected void doFillBackground(short[] data, int w, int h, int iofs,
            int iline, short val)
    {
        if (w * h == data.length)
            return; // optimization: no background fill required
        int maxDelete = iofs > data.length ? data.length : iofs;

        int i;
        for (i = 0; i < maxDelete; i++)
        {
            data[i] = val;
        }
        for (int l = 0; l < h - 1; l++)
        {
            i += w;
            for (int j = 0; j < iline - w; j++)
            {
                data[i++] = val;
            }
        }
        i += w;
        for (; i < data.length; i++)
        {
            data[i] = val;
        }
    }

    /**
     * Same layout rule again; iofs must not exceed the buffer length, since the prefix loop here
     * is not clamped.
     */
    protected void doFillBackground(byte[] data, int w, int h, int iofs,
            int iline, byte val)
    {
        if (w * h == data.length)
            return; // optimization: no background fill required

        int i;
        for (i = 0; i < iofs; i++)
        {
            data[i] = val;
        }
        for (int l = 0; l < h - 1; l++)
        {
            i += w;
            for (int j = 0; j < iline - w; j++)
            {
                data[i++] = val;
            }
        }
        i += w;
        for (; i < data.length; i++)
        {
            data[i] = val;
        }
    }

    /**
     * Convert a raw 8-bit buffer to an RGB-int buffer, using an RGB transfer
     * function
     * 
     * @param src
     *            the raw 8-bit input buffer
     * @param width
     *            width
     * @param height
     *            height
     * @param sofs
     *            src offset
     * @param sline
     *            source line
     * @param rgb
     *            the RGB-int transfer function
     * @param dest
     *            the destination buffer
     * @param dofs
     *            dest offset
     * @param dline
     *            dest: lineWidth
     */
    protected void raw8ToRGB(byte[] src, int width, int height, int sofs,
            int sline, int rgb[], int[] dest, int dofs, int dline)
    {
        for (int y = 0; y < height; y++)
        {
            int sp = sofs + y * sline;
            int dp = dofs + y * dline;
            for (int x = 0; x < width; x++)
            {
                // The mask turns the signed byte into an index from 0 to 255 (byte -1 reads
                // rgb[255]), so rgb needs at least 256 entries.
                dest[dp + x] = rgb[src[sp + x] & 0xFF];
            }
        }
    }

    /**
     * Convert a raw 16-bit buffer to an RGB-int buffer, using an RGB transfer
     * function
     * 
     * @param src
     *            the raw 16-bit input buffer
     * @param width
     *            width
     * @param height
     *            height
     * @param sofs
     *            src offset
     * @param sline
     *            source line
     * @param rgb
     *            the RGB-int transfer function
     * @param dest
     *            the destination buffer
     * @param dofs
     *            dest offset
     * @param dline
     *            dest: lineWidth
     */
    protected void raw16ToRGB(short[] src, int width, int height, int sofs,
            int sline, int rgb[], int[] dest, int dofs, int dline)
    {
        for (int y = 0; y < height; y++)
        {
            int sp = sofs + y * sline;
            int dp = dofs + y * dline;
            for (int x = 0; x < width; x++)
            {
                // Masking gives an unsigned index from 0 to 65535 (short -1 reads rgb[65535]), so
                // rgb must be long enough for the largest raw value present.
                dest[dp + x] = rgb[src[sp + x] & 0xFFFF];
            }
        }
    }

    /**
     * Copies int pixels row by row because source and destination strides may differ; no lookup
     * table is applied.
     */
    protected void rawRGBToRGB(int[] src, int width, int height, int sofs,
            int sline, int dest[], int dofs, int dline)
    {
        // reconstruct own line structure
        for (int y = 0; y < height; y++)
        {
            int sp = sofs + y * sline;
            int dp = dofs + y * dline;
            for (int x = 0; x < width; x++)
            {
                dest[dp + x] = src[sp + x];
            }
        }
    }

    /*
     * ========================================================================
     * ======= ID Handling
     * ========================================================================
     * =======
     */

    @Override
    public void setNodeID(int id)
    {
        nodeID = id;
    }

    public int getNodeID()
    {
        return nodeID;
    }

    /**
     * A single renderer matches only itself: lookups by ID, name, class and identity return this
     * or null, and getLeaf returns this.
     */
    public Renderer getNode(int id)
    {
        if (nodeID == id)
            return this;
        return null;
    }

    public Renderer getNode(String name)
    {
        // name must not be null, since equals is called on it.
        if (name.equals(nodeName))
            return this;
        return null;
    }

    public static int getNewNodeID()
    {
        // The atomic increment keeps concurrent constructors from drawing the same ID; IDs are
        // shared only when assigned through setNodeID.
        return idCounter.incrementAndGet();
    }

    @Override
    public Renderer clone()
    {
        try
        {
            // Object.clone makes a shallow field copy. The clone keeps this node ID, name, stamp,
            // validity flag and cache geometry, and shares any referenced objects.
            return (Renderer) super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            // should never happen.
            throw new CloneFailedException("Cloning renderer failed", e);
        }
    }

    /**
     * Records the geometry of the image a subclass has cached; the preview flag is ignored both
     * here and in isCacheGeometryValid.
     */
    public void setCacheGeometry(boolean reqPreview, int reqWidth, int reqHeight, int iofs,
            int iline, int size)
    {
        currentWidth = reqWidth;
        currentHeight = reqHeight;
        currentOffset = iofs;
        currentLineWidth = iline;
        currentSize = size;
    }

    public boolean isCacheGeometryValid(boolean preview, int reqWidth, int reqHeight, int iofs,
            int iline, int size)
    {
        // True only when all five values equal the last stored ones; before any store, all of them
        // are 0.
        return reqWidth == currentWidth && reqHeight == currentHeight
                && currentOffset == iofs && currentLineWidth == iline
                && currentSize == size;
    }

    /*
     * ========================================================================
     * ======= Content handling
     * ========================================================================
     * =======
     */

    @Override
    public void invalidate()
    {
        this.invalid = true;
        // One call is for RGB and one for the raw content type. In this class both write the same
        // field, so getContentStamp returns the second stamp.
        setContentStamp(TicketOffice.getNewStamp(), CONTENT_RGB);
        setContentStamp(TicketOffice.getNewStamp(), getRawContentType());
    }

    public boolean isInvalid()
    {
        return this.invalid;
    }

    public void setValid()
    {
        this.invalid = false;
    }

    public int getRawContentType()
    {
        return CONTENT_RGB;
    }

    public abstract Object getRaw(int srcx, int srcy, int dstx, int dsty, int width, int height, boolean captureOverlays);

    public void setRawBuffer(Object rawBuffer)
    {
        // The buffer argument is not kept here; the method only issues a new RGB content stamp.
        rgbContentStamp = TicketOffice.getNewStamp();
    }

    /**
     * Base answers for raw data are no lookup table, a maximum of -1 and an offset of 0;
     * subclasses with raw content override them.
     */
    public int[] getLUTForRaw()
    {
        return null;
    }

    public int getMaxRawValue()
    {
        return -1;
    }

    public int getRawValueOffset()
    {
        return 0;
    }

    public void fillBackground(boolean fillBG)
    {
        this.fillBG = fillBG;
    }

    @Override
    public void setGeometry(int width, int height, int imageOfs, int imageLineInc)
    {
    }

    public abstract void paint(RGBBufferedImageHolder target, int width, int height, int imageOfs, int nextLine, boolean preview);

    public MousePositionDestination getMouseFollower()
    {
        return null;
    }

    /*
     * ========================================================================
     * ======= Event handling
     * ========================================================================
     * =======
     */

    public boolean handleHotRegionPressed(String hrName, Rectangle bounds,
            MouseEvent e, View v)
    {
        return false;
    }

    public boolean handleHotRegionReleased(String hrName, MouseEvent e,
            int dxAbs, int dyAbs, View v)
    {
        return false;
    }

    public boolean handleHotRegionDragged(String hrName, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel, View v)
    {
        return false;
    }

    public boolean wantsMouseWheelEvent(MouseWheelEvent e)
    {
        return false;
    }

    public IRegionInfoSource getRegionSource()
    {
        return null;
    }

    public boolean handleMouseWheel(MouseWheelEvent e, View v)
    {
        return false;
    }

    protected static double getZoomFactorChange(MouseWheelEvent e)
    {
        double factor = 1;

        // Each wheel notch multiplies by 1.1 when rotating up (negative rotation) and divides by
        // 1.1 otherwise. Rotation -2 gives 1.21, rotation 1 gives about 0.909, and rotation 0
        // gives 1.
        for (int i = 0; i < Math.abs(e.getWheelRotation()); i++)
        {
            if (e.getWheelRotation() < 0)
                factor *= 1.1;
            else
                factor /= 1.1;
        }
        return factor;
    }

    public abstract void cleanUp();

    public boolean handleTEvent(TEvent e, Object o, int flags, View v)
    {
        // Destination 0 addresses every renderer; any other value is handled only by the renderer
        // whose nodeID matches.
        if(e.destinationNodeID != 0 && e.destinationNodeID != this.nodeID)
            return false;

        // renderer sync event: adopt the shared ID if the name matches
        if(e.id == TEvent.EVENTID_SYNC_RENDERER_BY_NAME)
        {
            // For this event ID the payload must be a RendererSyncData.
            RendererSyncData sd = (RendererSyncData) o;
            if(nodeName.equals(sd.nodeName))
            {
                setNodeID(sd.nodeID);
            }
        }
        // The base class never reports an event as handled, even after adopting an ID.
        return false;
    }

    public void syncByName()
    {
        // The sync data draws a fresh ID. Each renderer that handles the event and has the same
        // name adopts it, and this renderer adopts it after sending, so all same-named renderers
        // end up sharing one ID.
        TEvent e = new TEvent(TEvent.EVENTID_SYNC_RENDERER_BY_NAME);
        RendererSyncData sd = new RendererSyncData(nodeName);
        TEventDispatch.sendEvent(e, sd);
        setNodeID(sd.nodeID);
    }

    public void setName(String n)
    {
        nodeName = n;
    }

    public String getName()
    {
        return nodeName;
    }

    public List<IMenuEntry> getLegacyMenuEntries(View v)
    {
        return new ArrayList<IMenuEntry>();
    }

    public abstract VisHRSet getHRSet(VisHRSet pHotRegs, Vis2 vis, View v );

    /*
     * ========================================================================
     * ======= Info handling
     * ========================================================================
     * =======
     */

    @Override
    public abstract IMutableImageState getImageState();

    public abstract void updateImageState();

    /*
     * ========================================================================
     * ======= Overlay stuff
     * ========================================================================
     * =======
     */

    public abstract void addOverlay(Overlay olay);

    public abstract void removeOverlay(Overlay olay);

    public abstract void paintOverlays(RGBBufferedImageHolder target, Collection<Overlay> olays, boolean preview);

    /*
     * ======================================================================
     * ============= Stuff for syncing...
     * ======================================================================
     * =============
     */

    public void broadcastUpdate(Object what)
    {
        TEvent te = new TEvent();
        te.id = TEvent.EVENTID_UPDATE;
        te.source = this;
        // Targets this renderer's own ID, so only renderers sharing it, such as those unified by
        // syncByName, react.
        te.destinationNodeID = this.nodeID;
        TEventDispatch.sendEvent(te, what);
    }

    public void broadcastViewportChange(ViewportDefinition pVP)
    {
        TEventDispatch.sendEvent(new TEvent(TEvent.EVENTID_VISUAL_VIEWPORT), pVP);
    }

    /* ********************************************************************* */

    public abstract void getOptimumOutputSize(SnapOutputGeometry sog);

    /* ********************************************************************* */

    public abstract void storeToSnapshot(ViewSnapshot vs, SnapOutputGeometry sog);

    public abstract void storeOverlaysToSnapshot(ViewSnapshot vs, SnapOutputGeometry sog);

    public abstract PickingResult pick(double imageX, double imageY);

    @Override
    public IImageInformation getImageInformation()
    {
        return null;
    }

    @Override
    public Object resolveString(String key)
    {
        return null;
    }

    public Renderer getLeaf()
    {
        return this;
    }

    public abstract TransferFunction getTransferFunction();

    public abstract void synchronizeWith(Renderer that);

    public abstract Color getBackgroundColor();

    public Renderer findInstance(Class<?> cl)
    {
        if (cl.isInstance(this))
        {
            return this;
        }
        else
            return null;
    }

    public boolean containsRenderer(Renderer ren)
    {
        return this == ren;
    }

    @Override
    public Renderer getRenderer()
    {
        return this;
    }

}
