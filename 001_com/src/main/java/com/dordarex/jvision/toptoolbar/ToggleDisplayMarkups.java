/*
 * Shows or hides every ROI markup at once through the static hide flag on PresentationObject. The
 * action keeps its own selected flag, which means markups are visible; it is read from
 * PresentationObject when the action is built and after that changes only in perform. Toggling
 * repaints the visuals, cancels the current mouse mode through the escape handler, and refreshes
 * the enabled state of every usable mouse-mode action.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeActionProvider;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.PresentationObject;

import java.awt.Component;
import java.awt.event.KeyEvent;

public class ToggleDisplayMarkups extends SelectablePAction {
    public static final String ID = "TOGGLE_MARKUPS";

    /**
     * Set once from the shared hide flag when the action is built; later changes made directly on
     * PresentationObject are not read back.
     */
    private boolean selected = !PresentationObject.isHideAllROIs();

    public ToggleDisplayMarkups() {
        super("markup_off.svg");
    }

    @Override
    public String getCaption() {
        return Messages.getString("ToggleDisplayMarkups.Caption");
    }

    @Override
    public String getGroupName() {
        return MARKUPS_GROUP;
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_M, 8);
    }

    @Override
    public String getToolTipText() {
        if (selected) {
            // While markups are visible the tooltip offers to hide them, and the other way round.
            return Messages.getString("ToggleDisplayMarkups.ToolTip.Hide");
        } else {
            return Messages.getString("ToggleDisplayMarkups.ToolTip.Show");
        }
    }

    @Override
    public boolean perform(Component uiComponent) {
        notifyActionPerformed();
        // The flag is inverted before it is pushed to PresentationObject, so the new state is what
        // gets applied.
        selected = !selected;
        onSetVisibilityOfROIs(selected);
        // Cancels any active mouse mode after the visibility change.
        MouseModeActionProvider.handleEscape();

        // Listeners are told about the new selection and tooltip only after the state has been
        // applied.
        fireSelectionChanged();
        fireContentChanged(false);
        return true;
    }

    private void onSetVisibilityOfROIs(boolean visible) {
        // The shared flag means hidden, so the visibility argument is inverted here.
        PresentationObject.setHideAllROIs(!visible);
        TEvent tev = new TEvent(TEvent.EVENTID_VISUAL_REPAINT);
        TEventDispatch.sendEvent(tev, null, 4116);
        // Besides the event-driven repaint, the main content pane is repainted directly.
        JVision2.getMainFrame()
                .getJVisionContentPane()
                .repaint();

        // refresh the enabled state of the mouse mode actions
        for (MouseSubModes el : MouseModeActionProvider.getUsableEnums()) {
            PAction action = PActionRegistry.getAction(el.getActionID());
            // Each mouse-mode action looked up by ID has its enabled state refreshed against the
            // new ROI visibility.
            action.fireEnabledChanged();
        }

    }

}
