/*
 * Identifies data providers of type "IMPAXEE", with a URL string that is always that same type
 * word.
 */
package com.renvorio.pacs.impaxee.glue.retriever;

import com.renvorio.pacs.data.shared.lw.AbstractDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.properties.DefaultPropertiesOwner;

public class ImpaxEEDataProviderIdentifier extends AbstractDataProviderIdentifier {

	public ImpaxEEDataProviderIdentifier(String name) {
		// Each identifier gets its own properties owner built with all-null arguments.
		super("IMPAXEE", name, new DefaultPropertiesOwner(null,null,null));
	}

	public ImpaxEEDataProviderIdentifier(ImpaxEEDataProviderIdentifier deriveFrom) {
		super(deriveFrom, new DefaultPropertiesOwner(null,null,null));
	}

	@Override
	public IDataProviderIdentifier derive() {
		// Builds a new identifier from this one through the copy constructor, which also gets a
		// fresh properties owner.
		return new ImpaxEEDataProviderIdentifier(this);
	}

	@Override
	public String getURLString() {
		return "IMPAXEE";
	}

}
