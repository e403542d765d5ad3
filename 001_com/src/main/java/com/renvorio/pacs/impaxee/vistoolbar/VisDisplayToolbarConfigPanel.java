/*
 * Builds a two-column Swing panel for editing a toolbar configuration: on the left, the available
 * actions with a search field; on the right, the configured items above buttons for reset to
 * default, reset to role, export and import. Both lists are fed from the shared model. Adding an
 * item moves it from the available list to the configured list, and removing an item from the
 * configured list rebuilds the available list from the model. Each button changes the toolbar
 * model, then calls model.update() and update() so both lists show the new state. A failure is
 * logged and shown in an error dialog.
 */
package com.renvorio.pacs.impaxee.vistoolbar;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.impaxee.ImpaxEEUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.impaxee.actions.ui.config.AbstractActionConfigListModel;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigItem;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigList;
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
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JButton;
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

import org.w3c.dom.Document;

public class VisDisplayToolbarConfigPanel extends JPanel {
	private static final ALogger log = ALogger.getLogger(VisDisplayToolbarConfigPanel.class);

	private VisDisplayToolbarConfigModel model;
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
	
	private JScrollPane configListScrollPane;
	private VisDisplayToolbarConfigList configList;
	
	/**
	 * The order matters: createComponents assigns every field the later steps dereference, and
	 * initComponents calls updateTitles, which needs availPanel and configListScrollPane to exist
	 * already.
	 */
	public VisDisplayToolbarConfigPanel(VisDisplayToolbarConfigModel model, IComponentFactory componentFactory) {
		this.model = model;
		this.componentFactory = componentFactory;
		
		createComponents();
		initComponents();
		installLayout();
		installListeners();
	}
	
	/**
	 * Refreshes the panel after the model changed underneath it: the available list is refilled
	 * from the model and the configured list gets the model's current items list model.
	 */
	public void update() {
		availList.init(model.getAvailableActions());
		configList.setModel( model.getItemsListModel() );
	}

	public boolean isButtonPanelVisible() {
		return buttonPanel.isVisible();
	}
	
	public void setButtonPanelVisible(boolean visible) {
		buttonPanel.setVisible(visible);
	}
	
	private void createComponents() {
      // Each available action is wrapped in an ActionConfigItem and appended in iteration order; a
      // null collection leaves the list empty.
      availList = new AvailableActionList( model.getAvailableActions() );
      configList = new VisDisplayToolbarConfigList(model.getItemsListModel(), componentFactory);

      availPanel = new JPanel();
      configPanel = new JPanel();
      buttonPanel = new JPanel();
      
      resetToDefaultBtn = componentFactory.createButton( new ResetToDefaultAction() );
      resetToRoleBtn = componentFactory.createButton( new ResetToRoleAction() );
      exportBtn = componentFactory.createButton( new ExportAction() );
      importBtn = componentFactory.createButton( new ImportAction() );
      
      availSearchField = componentFactory.createTextField();
      availSearchLabel = componentFactory.createLabel( Messages.getString("ActionConfigDialog.SearchTool.Text") );
      
      // The configured list never scrolls horizontally, while the available list may.
      configListScrollPane = componentFactory.createScrollPane(configList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, true, false);
      availListScrollPane = componentFactory.createScrollPane(availList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED, true, false);
   }

	private void initComponents() {
		componentFactory.scaleFont( availList );
		componentFactory.scaleFont( configList );
		availSearchLabel.setEnabled(false);
		
		availList.setOpaque(false);
		configList.setOpaque(false);
		
		// An alpha of 0 together with setOpaque(false) lets the surrounding panel show through
		// both lists.
		availList.setBackground(new Color(0,0,0,0));
		configList.setBackground(new Color(0,0,0,0));
		
		updateTitles();
	}

	private void installLayout() {
		JPanel topAvailPanel = new JPanel();
		topAvailPanel.setOpaque(false);
		topAvailPanel.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5) );
		topAvailPanel.setLayout( new BorderLayout(5,5) );
		topAvailPanel.add( availSearchLabel, BorderLayout.WEST );
		topAvailPanel.add( availSearchField, BorderLayout.CENTER );
		topAvailPanel.add( SwingUtilities2.createSeparator( JSeparator2.SeparatorOrientation.HORIZONTAL, JSeparator2.SeparatorType.LINE, null ), BorderLayout.SOUTH );
		
		// A 2x2 grid with 2 px gaps puts the two reset buttons on the first row and export/import
		// on the second.
		buttonPanel.setLayout( new GridLayout(2, 2, 2, 2) );
		buttonPanel.add( resetToDefaultBtn );
		buttonPanel.add( resetToRoleBtn );
		buttonPanel.add( exportBtn );
		buttonPanel.add( importBtn );
		
		configPanel.setLayout( new BorderLayout(0, 5) );
		configPanel.add( configListScrollPane, BorderLayout.CENTER );
		configPanel.add( buttonPanel, BorderLayout.SOUTH );
		
		availPanel.setLayout( new BorderLayout(0, 10) );
		availPanel.add( topAvailPanel, BorderLayout.NORTH );
		availPanel.add( availListScrollPane, BorderLayout.CENTER );

		setBorder( BorderFactory.createEmptyBorder(10, 0, 0, 0) );
		// One row of two equal-width columns 10 px apart, with the available actions on the left
		// and the configured ones on the right.
		setLayout( new GridLayout(1, 2, 10, 0) );
		add( availPanel );
		add( configPanel );
	}
	
	private void installListeners() {
		// One listener is shared by both list models, so any change to either list refreshes the
		// counts shown in the titles.
		ListDataListener listListener = new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				updateTitles();
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				// Only removals from the configured list rebuild the available list from the
				// model, so an action taken off the toolbar reappears as available; a removal from
				// the available list itself, such as when an item is added to the toolbar, just
				// updates the titles.
				if ( e.getSource() != availList.getModel() ) updateAvailableList();
				updateTitles();
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				updateTitles();
			}
		};
		SearchActionHandler searchActionHandler = new SearchActionHandler();
		availList.getModel().addListDataListener(listListener);
		configList.getModel().addListDataListener(listListener);
		availSearchField.getDocument().addDocumentListener(searchActionHandler);
		availSearchField.addKeyListener(searchActionHandler);
	}
	
	/**
	 * The borders are recreated rather than edited because the title text embeds the current
	 * counts.
	 */
	private void updateTitles() {
		availPanel.setBorder( componentFactory.createTitledBorder( getAvailableActionsTitle() ) );
		configListScrollPane.setBorder( componentFactory.createTitledBorder( getToolbarActionsTitle() ) );
	}
	
	private void updateAvailableList() {
		availList.init( model.getAvailableActions() );
	}
	
	private String getAvailableActionsTitle() {
		StringBuilder sbuf = new StringBuilder();
		sbuf.append(Messages.getString("ActionConfigDialog.AvailableActions"));
		// The title is the localized text followed by the row count, e.g. 12 rows gives "<text>
		// (12)".
		sbuf.append(" (").append(availList.getModel().getSize()).append(")");
		return sbuf.toString();
	}
	
	private String getToolbarActionsTitle() {
		StringBuilder sbuf = new StringBuilder();
		sbuf.append(Messages.getString("ActionConfigDialog.ConfiguredActions"));
		// The configured count comes from model.getItemCount(), not from the configured list's
		// model.
		sbuf.append(" (").append(model.getItemCount()).append(")");
		return sbuf.toString();
	}

	/**
	 * List of ActionConfigItem wrappers for the available actions. It accepts drops only at a
	 * valid insertion point and only for actions it does not already hold, and its context menu
	 * offers one action that moves items to the configured list.
	 */
	private class AvailableActionList extends ActionConfigList<ActionConfigItem> {

		public AvailableActionList(Collection<PAction> actions) {
			super(new AbstractActionConfigListModel<ActionConfigItem>() {
				@Override
				public ActionConfigItem createElement(PAction action) {
					return new ActionConfigItem(action);
				}
			}, componentFactory);

			// INSERT mode makes the drop location an insertion index between rows, which
			// canHandleDndImport checks below.
			setDropMode(DropMode.INSERT);
			if (actions != null) {
				for (PAction action : actions) {
					ActionConfigItem item = getModel().createElement(action);
					getModel().insertElementAt(item, getModel().getSize());
				}
			}
		}

		@Override
		protected boolean canHandleDndImport(TransferHandler.TransferSupport ts) throws Exception {
			if (super.canHandleDndImport(ts)) {
				JList.DropLocation loc = (JList.DropLocation) ts.getDropLocation();
				// A negative index means there is no insertion point, so the drop is refused.
				if (loc.getIndex() >= 0) {
					try {
						PAction action = (PAction) ts.getTransferable().getTransferData(ActionDnD.ActionFlavor);
						// A dropped action that is already present is refused, so dragging cannot
						// duplicate an entry.
						return !getModel().hasAction(action);
					} catch (UnsupportedFlavorException e) {
						// A transferable without the action flavor is refused instead of letting
						// the exception escape.
						return false;
					}
				}
			}
			return false;
		}

		@Override
		protected Collection<ActionListAction> getMenuActions() {
			Collection<ActionListAction> actions = new ArrayList<ActionConfigList<ActionConfigItem>.ActionListAction>();
			actions.add(new AddSelectedAction(this));
			return actions;
		}

		private class AddSelectedAction extends ActionListAction {
			public AddSelectedAction(AvailableActionList owner) {
				super(owner, Messages.getString("ActionConfigDialog.AddTool.Text"));
			}

			@Override
			protected boolean canPerform(ActionConfigItem item) {
				return (item != null);
			}

			@Override
			protected void perform(ActionConfigItem item) {
				// The configured list's own model creates the new item for the same action, and
				// the item is appended at the end. The following removal fires intervalRemoved on
				// the available model, which only updates the titles.
				VisDisplayToolbarActionConfigItem newItem = configList.getModel().createElement(item.getAction());
				configList.getModel().insertElementAt(newItem, configList.getModel().getSize());
				list.getModel().removeElement(item);
			}
		}
	}

	/**
	 * Any text change restarts the search at index 0. Down searches from the row after the current
	 * selection, so repeated presses step through the matches; with rows 0 to 9 and row 3 selected
	 * the search starts at 4, and with no selection (index -1) it starts at 0. Escape empties the
	 * field, and the resulting removeUpdate clears the selection.
	 */
	private class SearchActionHandler extends KeyAdapter implements DocumentListener {
		
		@Override
		public void keyPressed(KeyEvent e) {
			if (KeyEvent.VK_DOWN == e.getKeyCode()) {
				searchAction( availSearchField.getText(), availList.getSelectedIndex()+1 );
				// Consuming the event stops the field's default key handling from also acting on
				// Down.
				e.consume();
			} else if (KeyEvent.VK_ESCAPE == e.getKeyCode()) {
				((JTextField)e.getSource()).setText("");
				e.consume();
			}
		}
		
		@Override
		public void insertUpdate(DocumentEvent e) {
			searchAction( availSearchField.getText(), 0 );
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			searchAction( availSearchField.getText(), 0 );
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			searchAction( availSearchField.getText(), 0 );
		}
		
		/**
		 * Null or empty text clears the selection. Otherwise the first item findItem returns from
		 * beginIndex is selected, and the selection is cleared when none matches.
		 */
		private void searchAction(String actionName, int beginIndex) {
			if (actionName != null && actionName.length() > 0) { 
				IActionConfigItem item = availList.findItem( actionName, beginIndex );
				if (item != null) {
					// Passing true scrolls the list so the selected match is visible.
					availList.setSelectedValue(item, true);
				}
				else {
					availList.clearSelection();
				}
			}
			else {
				availList.clearSelection();
			}
		}
	}
	
	/**
	 * Shows a wait cursor, resets the toolbar model to its defaults, then re-derives the config
	 * model and refreshes the lists. Any Exception is logged and reported in a dialog. The finally
	 * block restores the cursor only if it is still the wait cursor.
	 */
	private class ResetToDefaultAction extends AbstractAction {
		public ResetToDefaultAction() {
			super( Messages.getString("ActionConfigDialog.ResetToDefault.Text") );
		}
		
		public void actionPerformed(ActionEvent event) {
			try {
				CursorUtil.setWaitCursor(JVision2.getMainFrame());
				model.getToolbarModel().resetToDefault();
				model.update();
				update();
			} catch (Exception e) {
				log.error("Reseting vis-display toolbar configuration to default failed!", e);
				MessageDialog dlg = MessageDialog.createMessageDialog(JVision2.getMainFrame(), 
						Messages.getString("VisDisplayToolbar.ResetToDefault.ErrorDialog.Title"), 
						Messages.getString("VisDisplayToolbar.ResetToDefault.ErrorDialog.Message"), 
						true, MessageDialog.ERROR_TYPE, "OK_OPTION");
				ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);
			} finally {
				if (CursorUtil.isWaitCursor(JVision2.getMainFrame())) { 
					CursorUtil.resetWaitCursor(JVision2.getMainFrame());
				}
			}
		}
	}
	
	/**
	 * Same sequence as ResetToDefaultAction, but the toolbar model is reset to its role settings.
	 */
	private class ResetToRoleAction extends AbstractAction {
		public ResetToRoleAction() {
			super( Messages.getString("ActionConfigDialog.ResetToRole.Text") );
		}
		
		public void actionPerformed(ActionEvent event) {
			try {
				CursorUtil.setWaitCursor(JVision2.getMainFrame());
				model.getToolbarModel().resetToRole();
				model.update();
				update();
			} catch (Exception e) {
				log.error("Reseting vis-display toolbar configuration to role failed!", e);
				MessageDialog dlg = MessageDialog.createMessageDialog(JVision2.getMainFrame(), 
						Messages.getString("VisDisplayToolbar.ResetToRole.ErrorDialog.Title"), 
						Messages.getString("VisDisplayToolbar.ResetToRole.ErrorDialog.Message"), 
						true, MessageDialog.ERROR_TYPE, "OK_OPTION");
				ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);
			} finally {
				if (CursorUtil.isWaitCursor(JVision2.getMainFrame())) { 
					CursorUtil.resetWaitCursor(JVision2.getMainFrame());
				}
			}
		}
	}
	
	private class ExportAction extends AbstractAction {
		public ExportAction() {
			super( Messages.getString("ActionConfigDialog.Export.Text") );
		}
		
		public void actionPerformed(ActionEvent event) {
			try {
				CursorUtil.setWaitCursor(JVision2.getMainFrame());

				// Unsaved edits must be saved first, because the exported XML comes from the
				// toolbar model. Cancelling the question returns without exporting, and the
				// finally block still restores the cursor.
				if (model.isModified()) {
					MessageDialog dlg = MessageDialog.createMessageDialog(
							VisDisplayToolbarConfigPanel.this,
							Messages.getString("ActionConfigDialog.Export.UnsavedChangesDialog.Title"), 
							Messages.getString("ActionConfigDialog.Export.UnsavedChangesDialog.Message"), 
							true, MessageDialog.QUESTION_TYPE, "OK_CANCEL_OPTION");
					dlg.showCenteredInOwner();
					if (!"OK_OPTION".equals( dlg.getSelectedOption() ) ) {
						return;
					}
					model.save();
				}

				File file = ActionUIUtilities.getSettingsFile(false, VisDisplayToolbarConfigPanel.this);
				// A null file skips the write without any error.
				if (file != null) {
					ActionUIUtilities.writeToFile(file, model.getToolbarModel().toXML());
				}
			} catch (Exception e) {				
				log.error("Exporting vis-display toolbar configuration failed!", e);
				MessageDialog dlg = MessageDialog.createMessageDialog(JVision2.getMainFrame(), 
						Messages.getString("ActionConfigDialog.Export.ErrorDialog.Title"), 
						Messages.getString("ActionConfigDialog.Export.ErrorDialog.Message"), 
						true, MessageDialog.ERROR_TYPE, "OK_OPTION");
				ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);
			} finally {
				if (CursorUtil.isWaitCursor(JVision2.getMainFrame())) { 
					CursorUtil.resetWaitCursor(JVision2.getMainFrame());
				}
			}
		}
	}
	
	/**
	 * Reads an XML document from the chosen file, initializes the toolbar model from it, then
	 * updates the config model and the panel in the same order as the reset actions. Read or parse
	 * failures land in the error dialog.
	 */
	private class ImportAction extends AbstractAction {
		public ImportAction() {
			super( Messages.getString("ActionConfigDialog.Import.Text") );
		}
		
		public void actionPerformed(ActionEvent event) {
			try {
				CursorUtil.setWaitCursor(JVision2.getMainFrame());
				File file = ActionUIUtilities.getSettingsFile(true, VisDisplayToolbarConfigPanel.this);
				if (file != null) {
					Document doc = ActionUIUtilities.readFromFile(file);
					model.getToolbarModel().init(doc);
					model.update();
					update();
				}
			} catch (Exception e) {
				log.error("Importing vis-display toolbar configuration failed!", e);
				MessageDialog dlg = MessageDialog.createMessageDialog(JVision2.getMainFrame(), 
						Messages.getString("ActionConfigDialog.Import.ErrorDialog.Title"), 
						Messages.getString("ActionConfigDialog.Import.ErrorDialog.Message"), 
						true, MessageDialog.ERROR_TYPE, "OK_OPTION");
				ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);
			} finally {
				if (CursorUtil.isWaitCursor(JVision2.getMainFrame())) { 
					CursorUtil.resetWaitCursor(JVision2.getMainFrame());
				}
			}
		}
	}
}
