/*
 * Presents a WindowingValueList as two table columns. Column 0 is a read-only function-key label
 * made from the row number, and column 1 is the editable WindowingValue itself. The row count
 * follows the list size, and a null list gives zero rows. Typed text renames the entry and flags
 * the name as user-specified. That flag stops the panel's preset combo from renaming the entry.
 */
package com.dordarex.jvision.main.windowing.gui;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.main.windowing.WindowingValue;
import com.dordarex.jvision.main.windowing.WindowingValueList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.DefaultTableModel;

public class WindowingValuesTableModel extends DefaultTableModel implements PropertyChangeListener
{
    WindowingValueList valuesList;

    public WindowingValuesTableModel(WindowingValueList valuesList)
    {
        super();
        this.valuesList = valuesList;
        valuesList.addPropertyChangeListener(this);
    }

    public String getColumnName(int column)
    {
        if (column == 0)
        {
            return Messages.getString("WINDOWINGVALUES_COLUMN_SHORTCUT"); //$NON-NLS-1$
        }
        else if (column == 1)
        {
            return Messages.getString("WINDOWINGVALUES_COLUMN_NAME"); //$NON-NLS-1$
        }
        else
        {
            return super.getColumnName(column);
        }
    }

    public int getColumnCount()
    {
        // Fixed at two columns. getColumnName and isCellEditable fall back to the superclass for
        // any other index.
        return 2;
    }

    public void setValueAt(Object aValue, int row, int column)
    {
        if (valuesList == null)
        {
            return;
        }
        // Text from column 1's editor arrives as a String. It renames the entry and sets the user
        // flag so that ComboBoxAction leaves the name alone. A WindowingValue replaces the whole
        // entry, and any other type is ignored.
        if (aValue instanceof String)
        {
            (valuesList.getValue(row)).setName((String) aValue);
            (valuesList.getValue(row)).setNameSpecifiedByUser(true);
        }
        else if (aValue instanceof WindowingValue)
        {
            valuesList.set(row, (WindowingValue) aValue);
        }
    }

    public boolean isCellEditable(int row, int column)
    {
        if (column == 0)
        {
            return false;
        }
        else if (column == 1)
        {
            return true;
        }
        else
        {
            return super.isCellEditable(row, column);
        }
    }

    public int getRowCount()
    {
        if (valuesList == null)
        {
            return 0;
        }
        else
        {
            return valuesList.getSize();
        }
    }

    public Object getValueAt(int row, int column)
    {
        if (column == 0)
        {
            // Row 0 gives F1 and row 11 gives F12. The label depends only on position, so it
            // follows an entry if the list is reordered.
            return "F" + (row + 1); //$NON-NLS-1$
        }
        if ((column == 1) && (valuesList != null))
        {
            // Returns the entry itself, which the table's default renderer displays through its
            // toString.
            return valuesList.getValue(row);
        }
        else
        {
            return super.getValueAt(row, column);
        }
    }

    public void propertyChange(PropertyChangeEvent e)
    {
    }
}
