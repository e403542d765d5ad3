/*
 * Edits a single SortField inside a two-list editor using two combo boxes, one for sort direction
 * and one for custom sort order. Their item listeners write each selection straight into the
 * current field and then report the change through fireDataChanged. setItem loads a field into the
 * combos while those reports are blocked. configurationChanged refills the custom-order list when
 * the registry changes. While a field is set, index 0 of the custom-order combo is a "default"
 * placeholder. It is followed by registry orders that apply to the field's tag.
 */
package com.renvorio.pacs.impaxee.splitsort.gui;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.twolists.AbstractListItemEditor;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.sortorders.model.xml.CustomSortOrder;
import com.renvorio.pacs.impaxee.sortorders.registry.CustomSortOrderRegistry;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SortField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class EditSortCriterionPanel extends AbstractListItemEditor<SortField>
                                    implements IConfigurationChangeListener {
	
	private JComboBox           comboBoxCustomSortOrder;  // select the custom sort order
	private JComboBox           comboBoxSortDirection;    // select the sort direction (Ascending,
	                                                      // Descending)

	private SortField    sortField;
	private JPanel           panel;
	/**
	 * True only while setItem runs. It suppresses fireDataChanged, but the listeners still write
	 * into sortField during that time.
	 */
	private boolean          blockDataChangedEvents = false;

	public EditSortCriterionPanel(final IComponentFactory componentFactory) {
		super();
		init(componentFactory);
	}

	
	/**
	 * Builds the layout and registers the listeners of the combo boxes.
	 */
	private void init(IComponentFactory componentFactory) {
		comboBoxCustomSortOrder = componentFactory.createComboBox();
		comboBoxSortDirection = componentFactory.createComboBox();
		
		panel = new JPanel(new GridBagLayout());
		panel.add(componentFactory.createLabel(Messages.getString("EditSortCriterionPanel.SortDirection") + ":"),      //$NON-NLS-1$ //$NON-NLS-2$
						new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(comboBoxSortDirection,
						new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
										GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(componentFactory.createLabel(Messages.getString("EditSortCriterionPanel.CustomSortOrder") + ":"),    //$NON-NLS-1$ //$NON-NLS-2$
						new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
										GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(comboBoxCustomSortOrder,
						new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
										GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		comboBoxSortDirection.addItem(Messages.getString("EditSortCriterionPanel.Ascending"));  //$NON-NLS-1$
		comboBoxSortDirection.addItem(Messages.getString("EditSortCriterionPanel.Descending")); //$NON-NLS-1$
		comboBoxSortDirection.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent event) {
				// Events that arrive with no field set are ignored. An index of -1 leaves the
				// field unchanged but still reports a change.
				if (sortField != null) {
					if (comboBoxSortDirection.getSelectedIndex() == 0) {
						sortField.setIsDescending(false);
					}
					else if (comboBoxSortDirection.getSelectedIndex() == 1) {
						sortField.setIsDescending(true);
					}
					fireDataChanged();
				}
			}
		});
		
		comboBoxCustomSortOrder.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent event) {
				if (sortField != null) {
					if (comboBoxCustomSortOrder.getSelectedIndex() == 0) {
						// Index 0 is the placeholder, stored as an empty custom order name.
						sortField.setCustomOrderName("");
					}
					else if (comboBoxCustomSortOrder.getSelectedIndex() > 0) {
						sortField.setCustomOrderName(comboBoxCustomSortOrder.getSelectedItem().toString());
					}
					fireDataChanged();
				}
			}
		});
		
		// disable the combo boxes until an item is set
		comboBoxCustomSortOrder.setEnabled(false);
		comboBoxSortDirection.setEnabled(false);
		
	}
	
	@Override
	public void setItem(final SortField sortField) {
		blockDataChangedEvents = true;
		this.sortField = sortField;
		
		if (sortField == null) {
			comboBoxCustomSortOrder.setSelectedIndex(-1);
			comboBoxSortDirection.setSelectedIndex(-1);
			comboBoxCustomSortOrder.setEnabled(false);
			comboBoxSortDirection.setEnabled(false);
		}
		else {
			comboBoxCustomSortOrder.setEnabled(true);
			comboBoxSortDirection.setEnabled(true);
			
			// The name is read before refilling, because adding the placeholder to the emptied
			// combo selects it, and the listener then writes an empty name into the field.
			String customSortOrderName = sortField.getCustomOrderName();
			
			// if tag is not set, the name is invalid
			fillComboBoxCustomSortOrder();
	
			if (sortField.getIsDescending()) {
				comboBoxSortDirection.setSelectedIndex(1);
			}
			else {
				comboBoxSortDirection.setSelectedIndex(0);
			}
			
			if (customSortOrderName == null || customSortOrderName.length() == 0) {
				comboBoxCustomSortOrder.setSelectedIndex(0);
			}
			else {
				comboBoxCustomSortOrder.setSelectedItem(customSortOrderName);
				// A name missing from the refilled list, such as an order for another tag, falls
				// back to the placeholder, and the listener stores an empty name.
				if (comboBoxCustomSortOrder.getSelectedIndex() < 0) {
					comboBoxCustomSortOrder.setSelectedIndex(0);
				}
			}
		}
		
		// Cleared only at the end, so every selection change made above stays unreported.
		blockDataChangedEvents = false;
	}
	
	
	private void fillComboBoxCustomSortOrder() {
		if (this.sortField == null)
			return;
		
		comboBoxCustomSortOrder.removeAllItems();
		comboBoxCustomSortOrder.addItem("-- "+Messages.getString("EditSortCriterionPanel.Default")+" --");
		
		Integer sortTagNumber = sortField.getTag();
		// Without a tag only the placeholder is offered.
		if (sortTagNumber == null)
			return;
		
		for (CustomSortOrder customSortOrder : CustomSortOrderRegistry.getInstance().getAll()) {
			// Unnamed orders are skipped. An order without a reference tag is offered for every
			// field. For example, a field with tag 5 gets the orders referencing tag 5 plus all
			// untagged ones.
			if (customSortOrder.getName() != null && customSortOrder.getName().length() > 0) {
				if (customSortOrder.getReferenceTag() != null) {
					if (customSortOrder.getReferenceTag().equals(sortTagNumber)) {
						comboBoxCustomSortOrder.addItem(customSortOrder.getName());
					}
				} else {
					comboBoxCustomSortOrder.addItem(customSortOrder.getName());
				}
			}
		}
		
	}
	
	/**
	 * Some custom sort orders have been added, changed, or deleted, and therefore we need
	 * to keep the combo box contents in sync. Care must be taken to restore the selected
	 * item if there is one.
	 */
	@Override
	public void configurationChanged(String path) {
		// This is not run under the block flag, so refilling and restoring the selection both
		// reach the listeners and report changes. The previous name is written back if it still
		// exists; otherwise the field falls back to an empty name. With no field set, the combo is
		// left as it is.
		Object selectedItem = comboBoxCustomSortOrder.getSelectedItem();
		fillComboBoxCustomSortOrder();
		
		comboBoxCustomSortOrder.setSelectedItem(selectedItem);
		// The item count check prevents selecting index 0 in an empty combo, which JComboBox
		// rejects with an IllegalArgumentException.
		if (comboBoxCustomSortOrder.getSelectedIndex() < 0 && comboBoxCustomSortOrder.getItemCount() > 0) {
			comboBoxCustomSortOrder.setSelectedIndex(0);
		}
	}

	@Override
	public JComponent getEditorComponent() {
		return panel;
	}

	@Override
	public SortField getItem() {
		return this.sortField;
	}

	@Override
	protected void fireDataChanged() {
		// Every change notification from this editor passes through here, so the block flag covers
		// both listeners.
		if (!blockDataChangedEvents)
			super.fireDataChanged();
	}

}
