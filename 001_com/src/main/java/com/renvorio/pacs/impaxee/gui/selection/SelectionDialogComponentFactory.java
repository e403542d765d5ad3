/*
 * Static builders for the selection dialog's parts: the confirm button, the panel for a separately
 * shown loaded item, and lists in three modes. A group factory sets the mode. No factory gives
 * independent check boxes with select-all and deselect-all buttons. A unique group gives radio
 * buttons that share one group, and an unmodifiable one gives plain labels with no selectors.
 */
package com.renvorio.pacs.impaxee.gui.selection;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectionDialogComponentFactory {
	/**
	 * Not instantiable; all members are static.
	 */
	private SelectionDialogComponentFactory() { }
	
	public static <T> JButton createConfirmationButton(final Window parent, final SelectionDialogList<T> list, final ISelectionDialogAction<T> action) {
		JButton confirmationButton = ComponentFactory.instance.createMultiMonitorButton(action.getTitle(), action.getToolTip());
		
		confirmationButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The window closes only if the action returns true and a parent was given;
				// otherwise it stays open with its selection intact.
				if (action.confirmSelection(list.getSelectedData()) && parent != null)
					parent.dispose();
			}
		});
		
		return confirmationButton;
	}
	
	public static <T> JPanel createLoadedDataPanel(ISelectionDialogData<T> dataProvider) {
		// Returns null when the loaded item is listed inline, so callers must handle a missing
		// panel.
		if (!dataProvider.getLoadedDataSelectionState().isShownSeparately())
			return null;
		
		// Three columns, matching the list rows: icon and prefix at preferred width, and the label
		// filling the rest; rows are added below.
		double[][] size = { { TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL }, { } };
		TableLayout loadedDataTableLayout = new TableLayout(size);
		
		// Single row holding icon, prefix and label
		loadedDataTableLayout.insertRow(0, TableLayoutConstants.PREFERRED);
		
		JPanel loadedObjectPanel = ComponentFactory.instance.createPanel(loadedDataTableLayout);
		
		T loadedData = dataProvider.getLoadedData();
		loadedObjectPanel.setBorder(ComponentFactory.instance.createTitledBorder(dataProvider.getLoadedDataTitle()));
		
		JComponent icon = dataProvider.getIcon(loadedData);
		if (icon != null)
			loadedObjectPanel.add(icon, "0,0");
		
		JComponent prefixLabel = dataProvider.getLabelPrefix(loadedData);
		if (prefixLabel != null) {
			JPanel prefixPanel = ComponentFactory.instance.createPanel();
			// Padding of 15 scaled units on top, left and right sets the prefix apart from icon
			// and label.
			prefixPanel.setBorder(BorderFactory.createEmptyBorder(GUI.getScaledDiagnosticInt(15), GUI.getScaledDiagnosticInt(15), 0, GUI.getScaledDiagnosticInt(15)));
			prefixPanel.add(prefixLabel);
			
			loadedObjectPanel.add(prefixPanel, "1,0");
		}
		
		JLabel loadedDataLabel = ComponentFactory.instance.createMultiMonitorLabel(dataProvider.getLabel(loadedData));
		loadedObjectPanel.add(loadedDataLabel, "2,0");
		
		return loadedObjectPanel;
	}
	
	/**
	 * Labels only: no toggle buttons are created, so the list reports no selection.
	 */
	public static <T> JPanel createUnmodifiableAllDataPanel(ISelectionDialogListData<T> dataProvider) {
		return createAllDataPanel(dataProvider, new UnmodifiableSelectionGroup<T>());
	}
	
	public static <T> SelectionDialogList<T> createSingleSelectionPanel(ISelectionDialogListData<T> dataProvider) {
		// A new factory per call, so each list's radio buttons share one group of their own.
		return createAllDataPanel(dataProvider, new UniqueSelectionGroup<T>());
	}
	
	public static <T> SelectionDialogList<T> createMultiSelectionDataPanel(ISelectionDialogListData<T> dataProvider) {
		return createAllDataPanel(dataProvider, null); // null means independent check boxes without a group
	}
	
	public static <T> SelectionDialogList<T> createAllDataPanel(ISelectionDialogListData<T> dataProvider, ISelectionGroupFactory<T> groupFactory) {
		return new SelectionDialogList<T>(dataProvider, groupFactory);
	}
	
	/**
	 * Hands every row the same group, so only one choice can be made across the list.
	 */
	private static class UniqueSelectionGroup<T> implements ISelectionGroupFactory<T> {

		private final SelectionButtonGroup commonGroup = new SelectionButtonGroup();
		
		UniqueSelectionGroup() {}
		
		@Override
		public SelectionType getType() {
			return SelectionType.SINGLE_SELECTION;
		}

		@Override
		public SelectionButtonGroup getGroup(T data) {
			return commonGroup;
		}
		
	}
	
	private static class UnmodifiableSelectionGroup<T> implements ISelectionGroupFactory<T> {
		@Override
		public SelectionType getType() {
			return SelectionType.NO_SELECTION;
		}

		@Override
		public SelectionButtonGroup getGroup(T data) {
			return null;
		}
		
	}
	
}
