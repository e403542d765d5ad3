/*
 * Callback that scanCache calls once for each cache entry it visits.
 */
package com.renvorio.pacs.config;

public interface IConfigurationCacheVisitor {

	void visitEntry(ConfigLevel level, long valueId, String fullPath, ConfigType type, Object value);
}
