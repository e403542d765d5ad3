/*
 * Converts a patient sex code to a constant; null or unmatched codes give Unknown.
 */
package com.renvorio.hap.pacs.data.valuemapping;

public enum PatientSex
{
    Male("M"), Female("F"), Other("O"), Unknown(null);

    private String code;
    
    private PatientSex(String code)
    {
        this.code = code;
    }
    
    
    /**
     * The match ignores case, so "f" gives Female, and Unknown's null code never matches.
     */
    public static PatientSex getByCode(String code)
    {
        if (code != null)
        for (PatientSex patienSex : values())
        {
            if (code.equalsIgnoreCase(patienSex.code))
                return patienSex;
        }
        return Unknown;
    }
}
