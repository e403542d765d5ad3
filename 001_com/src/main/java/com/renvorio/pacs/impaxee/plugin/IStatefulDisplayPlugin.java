package com.renvorio.pacs.impaxee.plugin;

/**
 * This interface classifies a {@link IDisplayPlugin} to have an internal state and therefore has to provide hints if it is
 * ready for further actions of any kind.
 */
public interface IStatefulDisplayPlugin extends IDisplayPlugin {

	/**
	 * Method to get hint if plugin is ready to perform an action. Such action is defined as operation the plugin is about to perform and are
	 * likely to be the trigger to call this method! This is pretty common if synchronization is used, in order to guarantee that created
	 * positions are executed on correct displays.
	 * 
	 * @return {@code true} if plugin is ready
	 */
	boolean isReady();
}
