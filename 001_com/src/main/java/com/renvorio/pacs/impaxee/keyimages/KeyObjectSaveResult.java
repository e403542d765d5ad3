/*
 * Immutable pair holding the key object attributes produced by a save and a flag telling whether
 * that save succeeded.
 */
package com.renvorio.pacs.impaxee.keyimages;

import com.renvorio.pacs.listtext.lta.util.referencedobject.KeyObjectAttributes;

import java.util.Collections;

class KeyObjectSaveResult {
	/**
	 * Shared failure result, with an empty attribute list and isSaved false.
	 */
	static final KeyObjectSaveResult FAILED = new KeyObjectSaveResult(Collections.emptyList(), false);
	
	private final Iterable<KeyObjectAttributes> keyObjectAttributes;
	private final boolean isSaved;

	KeyObjectSaveResult(Iterable<KeyObjectAttributes> keyObjectAttributes, boolean isSaved) {
		this.keyObjectAttributes = keyObjectAttributes;
		this.isSaved = isSaved;
	}

	Iterable<KeyObjectAttributes> getKeyObjectAttributes() {
		return keyObjectAttributes;
	}

	boolean isSaved() {
		return isSaved;
	}
}
