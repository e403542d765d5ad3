/*
 * Enum for the DICOM laterality codes L and R.
 */
package com.renvorio.pacs.data.shared.dicom;

public enum Laterality implements DicomEnum {

	Left("L"), //$NON-NLS-1$
	Right("R"); //$NON-NLS-1$

    private final String dicomId;
    
    private Laterality(String id){
        dicomId = id;
    }
    
    public String dicom() {
        return dicomId;
    }
    
    /**
     * Exact match on the code; anything else, null included, returns null.
     */
    public static Laterality get(String id){
    	for (Laterality s : Laterality.values())
    		if (s.dicom().equals(id))
    			return s;
    	return null;
    }
    
}
