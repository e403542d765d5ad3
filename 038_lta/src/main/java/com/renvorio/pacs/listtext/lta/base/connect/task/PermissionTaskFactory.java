/*
 * Static factory that builds the background and permission tasks used by the study share actions.
 * Query and creation tasks wrap the study list in SharedStudyInfos. Change, revoke and PDF tasks
 * are built from an earlier query task instead. Callers get interface types, except for the PDF
 * task.
 */
package com.renvorio.pacs.listtext.lta.base.connect.task;

import com.renvorio.pacs.listtext.lta.base.connect.IPermissionTask;
import com.renvorio.pacs.listtext.lta.base.connect.IStudySharePDFOptions;
import com.renvorio.pacs.listtext.lta.base.connect.IStudyShareSettings;
import com.renvorio.hap.pacs.impaxee.studyshare.task.PermissionRevokeTask;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.base.connect.StudyShareConfig;

import java.util.List;

/**
 * Creates tasks for sharing/querying study permissions
 * 
 */
public class PermissionTaskFactory {
	
	public static final String PERMISSION_CREATION_TASK_DESCRIPTION = Messages.getString("StudyShare.PermissionCreationTask.Name"); 
	
	private PermissionTaskFactory() {
		// Utility class is not for instantiation
	}

	public static IBackgroundTask createCMoveTask(String destinationAET, List<IStudyInfo> studies) {
		// Groups the studies by source node during construction and throws
		// IllegalArgumentException if a source is unknown.
		return new CombinedCMoveTask(destinationAET, studies);
	}
	
	public static IPermissionTask createPermissionCreationTask(List<IStudyInfo> studies, IStudyShareSettings options) {
		// Creation and query are not given a config here; change and revoke reuse
		// the config of the query they are given.
		return new PermissionCreationTask(new SharedStudyInfos(studies), options);
	}
	
	public static IPermissionTask createPermissionQueryTask(List<IStudyInfo> studies) {
		// The list is wrapped, not copied, and its first study supplies the patient.
		return new PermissionQueryTask(new SharedStudyInfos(studies));
	}
	
	public static IPermissionTask createPermissionChangeTask(IPermissionTask query, IStudyShareSettings options) {
		return new PermissionChangeTask(query, options);
	}
	
	public static IPermissionTask createPermissionRevokeTask(IPermissionTask query) {
		// Revoke uses PermissionRevokeTask from the shared studyshare task package, not a class
		// from this package.
		return new PermissionRevokeTask(query);
	}
	
	public static PDFCreationTask createPDFCreationTask(IPermissionTask query, IStudySharePDFOptions pdfOptions) {
		return new PDFCreationTask(query, pdfOptions);
	}
}
