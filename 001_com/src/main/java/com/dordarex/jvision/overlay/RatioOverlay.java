/*
 * Measures the ratio of the first line's length (p to q) to the second line's length (r to s) of a
 * two-line overlay. It reports the ratio as a percentage together with both lengths.
 * calculateMeasurementResult stores both lengths in fields, and updateAnnotation reads those
 * fields, so the annotation shows the lengths from the most recent calculation.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;

import java.util.ArrayList;
import java.util.List;

public class RatioOverlay extends AbstractDoubleLineOverlay {
    /**
     * Cached by calculateMeasurementResult and read by updateAnnotation.
     */
    private double length1, length2;

    public RatioOverlay() {
    	super(DordarexSubType.Ratio, AbstractRegionSpacingOverlay.ImageRegionSpacingMode.ENABLED_FULLY);
    	// Marks the second line, the denominator of the ratio, as highlighted; both constructors
    	// set this.
    	isSecondLineHighlighted = true;
    }

    public RatioOverlay(double px, double py, double qx, double qy, double rx, double ry, double sx, double sy, AnnotationUnits spacing) {
    	super(DordarexSubType.Ratio, AbstractRegionSpacingOverlay.ImageRegionSpacingMode.ENABLED_FULLY, px, py, qx, qy, rx, ry, sx, sy, spacing);
        isSecondLineHighlighted = true;
        // Only this point-based constructor sets editability, and it depends on
        // Product.isCDViewer.
        setEditable(!Product.isCDViewer());
    }

	@Override
	double calculateMeasurementResult() {
		length1 = calculateLength(p, pxi, pyi, q, qxi, qyi);
		length2 = calculateLength(r, rxi, ryi, s, sxi, syi);
		
        // A zero-length second line yields NaN instead of an infinite result. For example, lengths
        // 30 and 20 give 1.5, and lengths 30 and 0 give NaN.
        if(length2 == 0) {
        	return Double.NaN;
        } else {
        	return length1/length2;
        }
	}

	@Override
	List<IOverlayInformation> updateAnnotation() {
		// The ratio is scaled to percent, so 1.5 is shown as 150 %. NaN stays NaN.
		final OverlayInformation overlayRatioInformation = new OverlayInformation(
                OverlayInformationID.MANDATORY,
                100.0 * getMeasurementResult(),
                "%"
            );
		final OverlayInformation overlayLengthInformation1 = new OverlayInformation(
                OverlayInformationID.MANDATORY,
                Messages.getString("ROI_LEGEND_LENGTH") + " 1", //$NON-NLS-1$ //$NON-NLS-2$
                length1,
                dimensionUnit()
            );
		final OverlayInformation overlayLengthInformation2 = new OverlayInformation(
                OverlayInformationID.MANDATORY,
                Messages.getString("ROI_LEGEND_LENGTH") + " 2", //$NON-NLS-1$ //$NON-NLS-2$
                length2,
                dimensionUnit()
            );
        // The ratio entry comes first, followed by length 1 and length 2.
        ArrayList<IOverlayInformation> overlayInformationList = new ArrayList<IOverlayInformation>();
        overlayInformationList.add(overlayRatioInformation);
        overlayInformationList.add(overlayLengthInformation1);
        overlayInformationList.add(overlayLengthInformation2);
		return overlayInformationList;
	}

	/**
	 * Nothing extra is needed on a move, because shifting both lines changes neither length nor
	 * the ratio.
	 */
	@Override
	void onTranslation(double dx, double dy) {
	}
}
