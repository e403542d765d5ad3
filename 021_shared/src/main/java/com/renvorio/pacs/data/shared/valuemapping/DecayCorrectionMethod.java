package com.renvorio.pacs.data.shared.valuemapping;

import com.renvorio.pacs.tools.DoubleEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * A decay correction method specifies how to compute the correct acquisition delay, which is necessary to compute the
 * correct SUV.
 */
public enum DecayCorrectionMethod
{

  /** Specifies the method that uses the image injection timing information. */
  START
  {

    @Override
    boolean needsData( SUVData suvData )
    {
      // Precondition: getIsotope() must not be null here. True means the injection time or a valid
      // half-life is still missing.
      return suvData.getInjectionTime() == null || SUVData.isInvalid( suvData.getIsotope().getHalfLife() );
    }

    @Override
    Double getAcquisitionDelay( Attributes image,
                                SUVData suvData )
    {
      Date injectionTime = suvData.getInjectionTime();
      if ( injectionTime == null )
        return null;

      // An override replaces the time derived from the image entirely.
      Date baseTime = suvData.getBaseDateTimeOverride();
      if ( baseTime == null )
      {
        Date acquisitionDateTime = image.getDate( Tag.AcquisitionDateAndTime );
        if ( acquisitionDateTime != null )
        {
          final Double halfLife = suvData.getIsotope()
                                         .getHalfLife();
          // -1.0 marks a missing value; only zero and positive values are used below.
          double frameReferenceTime = image.getDouble( Tag.FrameReferenceTime, -1.0 );
          // The duration is parsed as a float and truncated, so "1500.7" gives 1500 ms. Missing
          // gives 0, which skips the correction. Non-numeric text throws NumberFormatException.
          int actualFrameDuration = (int) Float.parseFloat( image.getString( Tag.ActualFrameDuration, "0" ) );

          if ( DoubleEquals.equals( frameReferenceTime, 0.0 ) )
          {
            baseTime = acquisitionDateTime;
          }
          else if ( ( halfLife != null ) && ( frameReferenceTime > 0 ) && ( actualFrameDuration > 0 ) )
          {
            // Half-life is in seconds. Example: FLUORINE18 at 6588 s with a 300000 ms frame gives
            // λ ≈ 1.052e-4 /s, λT ≈ 0.0316, and an average count-rate time of about 149.6 s, just
            // under half the frame.
            final double decayConstant = Math.log( 2.0 ) / halfLife;
            final double decayDuringFrame = decayConstant * ( actualFrameDuration / 1000.0 );
            final double averageCountRateTimeWithinFrame = ( 1 / decayConstant )
                                                           * Math.log( decayDuringFrame / ( 1 - Math.exp( -decayDuringFrame ) ) );
            // All terms are in milliseconds: the frame reference time is subtracted and the
            // average count-rate time, converted from seconds, is added.
            baseTime = new Date( Math.round( acquisitionDateTime.getTime() - frameReferenceTime
                                             + ( averageCountRateTimeWithinFrame * 1000 ) ) );
          }
        }
      }
      return SUVData.calculateAcquisitionDelay( baseTime, injectionTime );
    }

  },

  /**
   * Specifies the method that calculates an admin decay for the corrected datasets, i.e.
   * {@link #getAcquisitionDelay(Attributes, SUVData)} always returns 0.
   */
  ADMIN
  {

    @Override
    boolean needsData( SUVData suvData )
    {
      return false;
    }

    @Override
    Double getAcquisitionDelay( Attributes image,
                                SUVData suvData )
    {
      return 0.0;
    }

  },

  /**
   * Specifies that the method is not supported, i.e. {@link #getAcquisitionDelay(Attributes, SUVData)} always returns
   * <code>null</code>.
   */
  UNSUPPORTED
  {

    @Override
    boolean needsData( SUVData suvData )
    {
      return false;
    }

    @Override
    Double getAcquisitionDelay( Attributes image, SUVData suvData )
    {
      return null;
    }

  };

  
  /**
   * Determines whether the dataset contains a supported decay correction method.
   */
  public static boolean isSupported( Attributes dcm )
  {
    return DecayCorrectionMethod.create( dcm ) != UNSUPPORTED;
  }


  /**
   * Determines a decay correction method based on the content of the dataset.
   */
  static DecayCorrectionMethod create( Attributes dcm )
  {
    // Check corrected image (0028,0051)
    String[] correctedImage = dcm.getStrings( Tag.CorrectedImage );
    if ( correctedImage != null )
    {
      List<String> corrections = Arrays.asList( correctedImage );
      // Both flags must appear exactly in this case; otherwise the result is UNSUPPORTED.
      if ( corrections.contains( "ATTN" ) && corrections.contains( "DECY" ) )
      {
        // Some NM devices report corrected images and have decay correction
        // method (0054,1102) description, although they are no PET.
        // Hence, a null value for a successful isotope parsing is ok.
        // Fallback to unsupported for other values (they are not specified
        // within the DICOM standard).
        try
        {
          // valueOf needs the exact constant name. Any other text throws IllegalArgumentException,
          // and a missing value throws NullPointerException; both are caught and lead to
          // UNSUPPORTED.
          return valueOf( dcm.getString( Tag.DecayCorrection ) );
        }
        catch ( Exception e )
        {
          // case will be solved by return unsupported...
        }
      }
    }
    // Not supported or data is corrupt (incomplete)
    return UNSUPPORTED;
  }


  /**
   * True means the data still lacks something this method needs.
   */
  abstract boolean needsData( SUVData suvData );


  /**
   * Performs the acquisition delay calculation. May return <code>null</code> if not possible.
   */
  abstract Double getAcquisitionDelay( Attributes image,
                                       SUVData suvData );

}
