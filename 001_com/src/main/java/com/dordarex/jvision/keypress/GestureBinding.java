/*
 * Builds the gesture-to-action pairs that can be used right now. createList walks the four
 * supported gestures in a fixed order, asks each gesture for its action under the given
 * configuration, and keeps a pair only when that action is non-null and available. Instances come
 * only from that method and never change their two fields.
 */
package com.dordarex.jvision.keypress;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.config.Gestures;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a binding of a gesture to an action.
 */
public class GestureBinding {

    private static final Gestures[] SUPPORTED_GESTURES = {Gestures.RIGHT_UP, Gestures.RIGHT_DOWN, Gestures.LEFT_UP, Gestures.LEFT_DOWN};
    private final Gestures gesture;
    private final PAction action;

    private GestureBinding(Gestures gesture, PAction action) {
        this.gesture = gesture;
        this.action = action;
    }

    static List<GestureBinding> createList(IConfigurationProvider config) {
        // Sized for the case where every supported gesture has a usable action; the result may be
        // shorter, or empty.
        List<GestureBinding> result = new ArrayList<GestureBinding>(SUPPORTED_GESTURES.length);
        for (Gestures gesture : SUPPORTED_GESTURES) {
            PAction action = gesture.getAction(config);
            if (action != null && action.isAvailable()) {
                result.add(new GestureBinding(gesture, action));
            }
        }
        return result;
    }


    public Gestures getGesture() {
        return gesture;
    }

    public PAction getAction() {
        return action;
    }
}
