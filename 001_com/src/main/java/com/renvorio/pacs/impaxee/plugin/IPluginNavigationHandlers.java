/*
 * Groups the three handlers a display plugin returns from getNavigationHandlers: unsynchronized
 * navigation, synchronized positioning and live-sync positioning.
 */
package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.impaxee.livesync.IDisplayLiveSyncPositionHandler;
import com.renvorio.pacs.impaxee.navigation.IDisplayNavigationHandler;
import com.renvorio.pacs.impaxee.sync.IDisplaySynchronizationPositionHandler;

public interface IPluginNavigationHandlers {
	
	public IDisplayNavigationHandler getUnsynchronizedNavigationHandler();
	
	public IDisplaySynchronizationPositionHandler getSynchronizationPositionHandler();
	
	public IDisplayLiveSyncPositionHandler getLiveSyncPositionHandler();
	
}
