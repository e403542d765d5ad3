/*
 * A client-side test on one attribute value, given as a String, String[] or Date.
 */
package com.renvorio.pacs.listtext.lta.filter.advanced;

/**
 * 
 * @category API
 *
 */
public interface ClientSideFilter {

	boolean filteredOnClient(Object data);
	
	String getCode();
}
