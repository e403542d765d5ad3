/*
 * Describes one filterable attribute by a type string, a FilterLevel, a numeric tag and a
 * description; equality and hashing use type, level and tag and ignore the description.
 */
package com.renvorio.pacs.data.shared.filter;

import org.dcm4che3.data.ElementDictionary;

public class FilterTag {

	private FilterLevel level;

	private Integer tag;

	private String description;

	private String type;

	public FilterTag(String ftype, FilterLevel flevel, Integer ftag, String fdesc) {
		this.type = ftype;
		this.level = flevel;
		this.tag = ftag;
		this.description = fdesc;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public FilterLevel getLevel() {
		return level;
	}

	public Integer getTag() {
		return tag;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!(o instanceof FilterTag))
			return false;

		FilterTag ft = (FilterTag) o;
		// When this side's type is null the type comparison is skipped.
		if (type != null && !type.equals(ft.type))
			return false;
		if (level != ft.level)
			return false;
		if (!tag.equals(ft.tag))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return type.hashCode() ^ level.hashCode() ^ tag.hashCode();
	}
	

	/**
	 * The description is the dcm4che dictionary keyword for the tag, or null if the dictionary has
	 * none; the type is fixed to "DICOM".
	 */
	public static FilterTag createDicomFilterTag(int tag, FilterLevel fl) {
		String name = ElementDictionary.keywordOf(tag, null);
		return new FilterTag("DICOM", fl, tag, name);
	}
}
