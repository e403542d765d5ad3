/*
 * A checked exception for failed XDS exports; it can wrap the underlying cause.
 */
package com.renvorio.pacs.impaxee.xds.source;

public class XDSDocumentSourceException extends Exception {
	
	public XDSDocumentSourceException(String message) {
		super(message);
	}
	
	public XDSDocumentSourceException(String message, Exception source) {
		super(message, source);
	}
}
