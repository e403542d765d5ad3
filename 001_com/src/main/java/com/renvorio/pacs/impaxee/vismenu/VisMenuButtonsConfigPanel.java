/*
 * Builds a two-column editor for the vis-menu buttons: actions that can still be added sit on the
 * left, and the configured buttons sit on the right. Both lists are filled from the shared
 * VisMenuButtonsConfigModel. Items move from left to right through the available list's "add" menu
 * action or by drag and drop. A list-data listener keeps the count in each title current, and it
 * rebuilds the left list whenever items leave the right one. The reset, import and export buttons
 * change the underlying menu model, then call model.update() and this panel's update() so both
 * lists are refilled from the new state.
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
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.w3c.dom.Document;

/**
 * Lays out a 1x2 grid, with the available-action panel in the left cell and the configured list
 * plus its button panel in the right cell.
 */
public class VisMenuButtonsConfigPanel extends JPanel {
    private static final ALogger log = ALogger.getLogger(VisMenuButtonsConfigPanel.class);
    
    /**
     * Shared editing model: it supplies both lists' contents and item count, and the reset, import
     * and export actions change it through getMenuModel().
     */
    private VisMenuButtonsConfigModel model;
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
    private VisMenuButtonsConfigList configList;
    
    /**
     * The four setup steps must run in this order: initComponents calls updateTitles, which reads
     * availList's size and sets borders on panels that createComponents has made. The listeners
     * are added last, so filling the lists during construction fires no title updates.
     */
    public VisMenuButtonsConfigPanel(VisMenuButtonsConfigModel model, IComponentFactory componentFactory) {
        this.model = model;
        this.componentFactory = componentFactory;
        
        this.createComponents();
        this.initComponents();
        this.installLayout();
        this.installListeners();
    }
    
    /**
     * Refills the available list from the model and gives the configured list the model's current
     * items list model; the reset and import actions call this after model.update().
     */
    public void update() {
        this.availList.init(this.model.getAvailableActions());
        this.configList.setModel(this.model.getItemsListModel());
    }
    
    public boolean isButtonPanelVisible() {
        return this.buttonPanel.isVisible();
    }
    
    /**
     * Hides or shows the 2x2 grid of reset, import and export buttons below the configured list.
     */
    public void setButtonPanelVisible(boolean visible) {
        this.buttonPanel.setVisible(visible);
    }
    
    private void createComponents() {
        this.availList = new AvailableActionList(this.model.getAvailableActions());
        this.configList = new VisMenuButtonsConfigList(this.model.getItemsListModel(), this.componentFactory);
        
        this.availPanel = new JPanel();
        this.configPanel = new JPanel();
        this.buttonPanel = new JPanel();
        this.resetToDefaultBtn = this.componentFactory.createButton(new ResetToDefaultAction());
        this.resetToRoleBtn = this.componentFactory.createButton(new ResetToRoleAction());
        this.exportBtn = this.componentFactory.createButton(new ExportAction());
        this.importBtn = this.componentFactory.createButton(new ImportAction());
        this.availSearchField = this.componentFactory.createTextField();
        this.availSearchLabel = this.componentFactory.createLabel(Messages.getString("ActionConfigDialog.SearchTool.Text"));
        this.configListScrollPane = this.componentFactory.createScrollPane(this.configList, 20, 31, true, false);
        this.availListScrollPane = this.componentFactory.createScrollPane(this.availList, 20, 30, true, false);
    }
    
    private void initComponents() {
        this.componentFactory.scaleFont(this.availList);
        this.componentFactory.scaleFont(this.configList);
        this.availSearchLabel.setEnabled(false);
        this.availList.setOpaque(false);
        this.configList.setOpaque(false);
        // Alpha 0 makes the background fully transparent, matching setOpaque(false) so the parent
        // panel shows through.
        this.availList.setBackground(new Color(0, 0, 0, 0));
        this.configList.setBackground(new Color(0, 0, 0, 0));
        this.updateTitles();
    }
    
    private void installLayout() {
        final JPanel topAvailPanel = new JPanel();
        topAvailPanel.setOpaque(false);
        topAvailPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        topAvailPanel.setLayout(new BorderLayout(5, 5));
        topAvailPanel.add(this.availSearchLabel, "West");
        topAvailPanel.add(this.availSearchField, "Center");
        topAvailPanel.add(SwingUtilities2.createSeparator(JSeparator2.SeparatorOrientation.HORIZONTAL, JSeparator2.SeparatorType.LINE, null), "South");
        
        // Fills a 2x2 grid row by row: reset-to-default and reset-to-role in the first row, export
        // and import in the second.
        this.buttonPanel.setLayout(new GridLayout(2, 2, 2, 2));
        this.buttonPanel.add(this.resetToDefaultBtn);
        this.buttonPanel.add(this.resetToRoleBtn);
        this.buttonPanel.add(this.exportBtn);
        this.buttonPanel.add(this.importBtn);
        
        this.configPanel.setLayout(new BorderLayout(0, 5));
        this.configPanel.add(this.configListScrollPane, "Center");
        this.configPanel.add(this.buttonPanel, "South");
        
        this.availPanel.setLayout(new BorderLayout(0, 10));
        this.availPanel.add(topAvailPanel, "North");
        this.availPanel.add(this.availListScrollPane, "Center");
        
        this.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        this.setLayout(new GridLayout(1, 2, 10, 0));
        this.add(this.availPanel);
        this.add(this.configPanel);
    }
    
    private void installListeners() {
        // One listener is shared by both list models; any add, remove or change refreshes the
        // "(count)" in both titles.
        final ListDataListener listListener = new ListDataListener() {
            @Override
			public void intervalAdded(final ListDataEvent e) {
                VisMenuButtonsConfigPanel.this.updateTitles();
            }
            
            @Override
			public void intervalRemoved(final ListDataEvent e) {
                // Removals from the available list itself, such as AddSelectedAction moving an
                // item out, only refresh the titles. A removal from the configured list rebuilds
                // the available list from the model, so the left side matches the model's current
                // set of available actions.
                if (e.getSource() != VisMenuButtonsConfigPanel.this.availList.getModel()) {
                    VisMenuButtonsConfigPanel.this.updateAvailableList();
                }
                VisMenuButtonsConfigPanel.this.updateTitles();
            }
            
            @Override
			public void contentsChanged(final ListDataEvent e) {
                VisMenuButtonsConfigPanel.this.updateTitles();
            }
        };
        
        final SearchActionHandler searchActionHandler = new SearchActionHandler();

        this.availList.getModel().addListDataListener(listListener);
        this.configList.getModel().addListDataListener(listListener);
        // The document listener restarts the search from the top on each text edit; the key
        // listener handles down-arrow and escape.
        this.availSearchField.getDocument().addDocumentListener(searchActionHandler);
        this.availSearchField.addKeyListener(searchActionHandler);
    }
    
    /**
     * New titled borders are made on each call, so the text always holds the current counts; the
     * configured title goes on the scroll pane, not on the panel.
     */
    private void updateTitles() {
        this.availPanel.setBorder(this.componentFactory.createTitledBorder(this.getAvailableActionsTitle()));
        this.configListScrollPane.setBorder(this.componentFactory.createTitledBorder(this.getMenuButtonsActionsTitle()));
    }
    
    private void updateAvailableList() {
        this.availList.init(this.model.getAvailableActions());
    }
    
    /**
     * Gives the localized label followed by the available list's current size, e.g. "<label> (12)"
     * when 12 actions remain.
     */
    private String getAvailableActionsTitle() {
        final StringBuilder sbuf = new StringBuilder();
        sbuf.append(Messages.getString("ActionConfigDialog.AvailableActions"));
        sbuf.append(" (");
        sbuf.append(this.availList.getModel().getSize());
        sbuf.append(")");
        return sbuf.toString();
    }
    
    private String getMenuButtonsActionsTitle() {
        final StringBuilder sbuf = new StringBuilder();
        sbuf.append(Messages.getString("ActionConfigDialog.ConfiguredActions"));
        sbuf.append(" (");
        // The configured count comes from model.getItemCount(), not from the size of the
        // configList's model.
        sbuf.append(this.model.getItemCount());
        sbuf.append(")");
        return sbuf.toString();
    }
    
    /**
     * Left-hand list: one ActionConfigItem per PAction, created by the anonymous list model. It
     * accepts drops only of actions it does not already hold.
     */
    private class AvailableActionList extends ActionConfigList<ActionConfigItem>
    {
        public AvailableActionList(final Collection<PAction> actions) {
            super( new AbstractActionConfigListModel<ActionConfigItem>() {
                @Override
                public ActionConfigItem createElement(final PAction action) {
                    return new ActionConfigItem(action);
                }
            }, VisMenuButtonsConfigPanel.this.componentFactory);
            this.setDropMode(DropMode.INSERT);
            
            // A null collection leaves the list empty; otherwise each action is appended at the
            // current size, so the order of the collection is kept.
            if (actions != null) {
                for (final PAction action : actions) {
                    final ActionConfigItem item = this.getModel().createElement(action);
                    this.getModel().insertElementAt(item, this.getModel().getSize());
                }
            }
        }
        
        @Override
		protected boolean canHandleDndImport(final TransferHandler.TransferSupport ts) throws Exception {
            if (super.canHandleDndImport(ts)) {
                final JList.DropLocation loc = (JList.DropLocation)ts.getDropLocation();
                
                if (loc.getIndex() >= 0) {
                    try {
                        final PAction action = (PAction)ts.getTransferable().getTransferData(ActionDnD.ActionFlavor);
                        return !this.getModel().hasAction(action);
                    }
                    catch (UnsupportedFlavorException ufe) {
                        return false;
                    }
                }
            }
            return false;
        }
        
        @Override
		protected Collection<ActionConfigList<ActionConfigItem>.ActionListAction> getMenuActions() {
            final Collection<ActionConfigList<ActionConfigItem>.ActionListAction> actions = new ArrayList<ActionConfigList<ActionConfigItem>.ActionListAction>();
            actions.add(new AddSelectedAction(this));
            return actions;
        }
        
        private class AddSelectedAction extends ActionConfigList<ActionConfigItem>.ActionListAction
        {
            public AddSelectedAction(final AvailableActionList list) {
                super(list, Messages.getString("ActionConfigDialog.AddTool.Text"));
            }
            
            @Override
			protected boolean canPerform(final ActionConfigItem item) {
                return item != null;
            }
            
            @Override
			protected void perform(final ActionConfigItem item) {
                final VisMenuActionConfigItem newItem = VisMenuButtonsConfigPanel.this.configList.getModel().createElement(item.getAction());
                VisMenuButtonsConfigPanel.this.configList.getModel().insertElementAt(newItem, VisMenuButtonsConfigPanel.this.configList.getModel().getSize());
                this.list.getModel().removeElement(item);
            }
        }
    }
    
    /**
     * Incremental search over the available list, driven by both typing and keys in the search
     * field.
     */
    private class SearchActionHandler extends KeyAdapter implements DocumentListener
    {
        @Override
        public void keyPressed(final KeyEvent e) {
            // Key code 40 is KeyEvent.VK_DOWN: it searches again, starting one past the current
            // selection. For example, with index 3 selected the search starts at 4; with nothing
            // selected getSelectedIndex() is -1, so it starts at 0. The event is consumed so the
            // field does not handle the key as well.
            if (40 == e.getKeyCode()) {
                this.searchAction(VisMenuButtonsConfigPanel.this.availSearchField.getText(), VisMenuButtonsConfigPanel.this.availList.getSelectedIndex() + 1);
                e.consume();
            }
            else if (27 == e.getKeyCode()) {
                ((JTextField)e.getSource()).setText("");
                e.consume();
            }
        }
        
        @Override
		public void insertUpdate(final DocumentEvent e) {
            this.searchAction(VisMenuButtonsConfigPanel.this.availSearchField.getText(), 0);
        }
        
        @Override
		public void removeUpdate(final DocumentEvent e) {
            this.searchAction(VisMenuButtonsConfigPanel.this.availSearchField.getText(), 0);
        }
        
        @Override
		public void changedUpdate(final DocumentEvent e) {
            this.searchAction(VisMenuButtonsConfigPanel.this.availSearchField.getText(), 0);
        }
        
        /**
         * Null or empty text, or no match from findItem starting at beginIndex, clears the
         * selection. A match is selected, and the true argument scrolls the list to show it.
         */
        private void searchAction(final String actionName, final int beginIndex) {
            if (actionName != null && actionName.length() > 0) {
                final IActionConfigItem item = VisMenuButtonsConfigPanel.this.availList.findItem(actionName, beginIndex);
                if (item != null) {
                    VisMenuButtonsConfigPanel.this.availList.setSelectedValue(item, true);
                    return;
                }
            }
            VisMenuButtonsConfigPanel.this.availList.clearSelection();
        }
    }
    
    /**
     * Resets the menu model to its default configuration and refreshes the model and the panel; on
     * any exception it logs and shows an error dialog.
     */
    private class ResetToDefaultAction extends AbstractAction
    {
        public ResetToDefaultAction() {
            super(Messages.getString("ActionConfigDialog.ResetToDefault.Text"));
        }
        
        @Override
		public void actionPerformed(final ActionEvent event) {
            try {
                // The wait cursor is set on the application main frame; the finally block clears
                // it only if it is still active, on success and on failure alike.
                CursorUtil.setWaitCursor(JVision2.getMainFrame());
                // The order matters: the menu model is reset first, then model.update() recomputes
                // the derived lists, then update() pulls those lists into both JLists.
                VisMenuButtonsConfigPanel.this.model.getMenuModel().resetToDefault();
                VisMenuButtonsConfigPanel.this.model.update();
                VisMenuButtonsConfigPanel.this.update();
            }
            catch (Exception e) {
                VisMenuButtonsConfigPanel.log.error("Reseting vis-menu configuration to default failed!", e);
                final MessageDialog dlg = MessageDialog.createMessageDialog(JVision2.getMainFrame(), Messages.getString("VisMenu.ResetToDefault.ErrorDialog.Title"), Messages.getString("VisMenu.ResetToDefault.ErrorDialog.Message"), true, MessageDialog.ERROR_TYPE, "OK_OPTION");
                ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);
            }
            finally {
                if (CursorUtil.isWaitCursor(JVision2.getMainFrame())) {
                    CursorUtil.resetWaitCursor(JVision2.getMainFrame());
                }
            }
        }
    }
    
    /**
     * Same flow as ResetToDefaultAction, but it calls resetToRole() on the menu model and uses the
     * role-specific log and dialog texts.
     */
    private class ResetToRoleAction extends AbstractAction
    {
        public ResetToRoleAction() {
            super(Messages.getString("ActionConfigDialog.ResetToRole.Text"));
        }
        
        @Override
		public void actionPerformed(final ActionEvent event) {
            try {
                CursorUtil.setWaitCursor(JVision2.getMainFrame());
                VisMenuButtonsConfigPanel.this.model.getMenuModel().resetToRole();
                VisMenuButtonsConfigPanel.this.model.update();
                VisMenuButtonsConfigPanel.this.update();
            }
            catch (Exception e) {
                VisMenuButtonsConfigPanel.log.error("Reseting vis-menu configuration to role failed!", e);
                final MessageDialog dlg = MessageDialog.createMessageDialog(JVision2.getMainFrame(), Messages.getString("VisMenu.ResetToRole.ErrorDialog.Title"), Messages.getString("VisMenu.ResetToRole.ErrorDialog.Message"), true, MessageDialog.ERROR_TYPE, "OK_OPTION");
                ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);
            }
            finally {
                if (CursorUtil.isWaitCursor(JVision2.getMainFrame())) {
                    CursorUtil.resetWaitCursor(JVision2.getMainFrame());
                }
            }
        }
    }
    
    private class ExportAction extends AbstractAction
    {
        public ExportAction() {
            super(Messages.getString("ActionConfigDialog.Export.Text"));
        }
        
        @Override
		public void actionPerformed(final ActionEvent event) {
            try {
                CursorUtil.setWaitCursor(JVision2.getMainFrame());
                
                // Unsaved edits must be saved before export. A QUESTION dialog asks first; any
                // answer other than OK returns at once, the finally block still clears the cursor,
                // and no file is written.
                if (VisMenuButtonsConfigPanel.this.model.isModified()) {
                    final MessageDialog dlg = MessageDialog.createMessageDialog(VisMenuButtonsConfigPanel.this, Messages.getString("ActionConfigDialog.Export.UnsavedChangesDialog.Title"), Messages.getString("ActionConfigDialog.Export.UnsavedChangesDialog.Message"), true, MessageDialog.QUESTION_TYPE, "OK_CANCEL_OPTION");
                    dlg.showCenteredInOwner();
                    
                    if (!"OK_OPTION".equals(dlg.getSelectedOption())) return;
                    VisMenuButtonsConfigPanel.this.model.save();
                }
                // Passes false where ImportAction passes true. A null result writes nothing, so
                // the export simply ends.
                final File file = ActionUIUtilities.getSettingsFile(false, VisMenuButtonsConfigPanel.this);
                if (file != null) {
                    // Writes the menu model's XML, which reflects any changes just saved above.
                    ActionUIUtilities.writeToFile(file, VisMenuButtonsConfigPanel.this.model.getMenuModel().toXML());
                }
            }
            catch (Exception e) {
                VisMenuButtonsConfigPanel.log.error("Exporting vis-display toolbar configuration failed!", e);
                final MessageDialog dlg = MessageDialog.createMessageDialog(JVision2.getMainFrame(), Messages.getString("ActionConfigDialog.Export.ErrorDialog.Title"), Messages.getString("ActionConfigDialog.Export.ErrorDialog.Message"), true, MessageDialog.ERROR_TYPE, "OK_OPTION");
                ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);
            }
            finally {
                if (CursorUtil.isWaitCursor(JVision2.getMainFrame())) {
                    CursorUtil.resetWaitCursor(JVision2.getMainFrame());
                }
            }
        }
    }
    
    private class ImportAction extends AbstractAction
    {
        public ImportAction() {
            super(Messages.getString("ActionConfigDialog.Import.Text"));
        }
        
        @Override
		public void actionPerformed(final ActionEvent event) {
            try {
                CursorUtil.setWaitCursor(JVision2.getMainFrame());
                
                // Passes true where ExportAction passes false; a null file leaves the model
                // unchanged.
                final File file = ActionUIUtilities.getSettingsFile(true, VisMenuButtonsConfigPanel.this);
                if (file != null) {
                    // The parsed document replaces the menu model's state through init(doc). The
                    // model and panel are then refreshed in the same order as in the reset
                    // actions; any read or parse exception ends up in the error dialog.
                    final Document doc = ActionUIUtilities.readFromFile(file);
                    VisMenuButtonsConfigPanel.this.model.getMenuModel().init(doc);
                    VisMenuButtonsConfigPanel.this.model.update();
                    VisMenuButtonsConfigPanel.this.update();
                }
            }
            catch (Exception e) {
                VisMenuButtonsConfigPanel.log.error("Importing vis-display toolbar configuration failed!", e);
                final MessageDialog dlg = MessageDialog.createMessageDialog(JVision2.getMainFrame(), Messages.getString("ActionConfigDialog.Import.ErrorDialog.Title"), Messages.getString("ActionConfigDialog.Import.ErrorDialog.Message"), true, MessageDialog.ERROR_TYPE, "OK_OPTION");
                ImpaxEEUtils.showMessageDialogCenteredInWindow(dlg);
            }
            finally {
                if (CursorUtil.isWaitCursor(JVision2.getMainFrame())) {
                    CursorUtil.resetWaitCursor(JVision2.getMainFrame());
                }
            }
        }
    }
}
