package com.renvorio.pacs.login.serviceTools;

public interface IServiceTool  {
	
	public final static String EXT_PT = "com.renvorio.pacs.login.ServiceTool";

	/**
	 * Start the Service Tool
	 */
	public void start();
	
	/**
	 * @return the order, high numbers are executed first
	 */
	public int getPriority();
	
}
