package com.renvorio.pacs.listtext.lta.base.connect;

import java.util.Date;

/**
 * Expiration and access level for a study share. The access level is VIEW or VIEW_DOWNLOAD.
 */
public interface IStudySharePermissionOptions {
	
	/** The hour part of the expiration date is ignored, the date itself is included */
	public Date getExpirationDate();

	public StudySharePermission getPermission();

}
