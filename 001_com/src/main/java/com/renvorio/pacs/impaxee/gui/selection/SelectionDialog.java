/*
 * Dialog that lets the user pick items and confirm them. The constructor builds its content once.
 * The loaded item's panel goes on top when the data asks for it, and a multi-selection list with
 * select-all and deselect-all buttons fills the centre. The action's confirm button at the bottom
 * reads the list's selection. The window is sized from a scaled 470 by 750, centred, and disposed
 * on close.
 */
package com.renvorio.pacs.impaxee.gui.selection;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.dordarex.gui.dialog.DialogUtils;
import com.dordarex.gui.dialog.ImageAreaDialog;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class SelectionDialog<T> extends ImageAreaDialog {
	
	public SelectionDialog(Frame owner, String title, ISelectionDialogConfigurator<T> configurator) {
		// The configurator serves as both data provider and action.
		this(owner, title, configurator, configurator);
	}

	public SelectionDialog(Frame owner, String title, ISelectionDialogData<T> dataProvider, ISelectionDialogAction<T> action) {
		super(owner, title, true);

		installComponents(dataProvider, action);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(GUI.getScaledDiagnosticDimension(470, 750));
		DialogUtils.centerSizedWindow(this);
	}
	
	private void installComponents(ISelectionDialogData<T> dataProvider, ISelectionDialogAction<T> action) {
		setLayout(new BorderLayout());
		JPanel contentPanel = ComponentFactory.instance.createPanel(new BorderLayout());
		contentPanel.setBorder(SwingUtilities2.createEmptyBorder(GUI.getScaledDiagnosticInt(10)));
		
		
		SelectionDialogList<T> allObjectsPanel = SelectionDialogComponentFactory.createMultiSelectionDataPanel(dataProvider);
		JPanel loadedObjectPanel = SelectionDialogComponentFactory.createLoadedDataPanel(dataProvider);
		JButton confirmationButton = SelectionDialogComponentFactory.createConfirmationButton(this, allObjectsPanel, action);
		
		allObjectsPanel.setBorder(ComponentFactory.instance.createTitledBorder(dataProvider.getAdditionalDataTitle()));
		
		// Null when the loaded item is shown inline in the list instead.
		if (loadedObjectPanel != null)
			contentPanel.add(loadedObjectPanel, BorderLayout.NORTH);
		
		contentPanel.add(allObjectsPanel, BorderLayout.CENTER);
		contentPanel.add(confirmationButton, BorderLayout.SOUTH);
	
		add(contentPanel);
	}
	
}
