/*
 * Draws a closed freehand polygon point by point, from clicks and continuously from mouse drags,
 * for segmentation contours rather than measured regions. Each setPoint call overwrites the
 * trailing floating vertex with the new position and appends a fresh floating vertex that follows
 * the mouse; the coordinate arrays grow in blocks of 100. A click near the first vertex or the
 * last fixed one closes the polygon, builds handles and calls finishROICreation, while
 * mouseDragged appends vertices as the mouse moves. Subclasses hook in through finishROICreation
 * and createAnnotation.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;

import java.awt.Color;
import java.util.Arrays;
import java.util.BitSet;

public class ClosedFreehandPolygonOverlay extends PolygonOverlay {

    /**
     * The name of a segmentation structure marker that defines to add a contour
     */
    public static final String SEGMENTATION_ADD_CONTOUR_MARKER_NAME = "ADD_CONTOUR_MARKER";

    /**
     * The name of a segmentation structure marker that defines to remove a contour
     */
    public static final String SEGMENTATION_REMOVE_CONTOUR_MARKER_NAME = "REMOVE_CONTOUR_MARKER";

    /**
     * Color of the polygon when defining a structure
     */
    public static final Color SEGMENTATION_STRUCTURE_POLYGON_COLOR = new Color(0, 255, 0);

    /**
     * Color of the polygon if it is used to indicate to remove contours
     */
    public static final Color SEGMENTATION_REMOVE_CONTOUR_POLYGON_COLOR = new Color(255, 0, 0);

    /**
     * True if the last appended vertex came from a drag; the next click then appends a vertex
     * instead of closing.
     */
    private boolean isLastDragged;
    /**
     * Slice thickness read from the view's image information on each setPoint; stays null until a
     * point is set while a view is attached.
     */
    private Double sliceThickness;

    public ClosedFreehandPolygonOverlay() {
        super("FreehandPolygon");
    }

    public ClosedFreehandPolygonOverlay(Color color) {
        super("FreehandPolygon");
        setColor(color);
    }

    public ClosedFreehandPolygonOverlay(double[] xCoords, double[] yCoords, AnnotationUnits spacingType,
            boolean solid, boolean shutterMode, boolean showManipulationHandles, BitSet invisibleEdges) {
        super(xCoords, yCoords, spacingType, solid, shutterMode, showManipulationHandles);
        // Polygons built from given coordinates are closed from the start.
        this.closed = true;
        this.invisibleEdges = invisibleEdges;
    }

    @Override
    public boolean isROI() {
        return false;
    }

    @Override
    public void initPlacement(int x, int y, AnnotationUnits spacing, boolean isSolid, boolean inverted) {
        // Placement always requests a solid polygon, whatever isSolid says.
        super.initPlacement(x, y, spacing, true, inverted);
    }

    @Override
    protected int setPoint(int step, double[] coords) {
        return setPoint(step, coords, false);
    }

    private int setPoint(int step, double[] coords, boolean isDragged) {
        if (getView() != null) {
            sliceThickness = getView().getImageInformation().getSliceThickness();
        }

        // The arrays are allocated lazily; xpi and ypi are compared against screen coordinates
        // below, while xp and yp receive the image coordinates.
        if (this.xp == null) {
            this.xp = new double[100];
            this.yp = new double[100];
            this.xpi = new int[100];
            this.ypi = new int[100];
        }

        // Growing before the write keeps index pointCount valid: at 100 points all four arrays are
        // copied into arrays of 200.
        if (pointCount == this.xp.length) {
            double[] tx = new double[pointCount + 100];
            double[] ty = new double[pointCount + 100];
            int[] txi = new int[pointCount + 100];
            int[] tyi = new int[pointCount + 100];
            for (int i = 0; i < pointCount; i++) {
                tx[i] = this.xp[i];
                ty[i] = this.yp[i];
                txi[i] = this.xpi[i];
                tyi[i] = this.ypi[i];
            }
            this.xp = tx;
            this.yp = ty;
            this.xpi = txi;
            this.ypi = tyi;
        }

        double[] screen = toScreen(coords);
        double x = screen[0];
        double y = screen[1];

        // Only a click that does not follow a drag, with more than two vertices, can close the
        // polygon. Index pointCount - 1 is the floating vertex under the mouse, so the test is
        // made against the first vertex and the last fixed one at pointCount - 2.
        if (!isDragged && !this.isLastDragged && pointCount > 2) {
            if (Math.abs(this.xpi[0] - x) < SMALL_SNAP_HANDLE_SIZE / 2
                    && Math.abs(this.ypi[0] - y) < SMALL_SNAP_HANDLE_SIZE / 2
                    || Math.abs(this.xpi[pointCount - 2] - x) < SMALL_SNAP_HANDLE_SIZE / 2
                            && Math.abs(this.ypi[pointCount - 2] - y) < SMALL_SNAP_HANDLE_SIZE / 2) {
                // end polygon
                pointCount--;
                // With the floating vertex dropped, only fixed vertices remain; if just two are
                // left the polygon has no area, so the arrays are reset and placement ends without
                // a shape.
                this.closed = true;
                if (pointCount == 2) {
                    // degenerated - cancel
                    this.xp = new double[100];
                    this.yp = new double[100];
                    this.xpi = new int[100];
                    this.ypi = new int[100];
                    return -1;
                }
                // Both the finished and the cancelled case return -1 to end placement.
                makeHandles(false);
                TextOverlay to = createAnnotation();
                if(to != null) {
                    to.setVisible(getTextAnnotationLevel().isTextAnnotationVisible());
                }
                finishROICreation();
                return -1;
            }
        }

        // append new vertex
        this.isLastDragged = isDragged;
        // The floating vertex is pinned at the new position and a new floating vertex starts on
        // top of it; with three vertices, index 2 becomes fixed and index 3 follows the mouse.
        if (pointCount > 0) {
            this.xp[pointCount - 1] = coords[0];
            this.yp[pointCount - 1] = coords[1];
        }
        this.xp[pointCount] = coords[0];
        this.yp[pointCount] = coords[1];

        // The handle array grows by one: the last handle keeps the last slot and a new vertex
        // handle is inserted before it.
        handles = Arrays.copyOf(handles, handles.length + 1);

        // First (n-1) Handles are the polygon itself. Mouse handle gets added.
        handles[handles.length - 1] = handles[handles.length - 2];
        handles[handles.length - 2] = new PresentationHandle(0, 0);
        pointCount++;
        toScreen();
        // The new floating vertex becomes the active handle, so the next drag moves it.
        activeHandleIndex = pointCount - 1;
        return step + 1;
    }

    /**
     * Hook for subclasses, called once the polygon closes with more than two vertices; empty here.
     */
    protected void finishROICreation() {
    }

    @Override
    public int getSnapHandleSize() {
        return SMALL_SNAP_HANDLE_SIZE;
    }

    @Override
    public void mouseDragged(int mx, int my) {
        if (visible) {
            if (isCompleted()) {
                super.mouseDragged(mx, my);
            } else {
                // While placing, each drag event first moves the floating vertex to the mouse
                // minus the press offset and then appends a vertex with isDragged set, so dragging
                // traces a path and never closes the polygon.
                initpx = mx;
                initpy = my;
                if (getView() != null && getView().getVisView() != null) {
                    getView().getVisView().setHRPaintMode(true);
                }
                if (this.activeHandleIndex >= 0) {
                    shapeChanged = true;
                    handleDragged(activeHandleIndex, toImage(mx - pressdx, my - pressdy));
                    fireInteractionProgress();
                }
                this.initStep = setPoint(this.initStep, toImage(mx, my), true);
            }
        }
    }

    @Override
    protected TextOverlay createAnnotation() {
        // no default implementation
        return null;
    }

    @Override
    public Double getSliceThickness() {
        return this.sliceThickness;
    }

}
