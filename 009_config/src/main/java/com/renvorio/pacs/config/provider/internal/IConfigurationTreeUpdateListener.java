/*
 * Declares one no-argument callback, updateRootNode, for implementers to react to.
 */
package com.renvorio.pacs.config.provider.internal;

public interface IConfigurationTreeUpdateListener {

	public void updateRootNode();
	
}
