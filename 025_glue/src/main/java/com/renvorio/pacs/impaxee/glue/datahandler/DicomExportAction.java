/*
 * Asks for a save target, sets the writer, transcoder and optional anonymizer options, and hands
 * the object-level infos with a pipeline name to BackgroundProcessingTask, whose task is run by a
 * JobControl on its own thread.
 */
package com.renvorio.pacs.impaxee.glue.datahandler;

import com.renvorio.hap.pacs.data.AnonymizeImpl;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.base.data.action.IDataAction;
import com.renvorio.pacs.data.export.DicomFileWriter;
import com.renvorio.pacs.data.export.TranscodeProcessor;
import com.renvorio.pacs.data.shared.export.BackgroundProcessingTask;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.listtext.lta.util.job.JobControl;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JFileChooser;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.UID;

/**
 * The data action EXPORT: writes the chosen objects with a DICOMDIR into a folder or a .zip file
 * that the user picks, through the export pipeline; while the viewer shows patients anonymously
 * the objects are de-identified. Returns 0 when the export started, 1 when no target was chosen.
 */
public class DicomExportAction implements IDataAction {

	public boolean isAllowed() {
		return true;
	}

	public String getActionCode() {
		return EXPORT_ORIGINAL_ACTION;
	}

	public int getPriority() {
		return 90;
	}

	public int perform(IActionContext ctx, List<? extends IDataInfo> data) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		// With no context the dialog has no parent; cancelling or closing it returns 1 without
		// exporting.
		if (chooser.showSaveDialog(ctx == null ? null : ctx.getUIContext()) != JFileChooser.APPROVE_OPTION) {
			return 1;
		}
		File target = chooser.getSelectedFile();
		// The .zip suffix is checked without regard to case, so Study.ZIP is written as an
		// archive; any other name is created as a folder.
		boolean zipped = target.getName().toLowerCase(Locale.ENGLISH).endsWith(".zip");
		if (!zipped) {
			target.mkdirs();
		}
		Properties options = new Properties();
		options.put(DicomFileWriter.DESTINATION, target);
		options.put(DicomFileWriter.ZIPPED_OUTPUT, zipped);
		options.put(DicomFileWriter.CREATE_DICOM_DIR, true);
		// Only implicit VR little endian is allowed, so the transcode step is given that single
		// transfer syntax.
		options.put(TranscodeProcessor.ALLOWED_TRANSFER_SYNTAXES, Collections.singleton(UID.ImplicitVRLittleEndian));
		String pipeline = "Retrieve->Transcode->DicomFile";
		if (Config.impaxee.jvision.MAPPING.UseAnonymousMode.get()) {
			options.put(AnonymizeImpl.REPLACEMENT, new Attributes());
			// Anonymize comes before DicomFile, so the files written are the de-identified ones.
			pipeline = "Retrieve->Transcode->Anonymize->DicomFile";
		}
		List<IObjectInfo> objects = DataInfoUtilities.getLevel(data, IObjectInfo.class);
		IBackgroundTask task = new BackgroundProcessingTask(pipeline).createTask(objects, options, null);
		JobControl job = new JobControl(task.getInfo(), target.getAbsolutePath(), objects);
		job.addTask(task);
		// perform returns 0 as soon as the thread starts, before anything is written.
		new Thread(job, "Export").start();
		return 0;
	}
}
