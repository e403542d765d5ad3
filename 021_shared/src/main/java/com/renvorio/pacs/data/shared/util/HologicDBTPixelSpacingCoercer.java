/*
 * Expands a single-valued pixel spacing into a two-valued one in the per-frame functional groups
 * of datasets whose SOP Class UID and manufacturer both equal fixed strings; any other dataset is
 * left untouched.
 */
package com.renvorio.pacs.data.shared.util;

import java.util.Iterator;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Coerces the pixel spacing of Hologic DBT objects.  
 * A pixel spacing given as one scalar value is expanded to a two element vector.
 *
 */
public class HologicDBTPixelSpacingCoercer implements IDicomObjectCoercer
{

    @Override
    public void coerce(Attributes dataset)
    {
    	if (!"1.2.840.10008.5.1.4.1.1.13.1.3".equals(dataset.getString(Tag.SOPClassUID)))
    		return;
    	if (!"HOLOGIC, Inc.".equals(dataset.getString(Tag.Manufacturer, null)))
    		return;
    	
    	Sequence perFrameFunctionalGroupSequence = dataset.getSequence(Tag.PerFrameFunctionalGroupsSequence);
		if (perFrameFunctionalGroupSequence == null)
			return;

		for (Iterator<Attributes> it = perFrameFunctionalGroupSequence.iterator(); it.hasNext();) {
			Attributes frame = it.next();
			
			Sequence seq = frame.getSequence(Tag.PixelMeasuresSequence);
			if (seq == null)
				continue;
			
			for (Iterator<Attributes> itImagePixelMeasuresSequence = seq.iterator(); itImagePixelMeasuresSequence.hasNext();) {
				Attributes imagePixelMeasuresSequence = itImagePixelMeasuresSequence.next();
				
				double[] pixelSpacings = imagePixelMeasuresSequence.getDoubles(Tag.PixelSpacing);
				// Only a one-element spacing is rewritten, so 0.1 becomes 0.1 and 0.1. Absent or
				// already two-valued spacings, and frames without a pixel measures sequence, are
				// skipped.
				if (pixelSpacings != null && pixelSpacings.length == 1) {
					imagePixelMeasuresSequence.setDouble(Tag.PixelSpacing, VR.DS, pixelSpacings[0], pixelSpacings[0]);
				}
			}
		}
	}

}
