package com.renvorio.pacs.config.provider.internal;

import com.renvorio.pacs.config.ConfigLevel;

/**
 * A class for an internal deleted item
 */
class DeletedItem {
	/**
	 * The removed key path, with its level and bundle.
	 */
	final String path;
	final ConfigLevel level;
	final long bundleId;
	
	DeletedItem( String path, ConfigLevel level, long bundle ) {
		this.path = path;
		this.level = level;
		this.bundleId = bundle;
	}
}
