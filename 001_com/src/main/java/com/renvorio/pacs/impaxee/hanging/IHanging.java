package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;
import com.renvorio.pacs.impaxee.save.IGUIElement;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortDisplaySetListener;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntimeProvider;
import com.dordarex.base.data.IStudyData;

import java.util.List;

import javax.swing.Icon;

/**
 * Common representation of a hanging, i.e. a combination of studies arranged in display sets.
 *
 * Also contains all GUI elements necessary for a viewports display fragment.
 *
 * @see ISinglePatientHanging
 * @see IMultiplePatientHanging
 */
public interface IHanging extends ISplitAndSortDisplaySetListener, ISplitAndSortRuntimeProvider, IGUIElement {

    /**
     * @return name of this hanging, may be seen on the user interface
     */
    @Override
    String getVisibleName();

    /**
     * No hint by default; implementations may override it.
     */
    default String getVisibleHint() {
        return null;
    }

    /**
     * Used to look up a hanging in IPatientRepresentation.getHanging(String) and removeHanging.
     */
    String getIdentifier();

    /**
     * Returns the display sets belonging to this hanging.
     * The display sets are sorted according to the loaded snapshot.
     *
     * @see SnapshotModel#getSelectedSnapshot()
     *
     * @return A list of all display sets belonging to this hanging.
     */
    List<IDisplaySet> getDisplaySets();

    /** Return the container associated to this hanging */
    IStudyContainer getStudyContainer();

    /**
     * Returns the snapshot model.
     * A snapshot defines which display sets are being displayed at what coordinates.
     *
     * @return The snapshot model for this hanging.
     * @see SnapshotModel#getSelectedSnapshot()
     * @see SnapshotModel#getSelectedIndex()
     */
    SnapshotModel getSnapshotModel();

    /**
     * This action method is invoked whenever one of the available snapshots has changed.
     * The display sets managed by this hanging are updated according to the selected snapshot.
     */
    void onSnapshotAction();

    /**
     * @return An icon which can be displayed in the GUI.
     */
    @Override
    Icon getIcon();

    /**
     * Tells which kind of hanging this is.
     */
    HangingType getHangingType();

    /**
     * Notifies this hanging that a study has been removed from the workspace.
     * Any display set contained in this hanging will be deleted at the first suitable time instant.
     *
     * @param studyData The study data being removed from the viewer workspace.
     */
    void notifyStudyRemoved(IStudyData studyData);

    /**
     * Notifies this hanging that a study group has been removed from the workspace.
     * Any display set being part of the study group will be deleted at the first suitable time instant.
     *
     * @param studyGroup The study group data being removed from the viewer workspace.
     */
    void notifyStudyGroupRemoved(IStudyDataGroup studyGroup);

    /**
     * Provides functionality to select snapshots and to perform common actions like adding, removing, etc.
     */
    interface SnapshotModel {

        /**
         * Index into this model's snapshot list, matching get(int) and size().
         */
        int getSelectedIndex();

        AbstractSnapshotRuntime getSelectedSnapshot();

        void select(int index);

        /**
         * Selects by instance; indexOf gives the matching position.
         */
        void select(AbstractSnapshotRuntime snapshot);

        void addListener(Listener listener);

        void removeListener(Listener listener);

        int size();

        AbstractSnapshotRuntime get(int index);

        AbstractSnapshotRuntime get(String name);

        int indexOf(AbstractSnapshotRuntime snapshot);

        void insertAt(int index, AbstractSnapshotRuntime snapshot);

        void add(AbstractSnapshotRuntime snapshot);

        /**
         * remove returns the removed snapshot; delete drops it without returning it.
         */
        AbstractSnapshotRuntime remove(int index);

        void delete(int index);

        /**
         * Creates a new snapshot instance for the hanging protocol attached to the {@link IHanging}.
         *
         * @return A new {@link AbstractSnapshotRuntime} instance.
         */
        AbstractSnapshotRuntime newInstance();

        /**
         * Updates one of the snapshots contained in this model.
         * The snapshot to be updated must be currently selected.
         * This method will replace the snapshot at the specified index.
         *
         * @param index The index of the snapshot to be replaced/updated.
         */
        void update(int index);

        /**
         * Listeners are told about additions, removals, updates and selection changes, each with
         * the affected index.
         */
        interface Listener {

            void snapshotAdded(int index, AbstractSnapshotRuntime snapshot);

            void snapshotRemoved(int index);

            void snapshotUpdated(int index);

            /**
             * Passes both old and new indices so listeners can update the previous selection too.
             */
            void snapshotSelected(int oldIndex, int newIndex);

        }

    }

}
