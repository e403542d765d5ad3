/*
 * Forwards every selection change in the study list popup to an optional listener, passing
 * whatever study the list model reports as selected at that moment.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class OnlyOneStudyChooserStudyListPopupClosure
implements ListSelectionListener {
    final OnlyOneStudyChooser.StudyListPopup popup;
    private final OnlyOneStudyChooser.StudySelectionListener selectionListener;
    private final OnlyOneStudyChooser.StudyListModel listModel;

    OnlyOneStudyChooserStudyListPopupClosure(OnlyOneStudyChooser.StudyListPopup studyListPopup, OnlyOneStudyChooser.StudySelectionListener studySelectionListener, OnlyOneStudyChooser.StudyListModel studyListModel) {
        this.popup = studyListPopup;
        this.selectionListener = studySelectionListener;
        this.listModel = studyListModel;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // The event's details are unused; with no listener the change is ignored, otherwise the
        // model is asked for the current study each time.
        if (this.selectionListener != null) {
            this.selectionListener.studySelected(this.listModel.getSelectedStudy());
        }
    }
}
