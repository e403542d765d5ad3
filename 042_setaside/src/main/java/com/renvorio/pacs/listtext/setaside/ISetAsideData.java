/*
 * Declares a container that is filled from zip entries with their bytes and turns itself back into
 * such entries for a user and date string.
 */
package com.renvorio.pacs.listtext.setaside;

import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;

public interface ISetAsideData {

	public void init(Map<ZipEntry, byte[]> baEntries) throws Exception;

	public Map<ZipEntry, byte[]> toZipEntries(String userId, String dateStr) throws IOException;
}
