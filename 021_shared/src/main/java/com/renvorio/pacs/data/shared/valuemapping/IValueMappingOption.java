package com.renvorio.pacs.data.shared.valuemapping;

/**
 * Interface of a value mapping option.
 * 
 *
 */
public interface IValueMappingOption extends IValueMappingFactory
{
  /**
   * Gets the label of this value mapping option.
   * 
   * @return the label of this value mapping option
   */
  String getLabel();

  /**
   * Gets a description for this value mapping option.
   * 
   * @return a description for this value mapping option
   */
  String getDescription();

  
  /**
   * Creates a label for this value mapping option.
   * 
   * @param desc
   *          a short description
   * @param unit
   *          the unit of the image after applying this value mapping
   * @return a label consisting of the concatenation of the short description and the unit in squared brackets, if the
   *         unit is specified (not <code>null</code>)
   */
  public static String createLabel( String desc,
                                    String unit )
  {
    StringBuilder caption = new StringBuilder();
    caption.append( desc );
    // Example: desc "SUV" with unit "g/ml" gives "SUV [g/ml]"; a null unit leaves just "SUV".
    if ( unit != null )
    {
      caption.append( " [" );
      caption.append( unit );
      caption.append( ']' );
    }
    return caption.toString();
  }

}
