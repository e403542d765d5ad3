package com.dordarex.jvision.overlay;

import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;

/**
 * Special class for represenation of <i>Marker</i> graphic data. Such polygon
 * is not resizable nor the orientation can be changed.
 *
 */
public class NonResizableMarkerPolygonOverlay extends
        AbstractMarkerPolygonOverlay {

    /**
     * The points are taken as given; createPolygon never builds or changes them, so the shape
     * stays exactly as constructed.
     */
    NonResizableMarkerPolygonOverlay(double[] x, double[] y,
            AnnotationUnits units, boolean completed) {
        // No orientation is passed, matching a marker whose orientation cannot be changed.
        super(x, y, null, units, completed);
    }

    /**
     * Returns {@code false} to indicate the area cannot be resized.
     *
     * @return {@code false}
     */
    @Override
    boolean isResizable() {
        return false;
    }

    /**
     * Returns {@code null} because {@link #isResizable()} returns {@code false}
     * meaning resize handles are not necessary.
     *
     * @return {@code null}
     */
    @Override
    PolygonPointIndices getPolygonPointIndices() {
        return null;
    }

    /**
     * Returns sub-type as {@link DordarexSubType#Marker}.
     *
     * @return sub-type
     */
    @Override
    DordarexSubType getType() {
        return DordarexSubType.Marker;
    }

    /** {@inheritDoc} */
    @Override
    void createPolygon(double overlayWidth, double[] p) {
        //nothing to do the points are provided in constructor
    }
}
