/*
 * Mutable image state. It holds the screen-to-image matrix s2i and its inverse i2s, the visible
 * origin, the screen pixel size, a list of spacing definitions with the index of the current one,
 * a window, and an optional value-mapping override. setVisOrientationAndOrigin builds s2i from
 * axis sizes and rotation, then inverts it into i2s; the coordinate methods translate by visOrig
 * and apply one of these matrices. Every spacing-based getter and setter goes through
 * getCurrentSpacingDef. Many mutators call updated() for a new stamp, but setScreenPixelSize,
 * setVisOrigin, setVisOrientationAndOrigin, setTransform and selectCurrentSpacingDef do not.
 */
package com.dordarex.jvision.info;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.pacs.math.Matrix2d;
import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.IWindowSettings;
import com.dordarex.jvision.image.WindowDef;
import com.dordarex.jvision.image.fithandler.SpacingDef;
import com.dordarex.util.TicketOffice;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ImageState extends AbstractImageState implements IMutableImageState {

    /**
     * A single instance with an empty spacing list, handed to every caller of
     * getDefaultImageState.
     */
    private static final ImageState DEFAULT_IMAGE_STATE = new ImageState();
    /**
     * Kept apart from i2s and s2i: the coordinate methods never read it, and setToCommon resets it
     * to identity.
     */
    private Matrix2d transform;
    private Rectangle validBounds;

    // TRANSFORM ATTRIBUTES

    private Matrix2d i2s = new Matrix2d(), s2i = new Matrix2d();

    // DIMENSION ATTRIBUTES

    private double pixelSizeX;
    private double pixelSizeY;
    private List<SpacingDef> spacingDefs;
    /**
     * Index into spacingDefs. It can fall out of range, for example at 0 on an empty list or at
     * -1, and getCurrentSpacingDef copes with that.
     */
    private int currentSpacingDef;
    private WindowDef window;
    private IValueMapping currentValueMapping;
    /**
     * Stays 0 until updated() is first called.
     */
    private long updateStamp = 0;

    public ImageState() {
        spacingDefs = new ArrayList<SpacingDef>();
    }

    public ImageState(List<SpacingDef> spacingDefs) {
        this(spacingDefs, null);
    }

    protected ImageState(List<SpacingDef> spacingDefs, Matrix2d transform) {
        this.transform = transform;
        // A copy is always made, so later adds work even when the input list is immutable.
        this.spacingDefs = new ArrayList<SpacingDef>(spacingDefs);
    }

    public void setImageBounds(Rectangle imageBounds) {
        this.validBounds = imageBounds;
    }

    public Rectangle getImageBounds() {
        return validBounds;
    }

    public void setTransform(Matrix2d transform) {
        this.transform = transform;
    }

    @Override
    public Matrix2d getTransform() {
        return transform;
    }

    @Override
    public void updated() {
        updateStamp = TicketOffice.getNewStamp();
    }

    //********************  TRANSFORM METHODS  *******************************************

    @Override
    public Matrix2d getImageToScreenTransform() {
        return i2s;
    }

    public Matrix2d getScreenToImageTransform() {
        return s2i;
    }

    /**
     * Applies s2i first and then adds the origin; this undoes imageToScreen. With s2i at scale 0.5
     * and visOrig (100,50), screen (20,10) becomes (10,5) and then (110,55).
     */
    @Override
    public void screenToImage(double[] s, double[] d, Object context) {
        d[0] = s[0];
        d[1] = s[1];

        s2i.transform(d);

        d[0] += visOrig[0];
        d[1] += visOrig[1];
    }

    @Override
    public void imageToScreen(double[] s, double[] d, Object context) {

        d[0] = s[0] - visOrig[0];
        d[1] = s[1] - visOrig[1];

        i2s.transform(d);
    }

    @Override
    public void imageToScreen(float x, float y, double[] d, Object context) {

        d[0] = x - visOrig[0];
        d[1] = y - visOrig[1];

        i2s.transform(d);
    }

    /**
     * Without rotation, the column vector becomes (screenColumnSize,0), the row vector
     * (0,screenRowSize) and visOrig (x,y). With rotation the vectors swap axes and visOrig[1]
     * receives visOriginX. The method returns true if any vector component or origin value differs
     * exactly from its old value.
     */
    public boolean setVisOrientationAndOrigin(double screenColumnSize, double screenRowSize, double visOriginX, double visOriginY, boolean isRotated) {
        final int rotW = isRotated ? 1 : 0;
        final int rotH = 1 - rotW;

        boolean isChanged = false;

        // The old vectors are read from s2i before it is overwritten, so the comparison sees the
        // previous orientation.
        double[] cv = new double[]{getColumVectorX(), getColumVectorY()};
        double[] rv = new double[]{getRowVectorX(), getRowVectorY()};

        double v = cv[0];
        double w = cv[1];
        cv[rotW] = screenColumnSize;
        cv[rotH] = 0f;

        isChanged |= v != cv[0];
        isChanged |= w != cv[1];

        v = rv[0];
        w = rv[1];
        rv[rotW] = 0f;
        rv[rotH] = screenRowSize;

        isChanged |= v != rv[0];
        isChanged |= w != rv[1];

        v = visOrig[0];
        w = visOrig[1];
        setVisOriginAt(rotW, visOriginX);
        setVisOriginAt(rotH, visOriginY);

        isChanged |= v != visOriginX;
        isChanged |= w != visOriginY;

        // The column vector becomes the first column of s2i and the row vector the second,
        // matching the getters below. i2s is then recomputed so the two matrices stay inverse to
        // each other; sizes 0.5 and 0.25 give i2s = diag(2,4).
        s2i.set(cv[0], rv[0], cv[1], rv[1]);
        i2s.invert(s2i);
        return isChanged;
    }

    public void setVisOrigin(double x, double y) {
        setVisOriginAt(0, x);
        setVisOriginAt(1, y);
    }

    private void setVisOriginAt(int index, double value) {
        this.visOrig[index] = value;
    }

    @Override
    public double getColumVectorX() {
        return s2i.m00;
    }

    @Override
    public double getColumVectorY() {
        return s2i.m10;
    }

    @Override
    public double getRowVectorX() {
        return s2i.m01;
    }

    @Override
    public double getRowVectorY() {
        return s2i.m11;
    }

    //*****************************  DiMENSION METHODS  ***********************************

    public static ImageState getDefaultImageState() {
        return DEFAULT_IMAGE_STATE;
    }

    /**
     * The result depends on three checks. If DoubleEquals, with tolerance 1e-3, finds both screen
     * pixel sizes equal, c1's sizes and origin are adopted; otherwise the size is set to 0. If the
     * current spacing defs are equal, c1's def is appended to this list as current. If only their
     * units match, this state's current def takes that unit. If neither holds, the screen pixel
     * size is zeroed again. Finally the transform is reset to identity and a new stamp is taken.
     */
    @Override
    public void setToCommon(IMutableImageState c1, IMutableImageState c2) {

        final double tolerance = 1e-3;

        if (DoubleEquals.equals(c1.getScreenPixelSizeX(), c2.getScreenPixelSizeX(), tolerance)
            && DoubleEquals.equals(c1.getScreenPixelSizeY(), c2.getScreenPixelSizeY(), tolerance)) {
            setScreenPixelSize(c1.getScreenPixelSizeX(), c1.getScreenPixelSizeY());
            setVisOrigin(c1.getVisOriginX(), c1.getVisOriginY());
        } else {
            setScreenPixelSize(0, 0);
        }

        if (c1.getCurrentSpacingDef().equals(c2.getCurrentSpacingDef())) {
            setCurrentSpacingDef(c1.getCurrentSpacingDef());
        } else if (c1.getCurrentSpacingDef().getSizeUnit() == c2.getCurrentSpacingDef().getSizeUnit()) {
            SpacingDef sd = getCurrentSpacingDef();
            // The null check covers getCurrentSpacingDef returning null when the index is out of
            // range.
            if (sd != null) sd.setSizeUnit(c1.getCurrentSpacingDef().getSizeUnit());
        } else {
            setScreenPixelSize(0, 0);
        }

        // The existing matrix is reset in place, so anyone holding the object from getTransform
        // sees the identity.
        if (transform == null) transform = new Matrix2d();
        transform.set(Matrix2d.trafoUnity);
        setTransform(transform);

        updated();
    }


    /**
     * Replaces the list with the generated one and selects its last entry; an empty result leaves
     * the index at -1.
     */
    public void initSpacing(IImageInformation ii) {
        spacingDefs = SpacingDef.generateSpacingDefs(ii);
        currentSpacingDef = spacingDefs.size() - 1;
    }

    /**
     * Removes every def whose unit is pix. If that empties the list, a placeholder with a null
     * unit is added, so the list keeps at least one entry, and its last entry becomes current.
     */
    protected void removePixelSpacing() {
        for (Iterator<SpacingDef> it = spacingDefs.iterator(); it.hasNext(); ) {
            SpacingDef sd = it.next();
            if (sd.getSizeUnit() == SpacingDef.Unit.pix) {
                it.remove();
            }
        }
        if (spacingDefs.isEmpty()) {
            SpacingDef sd = new SpacingDef();
            sd.setSizeUnit(null);
            spacingDefs.add(sd);
        }
        currentSpacingDef = spacingDefs.size() - 1;
    }

    @Override
    public SpacingDef getCurrentSpacingDef() {
        // On an empty list a new SpacingDef is returned but not stored, so changes made through
        // the delegating setters are not kept. An out-of-range index returns null.
        if (spacingDefs.isEmpty()) return new SpacingDef();
        SpacingDef sd = null;
        try {
            sd = spacingDefs.get(currentSpacingDef);
        } catch (IndexOutOfBoundsException e) {
            // invalid current index: no current spacing def
        }
        return sd;
    }

    /**
     * Only the upper bound is checked, so a negative index is accepted and later makes
     * getCurrentSpacingDef return null. A new stamp is taken even when nothing changed.
     */
    public void setCurrentSpacingDef(int index) {
        if (index < spacingDefs.size()) {
            currentSpacingDef = index;
        }
        updated();
    }

    /**
     * Appends sd and makes it current. Then at most one other entry whose toString equals the
     * current one is removed, and the index drops by one if that entry came earlier. Example:
     * [A,B] plus C, where C prints like A, becomes [A,B,C] at index 2, then [B,C] at index 1.
     */
    public void setCurrentSpacingDef(SpacingDef sd) {
        if (sd != null) {
            spacingDefs.add(sd);
            currentSpacingDef = spacingDefs.size() - 1;
        }
        int size = spacingDefs.size();
        for (int i = 0; i < size; i++) {
            if (i == currentSpacingDef) continue;
            if (getCurrentSpacingDef().toString().equals(spacingDefs.get(i).toString())) {
                spacingDefs.remove(i);
                if (i < currentSpacingDef) {
                    currentSpacingDef--;
                }
                // Breaking right after a removal keeps the loop from reading past the shortened
                // list.
                break;
            }
        }

        updated();
    }

    @Override
    public void selectCurrentSpacingDef(SpacingDef sd) {
        final int idx = spacingDefs.indexOf(sd);
        if (idx >= 0) {
            sd = spacingDefs.remove(idx);
            spacingDefs.add(sd);
            currentSpacingDef = spacingDefs.size() - 1;
        }
    }

    public void removeSpacingDef(SpacingDef sd) {
        if (sd != null) {
            final int i = spacingDefs.indexOf(sd);
            if (i > -1) {
                spacingDefs.remove(i);
                // Removing at or before the current index shifts it down; it never goes below 0.
                if (i <= currentSpacingDef && currentSpacingDef > 0) currentSpacingDef--;
            }
        }
        updated();
    }

    /**
     * Adjusts the index the same way as the SpacingDef overload; an out-of-range index only takes
     * a new stamp.
     */
    public void removeSpacingDef(int index) {
        if ((index > -1) && (spacingDefs.size() > index)) {
            spacingDefs.remove(index);
            if (index <= currentSpacingDef && currentSpacingDef > 0) currentSpacingDef--;
        }
        updated();
    }

    @Override
    public IValueMapping getCurrentValueMapping() {
        // An explicit value mapping takes precedence; otherwise the window is returned, and it may
        // also be null.
        if (currentValueMapping != null) return currentValueMapping;
        return window;
    }

    @Override
    public void setCurrentValueMapping(IValueMapping currentValueMapping) {
        this.currentValueMapping = currentValueMapping;
        updated();
    }

    @Override
    public double getScreenPixelSizeX() {
        return pixelSizeX;
    }

    @Override
    public void setScreenPixelSize(double pixelSizeX, double pixelSizeY) {
        this.pixelSizeX = pixelSizeX;
        this.pixelSizeY = pixelSizeY;
    }

    @Override
    public double getScreenPixelSizeY() {
        return pixelSizeY;
    }

    /**
     * Writes to the current SpacingDef object, which is the one stored in the list.
     */
    public void setDataPixelSizeX(double dataPixelSizeX) {
        getCurrentSpacingDef().setDataPixelSizeX(dataPixelSizeX);
    }

    @Override
    public double getDataPixelSizeX() {
        return getCurrentSpacingDef().getDataPixelSizeX();
    }

    public void setDataPixelSizeY(double dataPixelSizeY) {
        getCurrentSpacingDef().setDataPixelSizeY(dataPixelSizeY);
    }

    @Override
    public double getDataPixelSizeY() {
        return getCurrentSpacingDef().getDataPixelSizeY();
    }

    @Override
    public double getDataPixelSizeY(Object context) {
        // The context is ignored, and the current spacing def decides.
        return getDataPixelSizeY();
    }

    @Override
    public double getDataPixelSizeX(Object context) {
        return getDataPixelSizeX();
    }

    public void setProjectiveSpacing(boolean projectiveSpacing) {
        getCurrentSpacingDef().setProjectiveSpacing(projectiveSpacing);
    }

    @Override
    public String getDimensionUnit() {
        // The unit text is the current spacing def's toString.
        return getCurrentSpacingDef().toString();
    }

    public void setSizeUnit(SpacingDef.Unit sizeUnit) {
        getCurrentSpacingDef().setSizeUnit(sizeUnit);
    }

    @Override
    public SpacingDef.Unit getSizeUnit() {
        return getCurrentSpacingDef().getSizeUnit();
    }

    @Override
    public List<SpacingDef> spacingDefs() {
        // Returns the stored list itself, so adding or removing through it shifts what
        // currentSpacingDef points at.
        return spacingDefs;
    }

    public void setWindowValues(double center, double width) {
        // Requires a window from setWindow; that WindowDef object is changed in place.
        this.window.setCenter(center);
        this.window.setWidth(width);
    }

    public void setWindow(WindowDef window) {
        this.window = window;
    }

    @Override
    public IWindowSettings getWindow() {
        return window;
    }

    @Override
    public long getUpdateStamp() {
        return updateStamp;
    }
}
