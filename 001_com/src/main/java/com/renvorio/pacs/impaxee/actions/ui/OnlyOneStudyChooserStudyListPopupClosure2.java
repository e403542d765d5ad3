/*
 * Turns a left mouse press on the popup's study list into a study selection, but only when the
 * press lands on the row that is already selected, so clicking the same row again re-sends a
 * choice that a selection change would not report.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.dordarex.base.data.IStudyData;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class OnlyOneStudyChooserStudyListPopupClosure2
extends MouseAdapter {
    final OnlyOneStudyChooser.StudyListPopup popup;
    private final OnlyOneStudyChooser.StudySelectionListener selectionListener;

    OnlyOneStudyChooserStudyListPopupClosure2(OnlyOneStudyChooser.StudyListPopup studyListPopup, OnlyOneStudyChooser.StudySelectionListener studySelectionListener) {
        this.popup = studyListPopup;
        this.selectionListener = studySelectionListener;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (this.selectionListener != null && SwingUtilities.isLeftMouseButton(e)) {
            // locationToIndex gives -1 for an empty list, which the index check below rejects.
            int index = this.popup.list.locationToIndex(e.getPoint());
            // a click on the already selected entry confirms the selection again
            if (index >= 0 && index == this.popup.list.getSelectedIndex()) {
                this.selectionListener.studySelected((IStudyData)this.popup.list.getModel().getElementAt(index));
            }
        }
    }
}
