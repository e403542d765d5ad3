package com.renvorio.pacs.data.shared.valuemapping;

/**
 * Enumeration of patient's sexes that are likely to appear within DICOM
 */
public enum PatientSex
{
  Male( "M" ), //$NON-NLS-1$
  Female( "F" ), //$NON-NLS-1$
  Other( "O" ), //$NON-NLS-1$
  Unknown( null );

  private String code;


  private PatientSex( String code )
  {
    this.code = code;
  }

  public static PatientSex getByCode( String code )
  {
    if ( code != null )
    {
      for ( PatientSex el : PatientSex.values() )
      {
        // Matching ignores case, so "m" gives Male. Unknown's null code never matches, and
        // unmatched or null input falls back to Unknown.
        if ( code.equalsIgnoreCase( el.code ) )
          return el;
      }
    }
    return Unknown;
  }

}
