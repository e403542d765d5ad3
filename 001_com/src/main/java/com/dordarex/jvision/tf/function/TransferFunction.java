package com.dordarex.jvision.tf.function;

import java.io.Serializable;
import java.util.Collection;
import java.util.StringTokenizer;

/**
 * Class representing a function for mapping data values to RGBA values where
 * the color/opacity relationship is modeled using splines.
 * <p/>
 * Since this class manages a lot of precalculated information it has to be
 * ensured that the calculations are physically correct at any time. Therefore
 * do the following:
 * <p/>
 * <ul>
 * <p/>
 * <li>The methods {@link #addHandle(int,int, int)} and {@link #removeHandle(int,int)}
 * <b>have to</b> call the method {@link #recalcLut()} before
 * returning.
 * <p/>
 * <li>The method {@link #getArgbLut()} can rely on all information being up
 * do date.
 * <p/>
 * </ul>
 * <b>It is assumed that the splines (ColorSplines and OpacitySplines)
 * stored within their children are somehow designed to work together and
 * therefore NO check for overlapping of SplinePieces is done.</b>
 * <p/>
 */
public abstract class TransferFunction implements Cloneable, Serializable {
    public static final int NONE = -1;

    // Masks
    public static final int BLUE = 1 << 0;
    public static final int GREEN = 1 << 1;
    public static final int RED = 1 << 2;
    public static final int ALPHA = 1 << 3;

    public static final int COLOR = TransferFunction.RED | TransferFunction.GREEN | TransferFunction.BLUE;

    // Shift values
    public static final int[] SHIFTS = new int[] {
        0, 0, 8, 0, 16, 0, 0, 0, 24
    };

    // String miscellaneous
    protected String unit = "";
    protected String description = "";
    private String region = "";
    private String instanceUID = "";
    private boolean isApplied = true;
    private boolean isFlipped = false;
    private boolean isInverted = false;

    // Other protected
    protected int offset = 0;

    public TransferFunction() {
    }

    /**
     * Creates a new TransferFunction in the domain to displayed (HU,
     * Transformed, New)
     */
    public TransferFunction(String unit, String description) {
        if (unit != null) {
            this.unit = unit;
        }

        // parse the descriptor
        StringTokenizer st = new StringTokenizer(description, "#");

        if (st.hasMoreTokens()) {
            this.region = st.nextToken();
        }

        if (st.hasMoreTokens()) {
            this.description = st.nextToken();
        }

        if (st.hasMoreTokens()) {
            this.instanceUID = st.nextToken();
        }
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return this.unit;
    }

    @Override
    public final TransferFunction clone() {
        TransferFunction clone = this.cloneImpl();

        clone.unit = this.unit;
        clone.description = this.description;
        clone.region = this.region;
        clone.instanceUID = this.instanceUID;
        clone.isApplied = this.isApplied;
        clone.isFlipped = this.isFlipped;
        clone.isInverted = this.isInverted;

        return clone;
    }

    protected abstract TransferFunction cloneImpl();

    /**
     * Returns the SOP Instance UID of the image from which this transfer
     * function was read, or "" if no UID has been set.
     */
    public String getInstanceUID() {
        return this.instanceUID;
    }

    public String getRegion() {
        return this.region;
    }

    /**
     * Returns the description of this transfer function, or "" if no
     * descriptor has been set.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Changes the region, description and instance UID related to this
     * transfer function. Null or empty values are ignored.
     */
    public void changeDescription(String newRegion, String newDescription, String uid) {
        if (newRegion != null && newRegion.length() > 0) {
            this.region = newRegion;
        }

        if (newDescription != null && newDescription.length() > 0) {
            this.description = newDescription;
        }

        if (uid != null && uid.length() > 0) {
            this.instanceUID = uid;
        }
    }

    public int[] getArgbLut() {
        return this.recalcLut();
    }

    protected int[] createLUTArray(int size) {
        return new int[size];
    }

    /**
     * Returns the offset value (e.g. raw data value) of subclasses
     */
    public int getOffset() {
        return this.offset;
    }

    /**
     * Returns the desired position of the first {@link ControlHandle} of any
     * line
     */
    public final int getMinPosition() {
        return this.getMinPosition(TransferFunction.RED | TransferFunction.GREEN | TransferFunction.BLUE |
                                   TransferFunction.ALPHA);
    }

    public final int getMinPosition(int lut) {
        Collection<ControlHandle> c = this.getHandles(lut);

        if (c.isEmpty()) {
            return 0;
        }
        return c.iterator().next().getPosition();
    }

    public final float getExactMinPosition() {
        Collection<ControlHandle> c = this.getHandles(TransferFunction.RED | TransferFunction.GREEN | TransferFunction.BLUE |
                                                      TransferFunction.ALPHA);

        if (c.isEmpty()) {
            return 0;
        }
        return c.iterator().next().getExactPosition();
    }

    /**
     * Returns the desired position of the last {@link ControlHandle} of any
     * line
     */
    public final int getMaxPosition(int lut) {
        Object[] ch = this.getHandles(lut).toArray();

        if (ch.length == 0) {
            return 0;
        }
        return ((ControlHandle) ch[ch.length - 1]).getPosition();
    }

    /**
     * Returns the desired position of the last {@link ControlHandle} of any
     * line.
     */
    public final int getMaxPosition() {
        return this.getMaxPosition(TransferFunction.RED | TransferFunction.GREEN | TransferFunction.BLUE | TransferFunction.ALPHA);
    }

    /**
     * Returns the exact desired position of the last {@link ControlHandle} of
     * any line.
     */
    public final float getExactMaxPosition() {
        Object[] ch = this.getHandles(TransferFunction.RED | TransferFunction.GREEN | TransferFunction.BLUE | TransferFunction.ALPHA).toArray();

        if (ch.length == 0) {
            return 0;
        }
        return ((ControlHandle) ch[ch.length - 1]).getExactPosition();
    }

    /**
     * Scales the function linear around the given center so that the
     * ControlHandles span the given width.
     */
    public final void scale(int center, int width) {
        Object[] ch = this.getHandles(TransferFunction.RED | TransferFunction.GREEN | TransferFunction.BLUE | TransferFunction.ALPHA).toArray();

        if (width <= ch.length) {
            width = ch.length + 1;
        }

        float min = this.getMinPosition();
        float max = this.getMaxPosition();

        float scale = width / (max - min);
        float centerOld = (max + min) / 2f;

        if (Math.abs(width - (max - min)) < 1 && Math.abs(centerOld - center) < 1) {
            return;
        }

        if (Float.isInfinite(scale)) {
            return;
        }

        float[] newPositions = new float[ch.length];

        for (int i = 0; i < ch.length; i++) {
            newPositions[i] = (((ControlHandle) ch[i]).getExactPosition() - centerOld) * scale + center;
        }

        // Check again...
        for (int i = 1; i < ch.length; i++) {
            if (Math.abs(newPositions[i] - newPositions[i - 1]) < 1) {
                return;
            }
        }

        // OK, do it
        for (int i = 0; i < ch.length; i++) {
            ((ControlHandle) ch[i]).setPosition(newPositions[i]);
        }
    }

    public void setApplied(boolean apply) {
        this.isApplied = apply;
    }

    public boolean isApplied() {
        return this.isApplied;
    }

    public boolean isFlipped() {
        return this.isFlipped;
    }

    public void setFlipped(boolean flip) {
        this.isFlipped = flip;
    }

    public void setInverted(boolean invert) {
        this.isInverted = invert;
    }

    public boolean isInverted() {
        return this.isInverted;
    }

    public void setTransformation(String dsc, boolean flipped) {
        this.setFlipped(flipped);
        this.setTransformation(dsc);
    }

    private void setTransformation(String dsc) {
        int index;
        if (dsc != null && (index = dsc.indexOf('[')) != -1) {
            this.setFlipped(dsc.indexOf("flipped", index) != -1);
            this.setApplied(dsc.indexOf("applied", index) != -1);
            this.setInverted(dsc.indexOf("inverted", index) != -1);
        }
    }

    public void setSOPInstanceUID(String iUID) {
        this.instanceUID = iUID;
    }

    // Framework methods
    public abstract Collection<ControlHandle> getHandles(int lut);

    public abstract void addHandle(int position, int value, int channel);

    public abstract void removeHandle(int position, int channel);

    public abstract int[] recalcLut();

}
