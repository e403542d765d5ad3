/*
 * Serializable holder of an XML image list, used as the transfer data of the WADO flavor.
 */
package com.renvorio.pacs.impaxee.glue.dnd;

import java.io.Serializable;

public interface IXMLWadoImageList extends Serializable
{	
	public String getXML();
}
