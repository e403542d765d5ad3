package com.dordarex.jvision.keypress;

import com.renvorio.pacs.base.swing.util.ModifierKeys;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps shortcuts to actions.
 * Depending on the constructor argument this block has a predefined capacity. The actual ShortCuts are stored in a flat List.
 * To quickly detect occupied shortcuts a map of BitSets is kept. For each keyCode in use there is a bit set of used modifiers.
 */
public class ShortcutBlock {
    private static final ALogger log = ALogger.getLogger(ShortcutBlock.class);

    private List<ShortCut> shortcuts;
    private Set<PAction> actionsWithPotentiallyNoShortcuts = new HashSet<>();

    // There must not exist two shortcuts for the same key in the same block.
    private Map<Integer, BitSet> usedKeys = new HashMap<>();

    ShortcutBlock(boolean large) {
        shortcuts = new ArrayList<>(large ? 128 : 16);
    }

    /**
     * A clone gets copied shortcuts and a copy of the removed-action set but no used keys, so
     * addShortCut on a clone does not see the copied shortcuts; clones are edited through the runtime methods.
     */
    private ShortcutBlock(ShortcutBlock original) {
        shortcuts = new ArrayList<>(original.shortcuts.size());
        for (ShortCut sc : original.shortcuts) {
            shortcuts.add(new ShortCut(sc));
        }
        actionsWithPotentiallyNoShortcuts.addAll(original.actionsWithPotentiallyNoShortcuts);
    }

    Iterator<ShortCut> getIterator() // The iterator returned is unmodifiable and any try to modify will result in an throw of the UnsupportedOperationException
    {
        return Collections.unmodifiableList(shortcuts).iterator();
    }

    @Override
    public ShortcutBlock clone() {
        return new ShortcutBlock(this);
    }

    public ShortcutBlock() {
        this(false);
    }

    /**
     * Emits a deleted marker for each action whose default shortcut was removed and not re-added,
     * before the live shortcuts, so a reload suppresses that default.
     */
    List<ShortcutAction> getShortcuts() {
        List<ShortcutAction> shortcutsList = new ArrayList<>(32);
        for (PAction action : actionsWithPotentiallyNoShortcuts){
            KeyShortcut defaultKey = action.getDefaultShortcut();
            if (defaultKey != null){
                boolean defaultShortcutOk = false;
                for (ShortCut sc : shortcuts) {
                    if (sc.equalsKey(defaultKey) && sc.action == action) {
                        defaultShortcutOk = true;
                        break;
                    }
                }
                if (!defaultShortcutOk){
                    shortcutsList.add(new ShortcutAction(action.getID(), ShortcutAction.SHORTCUT_DELETED, ShortcutAction.SHORTCUT_DELETED));
                }
            }
        }
        for (ShortCut sc : shortcuts) {
            shortcutsList.add(new ShortcutAction(sc.action.getID(), sc.getKeyCode(), sc.getModifiers()));
        }
        return shortcutsList;
    }

    /**
     * Used at initialization; the first binding for a key and modifier combination wins and later
     * ones are logged and rejected.
     */
    boolean addShortCut(KeyShortcut shortCut, PAction action) {
        BitSet set = usedKeys.computeIfAbsent(shortCut.keyCode, k -> new BitSet(12));
        if (set.get(shortCut.modifiers)) {
            log.warn("Shortcut " + shortCut + " of action " + action.getName() + " already occupied");
            return false;
        }
        if (actionsWithPotentiallyNoShortcuts.contains(action)) {
            actionsWithPotentiallyNoShortcuts.remove(action);
        }
        shortcuts.add(new ShortCut(shortCut.modifiers, shortCut.keyCode, action));
        set.set(shortCut.modifiers);
        return true;
    }

    /**
     * Returns the action already bound to the combination, or null; single and double clicks of
     * the same mouse code count as a collision.
     */
    public PAction isOccupied(int keyCode, int modifier) {
        // Iterates over all shortcuts to find a colliding one
        for (ShortCut sc : shortcuts) {
            if (keyCodesEqualIgnoringNumberOfMouseClicks(sc.getKeyCode(), keyCode) && modifiersEqual(sc.getModifiers(), modifier)) {
                return sc.action;
            }
        }
        return null;
    }


    /**
     * Does not update usedKeys, so only the list is checked for collisions here.
     */
    public boolean addShortCutOnRuntime(int keyCode, int modifier, PAction action)
    {
        // checks if this Shortcut is already occupied
        if (isOccupied(keyCode, modifier) != null)
        {
            // So do not add it somewhere else
            return false;
        }
        // Else add the shortcut
        shortcuts.add(new ShortCut(modifier, keyCode, action));
        return true;
    }


    /**
     * Removes at most one matching entry and records the action so getShortcuts can emit a
     * deletion marker for its default.
     */
    public void removeShortcutForAction(int keyCode, int modifier, PAction action)
    {
        // find the shortcut object with given keycode and given modifier and which belongs to the specified action
        for (ShortCut sc : shortcuts)
        {
            if (keyCodesEqualIgnoringNumberOfMouseClicks(sc.getKeyCode(), keyCode) && modifiersEqual(sc.getModifiers(), modifier) && sc.action == action)
            {
                // remove the shortcut from the list
                shortcuts.remove(sc);
                actionsWithPotentiallyNoShortcuts.add(action);
                break;
            }
        }
    }

    /**
     * Matches on the key's string form; removing inside the loop is safe only because the loop
     * breaks immediately.
     */
    public void removeShortcutForAction(String shortcutString, PAction action)
    {
        // find the shortcut object whose string representation is given shortcutString and which belongs to the specified action
        for (ShortCut sc : shortcuts)
        {
            if (sc.action == action)
            {
                if (sc.toString().compareTo(shortcutString) == 0)
                {
                    // remove the shortcut from the list
                    shortcuts.remove(sc);
                    actionsWithPotentiallyNoShortcuts.add(action);
                    break;
                }
            }
        }
    }


    public void removeAllShortcutsForAction(PAction action)
    {
        List<ShortCut> toRemove = new ArrayList<>();
        // Iterate over the List to find all shortcuts with the given action.
        // We cannot remove them while iterating, so let's see first
        for (ShortCut sc : shortcuts)
        {
            if (sc.action == action)
            {
                toRemove.add(sc);
            }
        }
        // Now remove them
        for (ShortCut shortcutToRemove : toRemove)
        {
            shortcuts.remove(shortcutToRemove);
        }

        // The action is recorded even if it had no shortcuts in this block.
        actionsWithPotentiallyNoShortcuts.add(action);
    }

    public List<ShortCut> getShortcutsForAction(PAction action)
    {
        List<ShortCut> allShortCuts = new ArrayList<>();
        // Iterate over the List to find all shortcuts with the given action.
        for (ShortCut sc : shortcuts)
        {
            if (sc.action == action)
            {
                allShortCuts.add(sc);
            }
        }
        return allShortCuts;
    }

    /**
     * The first matching shortcut decides; an unavailable or disabled action yields null rather
     * than trying a later match or the global block.
     */
    PAction getAction(KeyEvent e) {
        int modifiers = e.getModifiers();
        // Special case: Spacebar as modifier:
        if (e.getKeyCode() != KeyEvent.VK_SPACE && ModifierKeys.isSpacePressed()){
            // A held space bar is folded in as the 0x100 flag, so for example Ctrl+A with space
            // down only matches shortcuts stored with that flag.
            modifiers |= 0x100;
        }
        for (ShortCut sc : shortcuts) {
            if (sc.getKeyCode() == e.getKeyCode() && modifiersEqual(sc.getModifiers(), modifiers)) {
                if (sc.action.isAvailable() && sc.action.isEnabled()) {
                    return sc.action;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    public boolean handleMouse(KeyShortcut key, Component component) {
        for (ShortCut sc : shortcuts) {
            if (sc.equalsKey(key)) {
                if (sc.action.isAvailable() && sc.action.isEnabled()) {
                    return sc.action.perform(component);
                } else {
                    return false;
                }
            }
        }
        return false;
    }



    private boolean keyCodesEqualIgnoringNumberOfMouseClicks(int keyCode1, int keyCode2) {
        return keyCode1 == keyCode2 || (keyCode1 == 400 && keyCode2 == 402) || (keyCode1 == 402 && keyCode2 == 400);
    }

    /**
     * Only the listed bits are compared; any other bits in either value are ignored.
     */
    private boolean modifiersEqual(int m1, int m2) {
        // we need to check all flags that we consider as valid modifiers

        // ALT
        if ((m1 & KeyEvent.ALT_MASK) != (m2 & KeyEvent.ALT_MASK)) {
            return false;
        }

        // ALT_GRAPH
        if ((m1 & KeyEvent.ALT_GRAPH_MASK) != (m2 & KeyEvent.ALT_GRAPH_MASK)) {
            return false;
        }

        // CTRL
        if ((m1 & KeyEvent.CTRL_MASK) != (m2 & KeyEvent.CTRL_MASK)) {
            return false;
        }

        // SHIFT
        if ((m1 & KeyEvent.SHIFT_MASK) != (m2 & KeyEvent.SHIFT_MASK)) {
            return false;
        }

        // BUTTON1
        if ((m1 & KeyEvent.BUTTON1_MASK) != (m2 & KeyEvent.BUTTON1_MASK)) {
            return false;
        }

        // BUTTON2
        if ((m1 & KeyEvent.BUTTON2_MASK) != (m2 & KeyEvent.BUTTON2_MASK)) {
            return false;
        }

        // BUTTON3
        if ((m1 & KeyEvent.BUTTON3_MASK) != (m2 & KeyEvent.BUTTON3_MASK)) {
            return false;
        }

        // BUTTON4
        if ((m1 & MouseEvent.getMaskForButton(4)) != (m2 & MouseEvent.getMaskForButton(4))) {
            return false;
        }

        // BUTTON5
        if ((m1 & MouseEvent.getMaskForButton(5)) != (m2 & MouseEvent.getMaskForButton(5))) {
            return false;
        }

        // META
        if ((m1 & KeyEvent.META_MASK) != (m2 & KeyEvent.META_MASK)) {
            return false;
        }

        // ALT (extended)
        if ((m1 & KeyEvent.ALT_DOWN_MASK) != (m2 & KeyEvent.ALT_DOWN_MASK)) {
            return false;
        }

        // ALT_GRAPH (extended)
        if ((m1 & KeyEvent.ALT_GRAPH_DOWN_MASK) != (m2 & KeyEvent.ALT_GRAPH_DOWN_MASK)) {
            return false;
        }

        // CTRL (extended)
        if ((m1 & KeyEvent.CTRL_DOWN_MASK) != (m2 & KeyEvent.CTRL_DOWN_MASK)) {
            return false;
        }

        // SHIFT (extended)
        if ((m1 & KeyEvent.SHIFT_DOWN_MASK) != (m2 & KeyEvent.SHIFT_DOWN_MASK)) {
            return false;
        }

        // BUTTON1 (extended)
        if ((m1 & KeyEvent.BUTTON1_DOWN_MASK) != (m2 & KeyEvent.BUTTON1_DOWN_MASK)) {
            return false;
        }

        // BUTTON2 (extended)
        if ((m1 & KeyEvent.BUTTON2_DOWN_MASK) != (m2 & KeyEvent.BUTTON2_DOWN_MASK)) {
            return false;
        }

        // BUTTON3 (extended)
        if ((m1 & KeyEvent.BUTTON3_DOWN_MASK) != (m2 & KeyEvent.BUTTON3_DOWN_MASK)) {
            return false;
        }

        // SPACE (flag set in getAction)
        if ((m1 & 0x100) != (m2 & 0x100)) {
            return false;
        }

        // all modifiers are equal
        return true;
    }
}
