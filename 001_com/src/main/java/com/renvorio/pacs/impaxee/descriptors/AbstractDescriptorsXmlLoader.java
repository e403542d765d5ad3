package com.renvorio.pacs.impaxee.descriptors;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.listtext.lta.base.LTAUtil;
import com.dordarex.config.xml.minijaxb.AbstractXmlFileLoader;
import com.dordarex.config.xml.minijaxb.ExportParameter;

import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Base loader for XML files that reference descriptors, resolving name conflicts against the
 * registry.
 */
public abstract class AbstractDescriptorsXmlLoader extends AbstractXmlFileLoader {

	protected static enum DescriptorImportOption {
		USE_EXISTING,
		IMPORT,
		ABORT
	}

	public AbstractDescriptorsXmlLoader(String fileExtension) {
		super(ExportParameter.Q1_2009, fileExtension);
	}

	/**
	 * Check whether these descriptors already exist. If they exist and have the same conditions use it. If they have
	 * the same name but different conditions ask the user whether to use the existing descriptor or import this one.
	 * <p/>
	 * If the parameter <code>isGuiEnabled</code> is set to false descriptors with same name and different conditions
	 * are always imported.
	 *
	 * @param relevantDescriptors   those descriptors that should be checked for conflicts with existing descriptors.
	 * @param scheduledForImport    will be filled with descriptors that shall be imported.
	 * @param scheduledForUpdate    will be filled with a map where the key is the old ID of the relevant descriptor and the value
	 *                              is the ID of the existing descriptor to use instead.
	 * @param isGuiEnabled           if true, ask user what to do when there are conflicts
	 * @return true iff everything is ok and the user did not cancel
	 */
	protected boolean collectReferencedDescriptorsForImport(List<Descriptor> relevantDescriptors, List<Descriptor> scheduledForImport,
			Map<Long, Long> scheduledForUpdate, boolean isGuiEnabled) {
		// Stops at the first abort; entries already added to the two collections stay there, so
		// callers must discard them when false is returned.
		for (Descriptor relevantDescriptor : relevantDescriptors) {
			Descriptor existingDescriptor = DescriptorRegistry.getInstance().getDescriptorByName(relevantDescriptor.getName());
			if (existingDescriptor == null) {
				// descriptor is not yet present, import it
				scheduledForImport.add(relevantDescriptor);
			} else if (existingDescriptor.hasSameConditions(relevantDescriptor)) {
				// descriptor is present and has same conditions, use it
				scheduledForUpdate.put(relevantDescriptor.getId(), existingDescriptor.getId());
			} else {
				// descriptor with same name but different conditions is present, ask what to do
				DescriptorImportOption userSelection = queryDescriptorImportOption(relevantDescriptor,isGuiEnabled);
				// ABORT and any unexpected value end the whole collection with false.
				switch (userSelection) {
				case USE_EXISTING:
					scheduledForUpdate.put(relevantDescriptor.getId(), existingDescriptor.getId());
					break;
				case IMPORT:
					scheduledForImport.add(relevantDescriptor);
					break;
				default:
					return false;
				}
			}
		}
		return true;
	}

	private DescriptorImportOption queryDescriptorImportOption(Descriptor relevantDescriptor, boolean isGuiEnabled) {
		// Without a GUI, conflicts always resolve to importing the incoming descriptor.
		if( !isGuiEnabled ) {
			return DescriptorImportOption.IMPORT;
		}
		
		Object[] options = new Object[] {
				Messages.getString("AbstractDescriptorsXmlLoader.DecriptorConflict.UseExisting"), //$NON-NLS-1$
				Messages.getString("AbstractDescriptorsXmlLoader.DecriptorConflict.Import"), //$NON-NLS-1$
				getAbortOption() };
		String message = Messages.getString("AbstractDescriptorsXmlLoader.DecriptorConflict.Text1") //$NON-NLS-1$
				+ relevantDescriptor.getName()
				+ Messages.getString("AbstractDescriptorsXmlLoader.DecriptorConflict.Text2") //$NON-NLS-1$
				+ "\n" //$NON-NLS-1$
				+ Messages.getString("AbstractDescriptorsXmlLoader.DecriptorConflict.Text3"); //$NON-NLS-1$
		// The options array maps to YES, NO and CANCEL in order; the import button is the default
		// choice.
		int option = JOptionPane.showOptionDialog(
				LTAUtil.getMainWindow(),
				message,
				Messages.getString("AbstractDescriptorsXmlLoader.DecriptorConflict.DialogTitle"), //$NON-NLS-1$
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null, options, options[1]);
		switch (option) {
		case JOptionPane.YES_OPTION:
			return DescriptorImportOption.USE_EXISTING;
		case JOptionPane.NO_OPTION:
			return DescriptorImportOption.IMPORT;
		}
		// Closing the dialog or choosing the third button both abort.
		return DescriptorImportOption.ABORT;
	}

	/**
	 * @return The localized text for the abort button of the conflict dialog
	 */
	protected abstract String getAbortOption();
}
