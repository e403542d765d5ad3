/*
 * Offers prior-study navigation for the active hanging: one action makes the next newer loaded
 * prior the main study, one the next older, and a compound entry shows both around a fixed label.
 * Each step sorts the loaded priors and picks the neighbour of the current main study. It moves
 * that neighbour to position 0 of the study container, then resets and rehangs the user-defined
 * hanging protocol. Hangings of any other type make perform return false.
 */
package com.dordarex.jvision.patinfo.studies;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.FixTextPAction;
import com.renvorio.pacs.impaxee.actions.impl.FlatCompoundAbstractPAction;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHangingScreen;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplaySetCondition;
import com.renvorio.pacs.impaxee.hanging.runtime.HangingDefinitionRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.UserDefinedHangingProtocolRuntime;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.renvorio.pacs.listtext.lta.grouping.StudyGroupComparator;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwitchPriorsGroupAction implements PActionProvider {
    
    private static final String ID = "PRIOR_SWITCHING"; //$NON-NLS-1$
    
    private static class SwitchPriorAction extends AbstractPAction {
        /**
         * True steps toward newer studies; the flag also selects the icon, ID and caption.
         */
        private boolean toNewer;

        public SwitchPriorAction(boolean toNewer) {
            super(toNewer ? "next_item.svg" : "previous_item.svg"); //$NON-NLS-1$ //$NON-NLS-2$
            this.toNewer = toNewer;
        }

        @Override
        public String getID() {
            return toNewer ? "NEWER_PRIOR" : "OLDER_PRIOR"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        @Override
        public String getGroupName() {
            return HANGINGS_GROUP;
        }

        @Override
        protected boolean isEnabledImpl() {
            return true;
        }

        /**
         * Prior index 0 is the current main study, and at least two loaded priors are needed. Only
         * loaded priors among the relevant ones are candidates; after sorting with
         * StudyGroupComparator, newer steps one position toward the start and older one toward the
         * end. With sorted [A, B, C] and main B, newer gives A and older gives C; with main A,
         * newer gives null because the index becomes -1.
         */
        private IStudyInfoGroup getNextStudy(IStudyContainer container) {
            if (container.getLoadedPriorCount() <= 1)
                return null;
            IStudyInfoGroup currentMain = container.getPriorInfo(0);
            List<IStudyInfoGroup> priors = new ArrayList<IStudyInfoGroup>();
            for (int i = 0; i < container.getRelevantPriorCount(); i++) {
                IStudyInfoGroup study = container.getPriorInfo(i);
                if (container.isPriorLoaded(i))
                    priors.add(study);
            }
            Collections.sort(priors, StudyGroupComparator.INSTANCE);
            int index = priors.indexOf(currentMain);
            index += toNewer ? -1 : 1;
            if (index < 0 || index >= priors.size())
                return null;
            return priors.get(index);
        }

        @Override
        public String getCaption() {
            return toNewer ? Messages.getString("SwitchToNewerPrior") : Messages.getString("SwitchToOlderPrior"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        @Override
        public String getToolTipText() {
            return getCaption();
        }

        @Override
        public boolean perform(Component uiComponent) {
            // The hanging is read fresh on each call. notifyActionPerformed runs only when a
            // neighbour exists, and reordering precedes the refresh so the rehang sees the new
            // main study.
            IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
            if (hanging != null && hanging instanceof UserDefinedHangingProtocolRuntime) {
                IStudyContainer container = hanging.getStudyContainer();
                IStudyInfoGroup next = getNextStudy(container);
                if (next == null)
                    return false;
                notifyActionPerformed();
                container.reorderStudyGroup(next.getIdentifier(), 0);
                updateHPAfterPriorReorder(hanging);
                return true;
            }
            return false;
        }
    }
    
    /**
     * Groups previous, a fixed text label and next into one flat entry in the hangings group; it
     * reports the provider's ID.
     */
    private static class PriorNavigationAction extends FlatCompoundAbstractPAction {
        
        public PriorNavigationAction(PAction previous, PAction next) {
            super(new PAction[] { previous, new FixTextPAction(Messages.getString("SwitchPriors.Text")), next }); //$NON-NLS-1$
        }

        @Override
        public String getCaption() {
            return Messages.getString("SwitchPriors.ToolTip"); //$NON-NLS-1$
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
        
        @Override
        protected boolean isEnabledImpl() {
            return super.isEnabledImpl();
        }
        
        @Override
        public String getGroupName() {
            return HANGINGS_GROUP;
        }
        
        @Override
        public String getID() {
            return ID;
        }
    }
    
    /**
     * One instance each, shared by every compound entry that getActions creates and by the
     * standalone entries in the returned list.
     */
    private SwitchPriorAction next;
    private SwitchPriorAction previous;
    
    public SwitchPriorsGroupAction() {
        next = new SwitchPriorAction(true);
        previous = new SwitchPriorAction(false);
    }
    
    @Override
    public List<PAction> getActions() {
        // A new compound wrapper is made on each call, but it wraps the same next and previous
        // instances that the list also holds on their own.
        List<PAction> actions = new ArrayList<>();
        actions.add(new PriorNavigationAction(previous, next));
        actions.add(next);
        actions.add(previous);
        return actions;
    }
    
    /**
     * Casts without checking, so callers must pass a UserDefinedHangingProtocolRuntime, as perform
     * does, or a ClassCastException follows. Every display set condition in every snapshot's
     * conditional hanging has its base display set cleared, skipping snapshots without one. That
     * reset runs before the rehang and the priors-changed notification.
     */
    static void updateHPAfterPriorReorder(IHanging hp) {
        HangingDefinitionRuntime hpRun = ((UserDefinedHangingProtocolRuntime) hp).getHangingDefinition();
        for (int i = 0; i < hpRun.getSnapshotCount(); i++) {
            ConditionalHanging cond = hpRun.getSnapshot(i).getConditionalHanging();
            if (cond == null)
                continue;
            for (ConditionalHangingScreen screen : cond.screens())
                for (DisplaySetCondition display : screen.displaySetConditions())
                    display.runtimeSetBaseDisplaySet(null);
        }
        DataSelectionManager.getInstance().reHangup();
        DataSelectionManager.getInstance().notifyPriorsChanged();
    }

}
