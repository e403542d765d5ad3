/*
 * Extends a single window pair with the full VOI LUT state: every center, width and explanation,
 * the LUT function, lookup tables, and writing into a given dataset.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import java.util.List;

import org.dcm4che3.data.Attributes;

public interface IVOILUT extends IWindowValue {

	void toDataset(Attributes ds);

	@Override
	double getWindowCenter();

	@Override
	double getWindowWidth();

	boolean hasWindow();

	double[] getWindowCenters();

	double[] getWindowWidths();

	String[] getWindowExplanations();

	VOILUTFunction getVoiLutFunction();

	List<VOILookupTable> voiLookupTables();
}
