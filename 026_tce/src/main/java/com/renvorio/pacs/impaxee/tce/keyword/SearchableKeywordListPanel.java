/*
 * Shows a keyword list under a search field and lets a caller read or preset the selected keyword.
 * Each edit of the field goes through a document listener to the list's
 * SearchableKeywordListModel. Text of three or more characters is passed to qualify, and the first
 * remaining row is selected; shorter text resets the model. The constructor builds the components
 * before installLayout places them, so that call order has to stay.
 */
package com.renvorio.pacs.impaxee.tce.keyword;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.data.export.tce.keyword.IKeyword;
import com.renvorio.pacs.impaxee.tce.Messages;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.logging.ALogger;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class SearchableKeywordListPanel extends JPanel {

	private static final ALogger log = ALogger.getLogger(SearchableKeywordListPanel.class);

	private JLabel searchLabel;
	private JLabel infoLabel;
	private JTextField searchField;
	private JList<IKeyword> list;
	private JScrollPane scrollPane;

	public SearchableKeywordListPanel(Collection<? extends IKeyword> keywords) {
		createComponents(keywords);
		installLayout();
	}

	public IKeyword getSelectedKeyword() {
		return list.getSelectedValue();
	}

	public void setSelectedKeyword(IKeyword keyword) {
		// Clearing the field leaves it under three characters, so the listener has reset the model
		// by the time the keyword is selected.
		searchField.setText(null);
		searchField.requestFocusInWindow();
		if (keyword == null) {
			list.clearSelection();
		} else {
			// Passing true scrolls the list so the selected keyword is visible.
			list.setSelectedValue(keyword, true);
		}
	}

	private void createComponents(Collection<? extends IKeyword> keywords) {
		
		list = SwingUtilities2.<IKeyword>createList(new SearchableKeywordListModel(keywords));
		scrollPane = SwingUtilities2.createScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED, false, true);
		
		infoLabel = SwingUtilities2.createLabel(Messages.getString("TeachingFileSearchableKeywordView.Info.Text"), null, null,null); //$NON-NLS-1$
		searchLabel = SwingUtilities2.createLabel(Messages.getString("TeachingFileSearchableKeywordView.Search.Text"), null, null, null); //$NON-NLS-1$
		searchField = SwingUtilities2.createTextField(null, null, null);
		// The cast holds because the list was built on a SearchableKeywordListModel two lines
		// above.
		searchField.getDocument().addDocumentListener(new SearchFieldListener((SearchableKeywordListModel)list.getModel()));
	
		searchField.setPreferredSize(new Dimension(GUI.getScaledInt(280), searchField.getPreferredSize().height));
		scrollPane.setPreferredSize(GUI.getScaledDimension(280, 400));
	}

	private void installLayout() {
		// There are two columns, the label and then the field filling the rest. There are four
		// rows: the search row, the info row, a fixed gap of 15 scaled pixels, and the list taking
		// the remaining height.
		TableLayout layout = new TableLayout(new double[] { TableLayout.PREFERRED,
				TableLayout.FILL }, new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED, GUI.getScaledInt(15),
				TableLayout.FILL });
		layout.setHGap(GUI.getScaledInt(5));
		setLayout(layout);
		add(searchField,"1,0");
		add(searchLabel,"0,0");
		add(infoLabel, "1,1");
		// The list spans column 0 to column 1 in row 3, so it takes the full width under both the
		// label and the field.
		add(scrollPane, "0,3,1,3");
	}

	private class SearchFieldListener implements DocumentListener {

		private SearchableKeywordListModel listModel;

		public SearchFieldListener(SearchableKeywordListModel listModel) {
			this.listModel = listModel;
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			textChanged(e.getDocument());
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			textChanged(e.getDocument());
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			textChanged(e.getDocument());
		}

		public void textChanged(Document doc) {

			try {
				String s = doc.getText(0, doc.getLength());
				// Below three characters, including an empty field, no filtering applies. For
				// example, "lu" resets the model and "lun" qualifies it.
				if (s != null && s.length() >= 3) {
					listModel.qualify(s);
					if (listModel.getSize() > 0) {
						// A row is selected only when at least one keyword is left after
						// qualifying.
						list.setSelectedIndex(0);
					}
				} else {
					listModel.reset();
				}
			} catch (Exception e) {
				// A failure from getText or the model is logged and does not propagate out of the
				// document event callback.
				log.error(null, e);
			}
		}

	}

}
