/*
 * Creates the single PrintConfig on the first request and returns that same instance on later
 * calls.
 */
package com.renvorio.pacs.listtext.lta.print.config;

public class PrintConfigFactory {

	private static PrintConfig instance = null;
	
	public static PrintConfig getConfigInstance(){
		if(instance ==  null)
			instance = new PrintConfig();
		return instance;
	}
}
