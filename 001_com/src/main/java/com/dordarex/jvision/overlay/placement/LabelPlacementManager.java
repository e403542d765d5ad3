/*
 * Chooses where a text label of a fixed size should go near a set of candidate points on a view,
 * so that it overlaps as few other overlays as possible. The constructor sorts the candidates, and
 * getBestFit then tries every point with every orientation of the box. Each box must lie inside
 * the visible display area. It counts how many overlays the box intersects and keeps the first box
 * with the lowest count in the minIntersects and selectedPosition fields. If no overlap-free box
 * is found, further passes retry with the box pushed farther from the points. The result is the
 * top-left corner of the chosen box.
 */
package com.dordarex.jvision.overlay.placement;

import com.dordarex.jvision.image.View;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.overlay.SyncablePresentationObject;
import com.dordarex.jvision.overlay.TextOverlay;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabelPlacementManager {

    private View view;

    /**
     * Candidate anchor points, sorted in place by the constructor. The first entry is the fallback
     * position.
     */
    private List<IPositioningPoint> positioningPoints;

    /**
     * Base gap in pixels between an anchor point and the nearest edge of the label box.
     */
    private int textSpacing;

    private int width;

    private int height;

    /**
     * Overlay that is left out of the intersection count, together with newPO.
     */
    private TextOverlay existingAnnotation;

    private PresentationObject newPO;

    /**
     * Lowest intersection count found so far. It starts at Integer.MAX_VALUE so that the first
     * visible box is always accepted, and it carries over from one pass to the next.
     */
    private int minIntersects;

    private Rectangle selectedPosition;

    public LabelPlacementManager(View view, List<IPositioningPoint> positioningPoints, int textSpacing, int width, int height,
            TextOverlay existingAnnotation, PresentationObject newPO) {
        this.view = view;
        this.positioningPoints = positioningPoints;
        this.textSpacing = textSpacing;
        this.width = width;
        this.height = height;
        this.existingAnnotation = existingAnnotation;
        this.newPO = newPO;
        minIntersects = Integer.MAX_VALUE;

        // Sorts the caller's list itself, in the order PositioningPointComparator defines, so that
        // earlier points win ties in getBestFit.
        Collections.sort(this.positioningPoints, new PositioningPointComparator());
    }

    /**
     * Returns {x, y} of the chosen box. If no candidate box fits inside the visible area, this is
     * the first sorted point itself.
     */
    public double[] getBestFit() {
        return getBestFit(0);
    }

    /**
     * Runs one pass and then, while overlaps remain and pass is below 10, recurses into the next
     * pass. That gives at most 11 passes, 0 through 10. The recursive result is ignored because
     * each pass writes its best box into the shared fields, which the final return reads.
     */
    private double[] getBestFit(int pass) {

        Rectangle visibleArea = view.getDisplay().getVisibleRect();

        // later passes keep the best position found so far
        if (pass == 0 || selectedPosition == null) {
            // Zero-sized fallback at the first point. It is used when no box passes the visibility
            // test.
            selectedPosition = new Rectangle(positioningPoints.get(0).getX(), positioningPoints.get(0).getY(), 0, 0);
        }

        List<Overlay> overlays = view.getPresentationObjects();

        for (IPositioningPoint point : positioningPoints) {
            for (IPositioningPoint.PositioningOrientation pos : IPositioningPoint.PositioningOrientation.values()) {
                List<Rectangle> annotationPositions;

                // HACK TO FIND A LABEL POSITION, NOT IDEAL!!!
                if (pass != 0) {
                    annotationPositions = new ArrayList<Rectangle>();

                    // Pass p tries p+1 boxes whose extra offsets (x*10, y*10) always add up to
                    // p*10. For pass 2 the offsets are (s, s+20), (s+10, s+10) and (s+20, s),
                    // where s is textSpacing.
                    int x = 0;
                    int y = pass;
                    while (true) {
                        annotationPositions.add(getBoxWithOrientation(pos, point, textSpacing + (x * 10), textSpacing + (y * 10),
                                width,
                                height));
                        if (y == 0) {
                            break;
                        }
                        x++;
                        y--;
                    }
                } else {
                    annotationPositions = Collections.singletonList(getBoxWithOrientation(pos, point, textSpacing,
                            textSpacing, width, height));
                }

                for (Rectangle box : annotationPositions) {
                    int numIntersects = 0;
                    // Only boxes whose top-left and bottom-right corners both fall inside the
                    // visible area are scored. Other boxes are skipped without changing the best
                    // result.
                    if (visibleArea.contains(box.x, box.y) && visibleArea.contains(box.x + box.width, box.y + box.height)) {
                        for (Overlay overlay : overlays) {
                            // The label being placed and the new object are excluded here, so they
                            // are not counted against the box. newPO is checked separately below.
                            if (existingAnnotation != overlay && newPO != overlay && overlay.intersects(box)) {
                                numIntersects++;
                            }
                        }
                        if (newPO != null) {
                            // Rebuilds the new object's bounding shape before the hit test, so
                            // that the test uses its current geometry.
                            if (newPO instanceof SyncablePresentationObject) {
                                ((SyncablePresentationObject) newPO).createBoundingShape();
                            }
                            if (newPO.intersects(box)) {
                                numIntersects++;
                            }
                        }
                        // A strict less-than keeps the earliest box among equal counts.
                        if (numIntersects < minIntersects) {
                            selectedPosition = box;
                            minIntersects = numIntersects;
                        }
                    }
                    // A box with no overlaps ends the search at once, in all three loops.
                    if (minIntersects == 0) {
                        break;
                    }
                }
                if (minIntersects == 0) {
                    break;
                }
            }
            if (minIntersects == 0) {
                break;
            }
        }

        if (pass < 10 && minIntersects > 0) {
            getBestFit(pass + 1);
        }

        return new double[] { selectedPosition.x, selectedPosition.y };
    }

    /**
     * Builds a width x height box offset from the point toward one corner. For point (100,100),
     * offset 5 and size 40x20, LEFT_TOP gives (55,75,40,20), whose bottom-right corner is (95,95).
     */
    private static Rectangle getBoxWithOrientation(IPositioningPoint.PositioningOrientation pos, IPositioningPoint point, int offsetX,
            int offsetY, int width, int height) {
        switch (pos) {
            case RIGHT_BOTTOM:
                return new Rectangle(point.getX() + offsetX, point.getY() + offsetY, width, height);
            case RIGHT_TOP:
                return new Rectangle(point.getX() + offsetX, point.getY() - offsetY - height, width, height);
            case LEFT_TOP:
                return new Rectangle(point.getX() - offsetX - width, point.getY() - offsetY - height, width,
                        height);
            case LEFT_BOTTOM:
                return new Rectangle(point.getX() - offsetX - width, point.getY() + offsetY, width, height);
        }
        return null;
    }
}
