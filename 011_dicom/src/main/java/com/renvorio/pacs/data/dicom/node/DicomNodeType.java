/*
 * Data provider kinds; OTHER covers identifiers matching none.
 */
package com.renvorio.pacs.data.dicom.node;

/**
 * Data Provider Types
 * 
 */
public enum DicomNodeType {
	DEEP_UNITY_CURRENT, DEEP_UNITY_LEGACY, DICOM, DICOM_PS, OTHER;
}
