package com.dordarex.jvision.image;

import com.dordarex.util.TicketOffice;

import org.dcm4che3.data.Attributes;

/**
 * Basic mapping between raw-values and 24-bit RGB-colors. Supports identical
 * updateID for different objects (e.g. shared memory)
 * 
 */
public abstract class TransferFunction implements Cloneable {
    static private final int colorBlack = 0x000000;

    /** if TransferFunction is locked it should not be modified */
    protected boolean lock = false;

    /** generated RGB-colors */
    protected int[] rgb;

    protected int tusi;

    protected boolean modified = true;

    protected int grays;

    protected boolean inverted = false;

    public TransferFunction() {
        super();
        // Each new function gets a fresh stamp, so consumers can detect changes by comparing
        // update IDs.
        tusi = (int) TicketOffice.getNewStamp();
    }

    TransferFunction(TransferFunction tf) {
        set(tf);
    }

    TransferFunction(int grays) {
        this();
        this.grays = grays;

        // The loop only shifts the local parameter; for grays of 0 it never ends.
        while ((grays & 1) == 0) {
            grays >>= 1;
        }
    }

    public void set(TransferFunction tf) {
        if (tf == null) {
            return;
        }

        // The new ID is always above both previous IDs, so a copy never looks identical to its
        // source or to its own previous state.
        tusi = Math.max(tusi, tf.tusi) + 1;
        tusi++; 

        modified = tf.modified;
        grays = tf.grays;

        inverted = tf.inverted;
    }

    public void setUpdateID(int id) {
        tusi = id;
    }

    /**
     * Can be used to set lock-state independent on set(Instance). Full access
     * should be granted when tf is locked, after calling this method, e.g.
     * access for cloning.
     * 
     * @param l
     */
    public void lockTable(boolean l) {
        this.lock = l;
    }

    /**
     * Number of defined grays by this mapping
     */
    public int getGrays() {
        return grays;
    }

  
    /**
     * Calculates the centroid offset in rgb[].
     * 
     * @param inv
     *            true if inverted mode
     * @return position of centroid
     */
    public abstract int getOffset(boolean inv);

    public abstract int[] getRGB(boolean inv);
    
    public abstract boolean isRawDataInverted();
    
    /**
     * Allows to get direct access to rgb and rgb(inv)
     * 
     * @param inv
     *            true if inverted-mode
     * 
     * @return requested RGB-table (shared memory)
     */
    public int[] getRGBWithoutOpacity(boolean inv) {
        return getRGB(inv);
    }

    public int getUpdateID() {
        return tusi;
    }

    /**
     * This assigns a new stamp only; it does not rebuild rgb.
     */
    public void recalc() {
        tusi = (int) TicketOffice.getNewStamp();
    }

    /**
     * Inversion-mode
     * 
     * @return true if inversion-mode is active
     */
    public boolean isInverted() {
        return inverted;
    }

    /**
     * Determines minimum color used for background
     * 
     * @return minimum color used for background display
     */
    public int getMinimumColor() {
        return colorBlack; // we support 24bit color, here we define black
    }

    /**
     * Determines minumum color of ramp, black can be transparent depending on
     * additional alpha-information
     * 
     * @return minimum color of ramp
     */
    public int getMinimumRampColor() {
        // An empty or missing table falls back to black.
        if (rgb != null && rgb.length > 0) {
            return rgb[0];
        }
        return colorBlack;
    }
    
    public void storeTo(Attributes dataset) {
    }
}
