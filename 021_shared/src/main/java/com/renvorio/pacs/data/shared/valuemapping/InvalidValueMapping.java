package com.renvorio.pacs.data.shared.valuemapping;

/**
 * Implementation of a value mapping that simply returns NaN as value.
 * 
 */
public class InvalidValueMapping extends AbstractValueMapping
{

  /** Public application wide used instance of that class. */
  public static final IValueMapping INSTANCE = new InvalidValueMapping();

  
  /**
   * Private constructor to implement singleton pattern.
   */
  private InvalidValueMapping()
  {
    super();
  }


  /*
   * (non-Javadoc)
   * @see com.renvorio.pacs.data.shared.valuemapping.IValueMapping#applyMapping(int)
   */
  @Override
  public double applyMapping( int originalValue )
  {
    // Every input maps to NaN, which formatValue renders as "NA". The first and last mapped values
    // stay null from the base class.
    return Double.NaN;
  }

  
  /*
   * (non-Javadoc)
   * @see com.renvorio.pacs.data.shared.valuemapping.IValueMapping#getUnit()
   */
  @Override
  public String getUnit()
  {
    return ""; // no unit here //$NON-NLS-1$
  }

  @Override
  public boolean isMonotonic()
  {
    return true;
  }

}
