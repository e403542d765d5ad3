package com.renvorio.pacs.data.shared.valuemapping;

/**
 * Implementation of a value mapping that simply returns the original value.
 * 
 */
public class IdentityValueMapping extends AbstractValueMapping
{

  /** Public application wide used instance of that class. */
  public static final IValueMapping INSTANCE = new IdentityValueMapping();

  
  /**
   * Private constructor to implement singleton pattern.
   */
  private IdentityValueMapping()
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
    // Widening int to double is exact for every int, so the value is unchanged.
    return originalValue;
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
    // Equal results arise only from equal inputs, so the order of the inputs is kept.
    return true;
  }

}
