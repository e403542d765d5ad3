/*
 * Builds the default 2D hot region set: the flip, rotate, navigation and slice-through regions,
 * plus one 4D region when the view and display plugin both support 4D. The base class calls
 * createCustomHRs during construction and relayout calls one of the two layout methods. These set
 * bounds only for regions whose configuration flag is on, and the navigation and slice-through
 * regions are skipped when left-button slice navigation is enabled. Both 4D tags are always laid
 * out, but only the one created has bounds set, since setHRBounds ignores unknown tags.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.jvision.util.TouchConfigUtils;

/**
 * Default HotRegion Set
 */
public class VisHRSetDefault extends AbstractVisHRSet2D {

    public static final String ID = "DEF";
    
    public VisHRSetDefault(Vis2 v) {
        super(v);
    }
    
    /**
     * Preloads the hot region icons
     */
    public static void preloadIcons() {
        // Calling getImage on each shared icon forces it to load now rather than when the first
        // region is painted; the large ICON_SLICETHROUGH is not preloaded, only the small one used
        // here.
        ICON_ZOOM.getImage();
        ICON_PAN.getImage();
        ICON_RESET.getImage();
        ICON_FLIP_HOR.getImage();
        ICON_FLIP_VER.getImage();
        ICON_ROTATE_LEFT.getImage();
        ICON_ROTATE_RIGHT.getImage();
        ICON_NAVIG_BACKWARD.getImage();
        ICON_NAVIG_FORWARD.getImage();
        ICON_SLICETHROUGH_SMALL.getImage();
        ICON_DELETE_ROI.getImage();
        ICON_CLINAPPS_INVISIBLE_START_BUTTON.getImage();
        ICON_WINDOW_LEVEL.getImage();
        ICON_SLICE_THICKNESS.getImage();
        ICON_4D_SPATIAL.getImage();
        ICON_4D_TEMPORAL.getImage();
    }

    /* (non-Javadoc)
     * @see com.dordarex.jvision.vis.AbstractVisHRSet2D#createCustomHRs()
     */
    @Override
    protected void createCustomHRs() {
        addHR(createHR("FLIP_HOR",      ICON_FLIP_HOR,   HotRegion.HotRegionType.Normal_Dark));
        addHR(createHR("FLIP_VER",      ICON_FLIP_VER,   HotRegion.HotRegionType.Normal_Dark));
        addHR(createHR("ROTATE_LEFT",   ICON_ROTATE_LEFT,   HotRegion.HotRegionType.Normal_Dark));
        addHR(createHR("ROTATE_RIGHT",  ICON_ROTATE_RIGHT,   HotRegion.HotRegionType.Normal_Dark));
        addHR(createHR("NAVIG_LEFT",    ICON_NAVIG_BACKWARD,  HotRegion.HotRegionType.Normal_Dark));
        addHR(createHR("NAVIG_RIGHT",   ICON_NAVIG_FORWARD, HotRegion.HotRegionType.Normal_Dark));
        addHR(createHR("SLICETHROUGH",  ICON_SLICETHROUGH_SMALL, HotRegion.HotRegionType.Normal_Dark));
        
        // Only one 4D region is created: temporal when the view is in primary order, spatial
        // otherwise.
        if (vis.is4D() && vis.getData().getParent().getDisplayPlugin().support4D()) {
            if (vis.isInPrimaryOrder()) {
                addHR(create4DHotRegion("4D_TEMPORAL", ICON_4D_TEMPORAL,  HotRegion.HotRegionType.Normal_Dark));
            } else {
                addHR(create4DHotRegion("4D_SPATIAL", ICON_4D_SPATIAL,  HotRegion.HotRegionType.Normal_Dark));
            }
        }
    }

    @Override
    public String getType() {
        return ID;
    }

    /* (non-Javadoc)
     * @see com.dordarex.jvision.vis.AbstractVisHRSet2D#relayoutCustomHRsInside(int, int)
     */
    @Override
    protected void relayoutCustomHRsInside(int w1, int h1) {
        // Lays out on a 3x3 grid of the area; e.g. w1=h1=300 gives w3=h3=100 and w32=h32=50, so
        // FLIP_HOR lands at (1,101,25,50), ROTATE_LEFT at x=251, SLICETHROUGH at (101,251,100,50)
        // and the 4D region at (1,251,100,50).
        int x = 1;
        int y = 1;
        int w3 = w1/3;
        int h3 = h1/3;
        int w32 = w3 / 2;
        int h32 = h3 / 2;
        int def_w3 = w3;
        
        boolean scrollByLeftMouse = TouchConfigUtils.isSliceNavigationWithLeftMouseBtnEnabled();
        
        // With left-button slice navigation the 4D region gets half the third width, e.g. 50
        // instead of 100 for w1=300.
        if (scrollByLeftMouse) {
            def_w3 = w32;
        }
        
        if (Config.impaxee.jvision.VISUAL.UseFlipHR.get()) {
            setHRBounds("FLIP_HOR",     x+0,   y+h3,    w32/2,h32);
            setHRBounds("FLIP_VER",     x+0,   y+h3+h32,w32/2,h32);
        }
        if (Config.impaxee.jvision.VISUAL.UseRotateHR.get()) {
            setHRBounds("ROTATE_LEFT",  x+w3+w3+w32,y+h3,       w32/2,h32);
            setHRBounds("ROTATE_RIGHT", x+w3+w3+w32,y+h3+h32,   w32/2,h32);
        }

        // hw is the outside region width minus one; the navigation regions are inset by it and
        // made that much narrower than a third.
        int hw = vis.getHROutsideWidth() - 1;

        if (Config.impaxee.jvision.VISUAL.UseArrowNavigHRs.get() && !scrollByLeftMouse) {
            final int navigationy = y  + h1 - h3;
            final int navigationw = w3 - hw;
            setHRBounds("NAVIG_LEFT",   x+hw - w32/3,   navigationy,        navigationw,    h32);
            setHRBounds("NAVIG_RIGHT",  x+2*w3 + (w32/3), navigationy,      navigationw,    h32);
        }
        
        if (Config.impaxee.jvision.VISUAL.UseSliceThroughNavigHR.get() && !scrollByLeftMouse) {
            setHRBounds("SLICETHROUGH", x+w3,           y+h1-h3+h32,   	w3,     h32);
        }
        setHRBounds("4D_TEMPORAL",     x ,  y+2*h3+h32, def_w3,     h32);
        setHRBounds("4D_SPATIAL",     x ,  y+2*h3+h32, def_w3,     h32);
    }
    

    /* (non-Javadoc)
     * @see com.dordarex.jvision.vis.AbstractVisHRSet2D#relayoutCustomHRsOutside(int, int, int, int, int, int)
     */
    @Override
    protected void relayoutCustomHRsOutside(final int startX, final int startY, final int width, final int height, int hw, int hh) {
        // e.g. startX=startY=0, width=400, height=300, hw=40, hh=30 gives hw2=20, hh2=15, w2=200,
        // h2=150.
        int hw2 = hw/2;
        int hh2 = hh/2;
        int w2 = width/2;
        int h2 = height/2;
            
        // With the example numbers the top pair starts at y=105 and the bottom pair at y=165,
        // leaving a gap of hh=30 around the vertical centre.
        final int yTopFlipRotate    = startY + h2 - hh - hh2;
        final int yBottomFlipRotate = startY + h2 + hh2;
        
        if (Config.impaxee.jvision.VISUAL.UseFlipHR.get()) {
            setHRBounds("FLIP_HOR",     startX,                 yTopFlipRotate,    hw,     hh);
            setHRBounds("FLIP_VER",     startX,                 yBottomFlipRotate, hw,     hh);
        }
        if (Config.impaxee.jvision.VISUAL.UseRotateHR.get()) {
            // Rotate regions sit one region width in from the right edge.
            int rotateX = startX + width - hw;
            setHRBounds("ROTATE_LEFT",  rotateX,                yTopFlipRotate,    hw,     hh);
            setHRBounds("ROTATE_RIGHT", rotateX,                yBottomFlipRotate, hw,     hh);
        }
        if (Config.impaxee.jvision.VISUAL.UseArrowNavigHRs.get() && !TouchConfigUtils.isSliceNavigationWithLeftMouseBtnEnabled()) {
            int yNavigation = startY + height - hh;
            // Example: 200-20-40 gives 140 wide, with NAVIG_LEFT at x=40 and NAVIG_RIGHT at x=220,
            // so the centred slice-through region at x=180 fits between them.
            int widthNavigation = w2-hw2-hw;
            setHRBounds("NAVIG_LEFT",   startX + hw,           yNavigation,    widthNavigation,  hh);
            setHRBounds("NAVIG_RIGHT",  startX + w2 + hw2,     yNavigation,    widthNavigation,  hh);
        }
        if (Config.impaxee.jvision.VISUAL.UseSliceThroughNavigHR.get() && !TouchConfigUtils.isSliceNavigationWithLeftMouseBtnEnabled()) {
            // hh2+hh2 equals hh only when hh is even; for hh=31 the region sits at height-30, one
            // pixel lower than height-hh.
            setHRBounds("SLICETHROUGH", startX + w2-hw2,       startY + height - hh2-hh2,   hw,     hh);
        }
        
        // Shares the slice-through's bottom row, at x=startX; in the example y=270.
        int yFourD = startY + height -  2 * hh2;
        
        setHRBounds("4D_TEMPORAL", startX,  yFourD, hw,     hh);
        setHRBounds("4D_SPATIAL",  startX,  yFourD, hw,     hh);
    }

}
