/*
 * Checked failure for loading and saving; only this package can construct one.
 */
package com.dordarex.config.xml.minijaxb;

public class MarshalException extends Exception
{
	
	MarshalException(Throwable chained) 
	{
		super(chained);
	}
	
	MarshalException(String message)
	{
		super(message);
	}
}
