/*
 * Pairs one PAction with one key and modifier combination held in a private KeyShortcut that is
 * never reassigned. Blocks match keys through equalsKey, and the copy constructor shares the same
 * action object.
 */
package com.dordarex.jvision.keypress;

import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;

/**
 * This class represents an action that should be performed when a certain key is pressed.
 */
public class ShortCut {
    public final PAction action;
    private final KeyShortcut key;

    /**
     * The arguments take modifiers first, the reverse of the KeyShortcut constructor's order.
     */
    public ShortCut(int modifiers, int keyCode, PAction action) {
        this.action = action;
        this.key = new KeyShortcut(keyCode, modifiers);
    }

    ShortCut(ShortCut original) {
        this(original.key.modifiers, original.key.keyCode, original.action);
    }

    public int getKeyCode() {
        return key.keyCode;
    }

    public int getModifiers() {
        return key.modifiers;
    }

    public boolean equalsKey(KeyShortcut otherKey) {
        return this.key.equals(otherKey);
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
