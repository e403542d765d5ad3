/*
 * Element base that can receive children: it keeps them in a lazily created list and stores a tag
 * name set from outside. When no name was set, tagName() falls back to the class base name with a
 * lowercase first letter, so Outer$ServerEntry gives "serverEntry".
 */
package com.dordarex.config.xml.minijaxb;

import java.util.ArrayList;

public class AbstractIntermediateXMLElement extends AbstractXmlElement  {
	private String xmlElementTagName;
	private ArrayList<XmlLoadable> allChildren;
	
	/* (non-Javadoc)
	 * @see com.dordarex.config.xml.minijaxb.XmlLoadable#defineTagName(java.lang.String)
	 */
	@Override
	public void defineTagName(String tagName) {
		this.xmlElementTagName=tagName;
		
	}
	
	@Override
	protected void addToAllChildren(XmlLoadable child, boolean checkForUniqueness) 
	{
		if(this.allChildren==null)
		{
			this.allChildren=new ArrayList<XmlLoadable>(2);
		}
		
		// appendChild passes false, so a child that appears more than once is added each time.
		if(!checkForUniqueness || allChildren.indexOf(child)<0)
			this.allChildren.add(child);
	}

	/* (non-Javadoc)
	 * @see com.dordarex.config.xml.minijaxb.XmlSaveable#tagName()
	 */
	@Override
	public String tagName() {
		if(this.xmlElementTagName==null)
		{
			this.xmlElementTagName=XmlUtil.javaBaseNameToXmlName(classBaseName(this.getClass()));
		}
		return this.xmlElementTagName;
	}

}
