package com.dordarex.config.xml.minijaxb;

/**
 * Saves this configuration to XML.
 * 
 * The XmlSaver must be provided with an instance of the root class. It then
 * calculates all elements and all their attributes and additionally the value
 * of Strings.
 * 
 * For the attributes or elements you need the following getter methods:
 * <ul>
 * <li>Get methods without a parameter: e.g. getCompany(). Works for strings,
 *     int, double and also for any class that as a valueOf(java.lang.String) or 
 *     a parse(java.lang.String) method.
 * <li>An int-parameter indexed get method: e.g. getService(int index). Works 
 *     only for classes that implement XmlSaveable.
 * <li>An no-parameter get method: e.g. getService(). Works only for classes which
 *     implement XmlSaveable. 
 * </ul>
 * 
 * Take care of (not) to implement set method with the same name as the get method
 * with only one parameter because then the field can be neither loaded nor saved.
 */
public interface XmlSaveable {

	/**
	 * If the element tag name cannot be taken from the class base name or if 
	 * an element may have different tag names depending on the application, this method
	 * can be overloaded. 
	 */
	public String tagName();
	
	/**
	 * @return An array of attribute-value pairs.
	 * @throws MarshalException
	 */
	public NamedValue[] attributeValues() throws MarshalException;
	
	/**
	 * @return An array of arrays of elements.
	 * @throws MarshalException
	 */
	public NamedElements[] elementValues() throws MarshalException;

	/**
	 * Text content of the element, or null if it has none; the saver writes a self-closing tag
	 * only when this is null and there are no child elements.
	 */
	public String elementText();

	/**
	 * A string pair. 
	 */
	public interface NamedValue
	{
		public String getName();
		public String getValue();
	}

	/**
	 * A list of sub elements. 
	 */
	public interface NamedElements
	{
		public String getName();
		public XmlSaveable[] getElements();
	}
	
}
