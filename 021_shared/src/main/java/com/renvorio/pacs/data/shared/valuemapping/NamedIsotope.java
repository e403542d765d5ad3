/*
 * Maps radionuclide codes to a fixed set of isotopes, each carrying a half-life in seconds as
 * IIsotope requires. A static table, filled once when the enum class initializes, keys each known
 * code to its isotope, and several codes share one isotope. getIsotopeByCode searches this table
 * and falls back to a custom isotope when no code matches.
 */
package com.renvorio.pacs.data.shared.valuemapping;

import com.renvorio.pacs.data.shared.code.Code;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of isotope properties that are likely to appear within DICOM.
 */
public enum NamedIsotope implements IIsotope
{
  /**
   * Half-lives are in seconds, so 6588 here is 109.8 minutes.
   */
  FLUORINE18( 6588 ),
  OXYGEN15( 121.8 ),
  CARBON11( 1224 ),
  NITROGEN13( 598.8 ),
  RUBIDIUM82( 75 )

  ;

  /**
   * Map of definitions known for the isotope which is defined by the attribute (0054,1102) "Radionuclide Code
   * Sequence".
   */
  private static final Map<Code, NamedIsotope> isotopesByCode = new HashMap<Code, NamedIsotope>();

  /**
   * Runs once at class initialization, after all constants exist, so each value put into the map
   * is already constructed.
   */
  static
  {
    String csd = "SRT";
  	isotopesByCode.put( new Code( csd, "C-105A1", "^11^Carbon" ), CARBON11 );
    isotopesByCode.put( new Code( csd, "C-107A1", "^13^Nitrogen" ), NITROGEN13 );
    isotopesByCode.put( new Code( csd, "C-111A1", "^18^Fluorine" ), FLUORINE18 );
    isotopesByCode.put( new Code( csd, "C-159A2", "^82^Rubidium" ), RUBIDIUM82 );
    isotopesByCode.put( new Code( csd, "C-B07DC", "Butanol O^15^" ), OXYGEN15 );
    // Several pharmaceuticals map to one isotope because the enum keeps only a half-life per
    // isotope; this is a second code leading to CARBON11.
    isotopesByCode.put( new Code( csd, "C-B07DE", "Flumazenil C^11^" ), CARBON11 );
    isotopesByCode.put( new Code( csd, "C-B07DF", "Flumazenil F^18^" ), FLUORINE18 );
    isotopesByCode.put( new Code( csd, "C-B07E0", "Fluorethyltyrosin F^18^" ), FLUORINE18 );
    isotopesByCode.put( new Code( csd, "C-B07E1", "Fluoromisonidazole F^18^" ), FLUORINE18 );
    isotopesByCode.put( new Code( csd, "C-B07E2", "Fluoromethane F^18^" ), FLUORINE18 );
    isotopesByCode.put( new Code( csd, "C-B07E3", "Fluorouracil F^18^" ), FLUORINE18 );
    isotopesByCode.put( new Code( csd, "C-B07E4", "Fluorobenzothiazole F^18^" ), FLUORINE18 );
    isotopesByCode.put( new Code( csd, "C-B07E5", "Mespiperone C^11^" ), CARBON11 );
    isotopesByCode.put( new Code( csd, "C-B1031", "Fluorodeoxyglucose F^18^" ), FLUORINE18 );
    isotopesByCode.put( new Code( csd, "C-B1031", "Fluorodeoxyglucose F^18^" ), FLUORINE18 );
    isotopesByCode.put( new Code( csd, "C-B1032", "Sodium fluoride F^18^" ), FLUORINE18 );
    isotopesByCode.put( new Code( csd, "C-B1033", "Spiperone F^18^" ), FLUORINE18 );
    isotopesByCode.put( new Code( csd, "C-B1034", "Fluoro-L-dopa F^18^" ), FLUORINE18 );
    isotopesByCode.put( new Code( csd, "C-B1036", "Thymidine (FLT)F^18^" ), FLUORINE18 );
    isotopesByCode.put( new Code( csd, "C-B1037", "Rubidium chloride Rb^82^" ), RUBIDIUM82 );		  
    isotopesByCode.put( new Code( csd, "C-B1038", "Oxygen O^15^" ), OXYGEN15 );
    isotopesByCode.put( new Code( csd, "C-B1039", "Oxygen-water O^15^" ), OXYGEN15 );
    isotopesByCode.put( new Code( csd, "C-B103A", "Carbon monoxide O^15^" ), OXYGEN15 );
    isotopesByCode.put( new Code( csd, "C-B103B", "Carbon dioxide O^15^" ), OXYGEN15 );
    isotopesByCode.put( new Code( csd, "C-B103C", "Ammonia N^13^" ), NITROGEN13 );
    isotopesByCode.put( new Code( csd, "C-B103D", "Glutamate N^13^" ), NITROGEN13 );
    isotopesByCode.put( new Code( csd, "C-B103E", "Methionine C^11^" ), CARBON11 );
    isotopesByCode.put( new Code( csd, "C-B103F", "Carfentanil C^11^" ), CARBON11 );
    isotopesByCode.put( new Code( csd, "C-B1042", "Raclopride C^11^" ), CARBON11 );
    isotopesByCode.put( new Code( csd, "C-B1043", "Acetate C^11^" ), CARBON11 );
    isotopesByCode.put( new Code( csd, "C-B1044", "Palmitate C^11^" ), CARBON11 );
    isotopesByCode.put( new Code( csd, "C-B1045", "Carbon monoxide C^11^" ), CARBON11 );
  }

  /**
   * Get the Named Isotope with the given {@link Code}.
   * 
   * @param radionuclides
   *          the codes to look up
   * @return The isotope with given code (or the first code in the list) or a {@link SUVIsotope#CUSTOM}
   */
  public static IIsotope getIsotopeByCode( Code...radionuclides )
  {
    // Codes are tried in the given order and the first one found in the table wins, so callers can
    // pass preferred codes first; an empty argument list skips the loop.
    for ( Code radionuclide : radionuclides )
    {
      // Null entries are skipped rather than looked up.
      if ( radionuclide != null )
      {
        // Matching follows HashMap semantics, relying on Code's equals and hashCode.
        IIsotope isotope = isotopesByCode.get( radionuclide );
        if ( isotope != null  )
        {
          return isotope;
        }
      }
    }
    // Reached when no code matched or none was given, so the caller gets a non-null isotope either
    // way.
    return SUVIsotope.CUSTOM;
  }

  
  /**
   * Primitive, so getHalfLife boxes it and never returns null for these constants, unlike an
   * isotope whose half-life may be missing.
   */
  private final double halfLife;

  
  private NamedIsotope ( double halfLife )
  {
    this.halfLife = halfLife;
  }
  
  /*
   * (non-Javadoc)
   * @see com.renvorio.pacs.data.shared.valuemapping.IIsotope#getHalfLife()
   */
  @Override
  public Double getHalfLife()
  {
    return halfLife;
  }

  /*
   * (non-Javadoc)
   * @see com.renvorio.pacs.data.shared.valuemapping.IIsotope#isEditable()
   */
  @Override
  public boolean isEditable()
  {
    // Named isotopes have fixed properties, so callers must not offer their half-life for editing.
    return false;
  }

}
