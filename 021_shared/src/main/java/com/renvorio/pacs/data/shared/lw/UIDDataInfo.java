/*
 * A data info identified by a UID that can be read and replaced.
 */
package com.renvorio.pacs.data.shared.lw;

public interface UIDDataInfo extends IDataInfo {
	public String getUID();
	public void setUID(String uid);
}
