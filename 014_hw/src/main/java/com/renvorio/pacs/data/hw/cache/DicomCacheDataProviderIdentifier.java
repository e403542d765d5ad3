package com.renvorio.pacs.data.hw.cache;

import com.renvorio.pacs.data.shared.lw.AbstractDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.properties.DefaultPropertiesOwner;

public class DicomCacheDataProviderIdentifier extends AbstractDataProviderIdentifier {

	public static final String TYPE = "CACHE";

	public DicomCacheDataProviderIdentifier(String name) {
		super(TYPE, name, new DefaultPropertiesOwner(null, null, null));
	}

	/**
	 * Deriving keeps the base data from the original but gives the copy a fresh properties owner
	 * instead of sharing the original's.
	 */
	private DicomCacheDataProviderIdentifier(DicomCacheDataProviderIdentifier deriveFrom) {
		super(deriveFrom, new DefaultPropertiesOwner(null, null, null));
	}

    @Override
	public IDataProviderIdentifier derive() {
		return new DicomCacheDataProviderIdentifier(this);
	}

	@Override
	public String getURLString() {
		return TYPE.toLowerCase() + "://";
	}
}
