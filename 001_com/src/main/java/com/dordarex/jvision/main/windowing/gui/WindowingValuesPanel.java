/*
 * Edits a WindowingValueList through a single-selection table and, below it, a combo box of
 * predefined values read from configuration plus center and width spinners. Selecting a row loads
 * that entry into the spinners. Leaving the row, or calling saveCurrentlySelected, writes the
 * spinners back into the entry, so changes are stored late rather than as each value is typed.
 * Choosing a predefined value copies its numbers into the spinners and renames the selected entry,
 * unless the user typed a name. The table's lastSelectedWindowingValue records which entry the
 * spinners currently belong to.
 */
package com.dordarex.jvision.main.windowing.gui;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.dordarex.jvision.main.windowing.WindowingValue;
import com.dordarex.jvision.main.windowing.WindowingValueList;
import com.dordarex.jvision.main.windowing.WindowingValuesManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionEvent;

public class WindowingValuesPanel extends JPanel
{

    /**
     * Configuration keys for getPredefinedWindowingValues. A child needs the category key, and an
     * item needs name, center and width, or it is skipped.
     */
    private static final String ITEMS_KEY = "items";                          //$NON-NLS-1$
    protected static final String CATEGORY_KEY = "category";                  //$NON-NLS-1$
    protected static final String NAME_KEY = "name";                          //$NON-NLS-1$
    private static final String CENTER_KEY = "center";                        //$NON-NLS-1$
    private static final String WIDTH_KEY = "width";                          //$NON-NLS-1$

    private WindowingValuesTable table;
    private JScrollPane listScroller;
    /**
     * Center has no bounds and width has a minimum of 0, which is why widths are always made
     * non-negative before they are put into the spinner.
     */
    private JSpinner spinnerCenter = ComponentFactory.instance.createSpinner(new SpinnerNumberModel(1, null, null, 1));
    private JSpinner spinnerWidth = ComponentFactory.instance.createSpinner(new SpinnerNumberModel(1, 0, null, 1));
    private JComboBox<WindowingValue> name;
    private WindowingValueList valuesList;

    public WindowingValuesPanel(WindowingValueList valuesList, int editIndex)
    {
        this(valuesList);
        // Column 1 holds the WindowingValue. Changing the selection fires valueChanged, which
        // fills the spinners from this row.
        table.changeSelection(editIndex, 1, false, false);
    }

    public WindowingValuesPanel(WindowingValueList valuesList)
    {
        super();
        this.valuesList = valuesList;
        setLayout(new BorderLayout());

        JPanel listPanel = new JPanel(new BorderLayout());
        WindowingValuesTableModel tableModel = new WindowingValuesTableModel(valuesList);

        table = new WindowingValuesTable();
        table.setModel(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        listScroller = ComponentFactory.instance.createScrollPane(table);
        listPanel.add(listScroller, BorderLayout.CENTER);
        listPanel.setBorder(ComponentFactory.instance.createTitledBorder(Messages.getString("WINDOWINGVALUES_LABEL_USER_VALUES"))); //$NON-NLS-1$
        add(listPanel, BorderLayout.CENTER);

        JPanel customValuesPanel = new JPanel();
        customValuesPanel.setBorder(ComponentFactory.instance.createTitledBorder(Messages.getString("WINDOWINGVALUES_LABEL_CUSTOM"))); //$NON-NLS-1$
        customValuesPanel.setLayout(new BoxLayout(customValuesPanel, BoxLayout.Y_AXIS));

        JPanel namePanel = new JPanel();
        namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
        namePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        namePanel.add(ComponentFactory.instance.createLabel(Messages.getString("WINDOWINGVALUES_LABEL_NAME"))); //$NON-NLS-1$
        namePanel.add(Box.createRigidArea(new Dimension(5, 0)));

        // Filled once from configuration, so configuration changes made while the panel is open
        // are not seen.
        name = ComponentFactory.instance.createComboBox(getPredefinedWindowingValues());
        name.addActionListener(new ComboBoxAction());

        // Starts with nothing chosen. A null selection makes ComboBoxAction return without
        // touching the spinners.
        name.setSelectedIndex(-1);
        namePanel.add(name);
        customValuesPanel.add(namePanel);

        JPanel valuesPanel = new JPanel();
        valuesPanel.setLayout(new BoxLayout(valuesPanel, BoxLayout.X_AXIS));
        valuesPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        valuesPanel.add(ComponentFactory.instance.createLabel(Messages.getString("WINDOWINGVALUES_LABEL_CENTER"))); //$NON-NLS-1$
        valuesPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        valuesPanel.add(spinnerCenter);

        valuesPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        valuesPanel.add(ComponentFactory.instance.createLabel(Messages.getString("WINDOWINGVALUES_LABEL_WIDTH"))); //$NON-NLS-1$
        valuesPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        valuesPanel.add(spinnerWidth);
        customValuesPanel.add(valuesPanel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        // Runs ButtonResetAction on the currently selected row.
        JButton btnDelete = ComponentFactory.instance.createButton(new ButtonResetAction());

        buttonPanel.add(btnDelete);
        customValuesPanel.add(buttonPanel);
        buttonPanel.setAlignmentX(LEFT_ALIGNMENT);

        valuesPanel.setAlignmentX(LEFT_ALIGNMENT);
        namePanel.setAlignmentX(LEFT_ALIGNMENT);
        add(customValuesPanel, BorderLayout.SOUTH);
    }

    /**
     * Walks each child of the windowing tree that has a category key and reads its items list.
     * Each item with name, center and width becomes a WindowingValue, in the order
     * getChildrenItems iterates. The long values are cut to int by intValue, so a value outside
     * the int range wraps.
     */
    private Vector<WindowingValue> getPredefinedWindowingValues()
    {
        Vector<WindowingValue> retVector = new Vector<WindowingValue>();

        IConfigurationList categories = Config.impaxee.jvision.windowingTree.getList();
        for (Map.Entry<String, IConfigurationProvider> category : categories.getChildrenItems().entrySet())
        {
            if (!category.getValue().exists(CATEGORY_KEY))
            {
                continue;
            }
            IConfigurationList categoryItems = category.getValue().getList(ITEMS_KEY);
            for (Map.Entry<String, IConfigurationProvider> categoryItem : categoryItems.getChildrenItems().entrySet())
            {
                if (categoryItem.getValue().exists(NAME_KEY) && categoryItem.getValue().exists(CENTER_KEY) && categoryItem.getValue().exists(WIDTH_KEY))
                {
                    String itemName = categoryItem.getValue().getString(NAME_KEY);
                    Long center = categoryItem.getValue().getLong(CENTER_KEY);
                    Long width = categoryItem.getValue().getLong(WIDTH_KEY);
                    WindowingValue winVal = new WindowingValue(itemName, center.intValue(), width.intValue());
                    retVector.add(winVal);
                }
            }
        }
        return retVector;
    }

    /**
     * Mirrors the row selection into the spinners. lastSelectedWindowingValue is the entry whose
     * values the spinners currently show; it is null when no row is selected.
     */
    private class WindowingValuesTable extends JTable
    {
        private WindowingValue lastSelectedWindowingValue;

        /**
         * Construct the JTable
         */
        public WindowingValuesTable()
        {
            super();
            ComponentFactory.instance.scaleFont(this);
            ComponentFactory.instance.scaleFont(getTableHeader());
            // Scales the row height together with the font, so that enlarged text is not clipped.
            setRowHeight(GUI.getScaledDiagnosticInt(getRowHeight()));
        }

        @Override
        public void valueChanged(ListSelectionEvent e)
        {
            // A selected row of -1 means there is no selection, which is treated the same as a
            // null entry.
            WindowingValue winVal = getSelectedRow() < 0 ? null : (WindowingValue) (getModel()).getValueAt(getSelectedRow(), 1);
            // Stores the spinners into the entry being left before the new one overwrites them.
            // Without this, spinner edits would be lost on each selection change.
            if (lastSelectedWindowingValue != null)
            {
                storeValuesTo(lastSelectedWindowingValue);
            }
            if (winVal == null)
            {
                lastSelectedWindowingValue = null;
                super.valueChanged(e);
                return;
            }
            // Clearing first means the combo never keeps the previous row's preset. Selecting
            // winVal afterwards can fire ComboBoxAction, which reads the row that is now selected.
            name.setSelectedItem(null);
            spinnerCenter.setValue(winVal.getCenter());
            // The spinner minimum is 0, so the width is shown as its absolute value. For example,
            // a stored width of -400 shows as 400, and storeValuesTo later writes back +400.
            spinnerWidth.setValue(winVal.getWidth() < 0 ? -winVal.getWidth() : winVal.getWidth());
            name.setSelectedItem(winVal);
            // Set after the spinners are loaded, so the next selection change stores into this
            // entry.
            lastSelectedWindowingValue = winVal;
            super.valueChanged(e);
        }
    }

    private class ButtonResetAction extends AbstractAction
    {
        public ButtonResetAction()
        {
            super(Messages.getString("WINDOWINGVALUES_BUTTONLABEL_RESET"));  //$NON-NLS-1$

        }

        public void actionPerformed(ActionEvent e)
        {

            int selectedRow = table.getSelectedRow();
            // With no selection there is nothing to reset.
            if (selectedRow == -1)
            {
                return;
            }
            // The manager resets by index, so table row n must be manager list entry n. The entry
            // is then read back through the model so the spinners show its values after the reset.
            WindowingValuesManager.instance.resetWindowingValues(selectedRow);
            WindowingValue winValue = (WindowingValue) (table.getModel()).getValueAt(selectedRow, 1);
            // Ties the spinners to the entry now at this row, so the next selection change stores
            // into it.
            table.lastSelectedWindowingValue = winValue;
            table.revalidate();
            table.repaint();
            // The preset no longer describes the reset values, so the combo is cleared. Its null
            // selection makes ComboBoxAction return.
            name.setSelectedItem(null);
            spinnerCenter.setValue(winValue.getCenter());
            spinnerWidth.setValue(winValue.getWidth() < 0 ? -winValue.getWidth() : winValue.getWidth());
        }
    }

    private class ComboBoxAction extends AbstractAction
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            WindowingValue selPredefinedWindowing = (WindowingValue) name.getSelectedItem();
            // Null after the combo is cleared by valueChanged, by reset, or by the initial -1
            // index.
            if (selPredefinedWindowing == null)
            {
                return;
            }
            spinnerCenter.setValue(selPredefinedWindowing.getCenter());
            spinnerWidth.setValue(selPredefinedWindowing.getWidth() < 0 ? -selPredefinedWindowing.getWidth() : selPredefinedWindowing.getWidth());

            // Link name changed only, if the user did not change name directly.
            WindowingValue selWindowingPreset = getSelectedWindowingValue();
            // The table model sets isNameSpecifiedByUser when a name is typed into column 1, so a
            // typed name is never replaced by a preset's name.
            if (selWindowingPreset != null && !selWindowingPreset.isNameSpecifiedByUser())
            {
                selWindowingPreset.setName(selPredefinedWindowing.getName());
                // Repaints so column 1 shows the new name.
                table.repaint();
            }
        }
    }

    /**
     * Pushes text typed into the spinner's field into its model before getValue is read. Otherwise
     * a value typed without Enter or a focus change would be ignored. Editors that are not
     * DefaultEditor are not committed.
     */
    private void commitEdit(JSpinner spinner)
    {
        JComponent editor = spinner.getEditor();
        if (editor instanceof JSpinner.DefaultEditor)
        {
            JSpinner.DefaultEditor defaultEditor = (JSpinner.DefaultEditor) editor;
            try
            {
                defaultEditor.commitEdit();
            }
            catch (ParseException e)
            {
                // Edited value is invalid, spinner.getValue() will return the last valid value
            }
        }
    }

    /**
     * Commits both spinner fields and then copies their values into the entry. The casts rely on
     * the spinners holding Integer values, as their models were created with.
     */
    private void storeValuesTo(WindowingValue windowingValue)
    {
        commitEdit(spinnerCenter);
        commitEdit(spinnerWidth);
        windowingValue.setCenter((Integer) spinnerCenter.getValue());
        windowingValue.setWidth((Integer) spinnerWidth.getValue());
    }

    /**
     * Used by the dialog's OK. It first stops any open name edit so the typed text reaches the
     * model's setValueAt, then stores the spinners into the selected entry. Without a selection it
     * does nothing.
     */
    public void saveCurrentlySelected()
    {
        int index = table.getSelectedRow();
        if (index > -1)
        {
            CellEditor ce = table.getCellEditor();
            if (ce != null)
            {
                ce.stopCellEditing();
            }
            WindowingValue windowingValue = valuesList.getValue(index);
            storeValuesTo(windowingValue);
        }
    }

    /**
     * Reads the selected row's entry straight from valuesList, taking row n to be list entry n.
     * Returns null when no row is selected.
     */
    private WindowingValue getSelectedWindowingValue()
    {
        int index = table.getSelectedRow();
        if (index > -1)
        {
            return (valuesList.getValue(index));
        }
        return null;
    }
}
