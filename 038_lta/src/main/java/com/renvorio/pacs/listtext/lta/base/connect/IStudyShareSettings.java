package com.renvorio.pacs.listtext.lta.base.connect;

import java.util.Date;

/**
 * Package-private; has the same two getters as IStudySharePermissionOptions.
 */
interface IStudyShareSettings {

	/**
	 * The hour part of the expiration date is ignored 
	 * and last day of the specified date is included in access range.
	 */
	public Date getExpirationDate();

	public StudySharePermission getPermission();

}
