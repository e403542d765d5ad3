/*
 * Turns items of a DICOM Real World Value Mapping Sequence into mappings from stored pixel values
 * to real values. Each mapping is either linear by slope and intercept or a lookup table indexed
 * from the first mapped value, and is defined only inside its first-to-last range. create parses
 * every item, keeps the valid ones and logs and skips the rest. Each mapping also serves as an
 * option: createValueMapping picks, from another set of properties, the mapping with the same
 * label and unit.
 */
package com.renvorio.hap.pacs.data.valuemapping;

import com.renvorio.pacs.data.shared.code.Code;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.IntFunction;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RealWorldValueMapping extends AbstractValueMapping implements IValueMappingOption
{
    private static final Logger LOGGER = LoggerFactory.getLogger(RealWorldValueMapping.class);

    /**
     * Inclusive stored-value bounds; when the tags are absent they cover the full int range.
     */
    private final int firstValueMapped;
    private final int lastValueMapped;

    private final double slope;
    private final double intercept;

    /**
     * Null for linear mappings; otherwise the table whose first entry belongs to firstValueMapped.
     */
    private final double[] lutData;
    private final String lutExplanation;
    private final String lutLabel;
    private final Code measurementUnit;
    private final boolean isMonotonic;

    private RealWorldValueMapping(Attributes item, IntFunction<String> defaultLabelSupplier, int index)
    {
        this.firstValueMapped = getInt(item, Tag.RealWorldValueFirstValueMapped, Integer.MIN_VALUE);
        this.lastValueMapped = getInt(item, Tag.RealWorldValueLastValueMapped, Integer.MAX_VALUE);

        // The linear form is used only when both slope and intercept carry values; slope 1 and
        // intercept 0 in the table branch let isValid pass on the range alone.
        if (item.containsValue(Tag.RealWorldValueSlope) && item.containsValue(Tag.RealWorldValueIntercept))
        {
            this.slope = item.getDouble(Tag.RealWorldValueSlope, 0.0);
            this.intercept = item.getDouble(Tag.RealWorldValueIntercept, 0.0);
            this.lutData = null;
            this.isMonotonic = true;
        }
        else
        {
            this.slope = 1;
            this.intercept = 0;
            this.lutData = item.getDoubles(Tag.RealWorldValueLUTData);
            this.isMonotonic = checkMonotonicity(this.lutData);
        }

        this.lutLabel = readLabel(item, defaultLabelSupplier, index);
        this.lutExplanation = getString(item, Tag.LUTExplanation, this.lutLabel);
        this.measurementUnit = Code.create(item, Tag.MeasurementUnitsCodeSequence);
    }

    private static int getInt(Attributes item, int tag, int defaultValue)
    {
        return item.getInt(tag, defaultValue);
    }

    private static String getString(Attributes item, int tag, String defaultValue)
    {
        // Uses contains rather than containsValue, so a tag that is present but empty still wins
        // over the default.
        return item.contains(tag) ? item.getString(tag) : defaultValue;
    }

    /**
     * The supplier is asked, with the item's sequence index, only when the item has no label of
     * its own.
     */
    private static String readLabel(Attributes item, IntFunction<String> defaultLabelSupplier, int index)
    {
        String label = item.getString(Tag.RealWorldValueLUTLabel);
        if (label == null)
            label = defaultLabelSupplier.apply(index);
        return label;
    }

    public static List<RealWorldValueMapping> create(Attributes imageAttributes,
            IntFunction<String> labelSupplier)
    {
        // No attributes or no sequence gives an empty, immutable list rather than null.
        if (imageAttributes == null)
            return Collections.emptyList();

        Sequence sequence = imageAttributes.getSequence(Tag.RealWorldValueMappingSequence);
        if (sequence == null)
            return Collections.emptyList();

        final int size = sequence.size();
        List<RealWorldValueMapping> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
        {
            // A failure in one item is logged and skips only that item, so the others keep their
            // sequence order.
            try
            {
                RealWorldValueMapping option = new RealWorldValueMapping(sequence.get(i), labelSupplier, i);
                if (option.isValid())
                    list.add(option);
                else
                    LOGGER.debug("RealWorldValueMapping skipped: {}", option);
            }
            catch (Exception e)
            {
                LOGGER.warn("Parsing RealWorldValueMapping failed", e);
            }
        }

        return list;
    }

    /**
     * True only if every step between neighbours goes the same way, with equal neighbours ignored:
     * {1,2,2,5} gives true and {1,3,2} gives false, and a constant array or one with fewer than
     * two entries gives false because neither flag is set.
     */
    private static boolean checkMonotonicity(double[] values)
    {
        boolean isIncreasing = false;
        boolean isDecreasing = false;
        for (int i = 1; i < values.length; i++)
        {
            double difference = values[i] - values[i - 1];
            if (difference > 0)
                isIncreasing = true;
            if (difference < 0)
                isDecreasing = true;
        }
        return isIncreasing ^ isDecreasing;
    }

    @Override
    public IValueMapping createValueMapping(IValueMappingProperties properties)
    {
        // Returns the first candidate that isEquivalent finds to have the same label and unit, or
        // null if none matches.
        Iterator<? extends IValueMapping> iterator = properties.getRealWorldValueMappings().iterator();
        while (iterator.hasNext())
        {
            IValueMapping option = iterator.next();
            if(isEquivalent(option))
                return option;
        }
        return null;
    }

    @Override
    public double applyMapping(int storedValue)
    {
        // Stored values outside the inclusive range map to NaN in both forms.
        if (storedValue < firstValueMapped || storedValue > lastValueMapped)
        {
            return Double.NaN;
        }
        if (lutData == null)
        {
            return slope * storedValue + intercept;
        }
        // The subtraction is done in long because firstValueMapped may be Integer.MIN_VALUE, where
        // a stored 0 gives 2147483648; with firstValueMapped 100 and three entries, a stored 102
        // reads lutData[2] and a stored 103 falls past the table to NaN.
        long index = (long) storedValue - firstValueMapped;
        if (index < lutData.length)
            return lutData[(int) index];

        return Double.NaN;
    }

    @Override
    public String getUnit()
    {
        if (measurementUnit == null)
            return null;
        return measurementUnit.getCodeValue();
    }

    /**
     * Unlike the inherited null, this always reports the bounds, including the full-int defaults.
     */
    @Override
    public Integer getFirstValueMapped()
    {
        return firstValueMapped;
    }

    @Override
    public Integer getLastValueMapped()
    {
        return lastValueMapped;
    }

    @Override
    public String getLabel()
    {
        return IValueMappingOption.createLabel(lutLabel, getUnit());
    }

    @Override
    public String getDescription()
    {
        return lutExplanation;
    }

    @Override
    public boolean isMonotonic()
    {
        return isMonotonic;
    }

    /**
     * A range of one value or less, or a zero slope, is rejected; table mappings pass the slope
     * test through their fixed slope of 1.
     */
    private boolean isValid()
    {
        return firstValueMapped < lastValueMapped && !ValueMappingUtils.isEqual(slope, 0.0);
    }

    /**
     * Looser than equals: only label and unit count, and anything that is not a
     * RealWorldValueMapping, null included, is never equivalent.
     */
    public boolean isEquivalent(IValueMapping realWorldValueMapping)
    {
        if(realWorldValueMapping instanceof RealWorldValueMapping)
            return isEquivalent((RealWorldValueMapping) realWorldValueMapping);
        return false;
    }

    private boolean isEquivalent(RealWorldValueMapping other)
    {
        return Objects.equals(lutLabel, other.lutLabel)
                && Objects.equals(getUnit(), other.getUnit());
    }

    /**
     * Compares every parsed field, with slope and intercept going through
     * ValueMappingUtils.isEqual; isMonotonic is derived from the others.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof RealWorldValueMapping))
            return false;
        RealWorldValueMapping other = (RealWorldValueMapping) obj;

        return firstValueMapped == other.firstValueMapped &&
                lastValueMapped == other.lastValueMapped &&
                ValueMappingUtils.isEqual(slope, other.slope) &&
                ValueMappingUtils.isEqual(intercept, other.intercept) &&
                Arrays.equals(lutData, other.lutData) &&
                Objects.equals(lutExplanation, other.lutExplanation) &&
                Objects.equals(lutLabel, other.lutLabel) &&
                Objects.equals(measurementUnit, other.measurementUnit);
    }

    @Override
    public int hashCode()
    {
        return firstValueMapped ^
                lastValueMapped ^
                Double.valueOf(slope).hashCode() ^
                Double.valueOf(intercept).hashCode() ^
                Arrays.hashCode(lutData) ^
                Objects.hashCode(lutExplanation) ^
                Objects.hashCode(lutLabel) ^
                Objects.hashCode(measurementUnit);
    }

    @Override
    public String toString()
    {
        return getLabel();
    }
}
