/*
 * Builds a two-pane Swing editor for vis-menu items. The left pane is a searchable list of
 * available actions and the right pane is a tree of configured menu items. Both views read from a
 * VisMenuItemsConfigModel: adding from the list inserts a node into the tree, and tree insertions
 * or removals rebuild the list from the model. List and tree events also refresh the titled
 * borders, which show live counts. The reset and import buttons change the underlying menu model,
 * then call model.update() and this panel's update() so both views bind to the recomputed data.
 */
package com.renvorio.pacs.impaxee.vismenu;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.impaxee.ImpaxEEUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.impaxee.actions.ui.config.AbstractActionConfigListModel;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigItem;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigList;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigTree;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionDnD;
import com.renvorio.pacs.impaxee.actions.ui.config.IActionConfigItem;
import com.renvorio.pacs.listtext.swingx.controls.JSeparator2;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.JVision2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;

/**
 * The panel holds no item data of its own; every count, list and tree it shows is taken from the
 * model on demand.
 */
public class VisMenuItemsConfigPanel extends JPanel {

	private static final ALogger log = ALogger
			.getLogger(VisMenuItemsConfigPanel.class);

	/**
	 * Supplies the available actions, the items tree model, the configured item count and the menu
	 * model that reset, import and export work on.
	 */
	private VisMenuItemsConfigModel model;
	private final IComponentFactory componentFactory;

	private JPanel availPanel;
	private JPanel configPanel;
	private JPanel buttonPanel;
	private JButton resetToDefaultBtn;
	private JButton resetToRoleBtn;
	private JButton exportBtn;
	private JButton importBtn;
	private JLabel availSearchLabel;
	private JTextField availSearchField;
	private AvailableActionList availList;
	private JScrollPane availListScrollPane;
	private JScrollPane configTreeScrollPane;
	private VisMenuItemsConfigTree configTree;

	/**
	 * The order matters: components must exist before fonts and titles are set, layout needs the
	 * finished components, and listeners are attached to the models created in createComponents.
	 */
	public VisMenuItemsConfigPanel(VisMenuItemsConfigModel model,
			IComponentFactory componentFactory) {
		this.model = model;
		this.componentFactory = componentFactory;

		createComponents();
		initComponents();
		installLayout();
		installListeners();
	}

	/**
	 * Rebinds both views to the model's current data; the reset and import actions call it after
	 * model.update() has recomputed that data.
	 */
	public void update() {
		availList.init(model.getAvailableActions());
		configTree.setModel(model.getItemsTreeModel());
	}

	public boolean isButtonPanelVisible() {
		return buttonPanel.isVisible();
	}

	/**
	 * Hides or shows the whole two-by-two block of reset, export and import buttons; the tree
	 * keeps its place in the BorderLayout center either way.
	 */
	public void setButtonPanelVisible(boolean visible) {
		buttonPanel.setVisible(visible);
	}

	private void createComponents() {
		availList = new AvailableActionList(model.getAvailableActions());

		// The anonymous subclass sets the tree's context menu to two entries: removing a node and
		// editing its caption.
		configTree = new VisMenuItemsConfigTree(model.getItemsTreeModel(),
				componentFactory) {

			@Override
			protected ActionTreeAction[] getMenuActions() {
				return new ActionTreeAction[] { new RemoveAction(this),
						new EditCaptionAction(this) };
			}
		};

		availPanel = new JPanel();
		configPanel = new JPanel();
		buttonPanel = new JPanel();

		resetToDefaultBtn = componentFactory
				.createButton(new ResetToDefaultAction());
		resetToRoleBtn = componentFactory
				.createButton(new ResetToRoleAction());
		exportBtn = componentFactory.createButton(new ExportAction());
		importBtn = componentFactory.createButton(new ImportAction());

		availSearchField = componentFactory.createTextField();
		availSearchLabel = componentFactory.createLabel(Messages
				.getString("ActionConfigDialog.SearchTool.Text"));

		configTreeScrollPane = componentFactory.createScrollPane(configTree,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, true, false);

		availListScrollPane = componentFactory.createScrollPane(availList,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED, true, false);
	}

	private void initComponents() {
		componentFactory.scaleFont(availList);
		componentFactory.scaleFont(configTree);

		availSearchLabel.setEnabled(false);

		// Make lists background transparent
		availList.setOpaque(false);
		configTree.setOpaque(false);
		// A colour with zero alpha, together with setOpaque(false), lets the panel behind show
		// through the list.
		availList.setBackground(new Color(0, 0, 0, 0));

		// Set titles
		updateTitles();
	}

	private void installLayout() {
		JPanel topAvailPanel = new JPanel();
		topAvailPanel.setOpaque(false);
		topAvailPanel.setBorder(BorderFactory
				.createEmptyBorder(5, 5, 5, 5));
		topAvailPanel.setLayout(new BorderLayout(5, 5));
		topAvailPanel.add(availSearchLabel, BorderLayout.WEST);
		topAvailPanel.add(availSearchField, BorderLayout.CENTER);
		topAvailPanel.add(SwingUtilities2.createSeparator(
				JSeparator2.SeparatorOrientation.HORIZONTAL,
				JSeparator2.SeparatorType.LINE, null),
				BorderLayout.SOUTH);

		// Two rows of two: the reset buttons fill the first row and export/import the second, in
		// the order they are added.
		buttonPanel.setLayout(new GridLayout(2, 2, 2, 2));
		buttonPanel.add(resetToDefaultBtn);
		buttonPanel.add(resetToRoleBtn);
		buttonPanel.add(exportBtn);
		buttonPanel.add(importBtn);

		configPanel.setLayout(new BorderLayout(0, 5));
		configPanel.add(configTreeScrollPane, BorderLayout.CENTER);
		configPanel.add(buttonPanel, BorderLayout.SOUTH);

		availPanel.setLayout(new BorderLayout(0, 10));
		availPanel.add(topAvailPanel, BorderLayout.NORTH);
		availPanel.add(availListScrollPane, BorderLayout.CENTER);

		setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		// One row with two equal columns: the available pane on the left and the configured pane
		// on the right, 10 pixels apart.
		setLayout(new GridLayout(1, 2, 10, 0));
		add(availPanel);
		add(configPanel);
	}

	private void installListeners() {
		ListDataListener listListener = new ListDataListener() {

			@Override
			public void intervalAdded(ListDataEvent e) {
				updateTitles();
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				// The rebuild is skipped when the event comes from the available list's own model,
				// so a removal made there (such as AddSelectedAction's removeElement) does not at
				// once re-init the list it just changed.
				if (e.getSource() != availList.getModel()) {
					updateAvailableList();
				}
				updateTitles();
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				updateTitles();
			}
		};

		TreeModelListener treeListener = new TreeModelListener() {

			// Changed nodes trigger no refresh; only insertions and removals rebuild the available
			// list and titles.
			@Override
			public void treeNodesChanged(TreeModelEvent e) {
			}

			@Override
			public void treeNodesInserted(TreeModelEvent e) {
				// Rebuilds the list from model.getAvailableActions() so it reflects what the tree
				// now holds, then refreshes both counts.
				updateAvailableList();
				updateTitles();
			}

			@Override
			public void treeNodesRemoved(TreeModelEvent e) {
				updateAvailableList();
				updateTitles();
			}

			@Override
			public void treeStructureChanged(TreeModelEvent e) {
				updateTitles();
			}
		};

		SearchActionHandler searchActionHandler = new SearchActionHandler();
		// Listeners are attached to the models present at construction time.
		availList.getModel().addListDataListener(listListener);
		configTree.getModel().addTreeModelListener(treeListener);

		availSearchField.getDocument().addDocumentListener(searchActionHandler);
		availSearchField.addKeyListener(searchActionHandler);
	}

	/**
	 * Replaces both titled borders every time, because the count is part of each title text.
	 */
	private void updateTitles() {
		availPanel.setBorder(componentFactory
				.createTitledBorder(getAvailableActionsTitle()));
		configTreeScrollPane.setBorder(componentFactory
				.createTitledBorder(getMenuItemsActionsTitle()));
	}

	private void updateAvailableList() {
		availList.init(model.getAvailableActions());
	}

	/**
	 * The count is the current list model size; with 12 entries the title is the localized label
	 * followed by " (12)".
	 */
	private String getAvailableActionsTitle() {
		StringBuilder sbuf = new StringBuilder();

		sbuf.append(Messages.getString("ActionConfigDialog.AvailableActions"));
		sbuf.append(" (");
		sbuf.append(availList.getModel().getSize());
		sbuf.append(")");

		return sbuf.toString();
	}

	/**
	 * Counts items through model.getItemCount(), not the rows visible in the tree.
	 */
	private String getMenuItemsActionsTitle() {
		StringBuilder sbuf = new StringBuilder();

		sbuf.append(Messages.getString("ActionConfigDialog.ConfiguredActions"));
		sbuf.append(" (");
		sbuf.append(model.getItemCount());
		sbuf.append(")");

		return sbuf.toString();
	}

	/**
	 * Wraps each PAction in an ActionConfigItem. It serves as a drag source into the tree and as a
	 * drop target that accepts items dragged back.
	 */
	private class AvailableActionList extends
			ActionConfigList<ActionConfigItem> {

		public AvailableActionList(List<PAction> actions) {
			super(new AbstractActionConfigListModel<ActionConfigItem>(actions) {

				@Override
				public ActionConfigItem createElement(PAction action) {
					return new ActionConfigItem(action);
				}
			}, VisMenuItemsConfigPanel.this.componentFactory);

			// INSERT mode gives drops a position between rows, which canHandleDndImport checks
			// through the drop index.
			setDropMode(DropMode.INSERT);
		}

		/**
		 * Reports success without adding anything here; entries return to this list only when
		 * updateAvailableList rebuilds it from the model.
		 */
		@Override
		protected boolean handleDndImport(TransferHandler.TransferSupport ts) throws Exception {
			// NOP
			return true;
		}

		@Override
		protected boolean canHandleDndImport(TransferHandler.TransferSupport ts)
				throws Exception {
			// A drop is accepted only if the base class accepts it, the drop has a real index, and
			// the action is a separator or is not already listed. For example, dragging back an
			// action that is still listed returns false.
			if (super.canHandleDndImport(ts)) {
				JList.DropLocation loc = (JList.DropLocation) ts
						.getDropLocation();
				// A negative index means the drop has no insert position, so it falls through to
				// rejection.
				if (loc.getIndex() >= 0) {
					try {
						PAction action = (PAction) ts.getTransferable()
								.getTransferData(ActionDnD.ActionFlavor);

						if ("SEPARATOR".equals(action.getID())) {
							return true;
						} else {
							return !getModel().hasAction(action);
						}
					} catch (UnsupportedFlavorException ufe) {
						return false;
					}
				}
			}

			return false;
		}

		@Override
		protected boolean handleDndExport(JComponent source,
				Transferable t, int action) throws Exception {
			// Separator and submenu entries cannot be dragged out of this list; all other items
			// are handled by the base class export.
			ActionConfigItem item = (ActionConfigItem) t
					.getTransferData(ActionDnD.ActionItemFlavor);

			if ("SEPARATOR".equals(item.getAction().getID())
					|| "VIS_MENU_SUBMENU".equals(item.getAction().getID())) {
				return false;
			}
			return super.handleDndExport(source, t, action);
		}

		@Override
		protected Collection<ActionConfigList<ActionConfigItem>.ActionListAction> getMenuActions() {
			Collection<ActionConfigList<ActionConfigItem>.ActionListAction> actions = new ArrayList<ActionConfigList<ActionConfigItem>.ActionListAction>();

			actions.add(new AddSelectedAction(this));
			return actions;
		}

		private class AddSelectedAction extends ActionConfigList<ActionConfigItem>.ActionListAction {

			public AddSelectedAction(AvailableActionList list) {
				super(list, Messages
						.getString("ActionConfigDialog.AddTool.Text"));
			}

			@Override
			protected boolean canPerform(ActionConfigItem item) {
				return item != null;
			}

			@Override
			protected void perform(ActionConfigItem item) {
				// The tree model must be an ItemsTreeModelAdapter for this cast. A new item built
				// from the action is inserted directly under the root, with -1 passed as the
				// position.
				VisMenuItemsConfigModel.ItemsTreeModelAdapter treeModel = (VisMenuItemsConfigModel.ItemsTreeModelAdapter) configTree
						.getModel();

				treeModel.insertItemIntoParent(
						(VisMenuItemsConfigModel.ItemTreeNode) treeModel.getRoot(),
						treeModel.createItem(item.getAction()), -1);

				// A separator or submenu can be added any number of times, so only ordinary
				// actions leave the list once they are configured.
				if (!"SEPARATOR".equals(item.getAction().getID())
						&& !"VIS_MENU_SUBMENU".equals(item.getAction().getID())) {
					// Don't remove separators & submenus from available
					// action list
					list.getModel().removeElement(item);
				}
			}
		}
	}

	/**
	 * Enabled for every node, but perform acts only on ItemTreeNode instances and refreshes the
	 * list only when removeFromParent returns true.
	 */
	private class RemoveAction extends ActionConfigTree.ActionTreeAction {

		public RemoveAction(ActionConfigTree tree) {
			super(tree, Messages.getString("ActionConfigDialog.RemoveTool.Text"));
		}

		@Override
		protected boolean canPerform(DefaultMutableTreeNode node) {
			return true;
		}

		@Override
		protected void perform(DefaultMutableTreeNode node) {
			if (node instanceof VisMenuItemsConfigModel.ItemTreeNode
					&& ((VisMenuItemsConfigModel.ItemsTreeModelAdapter) tree.getModel())
							.removeFromParent((VisMenuItemsConfigModel.ItemTreeNode) node)) {
				// Rebuilds the list from the model so the removed action can be offered again.
				updateAvailableList();
			}
		}
	}

	/**
	 * Enabled only for ItemTreeNodes that report themselves editable; perform starts inline
	 * editing of that node in the tree.
	 */
	private class EditCaptionAction extends ActionConfigTree.ActionTreeAction {

		public EditCaptionAction(ActionConfigTree tree) {
			super(tree, Messages.getString("ActionConfigDialog.EditToolCaption.Text"));
		}

		@Override
		protected boolean canPerform(DefaultMutableTreeNode node) {
			if (node instanceof VisMenuItemsConfigModel.ItemTreeNode) {
				return ((VisMenuItemsConfigModel.ItemTreeNode) node).isEditable();
			} else {
				return false;
			}
		}

		@Override
		protected void perform(DefaultMutableTreeNode node) {
			if (node instanceof VisMenuItemsConfigModel.ItemTreeNode) {
				tree.startEditingAtPath(new TreePath(node.getPath()));
			}
		}
	}

	/**
	 * Every text change searches from index 0. Down searches onward from the current selection,
	 * and Escape clears the field, which fires removeUpdate and so clears the selection.
	 */
	private class SearchActionHandler extends KeyAdapter implements
			DocumentListener {

		@Override
		public void keyPressed(KeyEvent e) {
			if (KeyEvent.VK_DOWN == e.getKeyCode()) {
				// The search starts one past the selection: with row 3 selected it starts at 4,
				// and with nothing selected (-1) it starts at 0. Consuming the event keeps the key
				// from reaching the text field.
				searchAction(availSearchField.getText(),
						availList.getSelectedIndex() + 1);
				e.consume();
			} else if (KeyEvent.VK_ESCAPE == e.getKeyCode()) {
				((JTextField) e.getSource()).setText("");
				e.consume();
			}
		}

		@Override
		public void insertUpdate(DocumentEvent evt) {
			searchAction(availSearchField.getText(), 0);
		}

		@Override
		public void removeUpdate(DocumentEvent evt) {
			searchAction(availSearchField.getText(), 0);
		}

		@Override
		public void changedUpdate(DocumentEvent evt) {
			searchAction(availSearchField.getText(), 0);
		}

		/**
		 * An empty or null text, or a search with no match, clears the list selection instead of
		 * leaving a stale one.
		 */
		private void searchAction(String actionName, int beginIndex) {
			if (actionName != null && actionName.length() > 0) {
				IActionConfigItem item = availList.findItem(actionName,
						beginIndex);
				if (item != null) {
					// The true argument scrolls the list so the match is visible.
					availList.setSelectedValue(item, true);
					return;
				}
			}
			availList.clearSelection();
		}
	}

	/**
	 * Shows a wait cursor and resets the menu model to defaults. Any exception is logged and
	 * reported in a modal error dialog. The finally block restores the cursor only if it is still
	 * the wait cursor.
	 */
	private class ResetToDefaultAction extends
			AbstractAction {

		public ResetToDefaultAction() {
			super(Messages.getString("ActionConfigDialog.ResetToDefault.Text"));
		}

		@Override
		public void actionPerformed(ActionEvent aE) {
			try {
				CursorUtil.setWaitCursor(JVision2.getMainFrame());

				// The menu model is reset first, model.update() then recomputes the derived data,
				// and update() rebinds the views to it; in any other order the views would show
				// old data.
				model.getMenuModel().resetToDefault();
				model.update();
				update();

			} catch (Exception e) {
				log.error("Reseting vis-menu configuration to default failed!",
						e);

				MessageDialog dlg = MessageDialog.createMessageDialog(
						JVision2.getMainFrame(),
						Messages.getString("VisMenu.ResetToDefault.ErrorDialog.Title"),
						Messages.getString("VisMenu.ResetToDefault.ErrorDialog.Message"),
						true, MessageDialog.ERROR_TYPE,
						"OK_OPTION");
				ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);
			} finally {
				if (CursorUtil.isWaitCursor(JVision2.getMainFrame())) {
					CursorUtil.resetWaitCursor(JVision2.getMainFrame());
				}
			}
		}
	}

	/**
	 * Same steps as ResetToDefaultAction, but restores the role-based configuration through
	 * resetToRole().
	 */
	private class ResetToRoleAction extends
			AbstractAction {

		public ResetToRoleAction() {
			super(Messages.getString("ActionConfigDialog.ResetToRole.Text"));
		}

		@Override
		public void actionPerformed(ActionEvent aE) {
			try {
				CursorUtil.setWaitCursor(JVision2.getMainFrame());

				model.getMenuModel().resetToRole();
				model.update();
				update();

			} catch (Exception e) {
				log.error("Reseting vis-menu configuration to role failed!", e);
				MessageDialog dlg = MessageDialog.createMessageDialog(
						JVision2.getMainFrame(),
						Messages.getString("VisMenu.ResetToRole.ErrorDialog.Title"),
						Messages.getString("VisMenu.ResetToRole.ErrorDialog.Message"),
						true, MessageDialog.ERROR_TYPE,
						"OK_OPTION");
				ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);
			} finally {
				if (CursorUtil.isWaitCursor(JVision2.getMainFrame())) {
					CursorUtil.resetWaitCursor(JVision2.getMainFrame());
				}
			}
		}
	}

	/**
	 * Writes the menu model's XML to a chosen file. Unsaved edits must be saved or the export is
	 * abandoned, so the file matches the saved state.
	 */
	private class ExportAction extends AbstractAction {

		public ExportAction() {
			super(Messages.getString("ActionConfigDialog.Export.Text"));
		}

		@Override
		public void actionPerformed(ActionEvent aE) {
			try {
				CursorUtil.setWaitCursor(JVision2.getMainFrame());

				// If the user does not pick OK, the method returns without exporting; the finally
				// block still restores the cursor.
				if (model.isModified()) {
					// Ask if user wants to save changes first
					MessageDialog dlg = MessageDialog.createMessageDialog(
							VisMenuItemsConfigPanel.this,
							Messages.getString("ActionConfigDialog.Export.UnsavedChangesDialog.Title"),
							Messages.getString("ActionConfigDialog.Export.UnsavedChangesDialog.Message"),
							true, MessageDialog.QUESTION_TYPE,
							"OK_CANCEL_OPTION");
					dlg.showCenteredInOwner();
					if (!"OK_OPTION".equals(dlg.getSelectedOption())) {
						return;
					}

					// User confirmed, save changes
					model.save();
				}
				
				// A null file means no file was chosen, and nothing is written.
				File file = ActionUIUtilities.getSettingsFile(false,
						VisMenuItemsConfigPanel.this);
				if (file != null) {
					ActionUIUtilities.writeToFile(file,
							model.getMenuModel().toXML());
				}

			} catch (Exception e) {
				log.error("Exporting vis-menu items configuration failed!", e);
				MessageDialog dlg = MessageDialog.createMessageDialog(
						JVision2.getMainFrame(),
						Messages.getString("ActionConfigDialog.Export.ErrorDialog.Title"),
						Messages.getString("ActionConfigDialog.Export.ErrorDialog.Message"),
						true, MessageDialog.ERROR_TYPE,
						"OK_OPTION");
				ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);
			} finally {
				if (CursorUtil.isWaitCursor(JVision2.getMainFrame())) {
					CursorUtil.resetWaitCursor(JVision2.getMainFrame());
				}
			}
		}
	}

	/**
	 * Reads an XML Document from the chosen file and initializes the menu model from it, then
	 * refreshes the model and views as the reset actions do. A null file leaves everything
	 * unchanged, and read or parse errors go to the error dialog.
	 */
	private class ImportAction extends AbstractAction {

		public ImportAction() {
			super(Messages.getString("ActionConfigDialog.Import.Text"));
		}

		@Override
		public void actionPerformed(ActionEvent aE) {
			try {
				CursorUtil.setWaitCursor(JVision2.getMainFrame());

				File file = ActionUIUtilities.getSettingsFile(true,
						VisMenuItemsConfigPanel.this);
				if (file != null) {
					Document doc = ActionUIUtilities.readFromFile(file);
					model.getMenuModel().init(doc);
					model.update();
					update();
				}

			} catch (Exception e) {
				log.error("Importing vis-menu items configuration failed!", e);
				MessageDialog dlg = MessageDialog.createMessageDialog(
						JVision2.getMainFrame(),
						Messages.getString("ActionConfigDialog.Import.ErrorDialog.Title"),
						Messages.getString("ActionConfigDialog.Import.ErrorDialog.Message"),
						true, MessageDialog.ERROR_TYPE,
						"OK_OPTION");
				ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);
			} finally {
				if (CursorUtil.isWaitCursor(JVision2.getMainFrame())) {
					CursorUtil.resetWaitCursor(JVision2.getMainFrame());
				}
			}
		}
	}
}
