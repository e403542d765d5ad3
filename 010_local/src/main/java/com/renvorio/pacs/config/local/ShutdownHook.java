/*
 * Saves configuration on application shutdown by calling storeConfig on each registered source
 * that is a LocalConfigurationSource.
 */
package com.renvorio.pacs.config.local;

import com.renvorio.pacs.config.ConfigurationSourceFactory;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.core.ApplicationManagement;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IListenerSynchronization;

public class ShutdownHook implements IEventListener
{

	/**
	 * Returns true only for the shutdown event, after saving; any other event returns false.
	 */
	public boolean handleEvent(IEvent event)
	{
		if (event.getEventID() == ApplicationManagement.APP_SHUTDOWN)
		{
			IConfigurationSource[] sources = ConfigurationSourceFactory.getConfig();
			for (IConfigurationSource source : sources)
			{
				if (source instanceof LocalConfigurationSource)
				{
					source.storeConfig();
				}
			}

			return true;
		}
		return false;
	}

	public IListenerSynchronization getSync()
	{
		return null;
	}

}
