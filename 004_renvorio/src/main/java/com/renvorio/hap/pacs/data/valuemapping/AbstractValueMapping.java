/*
 * Formats mapped values for display and leaves the mapping, unit and monotonicity to subclasses.
 * formatValue picks one of four DecimalFormat patterns by the value's magnitude, and each pattern
 * is held per thread.
 */
package com.renvorio.hap.pacs.data.valuemapping;

import java.text.DecimalFormat;

public abstract class AbstractValueMapping implements IValueMapping
{
    /**
     * Each pattern sits in a ThreadLocal because DecimalFormat is not thread-safe, so every thread
     * lazily gets its own instance.
     */
    private static final ThreadLocal<DecimalFormat> DEFAULT_FORMAT = new LocalNumberFormat("#");
    private static final ThreadLocal<DecimalFormat> LARGE_VALUE_FORMAT = new LocalNumberFormat("##0.#E0");
    private static final ThreadLocal<DecimalFormat> SMALL_VALUE_FORMAT = new LocalNumberFormat("#.##");
    private static final ThreadLocal<DecimalFormat> TINY_VALUE_FORMAT = new LocalNumberFormat("0.###");
    private static final int LARGE_VALUE_THRESHOLD = 1_000_000;
    private static final int SMALL_VALUE_THRESHOLD = 10;
    private static final int TINY_VALUE_THRESHOLD = 1;

    /**
     * Returns null by default, so no range is reported; RealWorldValueMapping overrides both
     * bounds.
     */
    @Override
    public Integer getFirstValueMapped()
    {
        return null;
    }

    @Override
    public Integer getLastValueMapped()
    {
        return null;
    }

    @Override
    public String formatValue(double value)
    {
        if (Double.isNaN(value))
            return "NA";

        ThreadLocal<DecimalFormat> format;
        // Bounds are exclusive and symmetric around zero: 0.5 uses the tiny format as "0.5",
        // 3.14159 the small format as "3.14", 123.6 the default as "124", and 2500000 the
        // engineering format as "2.5E6"; exactly 1, 10 or 1,000,000 falls into the next wider
        // bucket.
        if (-TINY_VALUE_THRESHOLD < value && value < TINY_VALUE_THRESHOLD)
            format = TINY_VALUE_FORMAT;
        else if (-SMALL_VALUE_THRESHOLD < value && value < SMALL_VALUE_THRESHOLD)
            format = SMALL_VALUE_FORMAT;
        else if (-LARGE_VALUE_THRESHOLD < value && value < LARGE_VALUE_THRESHOLD)
            format = DEFAULT_FORMAT;
        else
            format = LARGE_VALUE_FORMAT;
        return format.get().format(value);
    }

    private static class LocalNumberFormat extends ThreadLocal<DecimalFormat>
    {
        private final String pattern;

        public LocalNumberFormat(String pattern)
        {
            this.pattern = pattern;
        }

        @Override
        protected DecimalFormat initialValue()
        {
            return new DecimalFormat(pattern);
        }
    }
}
