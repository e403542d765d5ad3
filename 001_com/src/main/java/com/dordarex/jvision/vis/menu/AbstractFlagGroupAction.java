/*
 * Bundles the actions for one key image type into a single menu group: the image flagging action,
 * one flagging action per FlaggingActionProvider.Type, and a print action. The flagging actions
 * are fetched from PActionRegistry by the IDs FlaggingActionProvider builds for the type, while
 * the print action is created here. Printing gathers the key images of every study of the patient
 * in the last-modified view. It hands them to PrintUtils together with the open views of those
 * images.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.PrintUtils;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Grouping actions to flag (mark) data objects with a key image type and to
 * print the flagged images.
 */
public class AbstractFlagGroupAction extends CompoundAbstractPAction {

    /**
     * The key image type this group serves. It supplies the caption and the group ID.
     */
    private KeyImageType type;

    private static class PrintFlaggedImagesAction extends AbstractPAction {

        /**
         * The print action has this same ID for every key image type.
         */
        public static final String ID = "PRINT_KEY_IMAGES";
        private KeyImageType type;

        public PrintFlaggedImagesAction(KeyImageType type) {
            this.type = type;
        }

        @Override
        public boolean isAvailable() {
            return PrintUtils.isPrintingAvailable();
        }

        @Override
        protected boolean isEnabledImpl() {
            // Enabled only while at least one study of the current patient has key images of this
            // type.
            return hasKeyImages(type);
        }

        @Override
        public String getCaption() {
            return Messages.getString("PRINT");
        }

        @Override
        public String getName() {
            return Messages.getString("PRINT");
        }

        @Override
        public String getGroupName() {
            return WORKFLOW_HANDLING_GROUP;
        }

        @Override
        public String getID() {
            return ID;
        }

        @Override
        public String getToolTipText() {
            return null;
        }

        @Override
        public boolean perform(Component uiComponent) {
            notifyActionPerformed();

            // get current patient
            VisData lastModified = VisData.getLastModified();
            // Without a last-modified view there is no current patient, so nothing is printed and
            // false is returned.
            if (lastModified != null) {
                IPatientData patient = lastModified.getPatientData();
                // the flagged images of all studies of the current patient
                List<IFrameObjectData> frames = new ArrayList<>();
                // A null study collection leaves frames empty, so only the views kept below are
                // printed.
                Collection<IStudyData> studies = patient.getStudies();
                if (studies != null) {
                    for (IStudyData study : studies) {
                        frames.addAll(study.getKeyImageManager().getKeyImages(type));
                    }
                }

                // update the list of VisData with currently performed manual flags
                List<VisData> data = JVision2.getMainFrame().getAllVisDatas();
                if (data != null) {
                    for (Iterator<VisData> it = data.iterator(); it.hasNext();) {
                        VisData d = it.next();

                        // Views of other patients, and views whose frame is not flagged, are
                        // dropped from the list handed to print; for the rest, their frame is
                        // removed from frames so it is not printed twice.
                        if (!d.getPatientData().equals(patient) || !d.getFrameData().getKeyImageInfo().isMarked(type)) {
                            it.remove();
                        } else {
                            frames.remove(d.getFrameData());
                        }
                    }
                }
                // Prints the kept views together with the flagged frames that no kept view shows.
                // The third argument is passed as null.
                PrintUtils.print(data, frames, null);
                return true;
            } else {
                return false;
            }
        }

        private static boolean hasKeyImages(KeyImageType type) {
            // getStudies gives an empty list when there is no view or patient, so the loop ends at
            // once with false.
            Collection<IStudyData> studies = getStudies();
            for (IStudyData study : studies) {
                List<IFrameObjectData> keyImages = study.getKeyImageManager().getKeyImages(type);
                // A null or empty key image list counts as none. The first study with any key
                // image ends the search.
                if (keyImages != null && !keyImages.isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        private static Collection<IStudyData> getStudies() {
            VisData vis = VisData.getLastModified();
            if (vis != null) {
                IPatientData patient = vis.getPatientData();
                if (patient != null) {
                    return patient.getStudies();
                }
            }
            return Collections.emptyList();
        }

    }

    public AbstractFlagGroupAction(KeyImageType type) {
        this.type = type;
        List<PAction> actions = new ArrayList<>();

        // flag execution action
        actions.add(PActionRegistry.getAction(FlaggingActionProvider.getIDForImageFlagging(type)));

        // flag actions
        for (FlaggingActionProvider.Type el : FlaggingActionProvider.Type.values()) {
            // Adds one registry action per flagging type, in the order of Type.values().
            actions.add(PActionRegistry.getAction(FlaggingActionProvider.getIDForFlagging(type, el)));
        }

        // print action
        actions.add(new PrintFlaggedImagesAction(type));
        // The group's members follow the order built above: image flagging, then per-type
        // flagging, then print.
        init(actions);
    }

    @Override
    public String getCaption() {
        return type.getDescription();
    }

    @Override
    public String getGroupName() {
        return WORKFLOW_HANDLING_GROUP;
    }

    @Override
    public String getID() {
        // Example: a type whose name() is "ForConference" gives "FLAG_GROUP_ForConference".
        return getIDOfGroupAction(type);
    }

    private static final String ID_PREFIX = "FLAG_GROUP_";

    public static String getIDOfGroupAction(KeyImageType type) {
        return ID_PREFIX + type.name();
    }

    /**
     * Keeps the caption-, enabled-, ... settings of this group-action from being
     * updated when the selection of the actions it is listening to changes.
     */
    @Override
    public boolean isUpdatingListeners() {
        return false;
    }

}
