/*
 * Holds one row of the study table: a study group, its open and active flags, and a text helper
 * created once from the group for rendering. Collapse state, the key-image display set and the
 * prior index are looked up from singletons on each call, so they follow the current selection
 * rather than the state at construction. Equality and hash code use only the group identifier, so
 * rows for the same identifier are equal whatever their flags.
 */
package com.dordarex.jvision.patinfo.studies;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.keyimages.KeyImageStudyExpansion;
import com.dordarex.jvision.patinfo.DataSelectionManager;

class StudyTableData {

    private IStudyDataGroup studyDataGroup;

    private StudyTextHelper textHelper;

    private boolean open;

    private boolean active;

    StudyTableData(IStudyDataGroup studyDataGroup, boolean open) {
        super();
        this.studyDataGroup = studyDataGroup;
        this.open = open;
        this.active = false;
        this.textHelper = StudyTextHelper.create(studyDataGroup);
    }

    public IStudyDataGroup getStudy() {
        return studyDataGroup;
    }

    boolean isGrouped() {
        return studyDataGroup.isGrouped();
    }

    /**
     * Looked up through the currently selected patient on each call; null when no patient is
     * selected.
     */
    public IDisplaySet getKODisplaySet() {
        final IPatientRepresentation patRep = DataSelectionManager.getInstance().getCurrentPatient();
        if (patRep != null) {
            return patRep.getDecompositionRuntime().getKeyImageDisplaySet(getStudy());
        }
        return null;
    }

    /**
     * Repeats the full lookup each time it is called.
     */
    boolean hasKODisplaySet() {
        return getKODisplaySet() != null;
    }

    @Override
    public String toString() {
        return getToolTipText();
    }

    /**
     * The active flag is passed to the helper, so the generated text changes when setActive is
     * called.
     */
    String getHtmlDescription(boolean highlight) {
        return textHelper.getDescription(active, highlight);
    }

    String getHtmlModalitiesAndDateTime(boolean highlight) {
        return textHelper.getModalitiesAndDateTime(active, highlight);
    }

    String getToolTipText() {
        return textHelper.getToolTipText();
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isCollapsable() {
        return KeyImageStudyExpansion.getInstance().isCollapsableOrExpandable(studyDataGroup);
    }

    public boolean isCollapsed() {
        return KeyImageStudyExpansion.getInstance().isCollapsed(studyDataGroup);
    }

    /**
     * Returns -1 when there is no active hanging or it has no study container; otherwise the
     * container's index for this group's identifier.
     */
    public int getPriorIndex() {
        IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
        if (hanging != null) {
            IStudyContainer container = hanging.getStudyContainer();
            if (container != null) {
                return container.getIndexOfStudyGroupByIdentifier(studyDataGroup.getIdentifier());
            }
        }
        return -1;
    }

    @Override
    public int hashCode() {
        // Matches equals, which also compares identifiers only; the identifier must be non-null
        // for both to work.
        return studyDataGroup.getIdentifier().hashCode();
    }

    @Override
    public boolean equals(Object paramObject) {
        if (paramObject instanceof StudyTableData) {
            return this.studyDataGroup.getIdentifier().equals(
                ((StudyTableData) paramObject).studyDataGroup.getIdentifier());
        }
        return false;
    }

}
