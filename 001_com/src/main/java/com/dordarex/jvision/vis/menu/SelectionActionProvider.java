/*
 * Supplies the selection actions for an image display: select, deselect or invert all images,
 * select or deselect one image or a range, and stepwise selection that keeps every nth image.
 * getActions builds a new list on each call and adds two compound groups to it. The selection
 * group is handed the list while it holds the three whole-display actions, and the stepwise group
 * gets its own list of four step actions. Most actions find their view or display from the UI
 * component through MouseUtils and return false when there is none. The invert and stepwise
 * actions instead read the current display scope from AbstractPDataAction and ignore the
 * component.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.event.mouse.MouseUtils;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class SelectionActionProvider implements PActionProvider
{
    public static final String SELECT_ALL_ID = "SELECT_ALL";

    public static final String DESELECT_ALL_ID = "DESELECT_ALL";

    public static final String INVERT_SELECTION_ID = "INVERT_SELECTION";

    public static final String SELECTION_GROUP_ID = "SELECTION_GROUP";

    private static final String SELECT_RANGE = "SELECT_RANGE_ACTION";

    private static final String SELECT_ONE = "SELECT_ONE_ACTION";

    public static final String STEPWISE_SELECTION_GROUP_ID = "STEPWISE_SELECTION_GROUP";

    /**
     * Declared as Object; getStepwiseActionID appends it with StringBuilder.append(Object), which
     * writes its string value, so step 3 yields "STEPWISE_SELECTION_3".
     */
    private static final Object STEPWISE_SELECTION_ID_PREFIX = "STEPWISE_SELECTION_";

    @Override
    public List<PAction> getActions()
    {
        // A new list and new action instances are created on every call; nothing is cached between
        // calls.
        List<PAction> actions = new ArrayList<PAction>();

        /* All images */
        actions.add(new SelectAll());

        /* None of the images */
        actions.add(new DeselectAll());

        /* Inverse of selected images */
        actions.add(new InvertSelection());

        /* Grouping of all the single images selections */
        actions.add(new SelectionGroupAction(actions));

        /* Select display */
        actions.add(new SelectImageAction(true));
        /* Deselect display */
        actions.add(new SelectImageAction(false));
        /* Select range */
        actions.add(new SelectRangeAction(true));
        /* Deselect range */
        actions.add(new SelectRangeAction(false));

        // Steps 2 to 5 give four actions, with IDs STEPWISE_SELECTION_2 to STEPWISE_SELECTION_5.
        // They are kept in a separate list so the stepwise group is built only from them, while
        // addAll also adds each one to the result as a standalone action.
        List<PAction> stepwiseActions = new ArrayList<PAction>(4);
        for (int step = 2; step <= 5; step++)
        {
            stepwiseActions.add(new StepwiseSelectionAction(step));
        }
        actions.addAll(stepwiseActions);
        actions.add(new StepwiseSelectionGroupAction(stepwiseActions));
        return actions;
    }

    /**
     * Resolves the display that owns the view linked to a UI component. It returns null when
     * MouseUtils finds no view, and the select-all and deselect-all actions then report failure by
     * returning false.
     */
    static VisDisplay2 getVisDisplay(Component uiComponent)
    {
        View view = MouseUtils.getAssociatedView(uiComponent);
        if (view == null)
        {
            return null;
        }
        return view.getDisplay();
    }

    /**
     * Public and static, so the ID for a given step can be computed without an action instance;
     * StepwiseSelectionAction.getID relies on it, which keeps the two in step.
     */
    public static String getStepwiseActionID(int i)
    {
        StringBuilder id = new StringBuilder();
        id.append(STEPWISE_SELECTION_ID_PREFIX);
        id.append(i);
        return id.toString();
    }

    /**
     * Compound entry under the localized "Selection" caption that groups whatever actions it is
     * constructed with.
     */
    private static class SelectionGroupAction extends CompoundAbstractPAction
    {
        public SelectionGroupAction(List<PAction> actions)
        {
            init(actions);
        }

        @Override
        public String getCaption()
        {
            return Messages.getString("SelectionHandler.Selection");
        }

        @Override
        public boolean isUpdatingListeners()
        {
            return false;
        }

        @Override
        public String getGroupName()
        {
            return PAction.GENERAL_GROUP;
        }

        @Override
        public String getID()
        {
            return SELECTION_GROUP_ID;
        }
    }

    /**
     * Marks every VisData in the display as selected. The default shortcut pairs the KEY_RELEASED
     * event ID with the left-button and Shift masks; DeselectAll uses the right button instead.
     */
    private static class SelectAll extends AbstractPAction
    {
        public SelectAll()
        {
        }

        @Override
        public String getName()
        {
            return Messages.getString("SelectionHandler.SelectAllImages.Name");
        }

        @Override
        public String getCaption()
        {
            return Messages.getString("SelectionHandler.SelectAllImages.Caption");
        }

        @Override
        public String getGroupName()
        {
            return PAction.GENERAL_GROUP;
        }

        @Override
        public String getID()
        {
            return SELECT_ALL_ID;
        }

        @Override
        public String getToolTipText()
        {
            return null;
        }

        @Override
        public KeyShortcut getDefaultShortcut()
        {
            return new KeyShortcut(KeyEvent.KEY_RELEASED, KeyEvent.BUTTON1_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
        }

        @Override
        public boolean perform(Component uiComponent)
        {
            // Listeners are notified before the display lookup, so they fire even when the action
            // then returns false.
            notifyActionPerformed();
            VisDisplay2 display = SelectionActionProvider.getVisDisplay(uiComponent);
            if (display != null)
            {
                for (VisData el : display.getData().getVis())
                {
                    el.setSelected(true);
                    Vis2 visual = el.getVisual();
                    // A VisData without a visual only has its flag changed; a border repaint is
                    // requested only when a visual exists.
                    if (visual != null)
                    {
                        visual.repaintBorder();
                    }
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Clears the selection of every VisData in the display, repainting borders the same way
     * SelectAll does.
     */
    private static class DeselectAll extends AbstractPAction
    {
        public DeselectAll()
        {
        }

        @Override
        public String getName()
        {
            return Messages.getString("SelectionHandler.DeselectAllImages.Name");
        }

        @Override
        public String getCaption()
        {
            return Messages.getString("SelectionHandler.DeselectAllImages.Caption");
        }

        @Override
        public KeyShortcut getDefaultShortcut()
        {
            return new KeyShortcut(KeyEvent.KEY_RELEASED, KeyEvent.BUTTON3_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
        }

        @Override
        public String getGroupName()
        {
            return PAction.GENERAL_GROUP;
        }

        @Override
        public String getID()
        {
            return DESELECT_ALL_ID;
        }

        @Override
        public String getToolTipText()
        {
            return null;
        }

        @Override
        public boolean perform(Component uiComponent)
        {
            notifyActionPerformed();
            VisDisplay2 display = SelectionActionProvider.getVisDisplay(uiComponent);
            if (display != null)
            {
                for (VisData el : display.getData().getVis())
                {
                    el.setSelected(false);
                    Vis2 visual = el.getVisual();
                    if (visual != null)
                    {
                        visual.repaintBorder();
                    }
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Flips the selection state of each image in the current display scope. The component is not
     * used, and the action returns true even when the scope is empty.
     */
    private static class InvertSelection extends AbstractPAction
    {
        public InvertSelection()
        {
        }

        public String getName()
        {
            return Messages.getString("SelectionHandler.InvertSelection.Name");
        }

        public String getCaption()
        {
            return Messages.getString("SelectionHandler.InvertSelection.Caption");
        }

        public String getGroupName()
        {
            return PAction.GENERAL_GROUP;
        }

        public String getID()
        {
            return INVERT_SELECTION_ID;
        }

        public String getToolTipText()
        {
            return null;
        }

        public boolean perform(Component uiComponent)
        {
            notifyActionPerformed();

            for (VisData vd : AbstractPDataAction.getVisDatas(PDataScope.CurrentDisplay))
            {
                // Uses the two-argument setSelected, unlike the all and none actions, which call
                // the one-argument form and then repaint the border themselves.
                vd.setSelected(!vd.isSelected(), true);
            }
            return true;
        }
    }

    /**
     * Compound entry that holds only the four stepwise actions passed in by getActions.
     */
    private static class StepwiseSelectionGroupAction extends CompoundAbstractPAction
    {
        public StepwiseSelectionGroupAction(List<PAction> actions)
        {
            init(actions);
        }

        @Override
        public String getName()
        {
            return Messages.getString("SelectionHandler.StepwiseSelection.Group.Name");
        }

        @Override
        public String getCaption()
        {
            return Messages.getString("SelectionHandler.StepwiseSelection.Group.Caption");
        }

        @Override
        public boolean isUpdatingListeners()
        {
            return false;
        }

        @Override
        public String getGroupName()
        {
            return GENERAL_GROUP;
        }

        @Override
        public String getID()
        {
            return STEPWISE_SELECTION_GROUP_ID;
        }
    }

    /**
     * Selects every step-th image in the current display, starting from the current image, after
     * clearing all the others.
     */
    private static class StepwiseSelectionAction extends AbstractPAction
    {
        /**
         * Distance between selected images; getActions creates instances with 2, 3, 4 and 5.
         */
        private final int step;

        public StepwiseSelectionAction(int step)
        {
            this.step = step;
        }

        @Override
        public String getName()
        {
            return MessageFormat.format(Messages.getString("SelectionHandler.StepwiseSelection.Step.Name"), step);
        }

        @Override
        public String getCaption()
        {
            return MessageFormat.format(Messages.getString("SelectionHandler.StepwiseSelection.Step.Caption"),step);
        }

        @Override
        public String getGroupName()
        {
            return GENERAL_GROUP;
        }

        @Override
        public String getID()
        {
            return getStepwiseActionID(step);
        }

        @Override
        public String getToolTipText()
        {
            return null;
        }

        @Override
        public boolean perform(Component uiComponent)
        {
            notifyActionPerformed();
            // The first pass clears every image and records the index of the current image by
            // identity. If that image is not in the list, offset stays 0 and selection starts at
            // the first image. Example: 7 images, current at index 2, step 3: indices 2 and 5 end
            // up selected and images before the current one are never selected.
            List<VisData> visDatas = AbstractPDataAction.getVisDatas(PDataScope.CurrentDisplay);
            VisData currentVisData = AbstractPDataAction.getCurrentImage();
            int offset = 0;
            for (int i = 0; i < visDatas.size(); i++)
            {
                VisData vd = visDatas.get(i);
                vd.setSelected(false, true);
                if (vd == currentVisData)
                {
                    offset = i;
                }
            }
            // This must run after the clearing loop, because that loop deselects every image,
            // including the ones selected here.
            for (int i = offset; i < visDatas.size(); i += step)
            {
                visDatas.get(i).setSelected(true, true);
            }
            return true;
        }

    }

    /**
     * Sets the selection of the single image under the component. The ID is SELECT_ONE_ACTION or
     * DESELECT_ONE_ACTION, and the captions are fixed English strings, not message lookups.
     */
    private static class SelectImageAction extends AbstractSelectionAction
    {
        public SelectImageAction(boolean select)
        {
            super(select);
        }

        public String getID()
        {
            return (select ? "" : "DE") + "SELECT_ONE_ACTION";
        }

        public String getCaption()
        {
            return select ? "Select one" : "Deselect one";
        }

        public KeyShortcut getDefaultShortcut()
        {
            int eventID = KeyEvent.KEY_TYPED;
            // Left button plus Shift for select, right button plus Shift for deselect, paired with
            // the KEY_TYPED event ID.
            int modifierKeys = (select ? KeyEvent.BUTTON1_DOWN_MASK : KeyEvent.BUTTON3_DOWN_MASK) | KeyEvent.SHIFT_DOWN_MASK;
            return new KeyShortcut(eventID, modifierKeys);
        }

        public boolean perform(Component uiComponent)
        {
            notifyActionPerformed();
            View view = MouseUtils.getAssociatedView(uiComponent);
            if (view != null)
            {
                VisData vis = view.getVis();
                vis.setSelected(select);
                Vis2 visual = vis.getVisual();
                if (visual != null)
                {
                    visual.repaintBorder();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Extends a selection state back from the clicked image to the nearest earlier image that
     * already has that state.
     */
    private static class SelectRangeAction extends AbstractSelectionAction
    {
        public SelectRangeAction(boolean select)
        {
            super(select);
        }

        public String getID()
        {
            return (select ? "" : "DE") + "SELECT_RANGE_ACTION";
        }

        public String getCaption()
        {
            return select ? "Select range" : "Deselect range";
        }

        public KeyShortcut getDefaultShortcut()
        {
            int eventID = KeyEvent.KEY_TYPED;
            // Same mapping as the single-image action with Ctrl added, so the range variant is
            // told apart by the extra modifier.
            int modifierKeys = (select ? KeyEvent.BUTTON1_DOWN_MASK : KeyEvent.BUTTON3_DOWN_MASK) | KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK;
            return new KeyShortcut(eventID, modifierKeys);
        }

        public boolean perform(Component uiComponent)
        {
            notifyActionPerformed();
            View view = MouseUtils.getAssociatedView(uiComponent);
            if (view != null)
            {
                VisDisplay2 display = view.getDisplay();
                VisData vis = view.getVis();
                // The walk back stops at the first earlier image already in the target state, or
                // at -1. Example: select=true, images 0 to 5 with only 1 selected, click 4: start
                // goes 3, 2, then stops at 1. After ++start, images 2 and 3 are selected along
                // with 4. If no earlier image matches, start ends at -1 and everything from index
                // 0 up to the clicked image changes.
                int end = display.getData().indexOf(vis);
                int start = end - 1;
                while (start >= 0 && display.getData().getVis(start).isSelected() != select)
                {
                    start--;
                }
                // The clicked image is set with the one-argument form before the loop, and the
                // images in between with the two-argument form.
                vis.setSelected(select);
                for (++start; start < end; ++start)
                {
                    vis = display.getData().getVis(start);
                    vis.setSelected(select, true);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Shared base for the single-image and range actions. The tooltip repeats the caption, and the
     * group is the literal "INTERNAL" rather than GENERAL_GROUP.
     */
    private static abstract class AbstractSelectionAction extends AbstractPAction
    {
        /**
         * True for the select variants and false for the deselect ones; it drives the ID prefix,
         * the caption, the mouse button in the shortcut and the value written.
         */
        protected boolean select;

        public AbstractSelectionAction(boolean select)
        {
            this.select = select;
        }

        public String getToolTipText()
        {
            return getCaption();
        }

        public String getGroupName()
        {
            return "INTERNAL";
        }
    }
}
