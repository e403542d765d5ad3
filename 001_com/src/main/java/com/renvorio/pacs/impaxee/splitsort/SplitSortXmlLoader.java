/*
 * Imports a split-and-sort configuration read from an XML file with the `.AGS` extension and
 * merges it into the split-and-sort registry. The base loader supplies the parsed data to
 * `importSelectedXmlData`. That method asks the user to confirm when a GUI is present, and then
 * imports the descriptors the file references. It then rewrites the descriptor ids inside the
 * imported criteria so that they match the ids the registry assigned, and finally overloads the
 * registry's split-and-sort with the result.
 */
package com.renvorio.pacs.impaxee.splitsort;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.descriptors.AbstractDescriptorsXmlLoader;
import com.renvorio.pacs.impaxee.descriptors.Descriptor;
import com.renvorio.pacs.impaxee.descriptors.DescriptorRegistry;
import com.renvorio.pacs.impaxee.model.xml.shared.AbstractReferencedDescriptorsContainer;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.renvorio.pacs.impaxee.splitsort.registry.SplitSortRegistry;
import com.dordarex.config.xml.minijaxb.XmlLoadable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class SplitSortXmlLoader extends AbstractDescriptorsXmlLoader {

	public static final String FILE_EXTENSION = ".AGS";

	public SplitSortXmlLoader() {
		super(FILE_EXTENSION);
	}

	@Override
	protected Class<? extends XmlLoadable> getXmlLoadableClass() {
		return SplitSortImportExport.class;
	}

	@Override
	protected String getAbortOption() {
		return Messages.getString("SplitSortXmlLoader.DecriptorConflict.DontImport");
	}

	/**
	 * Only an explicit Yes counts as confirmation; No, Cancel or closing the dialog all return
	 * false.
	 */
	private boolean confirmOverload(Component parent) {
		int selection = JOptionPane.showConfirmDialog(parent,
				Messages.getString("SplitSortXmlLoader.ImportConfirmation.Message"),
				Messages.getString("SplitSortXmlLoader.ImportConfirmation.Title"), JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		return selection == JOptionPane.YES_OPTION;
	}

	/**
	 * Always returns true, whether the user declined, descriptor collection failed or the overload
	 * ran. Without a GUI, no confirmation is asked and the import goes ahead directly.
	 */
	@Override
	protected boolean importSelectedXmlData(Component parent, XmlLoadable xml, boolean isGuiEnabled) {
		SplitSortImportExport xmlData = (SplitSortImportExport) xml;

		if (!isGuiEnabled || confirmOverload(parent)) {
			// The overload runs only after the ids inside the split-and-sort have been remapped,
			// so it never sees ids from the file that were left unresolved.
			if (importReferencedDescriptors(xmlData, isGuiEnabled)){
				SplitSortRegistry.getInstance().getSplitAndSort().overload(xmlData.getSplitAndSort());
			}			
		}

		return true;
	}

	/**
	 * Returns false without importing anything when collection is rejected. Otherwise, the
	 * remapping table holds the updates chosen during collection plus one old-to-new entry for
	 * each descriptor newly imported into the registry.
	 */
	private boolean importReferencedDescriptors(SplitSortImportExport xml, boolean isGuiEnabled) {

		List<Descriptor> scheduledForImport = new ArrayList<Descriptor>();
		Map<Long, Long> scheduledForUpdate = new HashMap<Long, Long>();

		if (!collectReferencedDescriptorsForImport(xml.descriptorsAsList(), scheduledForImport, scheduledForUpdate,
				isGuiEnabled)) {
			return false;
		}
		SplitAndSort splitAndSort = xml.getSplitAndSort();
		
		// Copying the update map lets entries from the imports be added without changing the map
		// filled by collection.
		Map<Long, Long> remapping = new HashMap<Long, Long>(scheduledForUpdate);

		for (Descriptor desc : scheduledForImport) {
			long oldDescriptorId = desc.getId();
			long newDescriptorId = DescriptorRegistry.getInstance().importDescriptor(desc);
			remapping.put(oldDescriptorId, newDescriptorId);
		}

		remapReferencedDescriptors(splitAndSort, remapping);

		return true;
	}

	/**
	 * Works in two passes so that chained or swapped ids do not collide. For a remapping of 3→5
	 * and 5→3, a single pass would turn 3 into 5 and then every 5 into 3. Instead, the first pass
	 * gives 3 the id -1 and 5 the id -2, and the second pass changes -1 into 5 and -2 into 3.
	 */
	private void remapReferencedDescriptors(SplitAndSort splitAndSort, Map<Long, Long> remapping) {
		// Descriptor ids are never negative, so a negative temporary id meets no other reference.
		long temporaryId = 0;
		Map<Long, Long> temporary = new HashMap<Long, Long>();
		for (Map.Entry<Long, Long> entry : remapping.entrySet()) {
			temporaryId--;
			updateReferencedDescriptors(splitAndSort, entry.getKey(), temporaryId);
			temporary.put(temporaryId, entry.getValue());
		}
		for (Map.Entry<Long, Long> entry : temporary.entrySet()) {
			updateReferencedDescriptors(splitAndSort, entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Applies one id replacement to all three criteria lists: split, display-set sort and image
	 * sort.
	 */
	private void updateReferencedDescriptors(SplitAndSort splitAndSort, long oldID, long newID) {
		updateReferencedDescriptors(splitAndSort.conditionalSplitCriteria(),oldID,newID);
		updateReferencedDescriptors(splitAndSort.conditionalSortDisplaySetsCriteria(),oldID,newID);
		updateReferencedDescriptors(splitAndSort.conditionalSortImagesCriteria(),oldID,newID);
	}

	private void updateReferencedDescriptors(List<? extends AbstractReferencedDescriptorsContainer> list, long oldID, long newID) {
		for (AbstractReferencedDescriptorsContainer data : list) {
			data.updateReferencedDescriptors(oldID, newID);			
		}
	}
}
