/*
 * Levels of synchronization a display supports: full, manual only, or none.
 */
package com.renvorio.pacs.impaxee.sync;

public enum SynchronizationSupport {
	FULL,
	MANUAL_SYNCHRONIZATION_ONLY,
	NONE
}
