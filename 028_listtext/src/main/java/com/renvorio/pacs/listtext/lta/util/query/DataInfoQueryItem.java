/*
 * Value object whose level, key and archive id are set once in the constructor and have no
 * setters; it keeps Object's identity equality.
 */
package com.renvorio.pacs.listtext.lta.util.query;

import com.renvorio.pacs.data.shared.dicom.Level;

public class DataInfoQueryItem implements IDataInfoQueryItem {

	private String key;
	private Level level;
	private String archiveId;

	public DataInfoQueryItem(Level level, String key, String archiveId) {
		super();
		this.level = level;
		this.key = key;
		this.archiveId = archiveId;
	}

	@Override
	public String getArchiveId() {
		return archiveId;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public Level getLevel() {
		return level;
	}

}
