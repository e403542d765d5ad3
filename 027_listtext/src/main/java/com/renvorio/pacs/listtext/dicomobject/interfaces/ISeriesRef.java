/*
 * Reads and writes the Series Instance UID that identifies a series.
 */
package com.renvorio.pacs.listtext.dicomobject.interfaces;

public interface ISeriesRef {
	public String getSeriesInstanceUID();
	public void setSeriesInstanceUID(String uid);
}
