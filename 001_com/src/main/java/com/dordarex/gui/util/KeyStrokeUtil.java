/*
 * Binds a key combination to an action on a component so that it fires while the component's
 * window has focus. A single id string links the input-map entry to the action-map entry, falling
 * back to the action's own string values when no id is passed.
 */
package com.dordarex.gui.util;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class KeyStrokeUtil {

    public static void installKeyStroke(JComponent sensor,
                                        String actionId,
                                        Action action,
                                        int keyEvent,
                                        int modifier) {
        // The action's NAME is tried first, and its ACTION_COMMAND_KEY only if no id was found
        // yet.
        if (actionId == null && action.getValue(Action.NAME) instanceof String) {
            actionId = (String) action.getValue(Action.NAME);
        }
        if (actionId == null && action.getValue(Action.ACTION_COMMAND_KEY) instanceof String) {
            actionId = (String) action.getValue(Action.ACTION_COMMAND_KEY);
        }
        // This check runs only when assertions are enabled.
        assert actionId != null : "The actionId must be given to be able to install a KeyStroke!";
        final int condition = JComponent.WHEN_IN_FOCUSED_WINDOW;
        sensor.getInputMap(condition)
              .put(KeyStroke.getKeyStroke(keyEvent, modifier),
                   actionId);
        sensor.getActionMap()
              .put(actionId, action);
    }

    private KeyStrokeUtil() {
        // Nothing.
    }

}
