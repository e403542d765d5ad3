/*
 * Builds factory class names as prefix + environment + "Impl", by default giving prefix +
 * "EclipseImpl".
 */
package com.renvorio.pacs.core;

public class FactorySelector {
	
	private static String envType = "Eclipse";
	
	public final static void setEnvironment(String type){
		envType = type;
	}
	
	public final static String createFactory(String prefix) {
		return prefix + envType + "Impl";
	}
}
