package com.renvorio.pacs.base.swing.util;

import com.sun.jna.platform.KeyboardUtils;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class ModifierKeys {
	
	// modifier bit used to carry the state of the space key
	private static final int SPACE_DOWN_MASK = 0x100;
	/**
	 * All bits except the space bit; incoming events clear it so only the live key state sets it.
	 */
	private static final int LOWER_MODIFIER_MASK = ~SPACE_DOWN_MASK;
	
	public final static boolean isLMB(MouseEvent me) {
		
		return (me.getModifiers() & InputEvent.BUTTON1_MASK) != 0;
	}
	
	/**
	 * Provides the modifier status as int with additional state of space key pressed.
	 * 
	 * @param me MouseEvent - current event
	 * @return int - modifiers with Space key pressed
	 */
	public static int getExtendedModifier(MouseEvent me) {
		
		int modifiers = me.getModifiersEx();
		// Bit 0x100 is reused here, so any modifier already on that bit is dropped and replaced by
		// the space state.
		modifiers &= LOWER_MODIFIER_MASK;
				
		if (isSpacePressed()) {
			modifiers|= SPACE_DOWN_MASK;
		}
		
		return modifiers;
	}
	
	public static int getExtendedModifier(int extendedModifiers) {
		
		int modifiers = extendedModifiers;
		modifiers &= LOWER_MODIFIER_MASK;
		
		if (isSpacePressed()) {
			modifiers|= SPACE_DOWN_MASK;
		}
		
		return modifiers;
	}

	public static boolean isSpacePressed() {
		return isKeyPressed(KeyEvent.VK_SPACE);
	}

	/**
	 * Native key polling; when the native library fails with an Error the key counts as not
	 * pressed.
	 */
	private static boolean isKeyPressed(int keycode) {
		try {
			return KeyboardUtils.isPressed(keycode);
		} catch(Error e) {
			return false;
		}
	}
	
	public final static boolean isRMB(MouseEvent me) {
		
		// Unlike isLMB, a null event gives false instead of an exception.
		return (me != null) && ((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0);
	}
	
	/**
	 * Checks if ALT (Alternate) key is pressed.
	 * 
	 * @return boolean
	 */
	public static boolean isAlt() {
		return isKeyPressed(KeyEvent.VK_ALT);
	}

	/**
	 * Checks if Ctrl key is pressed.
	 * 
	 * @return boolean
	 */
	public static boolean isCtrl() {
		return isKeyPressed(KeyEvent.VK_CONTROL);
	}

	/**
	 * Checks if SHIFT key is pressed.
	 * 
	 * @return boolean
	 */
	public static boolean isShift() {
		return isKeyPressed(KeyEvent.VK_SHIFT);
	}

	/**
	 * Checks if Ctrl (Control) key in event is active.
	 * 
	 * @param me event to analyze
	 * @return boolean
	 */
	public static boolean isCtrl(java.awt.event.InputEvent me) {
		// Reads the event's modifiers, not the live keyboard state that isCtrl() polls.
		return (me.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK;
	}
}
