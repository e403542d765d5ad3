/*
 * Builds a teaching file from the chosen objects, lets the user edit selected properties in a
 * dialog, then hands the objects to a TeachingFile->CStore pipeline run on its own thread. The
 * teaching file travels to the pipeline through the options together with the target node, and the
 * node is also set on the teaching file itself. The objects are turned into datasets once and used
 * both to fill the teaching file and as the task's input.
 */
package com.renvorio.pacs.impaxee.tce;

import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.base.data.action.IDataAction;
import com.renvorio.pacs.data.export.CStore;
import com.renvorio.pacs.data.export.tce.TeachingFile;
import com.renvorio.pacs.data.export.tce.TeachingFileCreator;
import com.renvorio.pacs.data.export.tce.TeachingFileProperty;
import com.renvorio.pacs.data.export.tce.property.TeachingFileConfigProperty;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.export.BackgroundProcessingTask;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.impaxee.tce.editors.AbstractTeachingFilePropertyValueEditor;
import com.renvorio.pacs.impaxee.tce.editors.ITeachingFilePropertyValueEditor;
import com.renvorio.pacs.listtext.lta.util.job.JobControl;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.URLProviderFactory;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.dcm4che3.data.Attributes;

/**
 * The data action TEACHING_FILE_EXPORT: the teaching file's export properties are filled from the
 * chosen objects and shown in their editors; on OK the teaching file (a Basic Text SR and its key
 * object) is made from the objects and stored to the first enabled teaching-file node. Allowed
 * only when such a node is configured. Returns 0 when the store started, 1 when cancelled.
 */
public class TeachingFileExportAction implements IDataAction {
	private static final ALogger log = ALogger.getLogger(TeachingFileExportAction.class);

	public boolean isAllowed() {
		// perform takes the first of these nodes without checking, so this check is what keeps the
		// list from being empty there.
		return !TeachingFileConfig.getRuntimeInstance().getTargetNodes().isEmpty();
	}

	public String getActionCode() {
		return "TEACHING_FILE_EXPORT";
	}

	public int getPriority() {
		return 91;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public int perform(IActionContext ctx, List<? extends IDataInfo> data) {
		TeachingFileConfig config = TeachingFileConfig.getRuntimeInstance();
		List<Attributes> objects = DataInfoUtilities.toAttributesMerged(DataInfoUtilities.getLevel(data, IObjectInfo.class));
		TeachingFile<Attributes> tf = TeachingFile.createExportInstance();
		tf.fillForExport(objects);
		// The login user's full name is set as author only when the configuration asks for it; it
		// can still be changed in the editor if AuthorName is among the shown properties.
		if (config.isCurrentUserAuthor()) {
			tf.setValues(TeachingFileProperty.AuthorName, URLProviderFactory.getProvider().getLoginInformation().getUserFullName());
		}

		// Without configured export properties the title alone is asked for.
		List<TeachingFileProperty<?>> properties = new ArrayList<>();
		for (TeachingFileConfigProperty p : config.getProperties().getExportUIProperties()) {
			properties.add(p.getProperty());
		}
		if (properties.isEmpty()) {
			properties.add(TeachingFileProperty.Title);
		}
		JPanel panel = new JPanel(new GridLayout(0, 1));
		List<ITeachingFilePropertyValueEditor<?>> editors = new ArrayList<>();
		for (TeachingFileProperty p : properties) {
			Object[] values = tf.getValues(p);
			// A property without values gets an empty default from createValue(), otherwise a
			// value built from what was filled in above.
			ITeachingFilePropertyValueEditor<?> editor = AbstractTeachingFilePropertyValueEditor.create(p,
					values == null ? p.createValue() : p.createValue(values), null, p.toString(), false);
			editors.add(editor);
			panel.add(editor.getEditorComponent());
		}
		// Any answer but OK, including closing the dialog, returns 1 and leaves nothing stored.
		if (JOptionPane.showConfirmDialog(ctx == null ? null : ctx.getUIContext(), panel,
				Messages.getString("Action.ExportTeachingFile.Caption"), JOptionPane.OK_CANCEL_OPTION, //$NON-NLS-1$
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return 1;
		}
		// Edited values are written back only after OK, each to the property of its own editor.
		for (ITeachingFilePropertyValueEditor<?> editor : editors) {
			tf.setValues((TeachingFileProperty) editor.getProperty(), editor.getValue().getValues());
		}

		IDicomNode node = config.getTargetNodes().get(0);
		tf.setTarget(node);
		Properties options = new Properties();
		options.put(TeachingFileCreator.TEACHING_FILE, tf);
		options.put(CStore.DICOM_STORE_TARGET, node);
		IBackgroundTask task = new BackgroundProcessingTask("TeachingFile->CStore").createTask(objects, options, null);
		// The job lists the original data, not only the object-level infos the task processes.
		JobControl job = new JobControl(task.getInfo(), node.toString(), data);
		job.addTask(task);
		log.info("Storing teaching file '" + tf.getValue(TeachingFileProperty.Title) + "' to " + node);
		new Thread(job, "Teaching file export").start();
		return 0;
	}
}
