/*
 * Lists the annotation kinds as plain constants with no fields or behavior; declaration order
 * fixes each constant's ordinal.
 */
package com.dordarex.jvision.overlay;

/**
 * Type definition for an annotation.
 */
public enum OverlayType {
    ANGLE,
    COBB_ANGLE,
    ARROW,
    TEXT,
    CIRCLE,
    CIRCLE_3POINT,
    ELLIPSE,
    RECTANGLE,
    POLYGON,
    POLY_MARKER,
    CURVE,
    LENGTH,
    NORMAL_DISTANCE,
    RATIO,
    BIDIMENSIONAL_LENGTH,
    HORIZONTAL_DISTANCE,
    CENTERLINE,
    DOUBLE_CENTERLINE,
    LEFT,
    RIGHT,
    STRAIGHTEN_IMAGE,
    ADD_FREEHAND_POLYGON,
    REMOVE_FREEHAND_POLYGON,
    CUT_INTERIOR_POLYGON,
    CUT_SURROUNDING_POLYGON,
    MAGNETIC_CONTOUR
}
