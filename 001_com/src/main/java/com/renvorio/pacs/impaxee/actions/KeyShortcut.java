/*
 * Holds a key or mouse trigger as a key code plus a modifier bitmask and turns it into display
 * text. toString takes one of two paths: the two mouse-click codes get modifier text, a localized
 * click word and localized button names, while any other code gets "modifiers+key" text from the
 * AWT helpers. Both paths replace "Meta" with the localized SpaceKey text. Equality and hash use
 * only the two int fields, so shortcuts built from a KeyEvent or from raw values match whenever
 * both values agree.
 */
package com.renvorio.pacs.impaxee.actions;

import com.renvorio.pacs.impaxee.Messages;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class KeyShortcut {
	public static final int KEY_CODE_FOR_GESTURES = 260;  // custom key code for gestures
	public final int keyCode;
	public final int modifiers;

	/**
	 * @param code
	 *            key code
	 * @param modifiers
	 *            a bitmask of modifiers
	 */
	public KeyShortcut(int code, int modifiers) {
		this.keyCode = code;
		this.modifiers = modifiers;
	}

	/**
	 * @param code
	 *            key code
	 */
	public KeyShortcut(int code) {
		this(code, 0);
	}

	/**
	 * Extracts the key event and modifiers.
	 *
	 * @param e
	 *            key event
	 */
	public KeyShortcut(KeyEvent e) {
		// KeyEvent.getModifiers returns the older InputEvent mask bits, so shortcuts built here
		// compare equal only to ones given that same mask style.
		this(e.getKeyCode(), e.getModifiers());
	}

	@Override
	public String toString() {
		return toString(modifiers, keyCode);
	}

	// translates to readable text
	private static String toString(int modifiers, int keyCode) {
		StringBuilder keypress = new StringBuilder();
		// handle mouse clicks (400 = single click, 402 = double click)
		if (keyCode == 400 || keyCode == 402) {
			keypress.append(KeyEvent.getKeyModifiersText(modifiers));
			String mouseModText = MouseEvent.getModifiersExText(modifiers);
			if (mouseModText.length() > 0) {
				keypress.append(mouseModText);
				keypress.append('-');
			}
			// Both the modifier text from getKeyModifiersText and the extended-modifier text from
			// getModifiersExText are appended, and only the second is followed by a dash.
			if (keyCode == 400) {
				keypress.append(Messages.getString("SingleClick"));
			} else if (keyCode == 402) {
				keypress.append(Messages.getString("DoubleClick"));
			}
			String result = keypress.toString();
			result = result.replace("Meta", Messages.getString("SpaceKey")); //$NON-NLS-1$
			result = result.replace("Button1", Messages.getString("LeftMouseButton")); //$NON-NLS-1$
			result = result.replace("Button2", Messages.getString("MiddleMouseButton")); //$NON-NLS-1$
			result = result.replace("Button3", Messages.getString("RightMouseButton")); //$NON-NLS-1$
			return result;
		}
		// handle key events
		if ((modifiers & InputEvent.META_DOWN_MASK) > 0) {
			modifiers |= InputEvent.META_MASK;
		}
		keypress.append(KeyEvent.getKeyModifiersText(modifiers));
		// The "+" goes in only when some modifier text exists, so a bare key gives just its name;
		// with CTRL_MASK and VK_A an English locale gives "Ctrl+A".
		if (keypress.length() > 0) {
			keypress.append('+');
		}
		keypress.append(KeyEvent.getKeyText(keyCode));
		String result = keypress.toString();
		result = result.replace("Meta", Messages.getString("SpaceKey")); //$NON-NLS-1$
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof KeyShortcut) {
			KeyShortcut ks = (KeyShortcut) obj;
			return this.modifiers == ks.modifiers && this.keyCode == ks.keyCode;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(modifiers).append(keyCode).toHashCode();
	}
}
