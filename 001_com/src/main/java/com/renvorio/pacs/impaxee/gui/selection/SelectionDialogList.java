/*
 * Scrollable list of candidate items. Each row holds an optional icon, an optional prefix, and a
 * label, check box or radio button chosen by the group factory. Rows are built once in the
 * constructor. The toggle buttons and their items are kept in two parallel lists, so index i in
 * one matches index i in the other, and every index-based method relies on this. The loaded item
 * is skipped when it has its own panel, but getSelectedData and getAvailableData add it back so
 * callers see the full set.
 */
package com.renvorio.pacs.impaxee.gui.selection;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.gui.selection.ISelectionGroupFactory.SelectionButtonGroup;
import com.renvorio.pacs.impaxee.gui.selection.ISelectionGroupFactory.SelectionType;
import com.renvorio.pacs.listtext.swingx.controls.JSeparator2;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;

public class SelectionDialogList<T> extends JPanel {
	/**
	 * Also used as the height of the separator rows between items.
	 */
	private static final int PREFIX_LABEL_GAP = GUI.getScaledDiagnosticInt(15);
	private static final int CHECKBOX_VERTICAL_BORDER = GUI.getScaledDiagnosticInt(10);
	
	private final ISelectionDialogListData<T> dataProvider;
	/**
	 * Parallel to elements; stays empty in label-only mode.
	 */
	private final List<JToggleButton> selectors = new ArrayList<JToggleButton>();
	private final List<T> elements = new ArrayList<T>();
	
	/**
	 * A null group factory means independent check boxes plus select-all and deselect-all buttons.
	 */
	SelectionDialogList(ISelectionDialogListData<T> dataProvider, ISelectionGroupFactory<T> groupFactory) {
		super(new BorderLayout());
		setOpaque(false);
		
		this.dataProvider = dataProvider;
		
		installComponents(groupFactory);
	}
	
	/**
	 * Reaches only the buttons that exist now; all of them are created in the constructor.
	 */
	public void addActionListener(ActionListener listener) {
		for (JToggleButton btn : selectors)
			btn.addActionListener(listener);
	}
	
	public int getDataCount() {
		return elements.size();
	}

	public T getData(int index) {
		return elements.get(index);
	}

	public Set<T> getAvailableData() {
		// A set, so items that are equal to each other collapse into one entry.
		Set<T> allData = new HashSet<T>(elements);
		
		if (dataProvider.getLoadedDataSelectionState().isShownSeparately())
			allData.add(dataProvider.getLoadedData());
		
		return allData;
	}

	public List<T> getSelectedData() {
		List<T> selectedData = new ArrayList<T>();
		
		// The separately shown loaded item comes first when its state marks it selected, and the
		// rows follow in list order.
		if (dataProvider.getLoadedDataSelectionState().isShownSeparately() && dataProvider.getLoadedDataSelectionState().isSelected())
			selectedData.add(dataProvider.getLoadedData());
		
		int dataCount = selectors.size();
		for (int index = 0; index < dataCount; index++) {
			if (selectors.get(index).isSelected())
				selectedData.add(getData(index));
		}
		
		return selectedData;
	}

	public int[] getSelectedIndices() {
		int dataCount = selectors.size();
		// Sized for the worst case and trimmed afterwards: with four buttons and the second and
		// fourth selected, [1, 3, 0, 0] becomes [1, 3].
		int[] result = new int[dataCount];
		
		int resultIndex = 0;
		for (int selectorIndex = 0; selectorIndex < dataCount; selectorIndex++) {
			if (selectors.get(selectorIndex).isSelected()) {
				result[resultIndex] = selectorIndex;
				resultIndex++;
			}
		}
		
		return Arrays.copyOf(result, resultIndex);
	}

	public void setSelected(int index, boolean isSelected) {
		// Indices count toggle rows only, as in getData; an out-of-range index throws from the
		// list.
		selectors.get(index).setSelected(isSelected);
	}

	public boolean isSelected(int index) {
		return selectors.get(index).isSelected();
	}

	private void installComponents(ISelectionGroupFactory<T> groupFactory) {
		double[][] size = { { TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL }, { } };
		TableLayout tableLayout = new TableLayout(size);
		JPanel additionalObjectsPanel = ComponentFactory.instance.createPanel(tableLayout);
		additionalObjectsPanel.setBorder(SwingUtilities2.createEmptyBorder(GUI.getScaledDiagnosticInt(5)));
		
		// After the first item, row numbers grow by two per item because a separator row sits
		// between items, so items land on rows 0, 2 and 4.
		int yPos = 0;
		T loadedData = dataProvider.getLoadedData();
		boolean isLoadedDataShownSeparately = dataProvider.getLoadedDataSelectionState().isShownSeparately();
		for (T data : dataProvider.getAllData()) {
			// Identity, not equals, decides which entry is the loaded one.
			if (isLoadedDataShownSeparately && data == loadedData)
				continue;
			
			if (yPos > 0) {
				// The separator spans all three columns.
				tableLayout.insertRow(yPos, PREFIX_LABEL_GAP);
				additionalObjectsPanel.add(new JSeparator2(), "0," + yPos + ",2," + yPos);
				yPos += 1;
			}
			
			tableLayout.insertRow(yPos, TableLayoutConstants.PREFERRED);
			
			JComponent icon = dataProvider.getIcon(data);
			if (icon != null)
				additionalObjectsPanel.add(icon, "0," + yPos);
			
			JComponent prefixLabel = dataProvider.getLabelPrefix(data);
			if (prefixLabel != null) {
				JPanel prefixPanel = ComponentFactory.instance.createPanel();
				prefixPanel.setBorder(BorderFactory.createEmptyBorder(PREFIX_LABEL_GAP, PREFIX_LABEL_GAP, 0, PREFIX_LABEL_GAP));
				prefixPanel.add(prefixLabel);
				
				additionalObjectsPanel.add(prefixPanel, "1," + yPos);
			}
			
			
			String label = dataProvider.getLabel(data);
			
			JComponent comp;
			
			// Label-only mode creates no button, so the row never enters selectors or elements.
			if (groupFactory != null && groupFactory.getType() == SelectionType.NO_SELECTION) {
				comp = ComponentFactory.instance.createLabel(label);
			} else {
				JToggleButton checkbox;
				
				if (groupFactory == null) {
					checkbox = ComponentFactory.instance.createMultiMonitorCheckbox(label);
				} else{
					if (groupFactory.getType() == SelectionType.SINGLE_SELECTION)
						checkbox = ComponentFactory.instance.createMultiMonitorRadioButton(label, null);
					else
						checkbox = ComponentFactory.instance.createMultiMonitorCheckbox(label);
					
					// A row joins a group only if it is not the loaded one or the loaded one is
					// marked editable; the factory may still return null for no group.
					if (data != loadedData || dataProvider.getLoadedDataSelectionState().isEditable()) {
						SelectionButtonGroup group = groupFactory.getGroup(data);
						if (group != null)
							group.add(checkbox);
					}
				}
				
				// Only the loaded item can start selected, and only when its state says so; it is
				// disabled when its state is not editable.
				checkbox.setSelected(data == loadedData && dataProvider.getLoadedDataSelectionState().isSelected());
				checkbox.setEnabled(data != loadedData || dataProvider.getLoadedDataSelectionState().isEditable());
				
				selectors.add(checkbox);
				elements.add(data);
				
				comp = checkbox;
			}
			additionalObjectsPanel.add(comp, "2," + yPos); 
			
			yPos += 1;
		}
		
		JScrollPane sp = ComponentFactory.instance.createScrollPane(additionalObjectsPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, null, null);
		
		// The bulk buttons appear only in multi-selection mode.
		if (groupFactory == null) {
			JButton checkAllObjectsButton = ComponentFactory.instance.createMultiMonitorButton(Messages.getString("SelectAll"));
			checkAllObjectsButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Sets every button, disabled ones included.
					for (JToggleButton cb : selectors)
						cb.setSelected(true);
				}
			});
			
			JButton uncheckAllObjectsButton = ComponentFactory.instance.createMultiMonitorButton(Messages.getString("DeselectAll"));
			uncheckAllObjectsButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Disabled buttons keep their state, so a locked, checked loaded row cannot be
					// cleared.
					for (JToggleButton cb : selectors)
						if (cb.isEnabled())
							cb.setSelected(false);
				}
			});
			
			JPanel checkBoxPanel = ComponentFactory.instance.createPanel(new BorderLayout());
			checkBoxPanel.setBorder(BorderFactory.createEmptyBorder(CHECKBOX_VERTICAL_BORDER, PREFIX_LABEL_GAP, CHECKBOX_VERTICAL_BORDER, PREFIX_LABEL_GAP));
			checkBoxPanel.add(checkAllObjectsButton, BorderLayout.WEST);
			checkBoxPanel.add(uncheckAllObjectsButton, BorderLayout.EAST);
			
			add(checkBoxPanel, BorderLayout.NORTH);
		}
		add(sp, BorderLayout.CENTER);
	}
	
}
