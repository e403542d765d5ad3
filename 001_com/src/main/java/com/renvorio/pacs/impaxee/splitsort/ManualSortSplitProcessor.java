/*
 * Drives manual re-splitting and re-sorting from one shared instance. splitAndSortDialog shows a
 * dialog for a display set and hands its result to the preset type. applyManualSplitAndSort clears
 * the displays showing a study group, re-splits that study through the active hanging's runtime,
 * and re-activates the hanging. changeImageSort reorders one display set's frames with a
 * caller-supplied sorter and publishes the result as a replacement through DataManager.
 */
package com.renvorio.pacs.impaxee.splitsort;

import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.impl.HangingFactory;
import com.renvorio.pacs.impaxee.splitsort.gui.AdvancedManualSplitAndSortDialog;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.impaxee.splitsort.model.ManualSplitAndSortPresetsType;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.renvorio.pacs.impaxee.splitsort.runtime.FrameContainer;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.Collections;

public class ManualSortSplitProcessor {
   
    /**
     * sort returns nothing, so implementations must reorder the given array in place;
     * changeImageSort reads that same array afterwards.
     */
    public interface IFrameSorter {
        public void sort(IFrameObjectData[] frames);
    }
    
    private static ManualSortSplitProcessor instance = new ManualSortSplitProcessor();
    
    public static ManualSortSplitProcessor getInstance() {
        return instance;
    }
    
    public void splitAndSortDialog(IDisplaySet baseDisplaySet, ManualSplitAndSortPresetsType type) {
        AdvancedManualSplitAndSortDialog dlg = new AdvancedManualSplitAndSortDialog(JVision2.getMainFrame(), baseDisplaySet.getSplitAndSortRuntime(), type);
        
        dlg.setVisible(true);
        SplitAndSort splitAndSort = dlg.getReturn();
        type.applyManualSplitAndSort(baseDisplaySet, splitAndSort);
    }
    
    public void applyManualSplitAndSort(IStudyDataGroup group, SplitAndSort splitAndSort) {
        // A null SplitAndSort leaves the displays and the hanging untouched.
        if (splitAndSort != null) {
            IPatientRepresentation pr = DataSelectionManager.getInstance().getCurrentPatient();
            IHanging activeHanging = pr.getActiveHanging();
            // Displays are cleared before the study is re-split. The hanging is then set to null
            // on the patient and activated again through DataSelectionManager with the same
            // object.
            clearDisplays(group);
            activeHanging.getSplitAndSortRuntime().splitAndSortSingleStudy(group, splitAndSort);
            pr.setActiveHanging(null);
            DataSelectionManager.getInstance().setActiveHanging(pr, activeHanging, true, true);
        }
    }

    
    private void clearDisplays(IStudyDataGroup group) {
        // The finally block lifts the last-modified block even if clearing a display throws.
        VisData.blockLastModifiedChange(true);
        try {
            for (VisDisplay2 vd : JVision2.getMainFrame().getAllDisplays()) {
                if (group.equals(getCurrentStudyGroupForDisplay(vd))) {
                    vd.clear(false, false);
                }
            }
        }
        finally {
            VisData.blockLastModifiedChange(false);
        }
    }
    
    private IStudyDataGroup getCurrentStudyGroupForDisplay(VisDisplay2 vd) {
        // Empty displays, and display sets without a frame, yield null. Null never equals the
        // group, so clearDisplays leaves those displays alone.
        if (vd.hasData()) {
            IDisplaySet displaySet = vd.getData().getDisplaySet();
            if (displaySet != null && displaySet.getOneObject() != null) {
                return displaySet.getStudyGroup();
            }
        }
        return null;
    }
    
    public void changeImageSort(IDisplaySet displaySet, IFrameSorter sorter) {
        // The runtime comes from the current patient, not from the display set being changed.
        ISplitAndSortRuntime splitSortRuntime = DataSelectionManager.getInstance().getCurrentPatient().getDecompositionRuntime();
        IFrameObjectData[][] frames = displaySet.getFrames();
        // The size is taken from the first row, so at least one row must exist and rows are
        // expected to be the same length. For example, 3 rows of 4 frames fill 12 slots row by
        // row.
        IFrameObjectData[] newFrames = new IFrameObjectData[frames.length * frames[0].length];
        int i = 0;
        for(IFrameObjectData[] fArray : frames) {
            for(IFrameObjectData f : fArray) {
                newFrames[i] = f;
                i++;
            }
        }
        
        sorter.sort(newFrames);
        
        // The new display set is registered with the runtime before the change set that replaces
        // the old one is applied.
        IDisplaySet newDisplaySet = HangingFactory.getInstance().newDisplaySet(new FrameContainer(newFrames), splitSortRuntime);
        splitSortRuntime.addDisplaySet(newDisplaySet, SplitAndSortChangeType.MANUAL_SPLIT_AND_SORT_CHANGE);
        SplitAndSortChangeSetItem changeItem = SplitAndSortChangeSetItem.createChangeInstance(displaySet, newDisplaySet);
        SplitAndSortChangeSet changeSet = new SplitAndSortChangeSet(splitSortRuntime, SplitAndSortChangeType.MANUAL_SPLIT_AND_SORT_CHANGE, Collections.singletonList(changeItem));
        DataManager.getInstance().applySplitAndSortChange(changeSet);
    }
}
