package com.renvorio.pacs.impaxee;

public class XmlStringBuilder {

	private static final char AB_OPEN = '<';
	private static final char AB_CLOSE = '>';
	private static final char SLASH = '/';
	private static final char EQUAL_SIGN = '=';
	private static final char QUOTE = '\"';

	/**
	 * Starts with a capacity of 128K characters.
	 */
	private StringBuilder xml = new StringBuilder(128 * 1024);

	/** Appends a complete opening or, if closeTag is true, closing xml tag with the given tagname to the xml string */
	public StringBuilder appendTag(String tagname, boolean closeTag) {
		xml.append(AB_OPEN);
		if (closeTag) {
			xml.append(SLASH);
		}
		xml.append(tagname);
		xml.append(AB_CLOSE);
		return xml;
	}

	/** Appends an opening xml tag with the given tagname to the xml string, without the closing '>' which can then be provided with the attribute tags */
	public StringBuilder appendOpeningTag(String tagname) {
		xml.append(AB_OPEN);
		xml.append(tagname);
		xml.append(" ");
		return xml;
	}

	/** append the attribute name and value (which will be enclosed by '="..."'), a null value is written as empty
	 * @param last if true, appends closing of xml tag, otherwise one blank */
	public StringBuilder appendAttribute(String name, String value, boolean last) {
		if (value == null) {
			value = "";
		}
		xml.append(name);
		xml.append(EQUAL_SIGN);
		xml.append(QUOTE);
		xml.append(value);
		xml.append(QUOTE);
		xml.append(last ? AB_CLOSE : " ");
		return xml;
	}

	public StringBuilder appendString(String string) {
		return xml.append(string);
	}

	/** Return xml string built so far */
	public String getXmlString() {
		return xml.toString();
	}

}
