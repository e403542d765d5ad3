package com.renvorio.pacs.login;

import com.renvorio.hap.osgi.logging.IBasicLogConfiguration;

public class PacsLogConfiguration implements IBasicLogConfiguration
   {
	
	/*
	 * (String) A unique identifier for this component.
	 */
	private static final String PROFILE_ID = "PACS";
	
	/*
	 *	(String) A human-readable name of this configuration profile used in the GUI.
	 */
	private static final String PROFILE_NAME = "PACS";
	
	
	@Override	
	public void applyConfiguration()
	{
		// Log4j and the file appenders are set up only when redirectStdOut returns false.
		if(!LogHandler.redirectStdOut())
		{
			Log4jInitializer.initialise();
			LogHandler.applyChangesToFileAppenders();
		}
	
	}
	@Override	
	public String getConfiguration()
	{
		// No configuration text is kept; setConfiguration ignores its argument.
		return null;
	}
	@Override	
	public int getPriority()
	{
		return 0;
	}
	@Override	
	public String getProfileId()
	{		
		return PROFILE_ID;
	}
	@Override	
	public String getProfileName()
	{
		return PROFILE_NAME;
	}
	@Override	
	public void setConfiguration( String configuration )
	{
	}

}
