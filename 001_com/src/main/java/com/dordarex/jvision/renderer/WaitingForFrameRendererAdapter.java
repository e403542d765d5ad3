package com.dordarex.jvision.renderer;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.impaxee.presentationstate.IPresentationState;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.dordarex.base.data.IFrameListener;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.RawDataContainer;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.DoubleDimension;
import com.dordarex.jvision.image.IEarlyEvent;
import com.dordarex.jvision.image.MousePositionDestination;
import com.dordarex.jvision.image.PickingResult;
import com.dordarex.jvision.image.SnapOutputGeometry;
import com.dordarex.jvision.image.TransferFunction;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.image.WindowHandlerBase;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;
import com.dordarex.jvision.image.fithandler.ImageDef;
import com.dordarex.jvision.image.fithandler.SpacingDef;
import com.dordarex.jvision.info.ImageState;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;
import com.dordarex.jvision.vis.VisHRSet;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of IRenderer which waits for an IFrameObject to deliver its
 * data and then delegates to an RDCRenderer.
 * 
 */
public class WaitingForFrameRendererAdapter extends LeafRenderer implements
        IRDCRenderer, IFrameListener {

    /** The frame connected to this renderer. */
    private IFrameObjectData frame = null;

    /** The underlying view. */
    private View view = null;

    /**
     * The underlying vis. We need this reference to look up values such as the
     * 1:1 zoom setting (which is stored in the action "ZOOM_PIXEL_1x1"). But we
     * don't care about Observers etc.
     */
    private VisDisplayData visDisplayData = null;

    /** The RDCRenderer returned. Initialised in initRealRenderer(). */
    private RDCRenderer renderer = null;

    /** The name to be set in setName (only if renderer==null). */
    private String rendererNameForSet = null;

    /** The renderer to sync with in synchronizeWith(). */
    private Renderer forSyncRenderer = null;

    /** The fithandler set in setAreaFitHandler. */
    private AreaFitHandler fithandler = null;

    /** The border lock mode set in setBorderLockMode. */
    private boolean borderLockMode = false;

    /** The listener notified once the real renderer has been created. */
    private IFrameListener listener;

    /**
     * Events received before the image is fully available. Contains
     * EarlyPresentationState and TEvent objects in arbitrary order.
     */
    private Queue<IEarlyEvent> earlyEvents = new LinkedList<IEarlyEvent>();

    /**
     * Overlays added by addOverlay, but the renderer does not yet exist and
     * these overlays must be transmitted to it.
     */
    private List<Overlay> overlaysToBeAddedToRealRenderer = new ArrayList<Overlay>(
            2);

    /** Latch for waiting for initRealRenderer */
    private CountDownLatch rendererCreationLatch = new CountDownLatch(1);

    /**
     * Registers itself as a listener on the frame, so frameAvailable can trigger creation of the
     * real renderer. Until that happens, every call is either buffered here or answered with a
     * placeholder.
     */
    public WaitingForFrameRendererAdapter(IFrameObjectData frame, View view,
            VisDisplayData vis)
    {
        this.frame = frame;
        this.view = view;
        this.visDisplayData = vis;
        frame.addListener(this);
    }

    public void setListener(IFrameListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyHasError(String errormsg) {
        // TODO: We can not display an error message, can we?
    }

    public Renderer getRendererBehind() {
        return renderer;
    }

    /**
     * Creates the real renderer and assigns it to the renderer field. The real
     * renderer is initialized as far it was initialized on the wrapper.
     */
    private synchronized void initRealRenderer() {
        // Concurrency - can be called from different threads
        if (renderer != null) {
            return;
        }

        final boolean active1To1Zoom = visDisplayData.getVisDisplay().getAction("ZOOM_PIXEL_1x1").isSelected();
        final RDCRenderer rdcRenderer = RDCRenderer.createRenderer(frame, false,
                                                             active1To1Zoom ? ZoomMode.PIXELIDENTITY
                                                                   : ZoomMode.NORMAL);
        if (rendererNameForSet != null) {
            rdcRenderer.setName(rendererNameForSet);
        }

        // Process and delete all previous early events.
        for (IEarlyEvent event = earlyEvents.poll(); event != null; event = earlyEvents
                .poll()) {
            if (event.isPresentationState()) {
                final EarlyPresentationState earlyPresState = (EarlyPresentationState) event;
                List<PresentationObject> presObjs = rdcRenderer
                        .applyPresentationState(earlyPresState.presState);
                for (Overlay o : presObjs) {
                    rdcRenderer.addOverlay(o);
                }
            } else {
                TEvent ee = (TEvent) event;
                // The queue holds only IEarlyEvent, so handleTEvent stored the payload in the
                // event's source field. It is restored here as the second argument.
                Object payload = ee.source; // HACK, the payload was stored in
                                            // the event's source, now restore it.
                rdcRenderer.handleTEvent(ee, payload, 0, view);
            }
        }
        // Nulling the queue marks that the buffered events have been replayed. handleTEvent checks
        // this under the same lock, so it can tell that the renderer has just been assigned and
        // send the event straight to it.
        earlyEvents = null; // release it

        rdcRenderer.setBorderLockMode(borderLockMode);

        if (fithandler != null) {
            rdcRenderer.setAreaFitHandler(fithandler);
        }

        if (forSyncRenderer != null) {
            // For a SelectorNode, sync goes to its active child at creation time. If there is no
            // active child, no synchronization is done.
            if (forSyncRenderer instanceof SelectorNode) {
                SelectorNode sn = (SelectorNode) forSyncRenderer;
                forSyncRenderer = sn.getActiveChild();
            }
            if (forSyncRenderer != null) {
                rdcRenderer.synchronizeWith(forSyncRenderer);
            }
        }

        // add all overlays that were added before the real
        // renderer was created
        if (!overlaysToBeAddedToRealRenderer.isEmpty()) {
            for (Overlay o : overlaysToBeAddedToRealRenderer) {
                rdcRenderer.addOverlay(o);
            }
        }

        // invalidate and initValueMappings run after name, events, fit handler, sync and overlays
        // are applied, so the first paint reflects all of them.
        rdcRenderer.invalidate();
        rdcRenderer.initValueMappings(visDisplayData.getVisDisplay());

        // Important: set renderer before invoking the listener!
        renderer = rdcRenderer;
        rendererCreationLatch.countDown(); // allow awaitImageLoaded to return

        if (listener != null) {
            listener.frameAvailable(frame, null);
        }
    }

    /**
     * Called when the frame is available.
     * 
     * @return <code>true</code> when repainting is necessary.
     */
    @Override
    public boolean frameAvailable(IFrameObjectData frameObjectData, String errormsg)
    {
        if (frame == frameObjectData) {
        	// Renderer creation is handed to EventUtil rather than run on the notifying thread.
        	// Returning false means no repaint is requested from here.
        	EventUtil.invoke(this::initRealRenderer);
        }
        return false;
    }

    /* @see IRenderer */
    @Override
    public boolean handleHotRegionDragged(String hr, MouseEvent e, int dxAbs,
            int dyAbs, int dxRel, int dyRel, View v)
    {
        if (renderer != null) {
            return renderer.handleHotRegionDragged(hr, e, dxAbs, dyAbs, dxRel, dyRel, v);
        }
        return super.handleHotRegionDragged(hr, e, dxAbs, dyAbs, dxRel, dyRel, v);
    }

    /* @see IRenderer */
    @Override
    public boolean handleHotRegionPressed(String hr, Rectangle r, MouseEvent e,
            View v)
    {
        if (renderer != null) {
            return renderer.handleHotRegionPressed(hr, r, e, v);
        }
        return super.handleHotRegionPressed(hr, r, e, v);
    }

    /* @see IRenderer */
    @Override
    public boolean handleHotRegionReleased(String hr, MouseEvent e, int dxAbs,
            int dyAbs, View v)
    {
        if (renderer != null) {
            return renderer.handleHotRegionReleased(hr, e, dxAbs, dyAbs, v);
        }
        return super.handleHotRegionReleased(hr, e, dxAbs, dyAbs, v);
    }

    private static class EarlyPresentationState implements IEarlyEvent {
        /* The presentation state passed to applyPresentationState. */
        public final IFramePresentationState presState;

        EarlyPresentationState(IFramePresentationState presState) {
            this.presState = presState;
        }

        @Override
        public boolean isPresentationState() {
            return true;
        }
    }

    /* @see IRDCRenderer */
    @Override
    public List<PresentationObject> applyPresentationState(
            IFramePresentationState fps)
    {
        if (renderer != null) {
            return renderer.applyPresentationState(fps);
        }
        // Read without a lock first. If the renderer appears between that check and this block,
        // the state is still queued. earlyEvents may already be null at that point, which this
        // branch does not check.
        synchronized (this) {
            earlyEvents.add(new EarlyPresentationState(fps));
        }
        // The empty list is a new, modifiable list on every call. The real overlays for this state
        // arrive later, through initRealRenderer.
        return new ArrayList<PresentationObject>();
        // Return empty list, the overlays are added when the real renderer
        // applies the presentation state.
    }

    /* @see IRDCRenderer */
    @Override
    public void clearPresentationState(IFramePresentationState fps) {
        if (renderer == null) {
            synchronized (this) {
                // Only the first queued entry with this exact instance is removed, since the
                // comparison is by reference. If the state was never queued, nothing changes.
                for (Iterator<IEarlyEvent> it = earlyEvents.iterator(); it.hasNext();) {
                    final IEarlyEvent ee = it.next();
                    if (ee instanceof EarlyPresentationState) {
                        final EarlyPresentationState presState = (EarlyPresentationState) ee;
                        if (presState.presState == fps) {
                            it.remove();
                            break;
                        }
                    }
                }
            }
        } else {
            renderer.clearPresentationState(fps);
        }
    }

    /* @see IRDCRenderer */
    @Override
    public boolean handleTEvent(TEvent te, Object o, int i, View n) {
        if (renderer != null) {
            return renderer.handleTEvent(te, o, i, n);
        }
        synchronized (this) {
            // renderer was null at the unsynchronized check, but initRealRenderer has since
            // finished under the lock. So renderer is set by now and the event goes to it
            // directly.
            if (earlyEvents == null) {//concurrency: just been deleted (in initRealRenderer)
                return renderer.handleTEvent(te, o, i, n);
            }
            // The payload is kept in source so initRealRenderer can pass it on. Returning true
            // reports the event as handled even though it is only queued.
            te.source = o; // HACK, see above
            earlyEvents.add(te);
        }
        return true;
    }

    /* @see IRDCRenderer */
    @Override
    public void addOverlay(Overlay o) {
        if (renderer != null) {
            renderer.addOverlay(o);
        } else {
            synchronized (this) {
                overlaysToBeAddedToRealRenderer.add(o);
            }
        }
    }

    /* @see IRDCRenderer */
    @Override
    public void removeOverlay(Overlay o) {
        if (renderer != null) {
            renderer.removeOverlay(o);
        } else {
            synchronized (this) {
                overlaysToBeAddedToRealRenderer.remove(o);
            }
        }
    }

    /* @see IRDCRenderer */
    @Override
    public List<Overlay> getOverlays() {
        if (renderer != null) {
            return renderer.getOverlays();
        }
        // Before creation this returns the live pending list, not a copy, so changes made through
        // it affect which overlays the real renderer receives.
        return overlaysToBeAddedToRealRenderer;
    }

    @Override
    public Color getBackgroundColor() {
        if (renderer != null) {
            return renderer.getBackgroundColor();
        }
        // Dummy
        return null;
    }

    /* @see IRenderer */
    @Override
    public VisHRSet getHRSet(VisHRSet oldset, Vis2 vis, View n) {
        if (renderer != null) {
            return renderer.getHRSet(oldset, vis, n);
        }
        // Before creation, hot regions come from the static RDCRenderer variant, which needs no
        // instance.
        return RDCRenderer.getHRSet(oldset, vis);
    }

    /* @see IRenderer */
    @Override
    public ImageState getImageState() {
        if (renderer != null) {
            return renderer.getImageState();
        }
        return new ImageState();
    }

    @Override
    public double getScreenPixelSizeX() {
        // The screen pixel size is always NaN here, whether or not a real renderer exists.
        return Double.NaN;
    }

    @Override
    public SpacingDef getCurrentSpacingDef() {
        // Before creation this reads from a fresh, empty ImageState.
        return getImageState().getCurrentSpacingDef();
    }

    /* @see ISnapSource */
    @Override
    public void getOptimumOutputSize(SnapOutputGeometry og) {
        if (renderer != null) {
            renderer.getOptimumOutputSize(og);
        }
    }

    /* @see ISnapSource */
    @Override
    public Object getRaw(int width, int height, int iofs, int iline, int size,
            int typeHint, boolean preview)
    {
        if (renderer != null) {
            return renderer.getRaw(width, height, iofs, iline, size, typeHint, preview);
        }
        return null;
    }

    /* @see ISnapSource */
    @Override
    public TransferFunction getTransferFunction() {
        if (renderer != null) {
            return renderer.getTransferFunction();
        }
        return null;
    }

    @Override
    public void paintOverlays(RGBBufferedImageHolder bih, Collection<Overlay> O, boolean bool)
    {
        if (renderer != null) {
            renderer.paintOverlays(bih, O, bool);
        } else {super.paintOverlays(bih, O, bool);
        }
    }

    /* @see IRenderer */
    @Override
    public void paint(RGBBufferedImageHolder bih, int w, int h,
            int iofs, int iline, boolean preview)
    {
        if (renderer != null) {
            renderer.paint(bih, w, h, iofs, iline, preview);
        } else {
            // Until the frame arrives, the requested w by h area is filled black.
            bih.graphics.setColor(Color.black);
            bih.graphics.fillRect(0, 0, w, h);
        }
    }

    /* @see IRenderer */
    @Override
    public void clearWindowingCache() {
        // NOOP
    }

    /* @see ISnapSource */
    @Override
    public PickingResult pick(double px, double py) {
        if (renderer != null) {
            return renderer.pick(px, py);
        } else {return null;
        }
    }

    /* @see IRDCRenderer */
    @Override
    public void storeOverlaysToSnapshot(ViewSnapshot snap, SnapOutputGeometry og) {
        if (renderer != null) {
            renderer.storeOverlaysToSnapshot(snap, og);
        }
    }

    /* @see ISnapSource */
    @Override
    public void storeToSnapshot(ViewSnapshot snap, SnapOutputGeometry og) {
        if (renderer != null) {
            renderer.storeToSnapshot(snap, og);
        }
    }

    /* @see IRDCRenderer */
    @Override
    public void synchronizeWith(Renderer n) {
        // The target is always stored, so a renderer created later syncs with it too. The
        // SelectorNode is kept as is and resolved only when used.
        forSyncRenderer = n;
        if (renderer != null) {
            if (n instanceof SelectorNode) {
                renderer.synchronizeWith(((SelectorNode) n).getActiveChild());
            } else {
                renderer.synchronizeWith(n);
            }
        }
    }

    /* @see ISnapSource */
    @Override
    public void updateImageState() {
        if (renderer != null) {
            renderer.updateImageState();
        }
    }

    /* @see IRDCRenderer */
    @Override
    public IImageInformation getImageInformation() {
        return frame.getImageInformation();
    }

    /* @see IRDCRenderer */
    @Override
    public void setName(String n) {
        if (renderer != null) {
            renderer.setName(n);
        } else {
            rendererNameForSet = n;
        }
    }

    /* @see IRDCRenderer */
    @Override
    public ImageDef getActiveImageDef() {
        if (renderer != null) {
            return renderer.getActiveImageDef();
        }
        return null; // no sensible value is available so far...
    }

    @Override
    public double[] getInterchangeableViewportCenter() {
        if (renderer != null) {
            return renderer.getInterchangeableViewportCenter();
        }
        return null;
    }

    @Override
    public IFramePresentationState getCurrentFramePresentationState() {
        if (renderer != null) {
            return renderer.getCurrentFramePresentationState();
        }
        return null;
    }

    @Override
    public IPresentationState getPresentationState() {
        if (renderer != null) {
            return renderer.getPresentationState();
        }
        return null;
    }
    
    @Override
	public IPresentationState getPresentationState(Set<View.CAPTURE_STATES> exclude) {
    	if (renderer != null) {
    		return renderer.getPresentationState(exclude);
    	} else {
    		return null;
    	}
	}
    
	@Override
	public IPresentationState getPresentationState(int destWidth, int destHeight) {
		if (renderer != null) {
			return renderer.getPresentationState(destWidth, destHeight);
		} else {
			return null;
		}
	}

    @Override
    public PresentationLUT getPresentationLUT() {
        if (renderer != null) {
            return renderer.getPresentationLUT();
        }
        return null;
    }

    @Override
    public IFrameObjectData getFrameObjectData() {
        if (renderer != null) {
            return renderer.getFrameObjectData();
        } else {
            return frame;
        }
    }

    @Override
    public RawDataContainer getRawDataContainer() {
        // TODO: RawDataContainer not per se available after initRealRenderer
        // Have to delegate?
        for (int i = 0; i < 5; i++) {
            if (renderer != null) {
                return renderer.getRawDataContainer();
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    // will: try again and again...
                }
            }
        }
        return null;
    }

    @Override
    public WindowHandlerBase getWindowHandler() {
        if (renderer != null) {
            return renderer.getWindowHandler();
        }
        return null;
    }

    @Override
    public DoubleDimension getDefaultDisplayedAreaSize() {
        if (renderer == null) {
            return null;
        } else {
            return renderer.getDefaultDisplayedAreaSize();
        }
    }

    @Override
    public void setAreaFitHandler(AreaFitHandler fh) {
        fithandler = fh;
        if (renderer != null) {
            renderer.setAreaFitHandler(fh);
        }
    }

    @Override
    public AreaFitHandler getAreaFitHandler() {
        if (renderer != null) {
            return renderer.getAreaFitHandler();
        }
        return fithandler;
    }

    @Override
    public void setBorderLockMode(boolean blm) {
        borderLockMode = blm;
        if (renderer != null) {
            renderer.setBorderLockMode(blm);
        }
    }

    @Override
    public boolean isBorderLockMode() {
        // Reports the stored value, which always matches what was forwarded to the real renderer.
        return borderLockMode;
    }

    @Override
    public boolean isImageLoaded() {
        boolean isLoaded = renderer != null;
        if (!isLoaded) {
            // Waits only one nanosecond for the latch when off the event thread. On the event
            // thread it may create the renderer synchronously if the raw data is already there.
            isLoaded = handleMissingRealRenderer(1, TimeUnit.NANOSECONDS);
        }
        return isLoaded;
    }

    @Override
    public void awaitImageLoaded() {
        boolean isRendererCreated = renderer != null;
        // Loops until the renderer exists, waiting one second per attempt off the event thread. If
        // the frame never delivers raw data, this never returns.
        while (!isRendererCreated) {
            isRendererCreated = handleMissingRealRenderer(1, TimeUnit.SECONDS); // try again
        }
    }

    /** ensure the renderer object is created

     * @param timeout how long to wait for the renderer when not on the event thread
     * @param unit the unit of the timeout
     * @return whether the renderer has been created
     */
    private boolean handleMissingRealRenderer(long timeout, TimeUnit unit) {
        boolean isRendererCreated = false;
        // Raises the fetch priority of a frame that has not started loading, so waiting callers
        // are not starved.
        if (!frame.isStartedBeingLoaded()) {
            DataManager.getInstance().getFetcher().changeToHigherPriority(frame, (byte) 0);
        }
        // The renderer is only created or waited for once raw data exists. Otherwise the result is
        // false right away.
        if (frame.getRawDataContainer() != null) {
            if (EventQueue.isDispatchThread()) {
                // On the event thread it cannot block on the latch, because creation posted via
                // EventUtil might need this thread. So it builds the renderer directly instead.
                initRealRenderer();
                isRendererCreated = renderer != null;
            } else {
                try { //wait the latch
                    isRendererCreated = rendererCreationLatch.await(timeout, unit);
                } catch (InterruptedException ie) {
                    // will: try again and again...
                }
            }
        }
        return isRendererCreated;
    }

    @Override
    public MousePositionDestination getMouseFollower() {
        if (renderer != null) {
            return renderer;
        }
        return null;
    }

    @Override
    public String getInfoAt(int x, int y, int vwidth, int vheight) {
        if (renderer != null) {
            return renderer.getInfoAt(x, y, vwidth, vheight);
        }
        return ""; // TODO do we have a chance to look up the
    // cache for a text snippet even before rendering ?
    }

    @Override
    public void cleanUp() {
        super.cleanUp();

        if (renderer != null) {
            renderer.cleanUp();
        }
    }

    @Override
    public void initValueMappings(VisDisplay2 display) {
        if (renderer != null) {
            renderer.initValueMappings(display);
        }
    }

    @Override
    public boolean startRectangleZoom() {
        // Rectangle zoom cannot start before the real renderer exists, so this returns false until
        // then.
        return renderer != null && renderer.startRectangleZoom();
    }

    @Override
    public IRDCRenderer disableFreeRotation() {
        // Returns this unchanged. The renderer that is created later does not get free rotation
        // disabled by this call.
        return this;
        // This is a dummy, because the real renderer is created later, with
        // correct parameters
    }

    /**
     * The zoom and viewport methods below call the real renderer without a null check. Callers
     * must make sure it exists first, for example through awaitImageLoaded.
     */
    @Override
    public void centerZoomStart() {
        renderer.centerZoomStart();
    }

    @Override
    public void centerZoomProgress(double multiplicativeChange, View v) {
        renderer.centerZoomProgress(multiplicativeChange, v);
    }

    @Override
    public void centerZoomEnd(double multiplicativeChange, View v) {
        renderer.centerZoomEnd(multiplicativeChange, v);
    }

    @Override
    public boolean restoreViewportCenterAfterZoom(double[] center) {
        return renderer.restoreViewportCenterAfterZoom(center);
    }
}
