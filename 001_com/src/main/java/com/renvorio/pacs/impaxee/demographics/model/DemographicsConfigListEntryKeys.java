/*
 * Provider key names for an entry's stored fields; CONDITIONKEY is only read as a fallback and is
 * moved to CONDITIONTEXTKEY.
 */
package com.renvorio.pacs.impaxee.demographics.model;

public class DemographicsConfigListEntryKeys {
	public final static String NAMEKEY = "name";
	public final static String DEFINITIONKEY = "definition";
	public final static String CONDITIONKEY = "condition";
	public final static String CONDITIONTEXTKEY = "conditionText";
	public final static String AUTOSORTKEY = "autosort";
}
