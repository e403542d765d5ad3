/*
 * Lists isotopes with fixed half-lives and resolves Code values to them. A static map from Code to
 * constant, filled once during enum initialization, lets getIsotopeByCode return the first match
 * among the given codes and fall back to SUVIsotope.CUSTOM. Several codes share one constant, so
 * the map is many-to-one.
 */
package com.renvorio.hap.pacs.data.valuemapping;

import com.renvorio.pacs.data.shared.code.Code;

import java.util.HashMap;
import java.util.Map;

public enum NamedIsotope implements IIsotope
{
    /**
     * Each constant carries the half-life returned by getHalfLife, which
     * DecayCorrectionMethod.START may read through SUVData to build its decay constant.
     */
    FLUORINE18(6588.0),
    OXYGEN15(121.8),
    CARBON11(1224.0),
    NITROGEN13(598.8),
    RUBIDIUM82(75.0);

    /**
     * Keys are Code instances, so lookups depend on Code's equals and hashCode; the map is only
     * filled in the static block below.
     */
    private static final Map<Code, NamedIsotope> isotopesByCode;
    private final double halfLife;

    /**
     * Enum constants are constructed before this block runs, so they can already be stored as map
     * values here.
     */
    static
    {
        isotopesByCode = new HashMap<>();
        // All entries share this scheme string as their first Code argument.
        String codingScheme = "SRT";
        isotopesByCode.put(new Code(codingScheme, "C-105A1", "^11^Carbon"), CARBON11);
        isotopesByCode.put(new Code(codingScheme, "C-107A1", "^13^Nitrogen"), NITROGEN13);
        isotopesByCode.put(new Code(codingScheme, "C-111A1", "^18^Fluorine"), FLUORINE18);
        isotopesByCode.put(new Code(codingScheme, "C-159A2", "^82^Rubidium"), RUBIDIUM82);
        isotopesByCode.put(new Code(codingScheme, "C-B07DC", "Butanol O^15^"), OXYGEN15);
        isotopesByCode.put(new Code(codingScheme, "C-B07DE", "Flumazenil C^11^"), CARBON11);
        isotopesByCode.put(new Code(codingScheme, "C-B07DF", "Flumazenil F^18^"), FLUORINE18);
        isotopesByCode.put(new Code(codingScheme, "C-B07E0", "Fluorethyltyrosin F^18^"), FLUORINE18);
        isotopesByCode.put(new Code(codingScheme, "C-B07E1", "Fluoromisonidazole F^18^"), FLUORINE18);
        isotopesByCode.put(new Code(codingScheme, "C-B07E2", "Fluoromethane F^18^"), FLUORINE18);
        isotopesByCode.put(new Code(codingScheme, "C-B07E3", "Fluorouracil F^18^"), FLUORINE18);
        isotopesByCode.put(new Code(codingScheme, "C-B07E4", "Fluorobenzothiazole F^18^"), FLUORINE18);
        isotopesByCode.put(new Code(codingScheme, "C-B07E5", "Mespiperone C^11^"), CARBON11);
        isotopesByCode.put(new Code(codingScheme, "C-B1031", "Fluorodeoxyglucose F^18^"), FLUORINE18);
        isotopesByCode.put(new Code(codingScheme, "C-B1031", "Fluorodeoxyglucose F^18^"), FLUORINE18);
        isotopesByCode.put(new Code(codingScheme, "C-B1032", "Sodium fluoride F^18^"), FLUORINE18);
        isotopesByCode.put(new Code(codingScheme, "C-B1033", "Spiperone F^18^"), FLUORINE18);
        isotopesByCode.put(new Code(codingScheme, "C-B1034", "Fluoro-L-dopa F^18^"), FLUORINE18);
        isotopesByCode.put(new Code(codingScheme, "C-B1036", "Thymidine (FLT)F^18^"), FLUORINE18);
        isotopesByCode.put(new Code(codingScheme, "C-B1037", "Rubidium chloride Rb^82^"), RUBIDIUM82);
        isotopesByCode.put(new Code(codingScheme, "C-B1038", "Oxygen O^15^"), OXYGEN15);
        isotopesByCode.put(new Code(codingScheme, "C-B1039", "Oxygen-water O^15^"), OXYGEN15);
        isotopesByCode.put(new Code(codingScheme, "C-B103A", "Carbon monoxide O^15^"), OXYGEN15);
        isotopesByCode.put(new Code(codingScheme, "C-B103B", "Carbon dioxide O^15^"), OXYGEN15);
        isotopesByCode.put(new Code(codingScheme, "C-B103C", "Ammonia N^13^"), NITROGEN13);
        isotopesByCode.put(new Code(codingScheme, "C-B103D", "Glutamate N^13^"), NITROGEN13);
        isotopesByCode.put(new Code(codingScheme, "C-B103E", "Methionine C^11^"), CARBON11);
        isotopesByCode.put(new Code(codingScheme, "C-B103F", "Carfentanil C^11^"), CARBON11);
        isotopesByCode.put(new Code(codingScheme, "C-B1042", "Raclopride C^11^"), CARBON11);
        isotopesByCode.put(new Code(codingScheme, "C-B1043", "Acetate C^11^"), CARBON11);
        isotopesByCode.put(new Code(codingScheme, "C-B1044", "Palmitate C^11^"), CARBON11);
        isotopesByCode.put(new Code(codingScheme, "C-B1045", "Carbon monoxide C^11^"), CARBON11);
    }

    private NamedIsotope(double halfLife)
    {
        this.halfLife = halfLife;
    }

    /**
     * Codes are tried in argument order and null entries are skipped, so an earlier code wins over
     * a later one; with no codes, or no match, SUVIsotope.CUSTOM is returned instead of null.
     */
    public static IIsotope getIsotopeByCode(Code... codes)
    {
        for (Code code : codes)
        {
            if (code != null)
            {
                IIsotope isotope = isotopesByCode.get(code);
                if (isotope != null)
                    return isotope;
            }
        }
        return SUVIsotope.CUSTOM;
    }

    @Override
    public Double getHalfLife()
    {
        return halfLife;
    }

    /**
     * Named isotopes always report false, because their half-life is a fixed constant.
     */
    @Override
    public boolean isEditable()
    {
        return false;
    }
}
