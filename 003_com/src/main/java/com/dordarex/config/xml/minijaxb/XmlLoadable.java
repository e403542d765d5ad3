package com.dordarex.config.xml.minijaxb;

/**
 * Callbacks the loader uses to fill an element while parsing: tag name, attributes, text and
 * finished children.
 */
public interface XmlLoadable {

	/**
	 * If the element tag name could not be taken from the class base name this 
	 * method may be overloaded.
	 * 
	 * @param tagName
	 */
	public void defineTagName(String tagName);

	/**
	 * Define an attribute
	 *  
	 * @param xmlName
	 * @param value
	 * @throws MarshalException
	 */
	public void defineAttribute(String xmlName, String value) throws MarshalException;

	/**
	 * Some XML text inside the element. This text is already unmasked from XML specific 
	 * entities like &amp;gt; 
	 * 
	 * @param text The received text.
	 * @throws MarshalException
	 */
	public void appendText(String text) throws MarshalException;

	/**
	 * Adds a child.
	 * 
	 * @param elementName
	 * @param child
	 * @throws MarshalException
	 */
	public void appendChild(String elementName, XmlLoadable child) throws MarshalException;

}
