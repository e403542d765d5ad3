package com.renvorio.pacs.data.shared.valuemapping;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.tools.DoubleEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.IntFunction;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the real world value mapping.
 */
public final class RealWorldValueMapping extends AbstractValueMapping implements IValueMappingOption {
	private static final Logger LOGGER = LoggerFactory.getLogger(RealWorldValueMapping.class);

	/**
	 * Range of unmapped values for which this mapping is valid.
	 */
	private final int firstValueMapped, lastValueMapped;
	/**
	 * Mapped values are commputed <code>mappedValue = (value * slope) + intercept</code>.
	 */
	private final double slope, intercept;
	/**
	 * If lut data is not null, the values are used for mapping, values outside 
	 * the range <code>firstValueMapped</code>, <code>lastValueMapped</code> are invalid.
	 */
	private final double[] lutData;
	private final String lutExplanation;
	private final String lutLabel;
	private final Code measurementUnit;
	
	/**
	 * If the mapping is monotonic.
	 * 
	 * @see RealWorldValueMapping#checkMonotonicity(double[])
	 */
	private final boolean isMonotonic;

	private RealWorldValueMapping(Attributes dcm,
			IntFunction<String> missingLabelSupplier, int index) {
		// Without the first/last value attributes the range defaults to the whole int range, so
		// every stored value is mapped.
		this.firstValueMapped = getInt(dcm, Tag.RealWorldValueFirstValueMapped, Integer.MIN_VALUE);
		this.lastValueMapped = getInt(dcm, Tag.RealWorldValueLastValueMapped, Integer.MAX_VALUE);
		// Slope and intercept win only when both carry a value; if either is missing, the LUT data
		// is used and the slope stays 1.0.
		if (dcm.containsValue(Tag.RealWorldValueSlope) && dcm.containsValue(Tag.RealWorldValueIntercept)) {
			this.slope = dcm.getDouble(Tag.RealWorldValueSlope, 0d);
			this.intercept = dcm.getDouble(Tag.RealWorldValueIntercept, 0d);
			this.lutData = null;
			// a linear mapping with slope and intercept is
			// always monotonic
			this.isMonotonic = true;
		} else {
			this.slope = 1.0;
			this.intercept = 0.0;
			// This can be null when the item has neither slope/intercept nor LUT data;
			// checkMonotonicity then throws, and create logs and skips that item.
			this.lutData = dcm.getDoubles(Tag.RealWorldValueLUTData);
			this.isMonotonic = checkMonotonicity(this.lutData);
		}
		this.lutLabel = readLabel(dcm, missingLabelSupplier, index);
		// The explanation falls back to the label only when the tag is absent; a tag that is
		// present but empty yields the attribute's own value.
		this.lutExplanation = getString(dcm, Tag.LUTExplanation, this.lutLabel);
		this.measurementUnit = Code.create(dcm, Tag.MeasurementUnitsCodeSequence);
	}

	private static int getInt(Attributes dcm, int tag, int defaultValue) {
		return dcm.getInt(tag, defaultValue);
	}

	private static String getString(Attributes dcm, int tag, String defaultValue) {
		if (dcm.contains(tag)) {
			return dcm.getString(tag);
		}
		return defaultValue;
	}

	private static String readLabel(Attributes dcm, IntFunction<String> missingLabelSupplier, int index) {
		String label = dcm.getString(Tag.LUTLabel);
		if (label == null) {
			label = missingLabelSupplier.apply(index);
		}
		return label;
	}

	/**
	 * Extracts a list of real world value mappings
	 * from the passed dicom object.
	 *
	 * @param dcm
	 * 		the dicom object containing the real world value mappings.
	 * @param missingLabelSupplier
	 * 		a method receiving the list index of the mapping as parameter 
	 * 		that creates a name for the value mapping for which no label 
	 * 		was defined in the DICOM object.
	 * @return
	 * 		a list of real world value mappings. If no mappings 
	 * 		are specified, the returned list has a size of 0.
	 */
	public static List<RealWorldValueMapping> create(Attributes dcm,
			IntFunction<String> missingLabelSupplier) {
		// Never returns null. A missing object or sequence gives an empty list, and broken or
		// invalid items are dropped rather than failing the whole list.
		if (dcm == null) {
			return Collections.emptyList();
		}
		Sequence sequence = dcm.getSequence(Tag.RealWorldValueMappingSequence);
		if (sequence == null) {
			return Collections.emptyList();
		}
		int itemCount = sequence.size();
		List<RealWorldValueMapping> result = new ArrayList<>(itemCount);
		for (int index = 0; index < itemCount; index++) {
			try {
				RealWorldValueMapping mapping =
						new RealWorldValueMapping(sequence.get(index),
								missingLabelSupplier, index);
				if (mapping.isValid()) {
					result.add(mapping);
				} else {
					LOGGER.debug("RealWorldValueMapping skipped: {}", mapping);
				}
			} catch (Exception e) {
				LOGGER.warn("Parsing RealWorldValueMapping failed", e);
			}
		}
		return result;
	}


	/**
	 * Constant data, or fewer than two entries, counts as not monotonic because neither a rise nor
	 * a fall is seen. For example, {1, 2, 2, 3} is monotonic and {1, 3, 2} is not.
	 */
	private static boolean checkMonotonicity(double[] lutData) {
		// check for an increase and a decrease
		// if both happened we don't have a monotone function.
		boolean rising = false;
		boolean falling = false;
		for (int i = 1; i < lutData.length; i++) {
			double diff = lutData[i] - lutData[i-1];
			if (diff > 0.0) {
				rising = true;
			}
			if (diff < 0.0) {
				falling = true;
			}
		}
		// xor only one things happened!
		return rising ^ falling;
	}

	@Override
	public IValueMapping createValueMapping(IValueMappingProperties properties) {
		// Returns the first known mapping with the same label and unit, or null if there is none.
		for (IValueMapping mapping : properties.getRealWorldValueMappings()) {
			if (isEquivalent(mapping)) {
				return mapping;
			}
		}
		return null;
	}

	@Override
	public IValueMappingFactory.ValueMappingFactoryType getType() {
		return IValueMappingFactory.ValueMappingFactoryType.REAL_WORLD_VALUE_MAPPING;
	}

	@Override
	public double applyMapping(int originalValue) {
		if (originalValue < this.firstValueMapped
				|| originalValue > this.lastValueMapped) {
			// out of range for which the mapping is defined.
			return Double.NaN;
		}
		if (this.lutData == null) {
			// use slope and intercept
			return this.slope * originalValue + this.intercept;
		}
		// The LUT index is the offset from firstValueMapped; for example, with first = -10, the
		// value -8 reads lutData[2]. Values past the end of the LUT give NaN.
		if ((long) originalValue - this.firstValueMapped < this.lutData.length) {
			return this.lutData[(int) ((long) originalValue - this.firstValueMapped)];
		}
		return Double.NaN;
	}

	@Override
	public String getUnit() {
		if (this.measurementUnit == null) {
			return null;
		}
		return this.measurementUnit.getCodeValue();
	}

	@Override
	public Integer getFirstValueMapped() {
		return Integer.valueOf(this.firstValueMapped);
	}

	@Override
	public Integer getLastValueMapped() {
		return Integer.valueOf(this.lastValueMapped);
	}

	@Override
	public String getLabel() {
		return IValueMappingOption.createLabel(this.lutLabel, getUnit());
	}

	@Override
	public String getDescription() {
		return this.lutExplanation;
	}

	@Override
	public boolean isMonotonic() {
		return this.isMonotonic;
	}

	/**
	 * A range of a single value (first == last) is also rejected. A LUT mapping always passes the
	 * slope check because its slope is fixed at 1.0.
	 */
	private boolean isValid() {
		return this.firstValueMapped < this.lastValueMapped
			&& !DoubleEquals.equals(this.slope, 0d); 
	}
	
	/**
	 * This is deliberately looser than equals, so a newly parsed mapping can be matched to one
	 * that is already known.
	 */
	public boolean isEquivalent(IValueMapping mapping) {
		if (mapping instanceof RealWorldValueMapping) {
			return isEquivalent((RealWorldValueMapping) mapping);
		}
		return false;
	}

	private boolean isEquivalent(RealWorldValueMapping other) {
		return Objects.equals(this.lutLabel, other.lutLabel)
				&& Objects.equals(this.getUnit(), other.getUnit());
	}

	/**
	 * Tests the equality of the current real world value mapping in comparison 
	 * to the specified object.
	 * 
	 * This behavior is different from {@link #isEquivalent(IValueMapping)}
	 * that only compares the label and unit.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RealWorldValueMapping)) {
			return false;
		}
		RealWorldValueMapping other = (RealWorldValueMapping) obj;
		return this.firstValueMapped == other.firstValueMapped
				&& this.lastValueMapped == other.lastValueMapped
				&& DoubleEquals.equals(this.slope, other.slope)
				&& DoubleEquals.equals(this.intercept, other.intercept)
				&& Arrays.equals(this.lutData, other.lutData)
				&& Objects.equals(this.lutExplanation, other.lutExplanation)
				&& Objects.equals(this.lutLabel, other.lutLabel)
				&& Objects.equals(this.measurementUnit, other.measurementUnit);
	}

	/**
	 * The doubles are hashed exactly while equals uses DoubleEquals, so two mappings that are
	 * equal within tolerance may hash differently.
	 */
	@Override
	public int hashCode() {
		return this.firstValueMapped ^ this.lastValueMapped
				^ Double.valueOf(this.slope).hashCode()
				^ Double.valueOf(this.intercept).hashCode()
				^ Arrays.hashCode(this.lutData)
				^ Objects.hashCode(this.lutExplanation)
				^ Objects.hashCode(this.lutLabel)
				^ Objects.hashCode(this.measurementUnit);
	}

	@Override
	public String toString() {
		return this.getLabel();
	}
}
