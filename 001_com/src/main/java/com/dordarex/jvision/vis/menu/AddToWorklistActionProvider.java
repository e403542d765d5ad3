/*
 * Supplies the actions that add data to a worklist: one action per Type, a group action over them,
 * and an action that reuses the worklists chosen last. Each action ends in performImpl. Unless
 * worklists are passed in, performImpl asks the user through WorklistChooser and records the
 * choice in lastWorklistCtxs. It then finds the data objects for the type and hands the add to the
 * ADD_TO_WORKLIST IPerform. lastWorklistCtxs is the state shared by the actions of one provider
 * instance: performImpl writes it, and the last-used action reads it.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.base.data.action.DataActionFactory;
import com.renvorio.pacs.base.data.action.IDataAction;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.data.shared.worklist.IWorklistContext;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;
import com.renvorio.pacs.impaxee.data.fetcher.IPerform;
import com.renvorio.pacs.impaxee.data.fetcher.IStore;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.impaxee.sessions.gui.WorklistChooser;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;

public class AddToWorklistActionProvider implements PActionProvider {

    private static final String ID_PREFIX = "ADD_WORKLIST_";
    public static final String ADD_TO_LAST = "ADD_TO_LAST_USED_WORKLIST";
    public static final String WORKLIST_GROUP = PAction.WORKFLOW_HANDLING_GROUP;
    public static final String WORKLIST_GROUP_ID = "Einer Arbeitsliste hinzufügen";
    private static ALogger log = ALogger.getLogger(AddToWorklistActionProvider.class);

    /**
     * Each constant decides which data objects findDataObjects returns, and it forms the action's
     * ID and message keys.
     */
    private enum Type {
        ADD_STUDY_GROUP,
        ADD_STUDY,
        ADD_SEQUENCE,
        ADD_SEQUENCE_SELECTED_IMAGES,
        ADD_IMAGE,
        ADD_ALL_FLAGGED_IMAGES
    }

    /**
     * Holds the worklists of the last confirmed selection. It is null until a selection is first
     * confirmed.
     */
    private Collection<IWorklistContext> lastWorklistCtxs = null;

    @Override
    public List<PAction> getActions() {
        // Adds one action per Type, six in all, followed by the group and last-used actions, so
        // eight actions are returned.
        List<PAction> actions = new ArrayList<>();
        for (Type el : Type.values()) {
            actions.add(new AddToWorklistAction(el));
        }

        actions.add(new AddToWorklistGroupAction(actions));

        // Add action to insert the current selected study into
        // the previously used worklist

        actions.add(new AddStudyToLastUsedWorklistAction());

        return actions;
    }

    private boolean isAvailableImpl() {
        // Available only when a data action with code ADD_TO_WORKLIST exists and reports itself
        // allowed.
        IDataAction action = DataActionFactory.getInstance().getActionForCode("ADD_TO_WORKLIST");
        if (action == null) {
            return false;
        }

        return action.isAllowed();
    }

    private Collection<? extends IDataObject> findDataObjects(Type type) {
        Collection<? extends IDataObject> data;
        // Every type except ADD_SEQUENCE_SELECTED_IMAGES reads this last-modified view.
        VisData vis = VisData.getLastModified();

        switch (type) {
            case ADD_STUDY_GROUP:
                data = vis.getParent().getDisplaySet().getStudyGroup().getStudies();
                break;
            case ADD_STUDY:
                // ADD_STUDY adds the frame's grandparent, and ADD_SEQUENCE adds its parent.
                data = Collections.singletonList(vis.getFrameData().getParent().getParent());
                break;
            case ADD_SEQUENCE:
                data = Collections.singletonList(vis.getFrameData().getParent());
                break;
            case ADD_SEQUENCE_SELECTED_IMAGES:
                List<VisData> visData = AbstractPDataAction.getVisDatas(PDataScope.SelectedImages);
                // No selection yields an empty collection, which performImpl then logs as having
                // no data objects.
                if (visData == null) {
                    data = Collections.emptyList();
                } else {
                    data = visData.stream().map(VisData::getFrameData).collect(Collectors.toList());
                }
                break;
            case ADD_IMAGE:
                data = Collections.singletonList(vis.getView().getFrameData());
                break;
            case ADD_ALL_FLAGGED_IMAGES:
                data = collectFlaggedImages(vis);
                break;
            default:
                data = Collections.emptyList();
        }
        return data;
    }

    private Collection<IDataObject> collectFlaggedImages(VisData vis) {
        Collection<IDataObject> data = new ArrayList<>();

        // Only images of the last-modified view's study are collected.
        String studyUID = vis.getFrameData().getParent().getParent().getStudyInstanceUID();

        // Scans the views of every display. A frame shown in several views is added once per view.
        for (VisDisplay2 display : JVision2.getMainFrame().getDisplays()) {
            List<VisData> allImages = display.getVis();
            if (allImages != null) {
                for (VisData vd : allImages) {

                    if (!studyUID.equals(vd.getStudyData().getStudyInstanceUID())) {
                        continue;
                    }

                    IFrameObjectData fod = vd.getFrameData();
                    // Only the ForConference key image type counts here.
                    if (!fod.getKeyImageInfo().isMarked(KeyImageType.ForConference)) {
                        continue;
                    }

                    data.add(fod);
                }
            }
        }

        return data;
    }

    private boolean performImpl(Type type, Collection<IWorklistContext> worklists) {
        final IStore store = DataManager.getInstance().getDataStore();
        // Stays OK_OPTION when worklists are passed in, so no dialog is shown. Otherwise the
        // dialog's result replaces it.
        String result = "OK_OPTION"; // if worklist selection is contained
        // in "worklists" no user interaction
        // is needed

        if (worklists != null && worklists.isEmpty()) {
            // An empty collection is treated like null, so the user is asked to choose.
            worklists = null;
        }

        if (worklists == null) {
            // Show worklist selection dialog
            List<IWorklistContext> wrkCtxs = new ArrayList<>(store.getAvailableWorklistContexts());

            WorklistChooser wrkChooser = new WorklistChooser(JVision2.getMainFrame(), wrkCtxs, null);
            result = wrkChooser.getDialogResult();

            worklists = wrkChooser.getSelectedWorklistContexts();
        }

        // Any result other than OK_OPTION skips the add and still returns true.
        if ("OK_OPTION" == result) {

            // Copied to a final local because worklists is reassigned above, and the anonymous
            // Runnable can only capture effectively final variables.
            final Collection<IWorklistContext> selWrkCtxs = worklists;

            // The selection is recorded before the checks below, so it becomes the last used one
            // even when the add then fails.
            lastWorklistCtxs = selWrkCtxs;

            final IPerform perform = DataManager.getInstance().getDataPerform("ADD_TO_WORKLIST");
            if (perform == null) {
                log.warn("Performing action ADD_TO_WORKLIST failed: No IPerform implementation found!");
                return false;
            }

            final Collection<? extends IDataObject> dataObjects = findDataObjects(type);
            // This check and the missing IPerform are the only cases that return false.
            if (CollectionUtils.isEmpty(dataObjects)) {
                log.warn("Perform action ADD_TO_WORKLIST failed: No data-objects found!");
                return false;
            }

            // The add runs in the Runnable given to EventUtil.invokeNotOnEDT, with the main frame
            // and the chosen worklists as its context.
            EventUtil.invokeNotOnEDT(new Runnable() {

                @Override
                public void run() {
                    perform.perform(new IPerform.DefaultPerformContext(JVision2.getMainFrame(), selWrkCtxs),
                            dataObjects);
                }
            });
        }

        return true;
    }

    private static class AddToWorklistGroupAction extends CompoundAbstractPAction {

        public AddToWorklistGroupAction(List<PAction> actions) {
            init(actions);
        }

        @Override
        public boolean isUpdatingListeners() {
            return false;
        }

        @Override
        public String getCaption() {
            return Messages.getString("ACTIONGROUP_WORKLIST");
        }

        @Override
        public String getName() {
            return Messages.getString("ACTIONGROUP_WORKLIST");
        }

        @Override
        public String getGroupName() {
            return WORKLIST_GROUP;
        }

        @Override
        public String getID() {
            return WORKLIST_GROUP_ID;
        }

    }

    private class AddToWorklistAction extends AbstractPAction {

        private Type type;

        public AddToWorklistAction(Type type) {
            this.type = type;
        }

        @Override
        public boolean isAvailable() {
            return isAvailableImpl();
        }

        @Override
        protected boolean isEnabledImpl() {
            VisData lastModified = VisData.getLastModified();
            if (lastModified == null) {
                return false;
            }
            switch (type) {
                case ADD_STUDY_GROUP:
                    // The study group action needs the view's study group to be grouped.
                    return lastModified.getParent().getDisplaySet().getStudyGroup().isGrouped();
                case ADD_ALL_FLAGGED_IMAGES:
                    // Flagged images are offered only when ForConference is among the study's
                    // modified key image types.
                    KeyImageType[] modifiedTypes = lastModified.getStudyData().getKeyImageManager().getModifiedTypes();
                    return ArrayUtils.contains(modifiedTypes, KeyImageType.ForConference);
                default:
                    return true; // value of "true" is enough here, FrameObjectData
                    // check follows on action execution...
            }
        }

        @Override
        public String getCaption() {
            // Example: ADD_STUDY looks up "ACTION_ADD_STUDY_TO_WORKLIST", and getName uses the
            // same key with "_NAME" appended.
            return Messages.getString("ACTION_" + type.name() + "_TO_WORKLIST");
        }

        @Override
        public String getName() {
            return Messages.getString("ACTION_" + type.name() + "_TO_WORKLIST_NAME");
        }

        @Override
        public String getGroupName() {
            return WORKLIST_GROUP;
        }

        @Override
        public KeyShortcut getDefaultShortcut() {
            // Only the study action gets a default shortcut, the A key with no modifier.
            if (type == Type.ADD_STUDY) {
                return new KeyShortcut(KeyEvent.VK_A);
            } else {
                return null;
            }
        }

        @Override
        public String getID() {
            // Example: ADD_STUDY gives "ADD_WORKLIST_ADD_STUDY".
            return ID_PREFIX + type.name();
        }

        @Override
        public String getToolTipText() {
            return null;
        }

        @Override
        public boolean perform(Component uiComponent) {
            notifyActionPerformed();

            // Passing null worklists always opens the selection dialog.
            return performImpl(type, null);
        }
    }

    // Action "add study of current display to last used worklist"
    private class AddStudyToLastUsedWorklistAction extends AbstractPAction {

        public AddStudyToLastUsedWorklistAction() {
        }

        @Override
        public String getCaption() {
            return Messages.getString("ACTION_ADD_TO_LAST_USED_WORKLIST");
        }

        @Override
        public String getName() {
            return Messages.getString("ACTION_ADD_TO_LAST_USED_WORKLIST_NAME");
        }

        @Override
        public String getGroupName() {
            return WORKLIST_GROUP;
        }

        @Override
        public String getID() {
            return ADD_TO_LAST;
        }

        @Override
        @SuppressWarnings("deprecation")
        public KeyShortcut getDefaultShortcut() {
            // Alt+A, which is the study action's key with Alt added.
            return new KeyShortcut(KeyEvent.VK_A, InputEvent.ALT_MASK);
        }

        @Override
        public String getToolTipText() {
            return Messages.getString("ACTION_ADD_TO_LAST_USED_WORKLIST_DESCRIPTION");
        }

        @Override
        public boolean perform(Component uiComponent) {
            notifyActionPerformed();

            // Action "Add current study to previously used worklist"

            return performImpl(Type.ADD_STUDY, lastWorklistCtxs);
        }
    }

}
