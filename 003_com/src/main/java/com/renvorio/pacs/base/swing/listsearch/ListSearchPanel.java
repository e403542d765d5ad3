/*
 * Builds a one-row search bar of label, text field and Previous/Next buttons over a list, handing
 * every edit of the field to a ListSearchEngine so that matches are selected while the user types.
 */
package com.renvorio.pacs.base.swing.listsearch;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.Messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ListSearchPanel extends JPanel {

	private ListSearchEngine searchEngine;

	public ListSearchPanel(ListModel listModel,
			ListSelectionModel selectionModel, boolean caseSensitive,
			IComponentFactory componentFactory) {

		GridBagConstraints gbc;

		setLayout(new GridBagLayout());
		setOpaque(false);

		searchEngine = new ListSearchEngine(listModel, selectionModel,
				caseSensitive);

		final JTextField searchStringTextField = componentFactory
				.createTextField();

		add(componentFactory.createLabel(Messages.getString("ListSearchPanel.Search") + ": ")); //$NON-NLS-1$

		// Column 1 with weightx 1 makes the text field take the spare width; the label before it
		// uses default constraints.
		gbc = new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
		searchStringTextField.getDocument().addDocumentListener(
				new DocumentListener() {

					public void changedUpdate(DocumentEvent e) {
						// attribute changes do not affect the search text
					}

					// Every insert or removal passes the whole field text, so each change that
					// differs from the last string restarts the search from the top.
					public void insertUpdate(DocumentEvent e) {
						searchEngine.setSearchString(searchStringTextField
								.getText());
					}

					public void removeUpdate(DocumentEvent e) {
						searchEngine.setSearchString(searchStringTextField
								.getText());
					}

				});
		add(searchStringTextField, gbc);

		Action[] searchActions = searchEngine.getActions();
		// getActions yields Previous then Next, so their buttons land in columns 2 and 3.
		for (int i = 0; i < searchActions.length; i++) {
			gbc = new GridBagConstraints(i + 2, 0, 1, 0, 0, 0,
					GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0);
			add(componentFactory.createButton(searchActions[i]), gbc);
		}

	}

	/**
	 * The engine rebinds its listener and resets, so the next search starts at the first item of
	 * the new model.
	 */
	public void setListModel(ListModel listModel) {
		searchEngine.setListModel(listModel);
	}

}
