/*
 * Results of saveMappingConfiguration; only NONE means the definition was stored or already
 * matched.
 */
package com.renvorio.pacs.impaxee.demographics.model;

public enum DemographicsStoreError {
	NONE, MISSING_PATIENT_NAME, CANNOT_CREATE_XML
}
