package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.jvision.util.TouchConfigUtils;

import java.util.Locale;

/**
 * Handles the basic Hot Region Layout for a VisDisplay<br>
 * Abstract methods are defined to how the extended HR Set is layouted. In the extended hr set, one can take look the available methods.
 * 
 * Take A Look at:
 * 
 * @see #createHRs()
 * @see #createCustomHRs()
 * 
 * @see #relayout(int, int, boolean)
 * @see #relayoutCustomHRsInside(int, int)
 * @see #relayoutCustomHRsOutside(int, int, int, int, int, int)
 */
public abstract class AbstractVisHRSet2D extends VisHRSet
{
    
    /**
     * On macOS the window/level hot region is always shown; see displayWindowLevelHR.
     */
    private static final boolean MAC = System.getProperty("os.name").toUpperCase(Locale.ENGLISH).contains("MAC");

    protected AbstractVisHRSet2D(final Vis2 v) {
        super(v);
    }

    @Override
    protected final void createHRs() {
        // Default hot regions are added before the custom ones, so relayout can set their bounds
        // by name.
        addHR(createHR("ZOOM", ICON_ZOOM, HotRegion.HotRegionType.Normal_Dark));
        addHR(createHR("WINDOW_LEVEL", ICON_WINDOW_LEVEL, HotRegion.HotRegionType.Normal_Dark));
        addHR(createHR("PAN", ICON_PAN, HotRegion.HotRegionType.Normal_Dark));
        addHR(createHR("RESET", ICON_RESET, HotRegion.HotRegionType.Normal_Dark));
        addHR(createHR("DELETE_ROI", ICON_DELETE_ROI, HotRegion.HotRegionType.Normal_Dark));

        createCustomHRs();
    }

    /**
     * Creates the custom {@link HotRegion}s of the extended set.<br>
     * Called from {@link #createHRs()} after the default {@link HotRegion}s were added.
     */
    protected abstract void createCustomHRs();

    @Override
    public final void relayout(int w, int h, final boolean areHotRegionsInside) {

        if (!areHotRegionsInside) {
            relayoutOutside(w, h);
            return;
        }

        // Leaves a 1-pixel margin on each side, matching the start at x = y = 1.
        w -= 2;
        h -= 2;

        int x = 1;
        int y = 1;
        // Divides the area into a 3x3 grid; w32 and h32 are half cells. For example, w = 600 gives
        // w3 = 200 and w32 = 100.
        final int w3 = w / 3;
        final int h3 = h / 3;

        final int w32 = w3 / 2;
        final int h32 = h3 / 2;

        int def_w3 = w3;
        int def_h3 = h3;

        final boolean scrollByLeftMouse = TouchConfigUtils.isSliceNavigationWithLeftMouseBtnEnabled();

        // With left-button slice navigation, zoom and reset shrink to half cells, leaving most of
        // the area free for scrolling.
        if (scrollByLeftMouse) {
            def_h3 = h32;
            def_w3 = w32;
        }

        if (displayWindowLevelHR()) {
            // Zoom and window/level share the top-left cell, stacked as two half-height regions.
            setHRBounds("ZOOM", x, y, def_w3, h32);
            setHRBounds("WINDOW_LEVEL", x, y + h32, w32, h32);
        }
        else {
            setHRBounds("ZOOM", x, y, def_w3, def_h3);
        }

        if (Config.impaxee.jvision.VISUAL.UsePanHR.get()) {
            if (scrollByLeftMouse)
            {
                // A small pan region centred on the top edge: half of w32 wide, centred at w/2.
                setHRBounds("PAN", (w / 2) - (w32 / 4), y, w32 / 2, h32 / 2);
            }
            else
            {
                setHRBounds("PAN", x + w3, y, w3, h3);                
            }
        }

        // Aligned to the right edge and always half a cell tall.
        setHRBounds("RESET", w - def_w3, y, def_w3, h32);

        if (Config.impaxee.jvision.VISUAL.UseDeleteROIsHR.get()) {
            // Sits in the right half of the top-right cell, one half cell down.
            setHRBounds("DELETE_ROI", x + w3 + w3 + w32, y + h32, w32, h32);
        }

        relayoutCustomHRsInside(w, h);
    }

    /**
     * If custom {@link HotRegion}s are defined, layout them according to the enriched {@link Vis2}
     * 
     * @param w
     * @param h
     */
    protected abstract void relayoutCustomHRsInside(int w, int h);

    private static boolean displayWindowLevelHR() {
        return Config.impaxee.workstation.HOTREGIONS.UseWindowLevelHR.get() || MAC;
    }

    /**
     * Outside layout uses fixed region sizes from the Vis, one region per corner or edge position.
     */
    private void relayoutOutside(int w, int h) {

        w -= 2;
        h -= 2;

        final int x = 1;
        final int y = 1;
        int hw = vis.getHROutsideWidth();
        int hh = vis.getHROutsideHeight();

        // Shrinks each region by one pixel so neighbouring regions do not overlap.
        hw -= 1;
        hh -= 1;

        // The second row of regions starts a quarter of the height down.
        final int h4 = h / 4;

        setHRBounds("ZOOM", x, y, hw, hh);

        if (displayWindowLevelHR()) {
            setHRBounds("WINDOW_LEVEL", x, y + h4, hw, hh);
        }

        setHRBounds("PAN", x + (w / 2) - (hw / 2), y, hw, hh);
        setHRBounds("RESET", x + w - hw, y, hw, hh);

        if (Config.impaxee.jvision.VISUAL.UseDeleteROIsHR.get()) {
            setHRBounds("DELETE_ROI", x + w - hw, y + h4, hw, hh);
        }

        relayoutCustomHRsOutside(x, y, w, h, hw, hh);
    }

    protected abstract void relayoutCustomHRsOutside(int x, int y, int w, int h, int hw, int hh);

}
