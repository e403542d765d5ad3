package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.dordarex.jvision.image.DoubleRectangle;

import java.awt.Dimension;

/**
 * Draw a rectangular box given a position and a rectangle width and
 * height.
 *
 */
public class OverlayContainer extends PresentationObject
    implements ITransformableOverlay{

    /**
     * Overlay origin
     */
    public double[] o;

    /**
     * Overlay width
     */
    public double w;

    /**
     * Overlay height
     */
    public double h;

    protected enum AnchorPosition {
        TOPLEFT,TOPRIGHT,BOTTOMLEFT,BOTTOMRIGHT,CENTER }

    protected boolean bAllowDragOutOfBounds = true;

    protected double[] o_save;
    protected double[] a_save;
    protected double w_save,  h_save;
    protected int p0x, p0y,
    p1x, p1y,
    p2x, p2y,
    p3x, p3y;
    protected AnchorPosition anchor = AnchorPosition.CENTER;
    protected double[] a = new double[]{0.0, 0.0};
    protected double[] atemp;
    protected boolean onlyTranslateAnchor = false;
    private DoubleRectangle relativePosition;

    /**
     *
     * @param type a <code>String</code> value
     */
    public OverlayContainer(String type){
        super(type);
        o = new double[2];

        o[1] = o[0] = 0.0;
        h = 0.0;
        w = 0.0;

    }

    /**
     *
     * @param type a <code>String</code> value
     * @param x a <code>double</code> value
     * @param y a <code>double</code> value
     * @param w a <code>double</code> value
     * @param h a <code>double</code> value
     */
    public OverlayContainer(String type, double x, double y, double w, double h){
        this(type, x, y, w, h, AnnotationUnits.Display);
    }

    /**
     *
     * @param type a <code>String</code> value
     * @param x a <code>double</code> value
     * @param y a <code>double</code> value
     * @param w a <code>double</code> value
     * @param h a <code>double</code> value
     * @param spacing an <code>AnnotationUnits</code> value
     */
    public OverlayContainer(String type, double x, double y, double w, double h, AnnotationUnits spacing){
        this(type);
        setShutterMode(false);
        setSpacing(spacing);
        o[0] = x;
        o[1] = y;
        this.w = w;
        this.h = h;

        atemp = new double[]{x, y};
        a[1] = a[0] = 0.0;
        makeHandles();

    }

    /**
     *
     * @param type a <code>String</code> value
     * @param x a <code>double</code> value
     * @param y a <code>double</code> value
     * @param w a <code>double</code> value
     * @param h a <code>double</code> value
     * @param spacing an <code>AnnotationUnits</code> value
     * @param anchor an <code>AnchorPosition</code> value
     */
    public OverlayContainer(String type, double x, double y, double w, double h,
            AnnotationUnits spacing, AnchorPosition anchor){
        this(type, x, y, w, h, spacing);
        this.anchor = anchor;
    }

    /**
     * Creates a container whose position and size are given relative to
     * the view.
     *
     * The position and size are set when the container is added to the
     * view (and the view dimensions are set).  Method toScreen calculates
     * the absolute size from the relative size and then sets
     * relativePosition to null, so this section of the code is only
     * accessed once.
     *
     * @param type a <code>String</code> value
     * @param relativePosition a <code>DoubleRectangle</code> value describing
     * position and size relative to the view.
     */
    protected OverlayContainer(String type, DoubleRectangle relativePosition, AnnotationUnits spacing, AnchorPosition anchor){
        this( type, 0.0, 0.0, 0.0, 0.0, spacing, anchor );
        this.relativePosition = relativePosition;
    }

    /**
     *
     * @param flag a <code>boolean</code> value
     */
    public void setOnlyTranslateAnchor(boolean flag){
        onlyTranslateAnchor = flag;
    }

    /**
     *
     * @return a <code>boolean</code> value
     */
    public boolean getOnlyTranslateAnchor(){
        return onlyTranslateAnchor;
    }

    /**
     * Handle slots are ordered top-left, top-right, bottom-left, bottom-right, then the centre; p2
     * is the bottom-right corner and p3 the bottom-left, so slots 2 and 3 take them crosswise.
     * handleInteraction relies on this order.
     */
    protected void makeHandles(){
        handles = new PresentationHandle[5];
        handles[0] = new PresentationHandle(p0x, p0y);
        handles[1] = new PresentationHandle(p1x, p1y);
        handles[2] = new PresentationHandle(p3x, p3y);
        handles[3] = new PresentationHandle(p2x, p2y);
        // The centre handle sits at the integer mean of the four corners; with all p fields still
        // 0 at construction it starts at (0,0) until toScreen runs.
        handles[4] = new OutlinedTranslationHandle(
                (p0x + p1x + p2x + p3x) / 4,
                (p0y + p1y + p2y + p3y) / 4);
        translationHandleIndex = 4;
    }

    /*
     *
     * The position and size are set when the container is added to the
     * view (and the view dimensions are set).  Method toScreen calculates
     * the absolute size from the relative size and then sets
     * relativePosition to null, so this section of the code is only
     * accessed once.
     *
     */
    @Override
    protected void toScreen(){
        if( relativePosition != null ) {
            w = relativePosition.width  * width;
            h = relativePosition.height * height;

            double x = relativePosition.x * width;
            double y = relativePosition.y * height;
            o[0] = x;
            o[1] = y;
            atemp = new double[]{x, y};

            relativePosition = null;
        }
        // In anchor-only mode the box keeps its screen size and only the anchor follows the image;
        // an anchor of exactly (0,0) counts as unset and is taken from atemp, so a real anchor at
        // the image origin is recomputed the same way.
        if (onlyTranslateAnchor) {
            if( a[0] == 0.0 && a[1] == 0.0 ) {
                double[] p = toImage(atemp);
                a[0] = p[0];
                a[1] = p[1];
            }

            double[] as = toScreen(a);
            toScreenFromAnchor(as);
        } else {
            double[] or = new double[]{o[0], o[1]};
            or = toScreen(or);
            // Adding 0.5 before the int cast rounds non-negative screen coordinates to the nearest
            // pixel, e.g. 12.6 becomes 13; negative values round toward zero instead.
            p0x = (int) (or[0] + 0.5);
            p0y = (int) (or[1] + 0.5);
            or[0] = o[0] + w;
            or[1] = o[1];
            or = toScreen(or);
            p1x = (int) (or[0] + 0.5);
            p1y = (int) (or[1] + 0.5);
            or[0] = o[0] + w;
            or[1] = o[1] + h;
            or = toScreen(or);
            p2x = (int) (or[0] + 0.5);
            p2y = (int) (or[1] + 0.5);
            or[0] = o[0];
            or[1] = o[1] + h;
            or = toScreen(or);
            p3x = (int) (or[0] + 0.5);
            p3y = (int) (or[1] + 0.5);
        }
        // Handles must follow the same crosswise mapping as makeHandles so that index 2 drags the
        // bottom-left corner and index 3 the bottom-right.
        handles[0].setPosition(p0x, p0y);
        handles[1].setPosition(p1x, p1y);
        handles[2].setPosition(p3x, p3y);
        handles[3].setPosition(p2x, p2y);
        handles[4].setPosition((p0x + p1x + p2x + p3x) / 4,
                (p0y + p1y + p2y + p3y) / 4);
        // Bounds enclose all four corners padded by one handle size on every side, e.g. corners
        // spanning x 10..50 with a handle size of 4 give x = 6 and width = 48.
        bounds.x = Math.min(Math.min(p0x, p1x),
                Math.min(p2x, p3x)) - PresentationHandle.HANDLE_SIZE;
        bounds.y = Math.min(Math.min(p0y, p1y),
                Math.min(p2y, p3y)) - PresentationHandle.HANDLE_SIZE;
        bounds.width = Math.max(Math.max(p0x, p1x),
                Math.max(p2x, p3x)) -
                Math.min(Math.min(p0x, p1x),
                Math.min(p2x, p3x)) +
                2 * PresentationHandle.HANDLE_SIZE;
        bounds.height = Math.max(Math.max(p0y, p1y),
                Math.max(p2y, p3y)) -
                Math.min(Math.min(p0y, p1y),
                Math.min(p2y, p3y)) +
                2 * PresentationHandle.HANDLE_SIZE;
    }

    /**
     *
     * @param as a <code>double[]</code> value
     */
    private void toScreenFromAnchor(double[] as){
        // In this mode w and h are screen lengths laid out around the screen anchor; casts
        // truncate, so results differ by up to one pixel from the rounded branch of toScreen.
        switch (anchor){
        case TOPLEFT:
            p0x = (int) as[0];
            p0y = (int) as[1];
            p1x = (int) (as[0] + w);
            p1y = (int) (as[1]);
            p2x = (int) (as[0] + w);
            p2y = (int) (as[1] + h);
            p3x = (int) (as[0]);
            p3y = (int) (as[1] + h);
            break;
        case TOPRIGHT:
            p0x = (int) (as[0] - w);
            p0y = (int) as[1];
            p1x = (int) as[0];
            p1y = (int) as[1];
            p2x = (int) as[0];
            p2y = (int) (as[1] + h);
            p3x = (int) (as[0] - w);
            p3y = (int) (as[1] + h);
            break;
        case BOTTOMLEFT:
            p0x = (int) as[0];
            p0y = (int) (as[1] - h);
            p1x = (int) (as[0] + w);
            p1y = (int) (as[1] - h);
            p2x = (int) (as[0] + w);
            p2y = (int) as[1];
            p3x = (int) (as[0]);
            p3y = (int) as[1];
            break;
        case BOTTOMRIGHT:
            p0x = (int) (as[0] - w);
            p0y = (int) (as[1] - h);
            p1x = (int) as[0];
            p1y = (int) (as[1] - h);
            p2x = (int) as[0];
            p2y = (int) as[1];
            p3x = (int) (as[0] - w);
            p3y = (int) as[1];
            break;
        case CENTER:
            p0x = (int) (as[0] - w / 2.0);
            p0y = (int) (as[1] - h / 2.0);
            p1x = (int) (as[0] + w / 2.0);
            p1y = (int) (as[1] - h / 2.0);
            p2x = (int) (as[0] + w / 2.0);
            p2y = (int) (as[1] + h / 2.0);
            p3x = (int) (as[0] - w / 2.0);
            p3y = (int) (as[1] + h / 2.0);
            break;
        }
    }

    /**
     *
     * @return a <code>PresentationObject</code> value
     */
    @Override
    public PresentationObject cloneAll(){
        // In anchor-only mode getTopLeft returns screen coordinates, which are passed to the
        // constructor as x and y; otherwise the image-space origin is passed. relativePosition is
        // not carried over to the copy.
        double[] tl = onlyTranslateAnchor ? getTopLeft() : new double[]{o[0], o[1]};
        OverlayContainer newOLC = new OverlayContainer(name,
                tl[0], tl[1],
                w, h, spacingType, anchor);

        newOLC.setAllowDragOutOfBounds( bAllowDragOutOfBounds );


        newOLC.setOnlyTranslateAnchor(getOnlyTranslateAnchor() );

        return newOLC;
    }

    /**
     *
     * @param anchor a <code>double[]</code> with two elements giving the anchor
     * position.
     *
     * @param origin a <code>double[]</code> with two elements giving the
     * origin position.
     */
    protected void setClonedParameters(double[] anchor, double[] origin){
        // Arrays are stored by reference, so the caller must not reuse them; clearing atemp means
        // toScreen cannot refill an anchor left at (0,0).
        a = anchor;
        o = origin;
        atemp = null;
    }

    /**
     *
     * @return a <code>PresentationObject</code> value
     */
    public PresentationObject cloneAllForPrinting(){
        OverlayContainer newOC = (OverlayContainer) cloneAll();
        convertToFullTranslation(newOC);
        return newOC;
    }

    /**
     *
     * @param oc an <code>OverlayContainer</code> value
     */
    public void convertToFullTranslation(OverlayContainer oc){
        // Screen-sized dimensions are rescaled by the ratio of pixel sizes to image units, and the
        // origin is derived from the anchor, so the copy scales with the image instead of staying
        // fixed on screen.
        if (getOnlyTranslateAnchor()) {
            oc.setOnlyTranslateAnchor(false);
            oc.w = w * getPixelSizeX() / getDataPixelSizeX();
            oc.h = h * getPixelSizeY() / getDataPixelSizeY();

            switch(anchor){
            case TOPLEFT:
                oc.o[0] = a[0];
                oc.o[1] = a[1];
                break;
            case TOPRIGHT:
                oc.o[0] = a[0] - oc.w;
                oc.o[1] = a[1];
                break;
            case BOTTOMLEFT:
                oc.o[0] = a[0];
                oc.o[1] = a[1] - oc.h;
                break;
            case BOTTOMRIGHT:
                oc.o[0] = a[0] - oc.w;
                oc.o[1] = a[1] - oc.h;
                break;
            case CENTER:
                oc.o[0] = a[0] - oc.w / 2.0;
                oc.o[1] = a[1] - oc.h / 2.0;
                break;
            }

        }
    }

    /**
     *
     * @param baseOverlay a <code>ITransformableOverlay</code> value
     * @param modifier an <code>IOverlayPointModifier</code> value
     * @exception OverlayTransformationException if an error occurs
     */
    @Override
    public void updateOverlayPoints(ITransformableOverlay baseOverlay, IOverlayPointModifier modifier)
            throws OverlayTransformationException {

        OverlayContainer  other = (OverlayContainer )baseOverlay;
        // Origin and anchor are always converted; width and height only when they are image
        // lengths, because anchor-only sizes are screen pixels.
        o = modifier.convert(other.o);
        a = modifier.convert(other.a);
        if (!onlyTranslateAnchor) {
            w = OverlayTransformationUtils.updateXAxisLength(modifier, other.w, true);
            h = OverlayTransformationUtils.updateYAxisLength(modifier, other.h, true);
        }

    }

    /**
     *
     * @param hind an <code>int</code> value
     * @param coords a <code>double[]</code> value
     */
    @Override
    protected void handleInteraction(int hind, double[] coords) {

        double[] tl_screen = new double[]{0.0, 0.0};
        double[] bl_screen = new double[]{0.0, 0.0};
        double[] br_screen = new double[]{0.0, 0.0};
        double[] tr_screen = new double[]{0.0, 0.0};
        // All four corners are rebuilt in screen space from the anchor, so w and h act as screen
        // lengths here even though the full-translation branches below treat them as image
        // lengths.
        double[] a_screen = toScreen(new double[]{a[0], a[1]});

        // Geometry is saved before any change so clipIntoView and the negative-size checks can
        // restore it.
        saveGeometry();

        switch (anchor) {
        case TOPLEFT:
            tl_screen = a_screen;
            br_screen = new double[]{a_screen[0] + w, a_screen[1] + h};
            tr_screen = new double[]{br_screen[0], tl_screen[1]};
            bl_screen = new double[]{tl_screen[0], br_screen[1]};
            break;
        case TOPRIGHT:
            tr_screen = a_screen;
            bl_screen = new double[]{a_screen[0] - w, a_screen[1] + h};
            br_screen = new double[]{tr_screen[0], bl_screen[1]};
            tl_screen = new double[]{bl_screen[0], tr_screen[1]};
            break;
        case BOTTOMLEFT:
            bl_screen = a_screen;
            tr_screen = new double[]{a_screen[0] + w, a_screen[1] - h};
            br_screen = new double[]{tr_screen[0], bl_screen[1]};
            tl_screen = new double[]{bl_screen[0], tr_screen[1]};
            break;
        case BOTTOMRIGHT:
            br_screen = a_screen;
            tl_screen = new double[]{a_screen[0] - w, a_screen[1] - h};
            tr_screen = new double[]{br_screen[0], tl_screen[1]};
            bl_screen = new double[]{tl_screen[0], br_screen[1]};
            break;
        case CENTER:
            tl_screen = new double[]{a_screen[0] - w / 2.0, a_screen[1] - h / 2.0};
            tr_screen = new double[]{a_screen[0] + w / 2.0, a_screen[1] - h / 2.0};
            bl_screen = new double[]{a_screen[0] - w / 2.0, a_screen[1] + h / 2.0};
            br_screen = new double[]{a_screen[0] + w / 2.0, a_screen[1] + h / 2.0};
            break;
        }

        switch (hind) {
        case 0:
            // Origin (Topleft)
            if (onlyTranslateAnchor) {
                tl_screen = toScreen(coords);
                tr_screen[1] = tl_screen[1];
                bl_screen[0] = tl_screen[0];
            } else {
                double[] oo = o;
                // The dragged origin is copied because coords may be reused by the caller; width
                // and height grow by the amount the corner moved, keeping the opposite corner
                // fixed.
                o = coords.clone();
                w = oo[0] + w - o[0];
                h = oo[1] + h - o[1];
            }
            break;
        case 1:
            // topright
            if (onlyTranslateAnchor) {
                tr_screen = toScreen(coords);
                tl_screen[1] = tr_screen[1];
                br_screen[0] = tr_screen[0];
            } else {
                double oy = o[1];
                o[1] = coords[1];
                w = coords[0] - o[0];
                h = oy + h - o[1];
            }
            break;
        case 2:
            // bottomleft
            if (onlyTranslateAnchor) {
                bl_screen = toScreen(coords);
                tl_screen[0] = bl_screen[0];
                br_screen[1] = bl_screen[1];
            } else {
                double ox = o[0];
                o[0] = coords[0];
                h = coords[1] - o[1];
                w = ox + w - o[0];
            }
            break;

        case 3:
            //bottomright
            if (onlyTranslateAnchor) {
                br_screen = toScreen(coords);
                bl_screen[1] = br_screen[1];
                tr_screen[0] = br_screen[0];
            } else {
                h = (coords[1] - o[1]);
                w = coords[0] - o[0];
            }
            break;
        case 4: {
            if (onlyTranslateAnchor) {
                double[] pos = toScreen(coords);
                tl_screen = new double[]{pos[0] - w / 2.0, pos[1] - h / 2.0};
                br_screen = new double[]{tl_screen[0] + w, tl_screen[1] + h};
                tr_screen = new double[]{br_screen[0], tl_screen[1]};
                bl_screen = new double[]{tl_screen[0], br_screen[1]};
            } else {
                o = new double[]{coords[0] - w / 2.0, coords[1] - h / 2.0};
            }
        }
        break;


        }

        // A size hitting the 5-pixel floor along an axis discards that axis's change: the anchor
        // coordinate and length are put back from before the drag, so the box cannot shrink below
        // or flip through the minimum.
        if (onlyTranslateAnchor) // keep at least 5 screen pixels; otherwise restore the previous size and anchor
        {
            double wSave = w;
            double hSave = h;
            w = Math.max((br_screen[0] - tl_screen[0]), 5.0);
            h = Math.max((br_screen[1] - tl_screen[1]), 5.0);

            double[] asSave = toScreen(new double[]{a[0], a[1]});

            switch (anchor) {
            case TOPLEFT:
                a = toImage(tl_screen);
                break;
            case TOPRIGHT:
                a = toImage(tr_screen);
                break;
            case BOTTOMLEFT:
                a = toImage(bl_screen);
                break;
            case BOTTOMRIGHT:
                a = toImage(br_screen);
                break;
            case CENTER:
                a = toImage(new double[]{tl_screen[0] + w / 2.0, tl_screen[1] + h / 2.0});
                break;
            }
            if (w == 5.0) {
                double[] as = toScreen(a);
                as[0] = asSave[0];
                a = toImage(as);
                w = wSave;
            }
            if (h == 5.0) {
                double[] as = toScreen(a);
                as[1] = asSave[1];
                a = toImage(as);
                h = hSave;
            }
        } else {
            // A negative size means a corner was dragged past the opposite edge; that axis snaps
            // back to the saved origin with zero extent.
            if (w < 0.0) {
                o[0] = o_save[0];
                w = 0.0;
            }

            if (h < 0) {
                o[1] = o_save[1];
                h = 0;
            }
        }

        // Screen corners and handles must be recomputed before clipping, because clipIntoView
        // tests the p fields.
        toScreen();

        if( !isAllowDragOutOfBounds() ) {
            clipIntoView();
        }
    }

    /**
     *
     * @param hind an <code>int</code> value
     * @param coords a <code>double[]</code> value
     */
    @Override
    public void handleDragged(int hind, double[] coords){
        super.handleDragged(hind, coords);
        handleInteraction(hind, coords);

    }

    /**
     *
     * @param bi a <code>BufferedImageHolder</code> value
     */
    @Override
    public void paintShape(BufferedImageHolder bi){
        bi.graphics.drawRect(p0x,
                p0y,
                p1x - p0x,
                p3y - p0y);
    }

    /**
     * Points are not set one by one for this overlay; always returns -1.
     *
     * @param step an <code>int</code> value
     * @param coords a <code>double[]</code> value
     * @return an <code>int</code> value
     */
    @Override
    protected int setPoint(int step, double[] coords){
        return -1;
    }

    /**
     * Save the current geometry in case simple bounds checking is activated and
     * an existing container is dragged/resized so that some portion of it
     * extends off the view.  In this case, the container position and size
     * must be clipped to lie within the view and the position translated
     * from screen coordinates to image coordinates and saved.
     *
     */
    private void saveGeometry(){
        o_save = new double[o.length];
        a_save = new double[a.length];
        for (int i = 0; i < o.length; i++){
            o_save[i] = o[i];
        }
        for (int i = 0; i < a.length; i++ ) {
            a_save[i] = a[i];
        }
        w_save = w;
        h_save = h;
    }

    /**
     * Moves the container back into the visible view.  Edges that leave the
     * view restore the saved size; the clipped position is converted to image
     * coordinates and saved.
     *
     */
    protected void clipIntoView(){

        if( !onlyTranslateAnchor ) {

            // The saved size is passed through toScreen as a point and the screen position of
            // the image origin is subtracted, so only the scaling remains in dim_screen.
            double[] dim_screen = toScreen( new double[]{w_save, h_save} );
            double[] zero_screen = toScreen( new double[]{0.0, 0.0} );
            dim_screen[0] -= zero_screen[0];
            dim_screen[1] -= zero_screen[1];

            if(p0x < 0){
                p0x = 0;
                w = w_save;
            }
            if(p0y < 0){
                p0y = 0;
                h = h_save;
            }
            Dimension visDim;
            if( owner != null )
                visDim = getView().getVisView().getSize();
            else visDim = new Dimension( width, height );
            // A 3-pixel margin is kept at the right and bottom; the box is pushed left or up by
            // its saved screen size, e.g. width 500 and size 100 put p0x at 397.
            if(p2x > visDim.width - 3){
                p0x = visDim.width - (int) dim_screen[0] - 3;
                w = w_save;
            }
            if(p2y > visDim.height - 3){
                p0y = visDim.height - (int) dim_screen[1] - 3;
                h = h_save;
            }

            // The clipped screen corner becomes the new image-space origin; anchor-only containers
            // are not moved here.
            o = toImage( new double[]{p0x, p0y} );

        }

        toScreen();
    }

    public boolean isAllowDragOutOfBounds() {
        return bAllowDragOutOfBounds;
    }

    public void setAllowDragOutOfBounds(boolean allowDragOutOfBounds) {
        this.bAllowDragOutOfBounds = allowDragOutOfBounds;
    }

    public double[] getTopLeft( ) {
        if (onlyTranslateAnchor) {
            return toScreen(a);
        } else {
            return toScreen(o);
        }
    }

}
