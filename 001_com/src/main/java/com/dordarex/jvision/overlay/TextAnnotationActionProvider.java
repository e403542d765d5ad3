/*
 * Supplies one selectable markup action per text annotation level, in the order NONE,
 * USER_DEFINED, FULL. Each action gets its ID and localized texts from its level's name.
 * Performing an action activates that level for all views. An action reports itself selected while
 * the global level held by PresentationObject is its own level, so exactly one of the three shows
 * as selected.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class TextAnnotationActionProvider implements PActionProvider {

    @Override
    public List<PAction> getActions() {
        List<PAction> actions = new ArrayList<>(3);
        actions.add(new TextAnnotationAction(TextAnnotationLevel.NONE));
        actions.add(new TextAnnotationAction(TextAnnotationLevel.USER_DEFINED));
        actions.add(new TextAnnotationAction(TextAnnotationLevel.FULL));
        return actions;
    }

    /**
     * Returns the unique ID of the action corresponding to the given annotation level.
     *
     * @param textAnnotationLevel annotation level
     *
     * @return action ID
     */
    public static String getActionID(TextAnnotationLevel textAnnotationLevel) {
        // For example, FULL gives "TEXT_ANNOTATION_FULL"; the actions' getID uses this, so both
        // sides always agree.
        return "TEXT_ANNOTATION_" + textAnnotationLevel.name();
    }

    private static class TextAnnotationAction extends SelectablePAction {

        private final TextAnnotationLevel level;

        TextAnnotationAction(TextAnnotationLevel level) {
            this.level = level;
        }

        @Override
        public String getID() {
            return getActionID(level);
        }

        @Override
        public String getGroupName() {
            return MARKUPS_GROUP;
        }

        @Override
        public String getName() {
            StringBuilder name = new StringBuilder();
            // The result is the shared "text annotation" label, a dash and the level caption, for
            // example "<label> - <caption of FULL>".
            name.append(Messages.getString("MarkupLevelAction.TextAnnotation"));
            name.append(" - ");
            name.append(getCaption());
            return name.toString();
        }

        @Override
        public String getCaption() {
            // Keys follow the pattern TextAnnotationLevel.<NAME>.Caption, such as
            // TextAnnotationLevel.NONE.Caption.
            return Messages.getString("TextAnnotationLevel." + level.name() + ".Caption");
        }

        @Override
        public String getToolTipText() {
            return Messages.getString("TextAnnotationLevel." + level.name() + ".ToolTip");
        }

        @Override
        public boolean perform(Component uiComponent) {
            level.activate();
            return true;
        }

        @Override
        public boolean isSelected() {
            return PresentationObject.getTextAnnotationLevel() == level;
        }

    }

}
