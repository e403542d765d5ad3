/*
 * Mutable implementation of IXMLWadoImageList that holds the XML text.
 */
package com.renvorio.pacs.impaxee.glue.dnd;

public class XMLWadoImageList implements IXMLWadoImageList {

	private String xml;
	
	/**
	 * Leaves the XML null until setXML is called.
	 */
	public XMLWadoImageList ()
	{
	}

	public XMLWadoImageList (String xml)
	{
		this.xml = xml;
	}

	public void setXML(String xml){
		this.xml = xml;
	}
	
	@Override
	public String getXML(){
		return xml;
	}

}
