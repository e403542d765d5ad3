package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.ZoomParameter;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.PickingResult;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.fithandler.PixelIdentityFitHandler;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.renderer.IRDCRenderer;
import com.dordarex.jvision.renderer.Renderer;

import java.awt.Point;

/**
 * Magnifying glass overlay that magnifies the image under the click point to a
 * lens on the image.
 */
public abstract class MagnifierOverlay extends Overlay {
    /**
     * orig renders the displayed image and img renders the magnified lens content.
     */
    protected final Renderer orig, img;

    private int centerx, centery;

    private int size = (int) Config.impaxee.jvision.DISPLAY.MagnifyingGlassSize
            .get();

    private int zoomFactor;

    private boolean autoWindow = Config.impaxee.jvision.DISPLAY.MagnifyingGlassAutoWindow
            .get();

    private boolean wasAutoWindow = false;

    private boolean inited = false;

    public MagnifierOverlay(Renderer orig, Renderer sli) {

        this.orig = orig;
        this.img = sli;
        // The lens content is drawn over the shown image, so no background is filled.
        img.fillBackground(false);
        // do not fit the image, but zoom by given zoomfactor
        {
            TEvent event = new TEvent();
            event.id = TEvent.EVENTID_ZOOM_MODE;
            event.interactionModifier = TEvent.ACTION_END;
            img.handleTEvent(event, new PixelIdentityFitHandler(),
                    0, null /* ignore view */);
        }
        // The constructor ends by writing the configured zoom back to the configuration.
        setZoomFactor((int) Config.impaxee.jvision.DISPLAY.MagnifyingGlassZoom
                .get());

        // enable keeping the border visible when dragging the magnifying glass'
        // image
        if (img instanceof IRDCRenderer) {
            ((IRDCRenderer) img).setBorderLockMode(true);
        }
    }

    /**
     * Returns the size of the magnifying glass in pixels.
     * 
     * @see #setExtent(int)
     * @return the extent of the magnifying glass
     */
    public int getExtent() {
        return size;
    }

    /**
     * Configures the size of the magnifying glass in pixels. By default, the
     * size is configured in
     * {@link Config.impaxee.jvision.DISPLAY#MagnifyingGlassSize}.
     * 
     * @param extent
     *            the desired extent of the magnifier - i.e. magnified image is
     *            <code>extent</code> x <code>extent</code> many pixels at
     *            maximum
     */
    public static void configureExtent(int extent) {
        Config.impaxee.jvision.DISPLAY.MagnifyingGlassSize.set(extent);
    }

    /**
     * Sets the size of the magnifying glass in pixels.
     * 
     * @param extent
     *            the desired extent of the magnifier - i.e. magnified image is
     *            <code>extent</code> x <code>extent</code> many pixels at
     *            maximum
     */
    public void setExtent(int extent) {
        this.size = extent;
        configureExtent(extent);
    }

    /**
     * Determines the current magnification factor of the magnifying glass.
     * 
     * @see #setZoomFactor(int)
     * @return the current magnification factor
     */
    public int getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Configured the magnification factor of the magnifying glass.
     * 
     * @see #getZoomFactor()
     * @param zoomFactor
     *            the desired magnification factor
     */
    public void setZoomFactor(int zoomFactor) {
        this.zoomFactor = zoomFactor;
        Config.impaxee.jvision.DISPLAY.MagnifyingGlassZoom.set(getZoomFactor());
        TEvent te = new TEvent();
        te.id = TEvent.EVENTID_VISUAL_ZOOM;
        te.interactionModifier = TEvent.ACTION_END;
        te.source = this;
        img.handleTEvent(te, ZoomParameter.absolute(getZoomFactor()),
                0, null /* ignore view */);
    }

    /**
     * <p>
     * Returns, whether or not the image in the magnifying glass is
     * automatically windowed. Windowing is performed based on the content of
     * the magnified subimage.
     * </p>
     * <p>
     * If disabled, the image is windowed with the window of the displayed
     * image.
     * </p>
     * 
     * @see #setAutoWindow(boolean)
     * @return <code>true</code> if image is auto-windowed, <code>false</code>
     *         otherwise
     */
    public boolean isAutoWindow() {
        return autoWindow;
    }

    /**
     * Depending on the configuration in {@link Config.impaxee.jvision.DISPLAY},
     * the created magnifying glass image will automatically be windowed based
     * on its data or the current image's window will be used. This method sets
     * this configuration regardless of the value formerly in
     * {@link Config.impaxee.jvision.DISPLAY}.
     * 
     * @param autoWindow
     *            automatically window based on created magnification image's
     *            data or use window of the displayed image
     */
    public static void configureAutoWindow(boolean autoWindow) {
        Config.impaxee.jvision.DISPLAY.MagnifyingGlassAutoWindow
                .set(autoWindow);
    }

    /**
     * <p>
     * Sets, whether or not the image in the magnifying glass is automatically
     * windowed, based on the magnified subimage.
     * </p>
     * <p>
     * If disabled, the image is windowed with the window of the displayed
     * image.
     * </p>
     * 
     * @param autoWindow
     *            <code>true</code> if image shall be auto-windowed,
     *            <code>false</code> otherwise
     * @see #isAutoWindow()
     */
    public void setAutoWindow(boolean autoWindow) {
        this.autoWindow = autoWindow;
        configureAutoWindow(autoWindow);

        if (!autoWindow) {
            TEvent e = new TEvent();
            e.id = TEvent.EVENTID_VISUAL_TF_SPEC;
            handleTEvent(e, orig.getImageState().getWindow(),
                    0, getView());
        }
    }

    /**
     * Zoom mode events are ignored, windowing events are passed on to the
     * magnifier's renderer and a close event detaches the overlay from its
     * view.
     */
    public boolean handleTEvent(TEvent e, Object o, int flags, View v) {

        // Zoom mode events would undo the fixed magnification, so they are dropped.
        if (e.id == TEvent.EVENTID_ZOOM_MODE
                || e.id == TEvent.EVENTID_ZOOM_RESTORE_AFTER_MEASUREMENT) {

            // ignore zoom mode events
            return false;
        } else if
        // offer a reset operation for window center / width
        (e.id == TEvent.EVENTID_VISUAL_TF_SPEC
                || e.id == TEvent.EVENTID_VISUAL_INVERT_DEFAULT
                || e.id == TEvent.EVENTID_VISUAL_INVERT
                || e.id == TEvent.EVENTID_VISUAL_WINDOW_PRESET) {
            if (((getView() instanceof ImgView2))) {

                // For MAMMO2 data the window events go straight to the lens renderer, skipping the
                // auto-window save and restore below.
                if ((getView() != null)
                        && (((ImgView2) getView()).getDisplay().getData() != null)
                        && (((ImgView2) getView()).getDisplay().getData()
                                .getPlugin() != null)
                        && (((ImgView2) getView()).getDisplay().getData()
                                .getPlugin().getPluginName() == PluginName.MAMMO2)) {
                    return img.handleTEvent(e, o, flags, getView());
                }

                // Modifier 0 starts an interaction, and auto windowing is held off so the user's
                // window drag shows in the lens.
                if (e.interactionModifier == TEvent.ACTION_START) {
                    // store existing auto-windowing state
                    wasAutoWindow = autoWindow;
                    // turn off auto-windowing during the interaction
                    autoWindow = false;
                }
                // Modifier 2 ends it. The saved state comes back and the final event is replayed
                // on the view's window handler so the main image takes the same window.
                if (e.interactionModifier == TEvent.ACTION_END) {
                    // reset overlay after use
                    autoWindow = wasAutoWindow;
                    wasAutoWindow = false;

                    // recreate the event
                    TEvent ev = new TEvent();
                    ev.id = e.id;
                    ev.interactionModifier = e.interactionModifier;
                    // A null source keeps the replayed event from being taken for one sent by this
                    // overlay.
                    ev.source = null; // avoid endless recursion
                    // Inject it again to the original image canvas
                    ((ImgView2) getView()).getWindowHandler().handleTEvent(ev,
                            o, flags, getView());
                }
            }
        } else if (e.id == TEvent.EVENTID_VISUAL_FILTER) {
            // Clears the view's magnifier state before the owner is dropped, while getView still
            // returns it.
            if (this.owner != null && this.owner instanceof ImgView2) {
                ((ImgView2) getView()).disableMagnifyingGlass();
            }
            setOwner(null);
            img.handleTEvent(e, o, flags, v);
            return false;
        }

        return img.handleTEvent(e, o, flags, v);
    }

    /**
     * Sets the position of the magnifying glass to the center position
     * 
     * @param x
     * @param y
     */
    public void setLocation(int x, int y) {
        // Paint does nothing until a location has been set.
        inited = true;
        centerx = x;
        centery = y;
    }

    @Override
    public void paint(BufferedImageHolder bi) {
        // Byte-array image buffers are skipped, and only other buffer types get the lens.
        if (inited && !(bi.getImageArray() instanceof byte[])) {
            // zoom by given zoomfactor

            {
                TEvent event = new TEvent();
                // Zoom is reapplied on each paint so any zoom change in the lens renderer is
                // reset.
                event.id = TEvent.EVENTID_VISUAL_ZOOM;
                event.interactionModifier = TEvent.ACTION_END;
                event.source = this;
                img.handleTEvent(event,
                        ZoomParameter.absolute(getZoomFactor()),
                        0, null /* ignore view */);
            }
            // pick pixel under mouse click

            PickingResult center = orig.pick(centerx, centery);
            {
                TEvent event = new TEvent();
                event.id = TEvent.EVENTID_VISUAL_VIEWPORT;
                img.handleTEvent(event, center, 0,
                        null /* ignore view */);
            }
            // size adjusted to magnification factor
            int s = getExtent() & ~(getZoomFactor() - 1);
            if (isAutoWindow()) {
                TEvent leftDoubleClickEvent = new TEvent();
                leftDoubleClickEvent.id = TEvent.EVENTID_LEFTDOUBLECLICK;
                leftDoubleClickEvent.interactionModifier = TEvent.ACTION_END;
                leftDoubleClickEvent.source = this;
                img.handleTEvent(leftDoubleClickEvent,
                // auto-window around the center of the lens
                        new Point(s / 2, s / 2), 0,
                        null/* ignore view */);
            }
            Point p1 = calculateLeftUpperCorner(s);
            // The lower right corner is clamped to the buffer, and the upper left is clamped only
            // by subclasses.
            Point p2 = calculateRightLowerCorner(s, bi.width, bi.height);

            img.invalidate();
            bi.imgInvalid = true;

            paintBufferedImageHolder(p1, p2, s, bi);
            paintLensFrame(p1, p2, s, bi);
        }
    }

    protected abstract void paintLensFrame(Point p1, Point p2, int s,
            BufferedImageHolder bi);

    protected abstract void paintBufferedImageHolder(Point p1, Point p2, int s,
            BufferedImageHolder bi);

    protected Point calculateLeftUpperCorner(int s) {
        return new Point(centerx - s / 2, centery - s / 2);
    }

    protected Point calculateRightLowerCorner(int s, int maxWidth,
            int maxHeight) {
        // Clamped to width-1 and height-1 so that the corner stays inside the buffer.
        Point p2 = new Point(centerx + s / 2, centery + s / 2);

        if (p2.x >= maxWidth) {
            p2.x = maxWidth - 1;
        }
        if (p2.y >= maxHeight) {
            p2.y = maxHeight - 1;
        }

        return p2;
    }
}
