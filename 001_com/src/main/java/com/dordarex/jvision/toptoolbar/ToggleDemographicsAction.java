/*
 * Toggles how much demographic text is drawn on the image views, switching between showing all of
 * it and showing none. The level lives in a static setting on View, is also written to the mapping
 * configuration, and each open view is then remapped and a repaint event is sent. The action
 * counts as selected while demographics are hidden, which the tooltip text follows.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.config.mappingfonts.model.enums.LevelOfDetail;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.List;

public class ToggleDemographicsAction extends SelectablePAction {
    public static final String ID = "TOGGLE_DEMOGRAPHICS";

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getGroupName() {
        return GENERAL_GROUP;
    }

    @Override
    public String getCaption() {
        return Messages.getString("ToggleDemographicsAction.Caption");
    }

    @Override
    public String getToolTipText() {
        // The tooltip is chosen from the same NONE test that isSelected uses, so it changes as
        // soon as the level changes.
        if (isSelected()) {
            return Messages.getString("ToggleDemographicsAction.ToolTip.Show");
        } else {
            return Messages.getString("ToggleDemographicsAction.ToolTip.Hide");
        }
    }

    @Override
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_B, 8);
    }

    @Override
    public boolean perform(Component uiComponent) {
        LevelOfDetail levelOfDetail = View.getLevelOfDetailForDemographics();
        // LIMITED and ALL both switch to NONE, and any other level switches to ALL; a LIMITED
        // setting therefore becomes ALL after two presses, not LIMITED again.
        if (levelOfDetail == LevelOfDetail.LIMITED || levelOfDetail == LevelOfDetail.ALL) {
            setLevelOfDetail(LevelOfDetail.NONE);
        } else {
            setLevelOfDetail(LevelOfDetail.ALL);
        }
        return true;
    }

    @Override
    public boolean isSelected() {
        // Selected means demographics are hidden, the opposite of how ToggleOverlaysAction reports
        // its state.
        return View.getLevelOfDetailForDemographics() == LevelOfDetail.NONE;
    }

    /**
     * Order matters: the static level is set first so that the remapping below reads the new
     * value, and the enum name is stored in the configuration so the chosen level is kept there.
     */
    private void setLevelOfDetail(LevelOfDetail level) {
        View.setLevelOfDetailForDemographics(level);
        Config.impaxee.jvision.MAPPING.LevelOfDetail.set(level.name());
        // update mapping for all Views/Vis
        List<VisData> allVis = JVision2.getMainFrame().getAllVisDatas();
        for (VisData v : allVis) {
            v.getView().updateMapping(true);
        }
        TEvent tev = new TEvent(TEvent.EVENTID_VISUAL_REPAINT);
        // Each view is remapped before this repaint is sent, so the repaint draws the new level of
        // detail.
        TEventDispatch.sendEvent(tev, null, 20);
    }

}
