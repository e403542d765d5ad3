/*
 * A background task over a list of studies and a session cookie that yields share data or a
 * failure description.
 */
package com.renvorio.pacs.listtext.lta.base.connect;

import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.List;

public interface IPermissionTask extends IBackgroundTask {

	List<? extends IStudyInfo> getStudies();

	String getSessionCookie();

	IStudyShareData getResult();

	String getFailureDescription();

}
