/*
 * Swing panel in two equal columns. On the left, a search field sits above the list of
 * user-configurable actions. On the right, a tree shows the actions configured for the top
 * toolbars, with four buttons below it: reset to default, reset to role, export and import. Both
 * column titles show an item count, refreshed by listeners on the list and tree models. Reset and
 * import change the pane model behind the TopToolbarConfigModel, then rebuild its working copies
 * with model.update() and refresh both views with update(). Every button shows a wait cursor, logs
 * and reports failures in a dialog, and restores the cursor in finally.
 */
package com.renvorio.pacs.impaxee.toptoolbar;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.impaxee.ImpaxEEUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.impaxee.actions.ui.config.AbstractActionConfigListModel;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigItem;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigList;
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
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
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

import org.w3c.dom.Document;

public class TopToolbarConfigPanel extends JPanel {

	private static final ALogger log = ALogger.getLogger(TopToolbarConfigPanel.class);

	/**
	 * Shared with configTree, which edits the working toolbars of this model, while the button
	 * actions reach the pane model through getTopToolbarModel().
	 */
	private TopToolbarConfigModel model;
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
	private TopToolbarActionConfigTree configTree;

	public TopToolbarConfigPanel(TopToolbarConfigModel model, IComponentFactory componentFactory) {
		this.model = model;
		this.componentFactory = componentFactory;
		// Order matters: initComponents calls updateTitles, which reads availPanel,
		// configTreeScrollPane, availList and configTree, so these must exist first; listeners are
		// added last, after the initial titles are set.
		createComponents();
		initComponents();
		installLayout();
		installListeners();
	}

	/**
	 * Call after model.update() so the tree reflects the freshly copied toolbars; the list is
	 * rebuilt from the registry each time, sorted by the model.
	 */
	public void update() {
		availList.init(model.getAvailableActions());
		configTree.update();
	}

	public boolean isButtonPanelVisible() {
		return buttonPanel.isVisible();
	}

	public void setButtonPanelVisible(boolean visible) {
		buttonPanel.setVisible(visible);
	}

	private void createComponents() {
		availList = new AvailableActionList(model.getAvailableActions(), componentFactory);
		configTree = new TopToolbarActionConfigTree(model, componentFactory);
		availPanel = new JPanel();
		configPanel = new JPanel();
		buttonPanel = new JPanel();
		resetToDefaultBtn = componentFactory.createButton(new ResetToDefaultAction());
		resetToRoleBtn = componentFactory.createButton(new ResetToRoleAction());
		exportBtn = componentFactory.createButton(new ExportAction());
		importBtn = componentFactory.createButton(new ImportAction());
		availSearchField = componentFactory.createTextField();
		availSearchLabel = componentFactory
				.createLabel(Messages.getString("ActionConfigDialog.SearchTool.Text")); //$NON-NLS-1$
		// The tree never scrolls horizontally, while the available list may.
		configTreeScrollPane = componentFactory
				.createScrollPane(configTree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, true, false);
		availListScrollPane = componentFactory
				.createScrollPane(availList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED, true, false);

		availList.setOpaque(false);
		configTree.setOpaque(false);
		availPanel.setOpaque(false);
		configPanel.setOpaque(false);
		buttonPanel.setOpaque(false);
	}

	private void initComponents() {
		componentFactory.scaleFont(availList);
		componentFactory.scaleFont(configTree);
		// Alpha 0 makes the background fully transparent, so together with setOpaque(false) the
		// parent's background shows through.
		availList.setBackground(new Color(0, 0, 0, 0));

		availSearchLabel.setEnabled(false);

		updateTitles();
	}

	private void installLayout() {
		JPanel topAvailPanel = new JPanel();
		topAvailPanel.setOpaque(false);
		topAvailPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		topAvailPanel.setLayout(new BorderLayout(5, 5));
		topAvailPanel.add(availSearchLabel, BorderLayout.WEST);
		topAvailPanel.add(availSearchField, BorderLayout.CENTER);
		topAvailPanel.add(
				SwingUtilities2.createSeparator(JSeparator2.SeparatorOrientation.HORIZONTAL,
						JSeparator2.SeparatorType.LINE, null),
				BorderLayout.SOUTH);

		// A 2 by 2 grid fills row by row: the reset buttons form the top row, export and import
		// the bottom row.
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
		// One row with two equal columns 10 pixels apart; the add order below puts the available
		// actions on the left and the configured ones on the right.
		setLayout(new GridLayout(1, 2, 10, 0));
		setOpaque(false);

		add(availPanel);
		add(configPanel);
	}

	private void installListeners() {
		TreeModelListener treeListener = new TreeModelListener() {

			@Override
			public void treeStructureChanged(TreeModelEvent e) {
				updateTitles();
			}

			@Override
			public void treeNodesRemoved(TreeModelEvent e) {
				updateTitles();
			}

			@Override
			public void treeNodesInserted(TreeModelEvent e) {
				updateTitles();
			}

			// Changes to existing nodes leave the node count unchanged, so the titles need no
			// refresh.
			@Override
			public void treeNodesChanged(TreeModelEvent e) {
			}
		};

		ListDataListener listListener = new ListDataListener() {

			@Override
			public void intervalRemoved(ListDataEvent e) {
				updateTitles();
			}

			@Override
			public void intervalAdded(ListDataEvent e) {
				updateTitles();
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				updateTitles();
			}
		};

		SearchActionHandler searchActionHandler = new SearchActionHandler();
		// These listeners keep the counts in both titles current as items are added or removed,
		// whether through drag and drop or through update().
		availList.getModel().addListDataListener(listListener);
		configTree.getModel().addTreeModelListener(treeListener);
		availSearchField.getDocument().addDocumentListener(searchActionHandler);
		availSearchField.addKeyListener(searchActionHandler);
	}

	private void updateTitles() {
		// New titled borders are created on each call rather than having their text changed.
		availPanel.setBorder(componentFactory.createTitledBorder(getAvailableActionsTitle()));
		configTreeScrollPane.setBorder(componentFactory.createTitledBorder(getTopToolbarActionsTitle()));
	}

	private String getAvailableActionsTitle() {
		StringBuilder sbuf = new StringBuilder();
		sbuf.append(Messages.getString("ActionConfigDialog.AvailableActions")); //$NON-NLS-1$
		sbuf.append(" ("); //$NON-NLS-1$
		// The count is the list model size, so with 42 actions the title reads as the message text
		// followed by " (42)".
		sbuf.append(availList.getModel().getSize());
		sbuf.append(')');
		return sbuf.toString();
	}

	private String getTopToolbarActionsTitle() {
		StringBuilder sbuf = new StringBuilder();
		sbuf.append(Messages.getString("ActionConfigDialog.ConfiguredActions")); //$NON-NLS-1$
		sbuf.append(" ("); //$NON-NLS-1$
		// Counts through configTree.getActionNodeCount() rather than the tree model's node total.
		sbuf.append(configTree.getActionNodeCount());
		sbuf.append(')');
		return sbuf.toString();
	}

	private class AvailableActionList extends ActionConfigList<ActionConfigItem> {

		public AvailableActionList(Collection<PAction> actions, IComponentFactory cfac) {
			super(new AbstractActionConfigListModel<ActionConfigItem>() {

				@Override
				public ActionConfigItem createElement(PAction action) {
					return new ActionConfigItem(action);
				}
			}, cfac);

			// Drops are shown as insertion points between rows.
			setDropMode(DropMode.INSERT);
			init(actions);
		}

		@Override
		protected boolean handleDndImport(TransferHandler.TransferSupport supp) throws Exception {
			// Reports every drop as handled without adding anything here.
			return true;
		}

		@Override
		protected boolean handleDndExport(JComponent source, Transferable t, int action) throws Exception {
			// Returns false, so this override performs no export.
			return false;
		}
	}

	private class SearchActionHandler extends KeyAdapter implements DocumentListener {

		@Override
		public void keyPressed(KeyEvent e) {
			if (KeyEvent.VK_DOWN == e.getKeyCode()) {
				// Down searches again from the row after the current selection; with no selection
				// getSelectedIndex() is -1, so the search starts at 0. With row 3 selected it
				// starts at 4, moving to the next match.
				searchAction(availSearchField.getText(), availList.getSelectedIndex() + 1);
				e.consume();
			} else if (KeyEvent.VK_ESCAPE == e.getKeyCode()) {
				((JTextField) e.getSource()).setText(""); //$NON-NLS-1$
				e.consume();
			}
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			// Any edit to the text restarts the search from the first row.
			searchAction(availSearchField.getText(), 0);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			searchAction(availSearchField.getText(), 0);
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			searchAction(availSearchField.getText(), 0);
		}

		private void searchAction(String actionName, int beginIndex) {
			// Null or empty text, or text with no match from beginIndex on, clears the selection
			// instead of keeping a stale one.
			if (actionName != null && actionName.length() > 0) {
				IActionConfigItem item = availList.findItem(actionName, beginIndex);
				if (item != null) {
					// The second argument scrolls the list so the matched item is visible.
					availList.setSelectedValue(item, true);
					return;
				}
			}
			availList.clearSelection();
		}
	}

	@SuppressWarnings("serial")
	private class ResetToDefaultAction extends AbstractAction {

		public ResetToDefaultAction() {
			super(Messages.getString("ActionConfigDialog.ResetToDefault.Text")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent aE) {
			try {
				CursorUtil.setWaitCursor(JVision2.getMainFrame());

				// The pane model is reset first; model.update() then replaces the working copies,
				// dropping unsaved edits, and update() refreshes both views from them.
				model.getTopToolbarModel().resetToDefault();
				model.update();

				update();
			} catch (Exception e) {
				log.error("Reseting top-toolbar configuration to default failed!", e); //$NON-NLS-1$

				final MessageDialog dlg = MessageDialog.createMessageDialog(JVision2.getMainFrame(), //
						Messages.getString("TopToolbar.ResetToDefault.ErrorDialog.Title"), //$NON-NLS-1$
						Messages.getString("TopToolbar.ResetToDefault.ErrorDialog.Message"), //$NON-NLS-1$
						true, MessageDialog.ERROR_TYPE, "OK_OPTION"); //$NON-NLS-1$
				ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);
			} finally {
				// Runs on success, failure and early return, so the cursor is never left waiting;
				// it is reset only if still set.
				if (CursorUtil.isWaitCursor(JVision2.getMainFrame())) {
					CursorUtil.resetWaitCursor(JVision2.getMainFrame());
				}
			}
		}

	}

	@SuppressWarnings("serial")
	private class ResetToRoleAction extends AbstractAction {

		public ResetToRoleAction() {
			super(Messages.getString("ActionConfigDialog.ResetToRole.Text")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent aE) {
			try {
				CursorUtil.setWaitCursor(JVision2.getMainFrame());

				// Same sequence as reset to default, but the pane model is reset to the role
				// configuration.
				model.getTopToolbarModel().resetToRole();
				model.update();

				update();
			} catch (Exception e) {
				log.error("Reseting top-toolbar configuration to role failed!", e); //$NON-NLS-1$

				final MessageDialog dlg = MessageDialog.createMessageDialog(JVision2.getMainFrame(), //
						Messages.getString("TopToolbar.ResetToRole.ErrorDialog.Title"), //$NON-NLS-1$
						Messages.getString("TopToolbar.ResetToRole.ErrorDialog.Message"), //$NON-NLS-1$
						true, MessageDialog.ERROR_TYPE, "OK_OPTION"); //$NON-NLS-1$
				ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);
			} finally {
				if (CursorUtil.isWaitCursor(JVision2.getMainFrame())) {
					CursorUtil.resetWaitCursor(JVision2.getMainFrame());
				}
			}
		}

	}

	@SuppressWarnings("serial")
	private class ExportAction extends AbstractAction {

		public ExportAction() {
			super(Messages.getString("ActionConfigDialog.Export.Text")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent aE) {
			try {
				CursorUtil.setWaitCursor(JVision2.getMainFrame());

				// pending modifications are saved before exporting, unless
				// the user cancels the export
				if (model.modified()) {
					// Asks before saving pending edits; any answer other than OK aborts the
					// export, and the finally block still restores the cursor.
					final MessageDialog dlg = MessageDialog.createMessageDialog(TopToolbarConfigPanel.this, //
							Messages.getString("ActionConfigDialog.Export.UnsavedChangesDialog.Title"), //$NON-NLS-1$
							Messages.getString("ActionConfigDialog.Export.UnsavedChangesDialog.Message"), //$NON-NLS-1$
							true, MessageDialog.QUESTION_TYPE, "OK_CANCEL_OPTION"); //$NON-NLS-1$
					dlg.showCenteredInOwner();
					if (!"OK_OPTION".equals(dlg.getSelectedOption())) { //$NON-NLS-1$
						return;
					}
					// Export writes the pane model's XML, not the working copies, so pending edits
					// must be saved into the pane first to be included.
					model.save();
				}

				File file = ActionUIUtilities.getSettingsFile(false, TopToolbarConfigPanel.this);
				// A null file means no file was chosen; nothing is written.
				if (file != null) {
					ActionUIUtilities.writeToFile(file, model.getTopToolbarModel().toXML(true));
				}
			} catch (Exception e) {
				log.error("Exporting top-toolbar configuration failed!", e); //$NON-NLS-1$

				final MessageDialog dlg = MessageDialog.createMessageDialog(JVision2.getMainFrame(), //
						Messages.getString("ActionConfigDialog.Export.ErrorDialog.Title"), //$NON-NLS-1$
						Messages.getString("ActionConfigDialog.Export.ErrorDialog.Message"), //$NON-NLS-1$
						true, MessageDialog.ERROR_TYPE, "OK_OPTION"); //$NON-NLS-1$
				ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);
			} finally {
				if (CursorUtil.isWaitCursor(JVision2.getMainFrame())) {
					CursorUtil.resetWaitCursor(JVision2.getMainFrame());
				}
			}
		}
	}

	@SuppressWarnings("serial")
	private class ImportAction extends AbstractAction {

		public ImportAction() {
			super(Messages.getString("ActionConfigDialog.Import.Text")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent aE) {
			try {
				CursorUtil.setWaitCursor(JVision2.getMainFrame());

				File file = ActionUIUtilities.getSettingsFile(true, TopToolbarConfigPanel.this);
				if (file != null) {
					Document doc = ActionUIUtilities.readFromFile(file);
					// The pane model is re-initialised from the file. model.update() then discards
					// unsaved working edits and marks the model modified, so a later save() writes
					// the copies back to the pane.
					model.getTopToolbarModel().init(doc);

					model.update();
					update();
				}
			} catch (Exception e) {
				log.error("Importing top-toolbar configuration failed!", e); //$NON-NLS-1$

				final MessageDialog dlg = MessageDialog.createMessageDialog(JVision2.getMainFrame(), //
						Messages.getString("ActionConfigDialog.Import.ErrorDialog.Title"), //$NON-NLS-1$
						Messages.getString("ActionConfigDialog.Import.ErrorDialog.Message"), //$NON-NLS-1$
						true, MessageDialog.ERROR_TYPE, "OK_OPTION"); //$NON-NLS-1$
				ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);
			} finally {
				if (CursorUtil.isWaitCursor(JVision2.getMainFrame())) {
					CursorUtil.resetWaitCursor(JVision2.getMainFrame());
				}
			}
		}
	}
}
