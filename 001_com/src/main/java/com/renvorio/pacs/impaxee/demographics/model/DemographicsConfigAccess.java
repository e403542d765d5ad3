package com.renvorio.pacs.impaxee.demographics.model;

import com.renvorio.pacs.base.swing.lists.models.GenericDataMutableListModel;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.model.xml.shared.IUniqueNameGenerator;
import com.renvorio.pacs.impaxee.utils.FontUtils;
import com.dordarex.config.mappingfonts.model.Font;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List model that mirrors one config list, either demographics mapping or sequence label, chosen
 * by isQuadMapping. Removals are also applied to the config list.
 */
public class DemographicsConfigAccess extends GenericDataMutableListModel<DemographicsConfigListEntry>
		implements IUniqueNameGenerator {
	private static final String DEMOGRAPHICSKEY = Config.impaxee.jvision.MAPPING.demographics
			.getKey();

	private static final String SEQLABEL_DEMOGRAPHICSKEY = Config.impaxee.jvision.SEQLABEL.demographics
			.getKey();

	private static final String DEFAULT_ID = "0"; //$NON-NLS-1$

	/** ref to the enclosing config list */
	private IConfigurationList configList;

	/**
	 * quad-mapping (screen mapping) or sequence label; selects the config list
	 * that is loaded.
	 */
	private final boolean isQuadMapping;

	private final Font generalMappingFont;
	
	/**
	 * record the configurationProvider for getting Config list
	 */
	private final IConfigurationProvider configProvider;

	/**
	 *
	 * 
	 * @param isQuadMapping
	 *            determines the context of this config list (either screen mapping
	 *            or sequence information)
	 */
	public DemographicsConfigAccess(IConfigurationProvider configProvider,boolean isQuadMapping) {
		// Every entry shares generalMappingFont; the change listener updates it in place and then
		// tells each entry.
		super(new ArrayList<DemographicsConfigListEntry>(), new DemographicsConfigListEntryComparator());

		this.isQuadMapping = isQuadMapping;
		this.configProvider=configProvider;
		// initialize general mapping font with settings from config
		generalMappingFont = new Font();
		FontUtils.correctWithConfig(generalMappingFont, configProvider);

		// now load all elements
		loadData();

		// register one listener for the mapping font settings
		MyConfigurationChangeListener configurationChangeListener = new MyConfigurationChangeListener();
		configProvider
				.registerConfigurationChangeListener(
						/* DISPLAYCOLOR */Config.impaxee.jvision.MAPPING.MappingColor
								.getKey(), configurationChangeListener);
		configProvider
				.registerConfigurationChangeListener(
						/* DISPLAYFONTFACE */Config.impaxee.jvision.MAPPING.DisplayFontFace
								.getKey(), configurationChangeListener);
		configProvider
				.registerConfigurationChangeListener(
						/* DISPLAYFONTSIZE */Config.impaxee.jvision.MAPPING.DisplayFontSize
								.getKey(), configurationChangeListener);
		configProvider
				.registerConfigurationChangeListener(
						/* DISPLAYFONTSTYLE */Config.impaxee.jvision.MAPPING.DisplayFontStyle
								.getKey(), configurationChangeListener);
	}

	private void loadData() {
		// read in entries from config
		configList = configProvider.getList(
				isQuadMapping ? DEMOGRAPHICSKEY
						: SEQLABEL_DEMOGRAPHICSKEY);

		List<Map.Entry<String, IConfigurationProvider>> validEntries = cleanAndCompleteConfigList(configList);
		for (Map.Entry<String, IConfigurationProvider> entry : validEntries) {
			// Inserting at index 0 reverses the config order; the comparator passed to the
			// superclass presumably governs display order.
			addElementInternal(0, new DemographicsConfigListEntry(entry.getValue(), entry
					.getKey(), isQuadMapping, generalMappingFont));
		}
	}

	public void reloadAllEntries() {
		removeAll();
		loadData();
	}

	private List<Map.Entry<String, IConfigurationProvider>> cleanAndCompleteConfigList(
			IConfigurationList list) {
		List<Map.Entry<String, IConfigurationProvider>> result = new ArrayList<>();
		for (Map.Entry<String, IConfigurationProvider> entry : list.getChildrenItems().entrySet()) {
			IConfigurationProvider cp = entry.getValue();
			// Children without a name are deleted from the persistent config list itself, not just
			// skipped.
			if (!cp.exists("name")) { //$NON-NLS-1$
				list.remove(entry.getKey());
			} else {
				// test was successful, so this element may be used
				result.add(entry);
			}
		}
		return result;
	}
	
	@Override
	public boolean removeElement(DemographicsConfigListEntry item) {
		if (super.removeElement(item)) {
			// The config item is removed only when the model actually held the entry.
			configList.remove(item.getConfigListItemId());
			return true;
		}
		return false;
	}
	
	@Override
	public DemographicsConfigListEntry removeElementAt(int index) {
		DemographicsConfigListEntry item = super.removeElementAt(index);
		if (item != null) {
			configList.remove(item.getConfigListItemId());
		}
		return item;
	}

	/**
	 * get new list item
	 * 
	 * @return Demographicsconfiglistentry
	 * */
	public DemographicsConfigListEntry getNewListItem() {
		// appendItem must come before getIdOfLastNewElement, because that id refers to the item
		// just appended.
		IConfigurationProvider newCP = configList.appendItem();
		// The entry is not added to the model; the caller must add it.
		return new DemographicsConfigListEntry(createUniqueName(Messages
				.getString("Demographics.NewName")), //$NON-NLS-1$
				isQuadMapping, generalMappingFont, newCP,
				configList.getIdOfLastNewElement());
	}
	
	public DemographicsConfigListEntry addNewListItem(String name) {
		IConfigurationProvider newCP = configList.appendItem();
		DemographicsConfigListEntry entry = new DemographicsConfigListEntry(createUniqueName(name),
				isQuadMapping, generalMappingFont, newCP, configList.getIdOfLastNewElement());
		// Unlike getNewListItem, this adds the entry to the model right away.
		addElement(entry);
		return entry;
	}
	

	/**
	 * get new list item by copy from alreade existsing
	 * 
	 * @return Demographicsconfiglistentry
	 * */
	public DemographicsConfigListEntry getNewListItem(DemographicsConfigListEntry initFrom) {
		IConfigurationProvider newCP = configList.appendItem();
		return new DemographicsConfigListEntry(initFrom, createUniqueName(initFrom.getName()), newCP,
				configList.getIdOfLastNewElement());
	}

	/**
	 * get already existing or create and return new list entry
	 * 
	 * @param name
	 *            name of new list item
	 * @param cond
	 *            condition of new list item
	 * @return Demographicsconfiglistentry
	 */
	public DemographicsConfigListEntry getOrCreateNewListItem(String name, String cond) {
		// only add demogrphics entry if entry does not Exists
		// get new list element
		DemographicsConfigListEntry entry = null;
		// Only an empty or null condition reuses an existing entry, namely the default one with id
		// "0". Any conditional entry always creates a new item, even if one with the same name
		// exists, though createUniqueName keeps the names distinct.
		if (cond == null || cond.length() == 0) {
			// default demographics... (only one)
			entry = getDefaultDemographics();
		}
		if (entry == null) {
			entry = addNewListItem(name);
		}
		return entry;
	}

	private DemographicsConfigListEntry getDefaultDemographics() {
		for (DemographicsConfigListEntry entry : getAll()) {
			// Compares the trimmed id with DEFAULT_ID.
			if (DEFAULT_ID.equals(entry.getConfigListItemId().trim())) {
				return entry;
			}
		}
		return null;
	}

	private class MyConfigurationChangeListener implements IConfigurationChangeListener {
	
		/**
		 * @see com.renvorio.pacs.config.IConfigurationChangeListener#configurationChanged(java.lang.String)
		 */
		public void configurationChanged(String path) {
			// Any of the four registered font keys triggers a full refresh of all entries.
			FontUtils.correctWithConfig(generalMappingFont, configProvider);
			for (DemographicsConfigListEntry entry : getAll()) {
				entry.mappingFontChanged();
			}
		}
	}

	public DemographicsConfigListEntry getExistingListItem(String name) {
		for (DemographicsConfigListEntry demographicsConfigListEntry : getAll()) {
			// Matching is exact and case-sensitive. A null name throws.
			if (name.equals(demographicsConfigListEntry.getName()))
				return demographicsConfigListEntry;
		}
		return null;
	}
	
	@Override
	public boolean isNameUnique(String name) {
		return getExistingListItem(name) == null;
	}

	public IConfigurationProvider getConfiguration() {
		return configProvider;
	}

	public String getListConfigurationKey() {
		// Always returns the mapping key, even for a sequence-label instance.
		return DEMOGRAPHICSKEY;
	}
}
