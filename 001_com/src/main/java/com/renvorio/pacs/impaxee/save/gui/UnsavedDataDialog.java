/*
 * Shows the unsaved data as a tree on the left, with the selected element's save component on the
 * right, and saves the elements marked for save when OK is pressed. The constructor builds the
 * panel and then registers itself as save manager of every element that has a save item, so those
 * items can call updateItems to repaint the tree. Select All and Deselect All set the
 * marked-for-save flag on every selectable element. On OK, marked items are saved in sorted order,
 * any failures are listed in a yes/no prompt that decides the dialog result, and the attempted
 * items are then available through getSaveItems.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.save.IGUIElement;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveManager;
import com.renvorio.pacs.impaxee.save.IUnsavedDataMap;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.dialog.StandardDialog;
import com.dordarex.util.message.Message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;

class UnsavedDataDialog extends StandardDialog implements ISaveManager {

	private static final ALogger LOGGER = ALogger.getLogger(UnsavedDataDialog.class);

	private JSplitPane splitPane;
	private JTree mainTree;
	
	final IUnsavedDataMap unsavedData;
	private final List<ISaveItem> saveItems;

	UnsavedDataDialog(Frame parent, IUnsavedDataMap unsavedData) {
		super(parent, Messages.getString("UnsavedDataDialog.Title"));
		
		// Callers must pass a non-empty map; the assertion only fires with assertions enabled, and
		// the tree built later needs at least two rows.
		assert unsavedData.size() > 0 : "no unsaved data passed, omitting save dialog";
		// Must be assigned before createMainPanel, because building the tree reads it.
		this.unsavedData = unsavedData;
		this.saveItems = new ArrayList<ISaveItem>();
		
		addOKButton(new OKAction());
		addCancelButton(new CancelAction());

		setContent(createMainPanel());

		pack();
		initLocation();
		// Runs after the tree exists, because items may call updateItems, which repaints mainTree.
		registerSaveManager();
	}

	/**
	 * Only UnsavedSelectableDataElement instances carry a marked-for-save flag; other elements are
	 * left as they are.
	 */
	private void setModelMarkedForSaveStatus(boolean status) {
		for (UnsavedDataElement unsavedDataElement : unsavedData.getAllUnsavedData()) {
			if (unsavedDataElement instanceof UnsavedSelectableDataElement) {
				((UnsavedSelectableDataElement) unsavedDataElement).setMarkedForSave(status);
			}
		}
	}

	private void registerSaveManager() {
		for (UnsavedDataElement saveStatus : unsavedData.getAllUnsavedData()) {
			if (saveStatus.getSaveItem() != null) {
				saveStatus.getSaveItem().setSaveManager(this);
			}
		}
	}

	private JPanel createMainPanel() {
		JPanel retPanel = new JPanel(new BorderLayout());

		// Created before the tree, because treeNodeButtonAction runs while the tree is built and
		// sets the split pane's right component.
		this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);

		JPanel leftPanel = new JPanel(new BorderLayout(5, 5));

		this.mainTree = createUnsavedDataTree();

		JScrollPane scrollPane = ComponentFactory.instance.createScrollPane(mainTree);

		leftPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();

		JButton selectAllButton = ComponentFactory.instance.createButton(Messages.getString("SelectAll"));
		JButton selectNoneButton = ComponentFactory.instance.createButton(Messages.getString("DeselectAll"));

		selectAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The flags live in the model, so the tree is revalidated and repainted to reflect
				// them.
				setModelMarkedForSaveStatus(true);
				mainTree.revalidate();
				mainTree.repaint();
			}
		});

		selectNoneButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setModelMarkedForSaveStatus(false);
				mainTree.revalidate();
				mainTree.repaint();
			}
		});

		buttonPanel.add(selectAllButton);
		buttonPanel.add(selectNoneButton);

		leftPanel.add(buttonPanel, BorderLayout.SOUTH);

		this.splitPane.setLeftComponent(leftPanel);

		retPanel.add(splitPane);

		return retPanel;
	}

	private JTree createUnsavedDataTree() {

		assert unsavedData != null : "no unsaved Data available";

		UnsavedDataTree tree = new UnsavedDataTree(unsavedData, this);

		// expand all rows
		for (int row = (tree.getRowCount() - 1); row >= 0; --row) {
			// Walking from the last row down means the rows added by expanding one row never shift
			// the indices of rows still to be visited.
			tree.expandRow(row);
		}

		// Row 1 is shown and selected first; this needs at least two rows, since getPathForRow
		// returns null beyond the last row.
		treeNodeButtonAction((UnsavedDataElement) tree.getPathForRow(1).getLastPathComponent());
		tree.setSelectionPath(tree.getPathForRow(1));

		return tree;
	}

	public void treeNodeToggleControlAction(UnsavedDataElement node) {

	}

	private JPanel createEmptyPanel() {
		JPanel panel = new JPanel(new GridLayout(1, 1));
		JLabel label = new JLabel(Messages.getString("UnsavedDataDialog.NoData"));
		label.setHorizontalAlignment(JLabel.CENTER);

		panel.add(label);

		return panel;
	}

	/**
	 * Replaces the right side of the split pane with the node's save item component, or with a
	 * centred no-data label when the node is null or has no save item.
	 */
	public void treeNodeButtonAction(UnsavedDataElement node) {

		Component saveItemComponent;
		if (node != null && node.getSaveItem() != null) {
			saveItemComponent = node.getSaveItem().getComponent();
		} else {
			saveItemComponent = createEmptyPanel();
		}
		splitPane.setRightComponent(saveItemComponent);
	}

	/**
	 * Called back by save items through the link set in registerSaveManager.
	 */
	@Override
	public void updateItems() {
		// refresh the tree display
		mainTree.revalidate();
		mainTree.repaint();
	}

	/**
	 * Lists the names of items whose save returned false and asks a yes/no question; the answer is
	 * taken once, in the constructor, and kept.
	 */
	private static class SaveFailedDialog {

		private final List<IGUIElement> failedItems;
		private int dialogResult;

		SaveFailedDialog(List<IGUIElement> failedItems) {
			this.failedItems = failedItems;
			this.dialogResult = Message.yesNo(createDialogPanel());
		}

		public int getDialogResult() {
			return dialogResult;
		}

		private JPanel createDialogPanel() {
			JPanel retPanel = new JPanel();
			retPanel.setLayout(new BorderLayout(0, 10));
			
			DefaultListModel<String> model = new DefaultListModel<String>();
			for (IGUIElement item : failedItems) {
				model.addElement(item.getVisibleName());
			}
			JList<String> itemList = new JList<String>(model);
			JScrollPane pane = ComponentFactory.instance.createScrollPane(itemList);
			pane.setBorder(ComponentFactory.instance.createTitledBorder(Messages.getString("UnsavedDataDialog.ErrorDescriptionText")));
			// Fixes the width at 300 scaled units and keeps the list's own preferred height.
			pane.setPreferredSize(ComponentFactory.instance.scaleDimension(300, pane.getPreferredSize().height));

			JLabel question = new JLabel(Messages.getString("UnsavedDataDialog.ErrorQuestionText"));

			retPanel.add(pane, BorderLayout.NORTH);
			retPanel.add(question, BorderLayout.CENTER);

			return retPanel;
		}
	}

	private class OKAction extends AbstractAction {
		public OKAction() {
			super();
			putValue(Action.SHORT_DESCRIPTION, Messages.getString("UnsavedDataDialog.OKTooltip"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			List<IGUIElement> failedItems = new ArrayList<IGUIElement>();
			// Only selectable elements take part: each one that is marked and has a save item is
			// saved with save(false), and the rest are only logged as discarded.
			for (UnsavedDataElement dataElement : unsavedData.getAllSortedUnsavedData()) {
				if (dataElement instanceof UnsavedSelectableDataElement) {
					UnsavedSelectableDataElement selectableDataElement = (UnsavedSelectableDataElement) dataElement;
					if (selectableDataElement.getMarkedForSave() && selectableDataElement.getSaveItem() != null) {
						LOGGER.debug("Manually saving {}", selectableDataElement);
						// Added before saving, so getSaveItems also returns items whose save
						// failed.
						saveItems.add(selectableDataElement.getSaveItem());
						if (!selectableDataElement.getSaveItem().save(false)) {
							failedItems.add(selectableDataElement);
						}
					} else {
						LOGGER.debug("Manually discarding {}", selectableDataElement);
					}
				}
			}

			// The result stays 0 unless the failure prompt returns 1, which turns it into
			// CANCEL_OPTION; when nothing failed, no prompt is shown.
			int dialogResult = 0;
			if (!failedItems.isEmpty()) {
				SaveFailedDialog saveFailedDialog = new SaveFailedDialog(failedItems);
				if (saveFailedDialog.getDialogResult() == 1) {
					dialogResult = JOptionPane.CANCEL_OPTION;
				}
			}

			setDialogResult(dialogResult);
			setVisible(false);
		}
	}

	private class CancelAction extends AbstractAction {
		public CancelAction() {
			super();
			putValue(Action.SHORT_DESCRIPTION, Messages.getString("UnsavedDataDialog.CancelTooltip"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			setVisible(false);
			setDialogResult(JOptionPane.CANCEL_OPTION);
		}
	}

	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * Holds the items that OK tried to save; it stays empty if the dialog was cancelled or nothing
	 * was marked.
	 */
	Iterable<ISaveItem> getSaveItems() {
		return saveItems;
	}

}
