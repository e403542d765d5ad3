/*
 * Measurement overlays whose lengths and unit can come from a pixel spacing specific to a region
 * of the image. If no such spacing is chosen, the overlay's own spacing is used. Each toScreen
 * runs the subclass's toScreenImpl, may then choose the spacing and recompute the cached result,
 * and always rebuilds the annotation. ImageRegionSpacingMode decides whether region spacing is
 * looked up at all and whether unequal x and y spacing is accepted.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.base.data.IImageRegionSpacing;

import java.util.List;

/**
 * 
 * AbstractRegionSpacingOverlay makes possible to change the view between the
 * supported pixel sizes, changing the area size and its annotation.
 * 
 */
abstract class AbstractRegionSpacingOverlay extends SyncablePresentationObject
        implements PointSequence, IImageRegionSpacing, IMeasurementOverlay {

    enum ImageRegionSpacingMode {
        DISABLED(false, false), ENABLED_EQUAL_PIXEL_SPACING(true, false), ENABLED_FULLY(true, true);

        final boolean isImageRegionSpacingSupported;
        final boolean isUnequalImageRegionSpacingSupported;

        ImageRegionSpacingMode(boolean isImageRegionSpacingSupported, boolean isUnequalImageRegionSpacingSupported) {
            this.isImageRegionSpacingSupported = isImageRegionSpacingSupported;
            this.isUnequalImageRegionSpacingSupported = isUnequalImageRegionSpacingSupported;
        }
    }

    private double measurementResult;
    /**
     * One-shot switch: toScreen reads it and then always sets it back to true.
     */
    private boolean isUpdateMeasurementResultEnabled = true;
    /**
     * Starts as this overlay itself, which is the fallback spacing.
     */
    private IImageRegionSpacing currentImageRegionSpacing = this;
    private final ImageRegionSpacingMode mode;

    AbstractRegionSpacingOverlay(String name, ImageRegionSpacingMode imageRegionSpacingMode) {
        super(name);
        mode = imageRegionSpacingMode;
    }

    /**
     * Gets the current ImageRegionSpacing
     * 
     * @return the current ImageRegionSpacing
     */
    protected IImageRegionSpacing getCurrentImageRegionSpacing() {
        return currentImageRegionSpacing;
    }

    @Override
    double calculateLength(double[] a, int axi, int ayi, double[] b, int bxi, int byi) {
        double lx = 0, ly = 0;
        if (spacingType == AnnotationUnits.Pixel) {
            lx = (b[0] - a[0]) * currentImageRegionSpacing.getDataPixelSizeX();
            ly = (b[1] - a[1]) * currentImageRegionSpacing.getDataPixelSizeY();
        } else {
            lx = (axi - bxi) * getPixelSizeX();
            ly = (ayi - byi) * getPixelSizeY();
        }
        return Math.sqrt(lx * lx + ly * ly);
    }

    private void updateCurrentImageRegionSpacing() {
        IImageRegionSpacing spacing = null;
        // A region spacing is looked up only when the mode allows it and the overlay uses pixel
        // units. A spacing whose x and y sizes differ is dropped unless the mode accepts unequal
        // spacing.
        if (mode.isImageRegionSpacingSupported && isPixelUnit()) {
            spacing = getView().getImageInformation().getImageRegionSpacing(this);
            if (spacing != null && !mode.isUnequalImageRegionSpacingSupported &&
                    !DoubleEquals.equals(spacing.getDataPixelSizeX(), spacing.getDataPixelSizeY())) {
                spacing = null;
            }
        }
        if (spacing == null) {
            spacing = this;
        }
        currentImageRegionSpacing = spacing;
    }

    /**
     * Sets the areas and annotation on screen
     */
    @Override
    protected final void toScreen() {
        toScreenImpl();
        if (isUpdateMeasurementResultEnabled) {
            updateCurrentImageRegionSpacing();
            // The result is computed with the spacing chosen just above. When the switch is off,
            // the previous spacing and result are kept, but the annotation is still rebuilt.
            measurementResult = calculateMeasurementResult();
        }
        isUpdateMeasurementResultEnabled = true;
        setNonEditableAnnotation(updateAnnotation(), null);
    }

    abstract void toScreenImpl();

    /**
     * Returns the current measurement result.
     * 
     * @return the measurement result as a double.
     */
    @Override
    public double getMeasurementResult() {
        return measurementResult;
    }

    /**
     * Calculates the measurement result.
     * 
     * @return the measurement result.
     */
    abstract double calculateMeasurementResult();

    /**
     * Updates the areas annotation.
     * 
     * @return Returns the overlay information.
     */
    abstract List<IOverlayInformation> updateAnnotation();

    protected void toScreenOnTranslation() {
        // A moved overlay may cross into a region with a different spacing. So recomputing is
        // needed only when the image has region spacing and the overlay uses pixel units;
        // otherwise the cached result is reused.
        boolean isUpdateEnabled = getView().getImageInformation().hasImageRegionSpacing() && isPixelUnit();
        isUpdateMeasurementResultEnabled = isUpdateEnabled;
        toScreen();
        // Keeps the flag enabled after toScreen; the next toScreen thus recalculates the result.
        isUpdateMeasurementResultEnabled = true;
    }

    @Override
    public String dimensionUnit() {
        // Reports the unit of the current spacing, which may be a region's unit. getUnit returns
        // the superclass unit, so when the overlay is its own fallback spacing it reports its base
        // unit.
        return currentImageRegionSpacing.getUnit();
    }

    @Override
    public String getUnit() {
        return super.dimensionUnit();
    }

}
