/*
 * Base for length measurements: it uses zero text spacing, and its label is a single length entry
 * built from the measurement result and the dimension unit.
 */
package com.dordarex.jvision.overlay;

import java.util.Collections;
import java.util.List;

abstract class AbstractLengthOverlay extends AbstractRegionSpacingOverlay {

	AbstractLengthOverlay(String name, ImageRegionSpacingMode imageRegionSpacingMode) {
		super(name, imageRegionSpacingMode);
	}
	
	@Override
	protected int getTextSpacing() {
		return 0;
	}
	
	@Override
	List<IOverlayInformation> updateAnnotation() {
		IOverlayInformation overlayLengthInformation = new OverlayLengthInformation(
				getMeasurementResult(), dimensionUnit(), true
		);
		return Collections.singletonList(overlayLengthInformation);
	}
}
