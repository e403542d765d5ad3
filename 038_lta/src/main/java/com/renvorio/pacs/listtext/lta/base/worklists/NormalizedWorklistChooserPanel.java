/*
 * A worklist chooser panel whose table sort order is restored from configuration and saved back to
 * it. The row sorter built by the superclass gets one sort key, read from two configuration
 * entries. A listener writes the primary key back whenever the sorting changes, so the next panel
 * opens sorted the same way.
 */
package com.renvorio.pacs.listtext.lta.base.worklists;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.listtext.lta.base.LTAComponentFactory;
import com.renvorio.pacs.listtext.swingx.impl.WorklistChooserPanel;

import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.TableRowSorter;

public class NormalizedWorklistChooserPanel extends WorklistChooserPanel {

	private static final String SORT_KEY_CONFIG_PATH = "listtext.lta.textarea.worklistChooser.sortKey";
	private static final String SORT_COLUMN_CONFIG_PATH = "listtext.lta.textarea.worklistChooser.sortColumn";

	public NormalizedWorklistChooserPanel() {
		super(LTAComponentFactory.instance);
	}
	
	@Override
	protected TableRowSorter<?> createRowSorter(JTable table) {
		final IConfigurationProvider cp = ConfigurationProviderFactory.getConfig();
		TableRowSorter<?> sorter = super.createRowSorter(table);
		// The stored column is a long narrowed to int. The stored string must be the name of a
		// SortOrder constant, such as ASCENDING, or valueOf throws.
		sorter.setSortKeys(Arrays.asList(new RowSorter.SortKey((int) cp.getLong(SORT_COLUMN_CONFIG_PATH), SortOrder.valueOf(cp.getString(SORT_KEY_CONFIG_PATH)))));
		sorter.addRowSorterListener(new RowSorterListener() {
			
			@Override
			public void sorterChanged(RowSorterEvent e) {
				// Only the primary sort key is saved; nothing is saved when the sorter has no
				// keys.
				if (e.getSource().getSortKeys().isEmpty()) {
					return;
				}
				// Example: sorting by column 2 descending stores 2 and DESCENDING.
				cp.setLong(SORT_COLUMN_CONFIG_PATH, e.getSource().getSortKeys().get(0).getColumn());
				cp.setString(SORT_KEY_CONFIG_PATH, e.getSource().getSortKeys().get(0).getSortOrder().name());
			}
		});
		return sorter;
	}
}
