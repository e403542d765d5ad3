/*
 * Two share permission levels, each with an integer code and localized display text.
 */
package com.renvorio.pacs.listtext.lta.base.connect;

import com.renvorio.pacs.listtext.lta.base.Messages;

public enum StudySharePermission {
	
	VIEW(0),
	VIEW_DOWNLOAD(1);

	private final int code;
	
	private StudySharePermission(int code) {
		this.code = code;
	}
	
	/**
	 * Unknown codes such as 2 give null.
	 */
	public static StudySharePermission getByCode(int code) {
		for (StudySharePermission p : StudySharePermission.values()) {
			if (p.code == code) {
				return p;
			}
		}
		return null;
	}
	
	public int getCode() {
		return code;
	}
	
	@Override
	public String toString() {
		// Key is StudySharePermission.VIEW or StudySharePermission.VIEW_DOWNLOAD.
		return Messages.getString("StudySharePermission." + name());
	}
}
