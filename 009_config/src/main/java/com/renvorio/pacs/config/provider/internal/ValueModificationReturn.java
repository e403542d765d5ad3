package com.renvorio.pacs.config.provider.internal;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;

/**
 * The level and type of a modified value.
 */
public class ValueModificationReturn {
	/**
	 * The level changed; type is null on removals.
	 */
	public final ConfigLevel level;
	public final ConfigType type;
	
	ValueModificationReturn( ConfigLevel level, ConfigType type ) {
		this.level = level;
		this.type = type;
	}
	
}
