/*
 * Edits a list of strings stored as one string under a configuration key. The stored value is
 * split by KeywordUtils.convertStringIntoList and sorted ignoring case. It is then shown in a list
 * with add and delete buttons. Adding opens the input dialog and inserts the text at its sorted
 * position; deleting asks for confirmation first. saveChanges joins the model back into one string
 * and writes it to the same key. It runs after each add or delete when saveImmediately is set;
 * otherwise the caller must call it. With a null key no UI is built, and the getters return null.
 */
package com.renvorio.pacs.listtext.lta.editAttribute;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.swingx.controls.CaseInsensitiveComparator;
import com.renvorio.pacs.listtext.swingx.layout.RowLayout;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.collections4.CollectionUtils;

public class EditableListComponent extends JPanel {

	private static final IConfigurationProvider CONFIG_PROVIDER = ConfigurationProviderFactory.getConfig();

	private final String configKey;
	/**
	 * When true, every add or delete writes the configuration at once.
	 */
	private boolean saveImmediately;
	/**
	 * Passed to KeywordUtils for both reading and writing the stored string.
	 */
	private boolean considerUserPrefix;

	private JScrollPane scrollPane;
	private JButton addKeywordBtn;
	private JButton deleteKeywordBtn;
	private DefaultListModel<String> listModel;
	
	public EditableListComponent(String configKey, Dimension preferredDimension, boolean considerUserPrefix) {
		this(configKey, preferredDimension, false, considerUserPrefix);
	}
	
	public EditableListComponent(String configKey, Dimension preferredDimension, boolean saveImmediately, boolean considerUserPrefix) {
		this.configKey = configKey;
		this.saveImmediately = saveImmediately;
		this.considerUserPrefix = considerUserPrefix;
		createPanel(preferredDimension);
	}
	
	public JComponent getListScrollPane() {
		return scrollPane;
	}

	public JButton getAddButton() {
		return addKeywordBtn;
	}

	public JButton getDeleteButton() {
		return deleteKeywordBtn;
	}

	private void createPanel(Dimension preferredDimension) {
		if (configKey != null) {
			// A missing key gives an empty list.
			String listString = CONFIG_PROVIDER.exists(configKey) ? CONFIG_PROVIDER.getString(configKey) : null;
			List<String> keywords = new ArrayList<String>();
			listModel = new DefaultListModel<>();
			if (listString != null) {
				keywords.addAll(KeywordUtils.convertStringIntoList(listString, considerUserPrefix));
				Collections.sort(keywords, CaseInsensitiveComparator.INSTANCE);
				for (String keyword : keywords) {
					listModel.addElement(keyword);
				}
			}
			JList<String> list = SwingUtilities2.createList(listModel);
			scrollPane = SwingUtilities2.createScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED, true, true);
			if (preferredDimension != null) {
				scrollPane.setPreferredSize(preferredDimension);
			}
			
			AbstractAction addAction = new KeywordInputCheckAddAction(list, listModel);
			AbstractAction deleteAction = new DeleteKeywordAction(list, listModel);
			
			addKeywordBtn = SwingUtilities2.createButton(addAction);
			deleteKeywordBtn = SwingUtilities2.createButton(deleteAction);
			
			JPanel buttonPanel = SwingUtilities2.createPanel(Boolean.FALSE, null);
			buttonPanel.setLayout(new RowLayout(2));
			buttonPanel.add(addKeywordBtn);
			buttonPanel.add(deleteKeywordBtn);

			setOpaque(false);
			setLayout(new GridBagLayout());

			// Scroll pane in column 0, a 4-pixel strut in column 1, and the buttons in column 2,
			// anchored to the top and taking all extra space.
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			add(scrollPane, gbc);
			gbc.gridx = 1;
			add(Box.createHorizontalStrut(4), gbc);
			gbc.gridx = 2;
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.weightx = 1;
			gbc.weighty = 1;
			add(buttonPanel, gbc);
		}
	}

	public void saveChanges() {
		if (configKey != null) {
			// Collections.list copies the model's entries in display order before they are joined.
			String value = KeywordUtils.convertListIntoString(Collections.list(listModel.elements()), considerUserPrefix);
			CONFIG_PROVIDER.setString(configKey, value);
		}
	}

	private class KeywordInputCheckAddAction extends AbstractInputCheckAddAction {
		private JList<String> list;
		private DefaultListModel<String> listModel;

		public KeywordInputCheckAddAction(JList<String> list, DefaultListModel<String> listModel) {
			// The list is the dialog's parent, so the dialog opens over it.
			super(list);
			this.list = list;
			this.listModel = listModel;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// saveChanges runs after the dialog whatever button closed it, writing the model's
			// current contents.
			super.actionPerformed(e);
			if (saveImmediately) {
				saveChanges();
			}
		}

		@Override
		public void processResult(final String inputText) {
			if (inputText != null) {
				// Binary search over a copy of the model relies on the model staying sorted
				// ignoring case, which loading and this insertion keep. With [apple, Cherry] and
				// "banana" the search returns -2, so the index becomes 1 and the result is [apple,
				// banana, Cherry]. An entry already present is found at index ≥ 0, and the new
				// copy is inserted at that position.
				int index = Collections.binarySearch(Collections.list(listModel.elements()), inputText, CaseInsensitiveComparator.INSTANCE);
				if (index < 0) {
					index = -index - 1;
				}
				listModel.insertElementAt(inputText, index);
				list.setSelectedIndex(index);
			}
		}
	}

	private class DeleteKeywordAction extends AbstractAction {

		private JList<?> list;
		private DefaultListModel<String> listModel;

		public DeleteKeywordAction(JList<?> list, DefaultListModel<String> listModel) {
			super(Messages.getString("InputCheckAction.DeleteEntry"));
			this.list = list;
			this.listModel = listModel;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			List<?> selectedObjects = list.getSelectedValuesList();
			if (!CollectionUtils.isEmpty(selectedObjects)) {
				// The dialog defaults to No, so pressing Enter does not delete.
				int result = JOptionPane.showOptionDialog(list, Messages.getString("InputCheckAction.DeleteQuestion"), Messages.getString("InputCheckAction.ConfirmDelete.Title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, JOptionPane.NO_OPTION);

				if (result == JOptionPane.YES_OPTION) {
					for (Object object : selectedObjects) {
						// Each selected value removes its first equal entry from the model.
						listModel.removeElement(object);
					}

					// After deletion the first remaining row is selected; an empty list is left
					// without a selection.
					if (listModel.getSize() > 0) {
						list.setSelectedIndex(0);
					}
					if (saveImmediately) {
						saveChanges();
					}
				}
			}
		}
	};

}
