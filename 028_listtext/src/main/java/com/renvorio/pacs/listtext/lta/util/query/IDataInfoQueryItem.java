/*
 * Describes one thing to look up: its DICOM level, its key and the archive to search.
 */
package com.renvorio.pacs.listtext.lta.util.query;

import com.renvorio.pacs.data.shared.dicom.Level;

public interface IDataInfoQueryItem {

	public Level getLevel();

	public String getKey();

	public String getArchiveId();

}
