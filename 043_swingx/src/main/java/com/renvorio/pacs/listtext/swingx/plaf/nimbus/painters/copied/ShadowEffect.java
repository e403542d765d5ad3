package com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.copied;

import java.awt.Color;

/**
 * Base for shadow effects. The fields hold defaults (black, opacity 0.75, angle 135, distance 5,
 * spread 0, size 5) that subclasses read through the getters.
 */
public abstract class ShadowEffect extends Effect {

    /**
     * Shadow Color
     */
    protected Color color = Color.BLACK;

    /**
     * Shadow Opacity
     */
    protected float opacity = 0.75f;

    /**
     * Shadow Angle
     */
    protected int angle = 135;

    /**
     * Shadow Distance
     */
    protected int distance = 5;

    /**
     * Shadow Spread
     */
    protected int spread = 0;

    /**
     * Shadow Size
     */
    protected int size = 5;

    /**
     * Shadow Color
     */
    Color getColor() {
        return this.color;
    }

    /**
     * Shadow Color
     */
    void setColor(Color color) {

        this.getColor();
        // No check is made, so null is stored as given.
        this.color = color;
    }

    /**
     * Shadow Opacity
     */
    @Override
    float getOpacity() {
        return this.opacity;
    }

    /**
     * Shadow Opacity
     */
    void setOpacity(float opacity) {

        this.getOpacity();
        // Any float is stored as given. Nothing here clamps the value to 0..1.
        this.opacity = opacity;
    }

    /**
     * Shadow Angle
     */
    int getAngle() {
        return this.angle;
    }

    /**
     * Shadow Angle
     */
    void setAngle(int angle) {

        this.getAngle();
        // Stored as given, without normalising to a range.
        this.angle = angle;
    }

    /**
     * Shadow Distance
     */
    int getDistance() {
        return this.distance;
    }

    /**
     * Shadow Distance
     */
    void setDistance(int distance) {

        this.getDistance();
        // Negative values are stored as given.
        this.distance = distance;
    }

    /**
     * Shadow Spread
     */
    int getSpread() {
        return this.spread;
    }

    /**
     * Shadow Spread
     */
    void setSpread(int spread) {

        this.getSpread();
        this.spread = spread;
    }

    /**
     * Shadow Size
     */
    int getSize() {
        return this.size;
    }

    /**
     * Shadow Size
     */
    void setSize(int size) {

        this.getSize();
        // Stored as given, without a lower bound.
        this.size = size;
    }
}
