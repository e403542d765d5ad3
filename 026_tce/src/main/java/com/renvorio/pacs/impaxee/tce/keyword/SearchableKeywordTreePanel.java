/*
 * Shows a keyword tree under a search field and lets a caller read or preset the selected keyword.
 * Edits to the field go through a document listener to SearchableKeywordTreeModel. Three or more
 * characters make the model rebuild a filtered tree, and its first match is then expanded to and
 * selected; shorter text restores the full tree. setSelectedKeyword clears the field first, so the
 * full tree is back before the keyword's node is looked up and selected.
 */
package com.renvorio.pacs.impaxee.tce.keyword;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.data.export.tce.keyword.GenericKeyword;
import com.renvorio.pacs.data.export.tce.keyword.GenericKeywordNode;
import com.renvorio.pacs.impaxee.tce.Messages;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.logging.ALogger;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class SearchableKeywordTreePanel extends JPanel {

	private static final ALogger log = ALogger.getLogger(SearchableKeywordListPanel.class);

	private JLabel searchLabel;
	private JLabel infoLabel;
	private JTextField searchField;
	private JTree tree;
	private JScrollPane scrollPane;

	public SearchableKeywordTreePanel(GenericKeywordNode root) {
		createComponents(root);
		installLayout();
	}

	public GenericKeyword getSelectedKeyword() {
		// The selection path ends at a GenericKeywordNode, whose keyword is returned; the result
		// is null when nothing is selected.
		return tree.getSelectionCount() > 0 ? ((GenericKeywordNode) tree.getSelectionPath().getLastPathComponent())
				.getKeyword() : null;
	}

	public void setSelectedKeyword(GenericKeyword keyword) {
		searchField.setText(null);
		searchField.requestFocusInWindow();
		// findNode returns a node of the full tree, which is the displayed tree here only because
		// clearing the field has reset the model.
		GenericKeywordNode node = ((SearchableKeywordTreeModel) tree.getModel()).findNode(keyword);
		if (node != null) {
			// A keyword without a matching node leaves the current selection unchanged.
			tree.setSelectionPath(node.getTreePath());
		}
	}

	private void createComponents(GenericKeywordNode root) {

		tree = new JTree(new SearchableKeywordTreeModel(root));
		// The filtered tree's root is a blank node, so it is hidden and its children show as the
		// top rows.
		tree.setRootVisible(false);
		tree.setAutoscrolls(true);
		// Selecting a path expands its ancestors, which setSelectedKeyword needs in order to show
		// a deeply nested keyword.
		tree.setExpandsSelectedPaths(true);

		scrollPane = SwingUtilities2.createScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED, false, true);
		
		infoLabel = SwingUtilities2.createLabel(Messages.getString("TeachingFileSearchableKeywordView.Info.Text"), null, null,null); //$NON-NLS-1$
		searchLabel = SwingUtilities2.createLabel(Messages.getString("TeachingFileSearchableKeywordView.Search.Text"), null, null, null); //$NON-NLS-1$
		searchField = SwingUtilities2.createTextField(null, null, null);
		searchField.getDocument().addDocumentListener(new SearchFieldListener((SearchableKeywordTreeModel) tree.getModel()));
	
		searchField.setPreferredSize(new Dimension(GUI.getScaledInt(280), searchField.getPreferredSize().height));
		scrollPane.setPreferredSize(GUI.getScaledDimension(280, 400));
	}

	private void installLayout() {
		TableLayout layout = new TableLayout(new double[] { TableLayout.PREFERRED,
				TableLayout.FILL }, new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED, GUI.getScaledInt(15),
				TableLayout.FILL });
		layout.setHGap(GUI.getScaledInt(5));
		setLayout(layout);
		add(searchField,"1,0");
		add(searchLabel,"0,0");
		add(infoLabel, "1,1");
		// The tree spans both columns of the last row, which fills the height left after the
		// search row, the info row and the 15-pixel scaled gap.
		add(scrollPane, "0,3,1,3");
	}

	private class SearchFieldListener implements DocumentListener {

		private SearchableKeywordTreeModel treeModel;

		public SearchFieldListener(SearchableKeywordTreeModel treeModel) {
			this.treeModel = treeModel;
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
				// As in the list panel, filtering starts at three characters, and anything shorter
				// restores the full tree.
				if (s != null && s.length() >= 3) {
					treeModel.qualify(s);
					GenericKeywordNode node = treeModel.getFirstMatchingNode();
					if (node != null) {
						// The match's parent is expanded first, because getRowForPath returns -1
						// for a path that is hidden inside a collapsed node.
						tree.expandPath(node.getParent().getTreePath());
						int row = tree.getRowForPath(node.getTreePath());
						tree.setSelectionRow(row);
					} else {
						// When nothing matches, the first visible row is selected instead.
						tree.setSelectionRow(0);
					}
				} else {
					treeModel.reset();
				}
			} catch (Exception e) {
				// Exceptions from getText, the model or the tree updates are logged, so they do
				// not escape the document event.
				log.error("Something went wrong", e);
			}
		}
	}
}
