/*
 * Gathers each distinct bundle id passed to visitEntry during a cache visit, ignoring level, key,
 * type and value.
 */
package com.renvorio.pacs.config.provider.internal;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.config.IConfigurationCacheVisitor;

import java.util.HashSet;
import java.util.Set;

public class BundleScanVisitor implements IConfigurationCacheVisitor {

	private Set<Long> bundles = new HashSet<Long>();

	@Override
	public void visitEntry(ConfigLevel level, long bundleId, String key, ConfigType type, Object value) {
		bundles.add(bundleId);
	}

	public Long[] getBundlesAffected() {
		// Order is unspecified, from HashSet iteration; no visited entries gives an empty array.
		return bundles.toArray( new Long[bundles.size()] );
	}	
}
