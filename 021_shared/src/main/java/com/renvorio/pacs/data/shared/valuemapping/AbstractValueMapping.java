package com.renvorio.pacs.data.shared.valuemapping;

import java.text.DecimalFormat;

/**
 * The Class AbstractValueMapping shares common methods of the known ValueMapping subclasses.
 */
public abstract class AbstractValueMapping implements IValueMapping
{
  
  /** The default value format for values whose magnitude is greater or equal 10 and less than 1000000. */
  private static final ThreadLocal<DecimalFormat> DEFAULT_FORMAT = new LocalNumberFormat( "#" );
  
  /** The large value format for values whose magnitude is greater or equal 1000000. */
  private static final ThreadLocal<DecimalFormat> LARGE_VALUE_FORMAT = new LocalNumberFormat( "##0.#E0" );
  
  /** The small value format for values whose magnitude is greater or equal 1 and less than 10. */
  private static final ThreadLocal<DecimalFormat> SMALL_VALUE_FORMAT = new LocalNumberFormat( "#.##" );
  
  /** The tiny value format for values whose magnitude is less than 1. */
  private static final ThreadLocal<DecimalFormat> TINY_VALUE_FORMAT = new LocalNumberFormat( "0.###" );
  
  private static final int LARGE_VALUE_THRESHOLD = 1000000;
  
  private static final int SMALL_VALUE_THRESHOLD = 10;
  
  private static final int TINY_VALUE_THRESHOLD = 1;
  
  
  /**
   * The Class LocalNumberFormat simplifies creating instances of {@link DecimalFormat} for each thread.
   */
  private static class LocalNumberFormat extends ThreadLocal<DecimalFormat>
  {
    
    /** The pattern which is used for creating the {@link DecimalFormat DecimalFormats}. */
    private final String pattern;
    
    /**
     * Instantiates a new {@link ThreadLocal} which produces {@link DecimalFormat DecimalFormats} with the specified
     * pattern when {@link #get()} is called.
     * 
     * @param pattern
     *          the pattern which is used to generate {@link DecimalFormat DecimalFormats}.
     */
    public LocalNumberFormat( String pattern )
    {
      this.pattern = pattern;
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.ThreadLocal#initialValue()
     */
    @Override
    protected DecimalFormat initialValue()
    {
      // One DecimalFormat per thread, because DecimalFormat instances are not thread-safe. Digits
      // and separators follow the default locale.
      return new DecimalFormat( this.pattern );
    }
  }
  
  
  /*
   * (non-Javadoc)
   * 
   * @see com.renvorio.pacs.data.shared.valuemapping.IValueMapping#getFirstValueMapped()
   */
  @Override
  public Integer getFirstValueMapped()
  {
    // Null means no first mapped value is reported; subclasses may override this.
    return null;
  }
  
  
  /*
   * (non-Javadoc)
   * 
   * @see com.renvorio.pacs.data.shared.valuemapping.IValueMapping#getLastValueMapped()
   */
  @Override
  public Integer getLastValueMapped()
  {
    return null;
  }

  
  /*
   * (non-Javadoc)
   * 
   * @see com.renvorio.pacs.data.shared.valuemapping.IValueMapping#formatValue(double)
   */
  @Override
  public String formatValue( double value )
  {
    if ( Double.isNaN( value ) )
    {
      // Handled first because NaN fails every comparison below and would otherwise reach the large
      // format.
      return "NA";
    }
    final ThreadLocal<DecimalFormat> format; 
    // Bounds are exclusive and symmetric. Examples: 0.12345 gives "0.123", exactly 1 gives the
    // small format with 3.14159 giving "3.14", exactly 10 gives the default format with 123.6
    // giving "124", and 1234567 gives "1.2E6". Infinities fall through to the large format.
    if ( ( -TINY_VALUE_THRESHOLD < value ) && ( value < TINY_VALUE_THRESHOLD ) )
    {
      format = TINY_VALUE_FORMAT;
    }
    else if ( ( -SMALL_VALUE_THRESHOLD < value ) && ( value < SMALL_VALUE_THRESHOLD ) )
    {
      format = SMALL_VALUE_FORMAT;
    }
    else if ( ( -LARGE_VALUE_THRESHOLD < value ) && ( value < LARGE_VALUE_THRESHOLD ) )
    {
      format = DEFAULT_FORMAT;
    }
    else 
    { 
      format = LARGE_VALUE_FORMAT;
    }
    return format.get().format( value );
  }

}
