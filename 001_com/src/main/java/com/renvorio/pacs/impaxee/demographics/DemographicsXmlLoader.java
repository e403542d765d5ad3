/*
 * Replaces the conditional demographics definitions of one config list with those read from an
 * exported XML file, and saves each imported definition back into that list. overloadFromFile
 * first drops every entry that has a non-empty condition, then hands the file to the inherited
 * importFromFile. getXmlLoadableClass and importSelectedXmlData are the hooks it overrides for the
 * base loader. importSelectedDataImpl matches the records to list entries, and saveImportedEntries
 * writes them and can report failures in a dialog. The loader and its DemographicsConfigAccess
 * share the flag that picks either the quad-mapping list or the sequence-label list.
 */
package com.renvorio.pacs.impaxee.demographics;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.demographics.model.DemographicsConfigAccess;
import com.renvorio.pacs.impaxee.demographics.model.DemographicsConfigListEntry;
import com.renvorio.pacs.impaxee.demographics.model.xml.Demographics;
import com.renvorio.pacs.impaxee.demographics.model.xml.DemographicsImportExport;
import com.dordarex.config.xml.minijaxb.AbstractXmlFileLoader;
import com.dordarex.config.xml.minijaxb.ExportParameter;
import com.dordarex.config.xml.minijaxb.XmlLoadable;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class DemographicsXmlLoader extends AbstractXmlFileLoader {

	public static final String FILE_EXTENSION = ".AGM";

	protected final DemographicsConfigAccess demographicsConfigAccess;

	protected final boolean isQuadMapping;

	public DemographicsXmlLoader(DemographicsConfigAccess demographicsConfigAccess,
			boolean isQuadMapping) {
		super(ExportParameter.Q1_2009, FILE_EXTENSION);
		this.demographicsConfigAccess = demographicsConfigAccess;
		this.isQuadMapping = isQuadMapping;
	}

	/**
	 * Builds its own list access on the global configuration, with the same quad-mapping flag on
	 * both, so the list loaded matches the check in importSelectedXmlData.
	 */
	private DemographicsXmlLoader(boolean isQuadMapping) {
		this(new DemographicsConfigAccess(ConfigurationProviderFactory.getConfig(), isQuadMapping),
				isQuadMapping);
	}

	/**
	 * Always works on the quad-mapping (screen mapping) list, never on the sequence-label one.
	 */
	public static boolean overloadDemographicsFromFile(File importedFile) {
		return new DemographicsXmlLoader(true).overloadFromFile(importedFile);
	}

	/**
	 * Returns false at once for a missing file and leaves the list untouched; otherwise the result
	 * is that of importFromFile.
	 */
	public boolean overloadFromFile(File importedFile) {
		if (!importedFile.exists()) {
			return false;
		}
		// remove all old demographics that have a condition
		for (int index = demographicsConfigAccess.getSize() - 1; index >= 0; index--) {
			// The loop runs from the last index down, so each removal only shifts entries already
			// visited. The conditionless default entry is kept, and getOrCreateNewListItem reuses
			// it later.
			DemographicsConfigListEntry entry = demographicsConfigAccess.getElementAt(index);
			String condition = entry.getCondition();
			if (condition != null && condition.length() > 0) {
				demographicsConfigAccess.removeElementAt(index);
			}
		}

		return importFromFile(importedFile);
	}

	/**
	 * Each value is the list entry that an imported record is written into; errors are collected
	 * instead of stopping the loop, so every entry is attempted.
	 */
	protected void saveImportedEntries(Component parent,
			Map<Demographics, DemographicsConfigListEntry> toSave, boolean isGuiEnabled) {
		// collect all elements which cannot be saved
		Collection<DemographicsConfigListEntry> missingPatientName = new ArrayList<>(toSave.size());
		Collection<DemographicsConfigListEntry> saveError = new ArrayList<>(toSave.size());

		// save imported data
		for (Map.Entry<Demographics, DemographicsConfigListEntry> entry : toSave.entrySet()) {
			DemographicsConfigListEntry configEntry = entry.getValue();
			// initFrom would take the record's name, so the entry's own name, made unique when the
			// entry was created, is read first and put back afterwards.
			String name = configEntry.getName();
			configEntry.initFrom(entry.getKey());
			configEntry.setName(name);
			// Only the two named outcomes are reported; any other result counts as saved.
			switch (configEntry.saveMappingConfiguration()) {
			case MISSING_PATIENT_NAME:
				missingPatientName.add(configEntry);
				break;
			case CANNOT_CREATE_XML:
				saveError.add(configEntry);
				break;
			default:
				break;
			}
		}

		// open dialog with content of log errors
		if (isGuiEnabled && (!missingPatientName.isEmpty() || !saveError.isEmpty())) {
			// The dialog is built as HTML with one titled bullet list per non-empty error group,
			// and it is shown only with a GUI and at least one failure.
			StringBuilder msg = new StringBuilder();
			msg.append("<html>"); //$NON-NLS-1$
			// patient name error
			appendImportErrors(
					msg,
					Messages.getString("GeneralConfigDemographicsPanel.Import.Error.PatientnameMustBePartOfDemographics"), //$NON-NLS-1$
					missingPatientName);
			// xml saving error
			appendImportErrors(msg,
					Messages.getString("GeneralConfigDemographicsPanel.Import.Error.Xml"), saveError); //$NON-NLS-1$
			msg.append("</html>"); //$NON-NLS-1$
			JOptionPane.showMessageDialog(parent, msg.toString(),
					Messages.getString("DemographicsXmlLoader.CannotSave"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
	}

	private void appendImportErrors(StringBuilder msg, String text,
			Collection<DemographicsConfigListEntry> errors) {
		if (!errors.isEmpty()) {
			msg.append(text);
			msg.append("<ul>"); //$NON-NLS-1$
			for (DemographicsConfigListEntry entry : errors) {
				msg.append("<li>"); //$NON-NLS-1$
				msg.append(entry.getName());
				msg.append("</li>"); //$NON-NLS-1$
			}
			msg.append("</ul>"); //$NON-NLS-1$
		}
	}

	@Override
	protected Class<? extends XmlLoadable> getXmlLoadableClass() {
		return DemographicsImportExport.class;
	}

	@Override
	protected final boolean importSelectedXmlData(Component parent, XmlLoadable xml,
			boolean isGuiEnabled) {
		DemographicsImportExport demographicsImportExport = (DemographicsImportExport) xml;
		// A missing flag in the file counts as false, since only Boolean.TRUE matches.
		boolean isQuadMappingToBeImported = Boolean.TRUE.equals(demographicsImportExport
				.getIsQuadMapping());
		// Example: a quad-mapping loader reads a file whose flag is absent, so it compares false
		// against true. Without a GUI nothing is imported; with a GUI the import runs only if the
		// user picks the first option (0, yes) in the confirm dialog.
		if (isQuadMappingToBeImported == isQuadMapping
				|| (isGuiEnabled && 0 == JOptionPane.showConfirmDialog(parent,
						Messages.getString("GeneralConfigDemographicsPanel.Import.Warning")))) { //$NON-NLS-1$
			importSelectedDataImpl(parent, isGuiEnabled, demographicsImportExport);
		}
		// Reports true even when the import was declined or skipped.
		return true;
	}

	protected void importSelectedDataImpl(final Component parent, boolean isGuiEnabled,
			DemographicsImportExport data) {
		// Records are saved in HashMap order, not in file order.
		Map<Demographics, DemographicsConfigListEntry> toSave = new HashMap<>();
		// get entry or create new one
		for (int index = 0; data.getDemographics(index) != null; index++) {
			// Reading stops at the first index where getDemographics returns null. A record
			// without a condition reuses the default entry with id 0 if one exists; every other
			// record gets a new entry with a unique name.
			Demographics demographics = data.getDemographics(index);
			if (demographics != null) {
				toSave.put(demographics, demographicsConfigAccess.getOrCreateNewListItem(
						demographics.getName(), demographics.getCondition()));
			}
		}
		saveImportedEntries(parent, toSave, isGuiEnabled);
	}
}
