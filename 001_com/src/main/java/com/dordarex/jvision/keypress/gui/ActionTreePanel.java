/*
 * Builds a settings panel where the user browses actions in an ActionTree and reads an action's
 * description. When the "ImageArea/AllowToEditShortCuts" permission is granted, the user can also
 * capture, remove or reset the action's key and mouse shortcuts and switch gestures on or off.
 * Tree selection drives the panel through valueChanged, which stores selectedAction, fills the
 * description and shortcut text, and enables the buttons. While in edit mode a ShortcutListener
 * attached to the ShortcutTextArea records input. handleChange then writes the recorded key or
 * click into every ShortcutBlock the tree returns for the action, sets shortcutsModified and
 * reloads the tree keeping the previous selection. Owners call wasModified and
 * isUseGesturesChecked to decide what to apply.
 */
package com.dordarex.jvision.keypress.gui;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.listtext.swingx.icon.IconUtil;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.renvorio.pacs.security.permission.Permissions;
import com.dordarex.jvision.keypress.GestureBinding;
import com.dordarex.jvision.keypress.ShortCut;
import com.dordarex.jvision.keypress.ShortcutBlock;
import com.dordarex.jvision.plugin.PluginName;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * The panel for viewing and configuring key and mouse shortcuts and gestures.
 *
 * It contains
 * <ol>
 * <li>The tree for selecting an action, together with a search field to filter the actions</li>
 * <li>The description panel showing what an action will do when pressed or clicked</li>
 * <li>The shortcut panel where you can add, remove or reset a shortcut for the selected action</li>
 * <li>The gesture panel where you can enable or disable the use of gestures</li>
 * </ol>
 */
public class ActionTreePanel extends JPanel implements TreeSelectionListener
{
    /**
     * Keyboard modifiers listed in the shortcut help text.
     */
    private static final int[] SUPPORTED_MODIFIERS = {
        KeyEvent.CTRL_MASK,
        KeyEvent.ALT_MASK,
        KeyEvent.SHIFT_MASK
    };
    
    /**
     * Package-visible action tree; its selection model reports to valueChanged, and its
     * getBlockForAction lookups decide which ShortcutBlocks every add, remove or reset touches.
     */
    ActionTree tree;
    private JScrollPane treeScroller;
    private JPanel treePanel = new JPanel();
    private JPanel descriptionPanel = new JPanel();
    private JPanel shortcutPanel = new JPanel();
    /**
     * Created only when editing is allowed and null otherwise, which removeSelectedShortcut and
     * handleChange check before using it.
     */
    private ShortcutTextArea textAreaShortcut;
    private JTextField textFieldSearch;
    /**
     * Read once from the permission check in the constructor; it decides which panels, buttons and
     * listeners are created and whether shortcut edits count in wasModified.
     */
    private boolean editShortcuts;
    private JToggleButton btnAddShortcut;
    private JButton btnResetShortcut;
    private JButton btnRemoveShortcut;
    /**
     * The PAction behind the current tree selection, or null when nothing is selected or the
     * selected node is not a PAction.
     */
    private PAction selectedAction;

    /**
     * Records key and mouse input while the shortcut area is editable; it is null unless editing
     * is allowed.
     */
    private ShortcutListener listener;
    private JTextArea txtDescription;
    private JScrollPane txtDescriptionScroller;
    /**
     * Set by each add, remove and reset and by setShortcutsModified; never cleared again by this
     * panel.
     */
    private boolean shortcutsModified = false;
    private JCheckBox useGesturesCheckBox;
    /**
     * The gesture setting at construction: the baseline for wasModified and the fallback for
     * isUseGesturesChecked when no checkbox exists.
     */
    private boolean originalUseGestures;
    
    public ActionTreePanel(final ShortcutBlock globalShortcuts,
            final Map<PluginName, ShortcutBlock> pluginShortcuts,
            final Collection<GestureBinding> gestureShortcuts,
            final boolean useGestures,
            final IComponentFactory componentFactory,
            final boolean isExtendedLayoutEnabled)
    {
        // Row 0 holds the tree and takes all remaining height; the description, shortcut and
        // gesture rows get only their preferred height, so the tree grows or shrinks with the
        // dialog.
        TableLayout layout = new TableLayout(
                new double[]{-1},
                new double[]{-1, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}
        );
        setLayout(layout);
        
        originalUseGestures = useGestures;
        editShortcuts = Permissions.getInstance().isAllowed("ImageArea/AllowToEditShortCuts");

        tree = new ActionTree(globalShortcuts, pluginShortcuts, componentFactory);
        // Releasing Delete or Backspace on the tree removes the shortcut line picked in the
        // shortcut area; without edit permission removeSelectedShortcut returns at once.
        tree.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(final KeyEvent e)
            {
                switch (e.getKeyCode())
                {
                    case KeyEvent.VK_DELETE:
                    case KeyEvent.VK_BACK_SPACE:
                    {
                        removeSelectedShortcut();
                        break;
                    }
                }
            }
        });
        treeScroller = componentFactory.createScrollPane(tree);


        treePanel.setBorder(componentFactory.createTitledBorder(Messages.getString("ACTIONS_LABEL_ACTIONS")));
        treePanel.setLayout(new BorderLayout());

        textFieldSearch = componentFactory.createTextField();
        JPanel searchPanel = new JPanel(new BorderLayout());
        searchPanel.add(componentFactory.createLabel(Messages.getString("ActionTreePanel.Search") + ":"), BorderLayout.WEST);
        searchPanel.add(textFieldSearch, BorderLayout.CENTER);
        searchPanel.setOpaque(false);
        // Key events typed in the search field are also delivered to the tree, and reloadTree
        // passes this same field to tree.reload.
        textFieldSearch.addKeyListener(tree);
        treePanel.add(searchPanel, BorderLayout.NORTH);
        treePanel.add(treeScroller, BorderLayout.CENTER);
        add(treePanel, "0,0");

        descriptionPanel.setBorder(componentFactory.createTitledBorder(Messages.getString("ACTIONS_LABEL_DESCRIPTION")));
        descriptionPanel.setLayout(new BorderLayout());
        txtDescription = componentFactory.createTextArea();
        txtDescription.setLineWrap(true);
        txtDescription.setWrapStyleWord(true);
        txtDescription.setEditable(false);
        // Keeps the text area's own left and right border insets but drops top and bottom, so the
        // two-row description sits flush inside its titled border.
        Border txtDescrBorder = txtDescription.getBorder();
        Insets borderInsets = txtDescrBorder.getBorderInsets(txtDescription);
        txtDescription.setBorder(BorderFactory.createEmptyBorder(0, borderInsets.left, 0, borderInsets.right));
        txtDescription.setRows(2);
        txtDescriptionScroller = componentFactory.createScrollPane(txtDescription);
        descriptionPanel.add(txtDescriptionScroller, BorderLayout.CENTER);
        add(descriptionPanel, "0,1");

        // The shortcut editor, its three buttons and the capture listener exist only with edit
        // permission. Later code that touches them either checks editShortcuts or checks for null.
        if (editShortcuts)
        {
            textAreaShortcut = new ShortcutTextArea();
            componentFactory.scaleFont(textAreaShortcut);
            textAreaShortcut.setRows(3);
            JScrollPane scrollPane = new JScrollPane(textAreaShortcut,
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            shortcutPanel.setBorder(componentFactory.createTitledBorder(Messages.getString("ACTIONS_LABEL_SHORTCUTS")));
            shortcutPanel.setLayout(new BorderLayout(4, 4));
            shortcutPanel.add(scrollPane, BorderLayout.CENTER);

            textAreaShortcut.setEditable(false);
            listener = new ShortcutListener(textAreaShortcut, this);

            JPanel btnPanel = componentFactory.createPanel(new GridBagLayout());
            btnPanel.setOpaque(false);

            // The help lists each modifier's platform text followed by a comma, then the Space key
            // message. On an English locale this gives "Ctrl, Alt, Shift, " followed by that
            // message.
            StringBuilder help = new StringBuilder();
            help.append("<html><body>");
            help.append(Messages.getString("SHORTCUTS_HELPSTRING1"));
            help.append(Messages.getString("SHORTCUTS_HELP_MODIFIERS"));
            help.append(": ");
            for (int modifier : SUPPORTED_MODIFIERS)
            {
                help.append(KeyEvent.getKeyModifiersText(modifier));
                help.append(", ");
            }
            help.append(Messages.getString("SpaceKey"));
            help.append("<br>");
            help.append(Messages.getString("SHORTCUTS_HELPSTRING2"));
            help.append("</body></html>");
            
            JLabel helpLabel = createHelpLabel(componentFactory, help.toString());
            shortcutPanel.add(helpLabel, BorderLayout.SOUTH);

            btnRemoveShortcut = componentFactory.createButton(new RemoveShortcut());

            btnAddShortcut = componentFactory.createToggleButton(new AddShortcut(componentFactory));
            btnResetShortcut = componentFactory.createButton(new ResetShortcut());
            // All three buttons start disabled; valueChanged enables them once a PAction is
            // selected.
            btnResetShortcut.setEnabled(false);
            btnAddShortcut.setEnabled(false);
            btnRemoveShortcut.setEnabled(false);

            addComponent(btnPanel, 0, 0, 1, btnRemoveShortcut);
            addComponent(btnPanel, 1, 0, 1, javax.swing.Box.createHorizontalStrut(4));
            addComponent(btnPanel, 2, 0, 1, btnAddShortcut);
            addComponent(btnPanel, 3, 0, 1, javax.swing.Box.createHorizontalStrut(4));
            addComponent(btnPanel, 4, 0, 1, btnResetShortcut);
            shortcutPanel.add(btnPanel, BorderLayout.EAST);

            add(shortcutPanel, "0, 2");
        }

        // The gestures panel appears whenever editing is allowed. For read-only users it appears
        // only when gestures are switched on and at least one binding exists.
        if (editShortcuts || (useGestures && !gestureShortcuts.isEmpty()))
        {
            // The gesture help goes into a visible label for the extended layout or for read-only
            // users; otherwise it becomes the checkbox tooltip.
            final boolean showGesturesHelpTextAsLabel = isExtendedLayoutEnabled || !editShortcuts;

            JPanel useGesturesPanel = new JPanel();
            useGesturesPanel.setBorder(componentFactory.createTitledBorder(Messages.getString("ACTIONS_GESTURES")));
            useGesturesPanel.setLayout(new BorderLayout(4, 4));
            useGesturesCheckBox = componentFactory.createCheckBox(Messages.getString("ACTIONS_USE_GESTURES"));
            useGesturesCheckBox.setSelected(useGestures);
            if (!showGesturesHelpTextAsLabel && !gestureShortcuts.isEmpty())
            {
                useGesturesCheckBox.setToolTipText(buildGesturesHelpText(gestureShortcuts));
            }
            // Read-only users never see the checkbox, but it is still created with the initial
            // value. wasModified and isUseGesturesChecked therefore read a value that cannot
            // change.
            if (editShortcuts)
            {
                useGesturesPanel.add(useGesturesCheckBox, BorderLayout.CENTER);
            }
            // The label goes below the checkbox when editing is allowed; otherwise it fills the
            // panel on its own.
            if (showGesturesHelpTextAsLabel && !gestureShortcuts.isEmpty())
            {
                useGesturesPanel.add(
                        createHelpLabel(componentFactory, buildGesturesHelpText(gestureShortcuts)),
                        editShortcuts ? BorderLayout.SOUTH : BorderLayout.CENTER);
            }
            add(useGesturesPanel, "0, 3");
        }

        tree.getSelectionModel().addTreeSelectionListener(this);

        if (editShortcuts)
        {
            // A double click on a PAction row starts capturing a new shortcut. A single click on
            // any row leaves edit mode with keepCurrentlyEdited true, and a click outside all rows
            // leaves it with false. selPath is read only when a row was hit, since there is no
            // path otherwise.
            MouseListener ml = new MouseAdapter()
            {
                public void mousePressed(final MouseEvent e)
                {
                    int selRow = tree.getRowForLocation(e.getX(), e.getY());
                    TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
                    if (selRow != -1)
                    {
                        if (e.getClickCount() == 2)
                        {
                            Object o = selPath.getLastPathComponent();
                            if (!(o instanceof PAction))
                            {
                                return;
                            }
                            addNewShortcut();
                        }
                        else
                        {
                            editModeOff(true);
                        }
                    }
                    else
                    {
                        editModeOff(false);
                    }
                }
            };
            tree.addMouseListener(ml);
        }

    }
    
    /**
     * Builds an HTML list with one "action name [gesture text]" item per binding, sorted by
     * ActionTreeModel.ACTION_SORTER, under an intro that differs for editors and read-only users.
     * The gesture text's message key is built from the gesture's enum name, so a gesture named X
     * needs the key "ACTIONS_USE_GESTURES_X".
     */
    private String buildGesturesHelpText(final Collection<GestureBinding> gestureShortcuts)
    {
        StringBuilder help = new StringBuilder();
        help.append("<html><body>");
        if (editShortcuts)
        {
            help.append(Messages.getString("ACTIONS_USE_GESTURES_HELPSTRING_CONFIG"));
        }
        else
        {
            help.append(Messages.getString("ACTIONS_USE_GESTURES_HELPSTRING_INFO"));
        }
        help.append("<ul>");
        // The TreeSet orders only by the bindings' actions, so two bindings whose actions compare
        // equal produce a single list item.
        final Collection<GestureBinding> sortedGestureBindings =
                new TreeSet<GestureBinding>(ActionTreePanel::compareGesturesByActionName);
        sortedGestureBindings.addAll(gestureShortcuts);
        for (final GestureBinding gestureBinding : sortedGestureBindings)
        {
            help.append("<li>");
            help.append(gestureBinding.getAction().getName());
            help.append(" [");
            help.append(Messages.getString("ACTIONS_USE_GESTURES_" + gestureBinding.getGesture().name()));
            help.append("]");
            help.append("</li>");
        }
        help.append("</ul>");
        help.append("</body></html>");
        return help.toString();
    }

    private static int compareGesturesByActionName(final GestureBinding binding1, final GestureBinding binding2)
    {
        return ActionTreeModel.ACTION_SORTER.compare(binding1.getAction(), binding2.getAction());
    }

    /**
     * Help labels get the ColorUtils.getSecondary4 foreground so they stand apart from the
     * controls around them.
     */
    private static JLabel createHelpLabel(final IComponentFactory componentFactory, final String text)
    {
        final JLabel helpLabel = componentFactory.createLabel(text);
        helpLabel.setForeground(ColorUtils.ensureAWTColor(ColorUtils.getSecondary4()));
        return helpLabel;
    }

    /**
     * Restores the selected action's default shortcut. First every shortcut of the action is
     * removed from each block returned for it. Then the default KeyShortcut, if there is one, is
     * added back only to blocks where isOccupied reports that key and modifier combination free.
     * For example, if the default is taken in one of two blocks, it comes back only in the other.
     */
    private class ResetShortcut extends AbstractAction
    {
        private static final long serialVersionUID = -4305641568390431313L;

        public ResetShortcut()
        {
            super(Messages.getString("ActionTreePanel.Reset"));
            super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("ActionTreePanel.ResetTT"));
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(final ActionEvent e)
        {
            if (selectedAction != null)
            {
                for (ShortcutBlock el : tree.getBlockForAction(selectedAction))
                {
                    el.removeAllShortcutsForAction(selectedAction);
                }

                KeyShortcut defaultKey = selectedAction.getDefaultShortcut();
                if (defaultKey != null)
                {
                    for (ShortcutBlock el : tree.getBlockForAction(selectedAction))
                    {
                        if (el.isOccupied(defaultKey.keyCode, defaultKey.modifiers) == null)
                        {
                            el.addShortCutOnRuntime(defaultKey.keyCode, defaultKey.modifiers, selectedAction);
                        }
                    }
                }
                shortcutsModified = true;
                reloadTree();
            }
        }
    }


    /**
     * Icon-only button that deletes the shortcut line currently picked in the shortcut area.
     */
    private class RemoveShortcut extends AbstractAction
    {
        private static final long serialVersionUID = 9059301664413496168L;

        public RemoveShortcut()
        {
            super(null, IAIconFactory.DEFAULT_FACTORY.loadIcon(ActionsDlg.class, "close.svg"));
            super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("ActionTreePanel.RemoveTT"));
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(final ActionEvent e)
        {
            removeSelectedShortcut();
        }
    }

    /**
     * Toggle button: selecting it enters edit mode and opens a new capture line. Deselecting it
     * leaves edit mode without keeping the line being edited and reloads the tree.
     */
    private class AddShortcut extends AbstractAction
    {
        private static final long serialVersionUID = -716713698689022726L;

        public AddShortcut(final IComponentFactory componentFactory)
        {
            super(null, IconUtil.getAddIcon(componentFactory.scaleInt(22)));
            super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("ActionTreePanel.AddTT"));
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(final ActionEvent e)
        {
            if (((JToggleButton) e.getSource()).isSelected())
            {
                addNewShortcut();
            }
            else
            {
                editModeOff(false);
                reloadTree();
            }
        }
    }

    /**
     * Removes the picked shortcut text from every block returned for the action, then reloads and
     * leaves edit mode. Nothing happens when no action is selected or no line is picked.
     */
    private void removeSelectedShortcut()
    {
        if (textAreaShortcut == null)
        {
            return;
        }

        String shortcutSelected = textAreaShortcut.getShortcutSelectedForDeletion();

        if (selectedAction != null && shortcutSelected != null)
        {
            for (ShortcutBlock el : tree.getBlockForAction(selectedAction))
            {
                el.removeShortcutForAction(shortcutSelected, selectedAction);
            }
            shortcutsModified = true;
            reloadTree();
            editModeOff(true);
        }
    }

    /**
     * textAreaShortcut is used without a null check; its callers, the double-click listener and
     * the Add toggle, exist only with edit permission. Edit mode is entered once, and each call
     * starts a further line in the area.
     */
    private void addNewShortcut()
    {
        if (!textAreaShortcut.isEditable())
        {
            editModeOn();
        }
        textAreaShortcut.newLine();
    }

    /**
     * Scopes the capture listener to the selected action's blocks, attaches it and focuses the
     * area so the next key or click is recorded. The toggle is also set for callers that did not
     * come from it.
     */
    private void editModeOn()
    {
        textAreaShortcut.setEditable(true);
        listener.setShortcutScope(tree.getBlockForAction(selectedAction));
        textAreaShortcut.setKeyAndMouseListener(listener);
        textAreaShortcut.requestFocusInWindow();
        btnAddShortcut.setSelected(true);
    }

    /**
     * Can be called outside edit mode: the area is reset only if it was editable. The toggle, tree
     * focus and listener state are reset on every call.
     */
    private void editModeOff(boolean keepCurrentlyEdited)
    {
        if (textAreaShortcut.isEditable())
        {
            textAreaShortcut.setEditable(false);
            textAreaShortcut.resetAfterEdit(listener, keepCurrentlyEdited);
        }
        btnAddShortcut.setSelected(false);
        tree.requestFocusInWindow();
        listener.reset();
    }

    /**
     * Commits what the capture listener recorded. A key code above 0 is added for the action in
     * every block. Failing that, a recorded mouse button and click count become a pseudo key code.
     * Otherwise the pending line is cleared. The key listener is detached first so no further
     * input is captured, and edit mode always ends at the close.
     */
    void handleChange()
    {
        if (listener == null || textAreaShortcut == null)
        {
            return;
        }

        textAreaShortcut.removeKeyListener(listener);
        if (selectedAction != null && textAreaShortcut.isEditable())
        {
            if (listener.getResultKeyCode() > 0)
            {
                java.util.List<ShortcutBlock> blocks = tree.getBlockForAction(selectedAction);

                for (ShortcutBlock el : blocks)
                {
                    el.addShortCutOnRuntime(listener.getResultKeyCode(), listener.getResultModifier(), selectedAction);
                }
                shortcutsModified = true;
                reloadTree();
            }
            else if (listener.getResultMouseButton() > -1 && listener.getResultClickCount() > -1)
            {
                java.util.List<ShortcutBlock> blocks = tree.getBlockForAction(selectedAction);
                // pseudo key codes for a single (400) or double (402) mouse click
                int keyCode = listener.getResultClickCount() == 1 ? 400 : 402;
                int modifiers = listener.getResultModifier();

                MouseEvent lastClickEvent = listener.getLastMouseClickEvent();

                // The pressed button's mask is merged into the modifiers. For example, a right
                // double click gives key code 402 with BUTTON3_DOWN_MASK among the modifiers.
                modifiers |= MouseEvent.getMaskForButton(lastClickEvent.getButton());
                for (ShortcutBlock el : blocks)
                {
                    el.addShortCutOnRuntime(keyCode, modifiers, selectedAction);
                }
                shortcutsModified = true;
                reloadTree();
            }
            else
            {
                textAreaShortcut.setLine("");
            }
        }
        editModeOff(true);
    }

    /**
     * Shortcut changes count only with edit permission. The gesture setting counts whenever the
     * checkbox exists and differs from its value at construction.
     */
    public boolean wasModified()
    {
        return ((shortcutsModified && editShortcuts)
                || (useGesturesCheckBox != null && originalUseGestures != useGesturesCheckBox.isSelected()));
    }

    public void setShortcutsModified()
    {
        shortcutsModified = true;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e)
    {
        TreePath p = tree.getSelectionPath();
        Object sel = null;
        if (p != null)
        {
            sel = p.getLastPathComponent();
        }

        // The lead paths are compared by reference. When the lead is unchanged, any pending
        // capture is committed through handleChange before the selection is shown.
        if (e.getNewLeadSelectionPath() == e.getOldLeadSelectionPath())
        {
            handleChange();
        }

        if (sel instanceof PAction)
        {
            selectedAction = (PAction) sel;
            
            String description = selectedAction.getDescription();
            // HTML descriptions are not shown here; fall back to the caption
            if (description == null || description.startsWith("<html"))
            {
                description = selectedAction.getCaption();
            }
            txtDescription.setText(description);
            // The buttons and shortcut text exist only with edit permission, so this block is
            // skipped for read-only users.
            if (editShortcuts)
            {
                btnResetShortcut.setEnabled(true);
                btnAddShortcut.setEnabled(true);

                List<ShortCut> shortcuts = tree.getShortcutsForAction(selectedAction);
                // Remove is enabled only when the action has at least one shortcut. The shortcuts
                // are joined with line breaks and no trailing one, so two shortcuts A and B give
                // "A\nB", one per row.
                if (shortcuts.isEmpty()) 
                {
                    btnRemoveShortcut.setEnabled(false);
                    textAreaShortcut.setText("");
                } 
                else 
                {
                    btnRemoveShortcut.setEnabled(true);
                    StringBuilder shortcutStringBuilder = new StringBuilder();
                    Iterator<ShortCut> it = shortcuts.iterator();
                    while (it.hasNext()) 
                    {
                        shortcutStringBuilder.append(it.next());
						if (it.hasNext()) 
						{
							shortcutStringBuilder.append("\n");
						}
                    }
                    textAreaShortcut.setText(shortcutStringBuilder.toString());
                }
            }
        }
        else
        {
            // An empty selection or a non-PAction node clears the description, forgets the action
            // and, when editing is allowed, empties the area and disables all three buttons.
            txtDescription.setText("");
            selectedAction = null;
            if (editShortcuts)
            {
                textAreaShortcut.setText("");
                btnResetShortcut.setEnabled(false);
                btnAddShortcut.setEnabled(false);
                btnRemoveShortcut.setEnabled(false);
            }
        }
    }

    /**
     * Puts a component into a single GridBag cell that it fills. Zero weights mean extra space is
     * not handed to the buttons and struts.
     */
    public final void addComponent(JPanel panel, int gridx, int gridy, int gridwidth, Component addedComp)
    {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = gridx;
        gridBagConstraints.gridy = gridy;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.gridwidth = gridwidth;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);

        panel.add(addedComp, gridBagConstraints);
    }

    public ActionTree getTree()
    {
        return tree;
    }

    public void reloadTree()
    {
        TreePath path = tree.getSelectionPath();
        // The search field is passed so the reload works from its current text.
        tree.reload(textFieldSearch);

        //when a reload is done selection get lost. This sets the same selection as
        //before the reloaded.
        tree.getSelectionModel().setSelectionPath(path);
    }

    /**
     * Returns whether the "Use Gestures" checkbox is checked.
     * 
     * @return whether the checkbox is checked
     */
    public boolean isUseGesturesChecked()
    {
        // Falls back to the setting given at construction when no gestures panel, and therefore no
        // checkbox, was built.
        return useGesturesCheckBox != null ? useGesturesCheckBox.isSelected() : originalUseGestures;
    }
}
