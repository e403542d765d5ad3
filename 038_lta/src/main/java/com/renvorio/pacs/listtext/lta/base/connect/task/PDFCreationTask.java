/*
 * Writes the study share PDF to a file in a shared temporary directory, giving the base PDF task
 * the file, its output stream and the permission texts.
 */
package com.renvorio.pacs.listtext.lta.base.connect.task;

import com.renvorio.pacs.listtext.lta.base.connect.IPermissionTask;
import com.renvorio.pacs.listtext.lta.base.connect.IStudySharePDFOptions;
import com.renvorio.pacs.listtext.lta.base.connect.StudySharePermission;
import com.renvorio.hap.pacs.impaxee.studyshare.task.AbstractPDFCreationTask;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.base.connect.StudyShareMessages;
import com.renvorio.pacs.tools.TempDirectoryProvider;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class PDFCreationTask extends AbstractPDFCreationTask<File> {

	public static final String NAME = Messages.getString("StudyShare.PDFCreationTask.Name");
	/**
	 * Static, so every instance writes into the same directory until a name clash replaces it; it
	 * is created on first use.
	 */
	private static File webAccessTmpDir;
	
	PDFCreationTask(IPermissionTask data, IStudySharePDFOptions pdfOptions) {
		super(data, pdfOptions);
	}

	@Override
	protected File createResult(String pdfFilename) throws IOException {
		if (null == webAccessTmpDir) {
			webAccessTmpDir = TempDirectoryProvider.createTempDirectory("webaccess").toFile();
		}
		File tmp;
		// Without a given name, createTempFile picks a unique name that starts with
		// external-access- and ends in .pdf.
		if (null == pdfFilename) {
			tmp = File.createTempFile("external-access-", ".pdf", webAccessTmpDir);
		} else {
			tmp = new File(webAccessTmpDir, pdfFilename);
			if (tmp.exists()) {
				// Use a fresh directory so an existing file with that name is not overwritten
				webAccessTmpDir = TempDirectoryProvider.createTempDirectory("webaccess").toFile();
				tmp = new File(webAccessTmpDir, pdfFilename);
			}
		}
		return tmp;
	}

	@Override
	protected OutputStream createOutputStream(File result) throws IOException {
		// Opens the file for writing, creating it or truncating an existing one.
		return Files.newOutputStream(result.toPath());
	}

	protected String getString(StudySharePermission permission) {
		// Localized label for a permission, taken from StudyShareMessages.
		return StudyShareMessages.getString(permission);
	}
}
