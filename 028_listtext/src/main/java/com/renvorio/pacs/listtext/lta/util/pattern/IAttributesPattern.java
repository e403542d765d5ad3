/*
 * Contract for a named placeholder that substitutes values from DICOM attributes into a template
 * string.
 */
package com.renvorio.pacs.listtext.lta.util.pattern;

import org.dcm4che3.data.Attributes;

public interface IAttributesPattern {

	public String getPlaceholder();

	public String getName();

	public String replace(String template, Attributes attrs, int frame, boolean excludeIllegalChars);

}
