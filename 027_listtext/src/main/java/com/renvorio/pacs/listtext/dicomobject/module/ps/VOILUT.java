/*
 * Holds the window settings and lookup tables that map stored pixel values to displayed values,
 * read from or written to a dcm4che dataset through the DatasetAccessor helpers. Instances come
 * from the static factories. create(ds) reads the tags and returns null for a dataset with neither
 * a usable window nor tables. The other factories build a window directly, and createEmpty starts
 * blank. hasWindow guards toDataset, and callers of the single-window getters must check it too,
 * since those getters read only index 0 of the parallel center and width arrays.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * VOI LUT Module content: window centers and widths with their explanations, the VOI LUT function
 * and the VOI LUT Sequence. The first center and width are the active window.
 */
public class VOILUT extends DatasetAccessor implements IVOILUT {

	/**
	 * Parallel arrays: index i of centers, widths and explanations describes the same window, and
	 * a null or empty array means no window.
	 */
	private double[] windowCenters;
	private double[] windowWidths;
	private String[] windowExplanations;
	private VOILUTFunction voiLutFunction;
	private List<VOILookupTable> voiLookupTables;

	private VOILUT() {
		// Both constructors set the table list, so it is never null and create(ds), toDataset and
		// equals use it without checks.
		voiLookupTables = new ArrayList<VOILookupTable>();
	}

	private VOILUT(Attributes ds) {
		windowCenters = getDoubles(ds, Tag.WindowCenter);
		windowWidths = getDoubles(ds, Tag.WindowWidth);
		windowExplanations = getStrings(ds, Tag.WindowCenterWidthExplanation);
		voiLutFunction = VOILUTFunction.get(getString(ds, Tag.VOILUTFunction));
		// Copies the parsed items into an ArrayList that this object owns; voiLookupTables hands
		// out that list for adding and removing items.
		voiLookupTables = new ArrayList<VOILookupTable>(VOILookupTable.createList(ds, Tag.VOILUTSequence));
	}

	/**
	 * Returns null when the dataset is null or holds neither a window (center and width) nor a VOI
	 * LUT Sequence.
	 */
	public static VOILUT create(Attributes ds) {
		if (ds == null)
			return null;
		VOILUT vl = new VOILUT(ds);
		// For example, a dataset with a WindowCenter of 40 but no WindowWidth and no VOI LUT
		// Sequence fails hasWindow, leaves the list empty, and yields null.
		if (!vl.hasWindow() && vl.voiLookupTables.isEmpty())
			return null;
		return vl;
	}

	/**
	 * A VOI LUT without window and tables, to be filled by the caller.
	 */
	public static VOILUT createEmpty() {
		return new VOILUT();
	}

	public static VOILUT create(double center, double width) {
		return create(center, width, null);
	}

	public static VOILUT create(double center, double width, VOILUTFunction function) {
		// Wraps the single values in one-element arrays, so create(40, 400) gives centers [40],
		// widths [400], no explanations and an empty table list.
		return create(new double[] { center }, new double[] { width }, null, function);
	}

	public static VOILUT create(double[] centers, double[] widths, String[] explanations, VOILUTFunction function) {
		VOILUT vl = new VOILUT();
		vl.windowCenters = centers;
		vl.windowWidths = widths;
		vl.windowExplanations = explanations;
		vl.voiLutFunction = function;
		return vl;
	}

	/**
	 * Takes the windows (centers, widths, explanations) of the given VOI LUT; null removes them.
	 */
	public void setWindowLevelPresets(IVOILUT presets) {
		// Null clears all three window arrays but leaves the function and the tables as they are.
		if (presets == null) {
			windowCenters = null;
			windowWidths = null;
			windowExplanations = null;
			return;
		}
		// The arrays the presets return are stored without being copied here.
		windowCenters = presets.getWindowCenters();
		windowWidths = presets.getWindowWidths();
		windowExplanations = presets.getWindowExplanations();
	}

	public void setVoiLutFunction(VOILUTFunction voiLutFunction) {
		this.voiLutFunction = voiLutFunction;
	}

	@Override
	public void toDataset(Attributes ds) {
		// Without a window, the explanations and the VOI LUT function are not written either, even
		// if they are set; the table sequence is handed to set in both cases.
		if (hasWindow()) {
			set(windowCenters, ds, Tag.WindowCenter, DatasetAccessor.Type.ConditionalMandatory);
			set(windowWidths, ds, Tag.WindowWidth, DatasetAccessor.Type.ConditionalMandatory);
			set(windowExplanations, ds, Tag.WindowCenterWidthExplanation, DatasetAccessor.Type.Optional);
			set(voiLutFunction, ds, Tag.VOILUTFunction, DatasetAccessor.Type.Optional);
		}
		set(voiLookupTables, ds, Tag.VOILUTSequence, DatasetAccessor.Type.ConditionalMandatory);
	}

	@Override
	public double getWindowCenter() {
		// Precondition: hasWindow() is true. A null array throws NullPointerException and an empty
		// one throws ArrayIndexOutOfBoundsException.
		return windowCenters[0];
	}

	@Override
	public double getWindowWidth() {
		return windowWidths[0];
	}

	@Override
	public boolean hasWindow() {
		// Needs both the center and width arrays non-null and non-empty; the explanations play no
		// part.
		return windowCenters != null && windowCenters.length > 0 && windowWidths != null && windowWidths.length > 0;
	}

	@Override
	public double[] getWindowCenters() {
		return windowCenters;
	}

	@Override
	public double[] getWindowWidths() {
		return windowWidths;
	}

	@Override
	public String[] getWindowExplanations() {
		return windowExplanations;
	}

	@Override
	public VOILUTFunction getVoiLutFunction() {
		return voiLutFunction;
	}

	/**
	 * Returns the live list.
	 */
	@Override
	public List<VOILookupTable> voiLookupTables() {
		return voiLookupTables;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof VOILUT))
			return false;
		VOILUT o = (VOILUT) other;
		// Compares the arrays element by element, the function by identity, and the table lists
		// with their own equals.
		return Arrays.equals(windowCenters, o.windowCenters) && Arrays.equals(windowWidths, o.windowWidths)
				&& Arrays.equals(windowExplanations, o.windowExplanations) && voiLutFunction == o.voiLutFunction
				&& Objects.equals(voiLookupTables, o.voiLookupTables);
	}

	@Override
	public int hashCode() {
		// Hashes only some of the fields that equals compares, so equal objects still get equal
		// hash codes.
		return Objects.hash(Arrays.hashCode(windowCenters), Arrays.hashCode(windowWidths), voiLutFunction);
	}
}
