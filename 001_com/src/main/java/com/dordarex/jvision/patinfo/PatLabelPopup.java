/*
 * Builds the right-click menu for one patient label and turns each menu choice into a call on the
 * DataManager. The texts are fixed when the menu is built: the label's patient name and the
 * current patient's name are formatted into localized messages at that moment. The "remove all but
 * current" entry appears only when a current patient exists and more than one patient is loaded.
 * actionPerformed matches the event source against each stored item by identity.
 */
package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class PatLabelPopup implements ActionListener
{

    private JPopupMenu popup;
    private JMenuItem itemRemove;
    private JMenuItem itemRemoveAll;
    private JMenuItem itemRemoveAllButCurrentPatient;
    private JMenuItem itemSort;
    private PatLabel patLabel;

    PatLabelPopup(PatLabel patLabel)
    {
        this.patLabel = patLabel;
        // The patient name goes through PatScrollPane.formatPatientName, so a failing name lookup
        // shows "UNAVAILABLE" rather than throwing.
        this.itemRemove =
            ComponentFactory.instance.createMenuItem(MessageFormat.format(
                Messages.getString("SEQPANEL_POPUP_DELETE_PAT_WITH_CONTEXT"), PatScrollPane.formatPatientName(patLabel.getPatient())));
        this.itemRemoveAll =
            ComponentFactory.instance.createMenuItem(Messages.getString("SEQPANEL_POPUP_DELETE_ALL_PAT"));
        // Read once here: a later change of current patient does not update this menu's text. If
        // it is null, formatPatientName catches the resulting exception and the hidden item's text
        // becomes "UNAVAILABLE".
        IPatientRepresentation currentPatient = DataSelectionManager.getInstance().getCurrentPatient();
        this.itemRemoveAllButCurrentPatient =
            ComponentFactory.instance.createMenuItem(MessageFormat.format(
                Messages.getString("SEQPANEL_POPUP_DELETE_ALL_BUT_CURRENT_PATIENT"), PatScrollPane.formatPatientName(currentPatient)));
        this.itemSort =
            ComponentFactory.instance.createMenuItem(Messages.getString("SEQPANEL_POPUP_SORT_PAT"));

        this.popup = new JPopupMenu();
        this.popup.add(this.itemRemove);
        this.popup.add(this.itemRemoveAll);
        // For example, with exactly one patient loaded the count is 1 and only the remove,
        // remove-all and sort entries are shown.
        if (currentPatient != null && DataManager.getInstance().getPatientCount() > 1)
            this.popup.add(itemRemoveAllButCurrentPatient);

        this.popup.addSeparator();
        this.popup.add(this.itemSort);

        this.itemRemove.addActionListener(this);
        this.itemRemoveAll.addActionListener(this);
        // The listener is attached even when the item was not added to the menu, but an item that
        // is not shown cannot fire.
        this.itemRemoveAllButCurrentPatient.addActionListener(this);
        this.itemSort.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        // Sources are compared with ==, so only these four item instances trigger an action; any
        // other source does nothing.
        if (e.getSource() == this.itemRemove)
        {
            // The patient is removed by the key of its patient data, not by the representation
            // object.
            DataManager.getInstance().removePatient(patLabel.getPatient().getPatientData().getKey(), true, false);
        }
        else if (e.getSource() == this.itemRemoveAll)
        {
            DataManager.getInstance().removeAllPatients(true, false);
        }
        else if (e.getSource() == this.itemRemoveAllButCurrentPatient)
        {
            DataManager.getInstance().removeAllButCurrentPatient();
        }
        else if (e.getSource() == this.itemSort)
        {
            DataManager.getInstance().sortPatients();
        }
    }

    /**
     * The coordinates are relative to the given component, as JPopupMenu.show requires.
     */
    void show(Component c, int x, int y)
    {
        popup.show(c, x, y);
    }
}
