/*
 * Handles word processor, spreadsheet, presentation, CSV and RTF uploads by reusing the whole PDF
 * encapsulation path unchanged. Only the accepted MIME types, the reported name, the modality and
 * the SOP class UID differ. Because the parent's setContent calls getModality virtually, DOC
 * replaces SR in the written dataset.
 */
package com.renvorio.pacs.data.dicomize.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class OfficeDocsImporter extends PDFImporter {
	public final static String TYPE = "OfficeDocs";
	
	private static final String SOPClassUID = "1.2.840.10008.5.1.4.1.1.66"; //Raw Data
	
    /**
     * Incoming types are lower-cased with the English locale before lookup, so every entry here
     * must be written in lower case or it never matches.
     */
    public final static Set<String> mimeTypes = Collections.unmodifiableSet(new HashSet<String>( 
            Arrays.asList("application/msword",                
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "text/csv",
                "application/mspowerpoint",               
                "application/vnd.ms-powerpoint",                 
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/rtf", 
                "application/excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"                   
                )));
		
	@Override
	public boolean canHandleMimeType(String mimeType) {
		return mimeTypes.contains(StringUtils.lowerCase(mimeType,Locale.ENGLISH));
	}	
	
	@Override
	public String getName() {
		return TYPE;
	}
	
	/**
	 * The parent's setContent writes this value as Modality, so office files land in DOC series
	 * rather than SR.
	 */
	@Override
	public String getModality() {
		return "DOC";
	}
	
	@Override
	public String getSOPClassUID() {
		return SOPClassUID;
	}

	
}
