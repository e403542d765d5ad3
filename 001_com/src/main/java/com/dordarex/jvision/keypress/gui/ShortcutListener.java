/*
 * Records a keyboard or mouse shortcut entered by the user into a ShortcutTextArea and checks it
 * against the shortcuts already held in a list of ShortcutBlock. Key and mouse events update a
 * private modifier bitmask plus the last key press or mouse click. Each change rewrites the area's
 * edited line through getString. A key release ends the definition: finalizeShortcutDefinition
 * looks for actions already bound to the same code and modifiers, asks the user whether to take
 * the shortcut over, and then calls handleChange on the ActionTreePanel. setShortcutScope should
 * be called first, because without blocks no conflict check runs; the getResult methods give the
 * outcome.
 */
package com.dordarex.jvision.keypress.gui;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.keypress.ShortcutBlock;
import com.dordarex.util.message.Message;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;
import java.util.List;

public class ShortcutListener implements KeyListener, MouseListener,
		MouseMotionListener {

	/**
	 * Bits for the private modifiers field, which drives the displayed text; they are kept apart
	 * from the AWT modifier values stored in lastKeyPressModifiers and lastMousePressModifiers.
	 */
	final static int NONE = 0;

	final static int SHIFT = 1;

	final static int CTRL = 2;

	final static int ALT = 8;

	final static int SPACE = 16;

	/**
	 * Added to the stored AWT modifier values to mark that space was held, so space combinations
	 * differ from plain ones in conflict checks and results.
	 */
	final static int KEY_EVENT_SPACE_MODIFIER_MASK = 0x100;

	private ShortcutTextArea textArea;

	private int modifiers = NONE;

	/**
	 * -1 means no click is recorded; it is set together with mouseClickCount by mouseClicked and
	 * cleared again by finalizeShortcutDefinition and reset.
	 */
	private int mouseButton = -1;

	private int mouseClickCount = -1;

	/**
	 * Null while only modifiers are held; otherwise it holds the last non-modifier key press,
	 * which becomes the shortcut key.
	 */
	private KeyEvent lastPressEvent;

	private List<ShortcutBlock> blocks = null;

	/**
	 * Text of the area when the scope was set; it is restored if the user declines to take over an
	 * occupied shortcut.
	 */
	private String originalShortcut;

	private ActionTreePanel panel;

	private MouseEvent lastMouseClickEvent;

	private int lastMousePressModifiers;

	private int lastKeyPressModifiers;

	private static final ALogger log = ALogger
			.getLogger(ShortcutListener.class);

	public ShortcutListener(ShortcutTextArea textArea, ActionTreePanel panel) {
		this.textArea = textArea;
		this.panel = panel;
	}

	public void keyPressed(KeyEvent e) {
		// Modifier flags are re-read from each event, and lastPressEvent is cleared first so that
		// a bare modifier press leaves no key in the display.
		lastPressEvent = null;
		setControl(e.isControlDown());
		setAlt(e.isAltDown());
		setShift(e.isShiftDown());
		switch (e.getKeyCode()) {

		case KeyEvent.VK_CONTROL:
		case KeyEvent.VK_SHIFT:
		case KeyEvent.VK_ALT:
			// A pure modifier press only refreshes the display; no key is recorded.
			e.consume();
			textArea.setLine(this.getString());
			return;

		case KeyEvent.VK_SPACE:
			setSpace(true);
			// accept space key as modifier even if preceded by mouse
			// modifier, only if no other modifier is used
			int mods = e.getModifiers();
			if (mods != NONE && mods != InputEvent.BUTTON1_DOWN_MASK && mods != InputEvent.BUTTON1_MASK) {
				// Breaking here falls through to record space as an ordinary key; getKeyString
				// then shows no key name for it, because the space flag is already set.
				break;
			}
			e.consume();
			textArea.setLine(this.getString());
			return;

		case KeyEvent.VK_ESCAPE:
			// Escape without modifiers is left unconsumed and records nothing; with modifiers it
			// is recorded like any other key.
			if (e.getModifiers() == NONE) {
				return;
			}
		}
		// other key events are accepted:
		this.lastPressEvent = e;
		this.lastKeyPressModifiers = e.getModifiers();
		if (isSpace()) {
			// Example: Ctrl held with space, then A pressed, gives the event's CTRL_MASK 2 OR'd
			// with 0x100, so 0x102.
			lastKeyPressModifiers |= KEY_EVENT_SPACE_MODIFIER_MASK;
		}
		e.consume();
		textArea.setLine(this.getString());
	}

	public void keyTyped(KeyEvent e) {
		e.consume();
	}

	/**
	 * A modifier's flag is dropped only when no other key was pressed after it, so a displayed
	 * Ctrl+A keeps Ctrl after Ctrl is let go. Every release except the early return below ends in
	 * finalizeShortcutDefinition, so a mouse shortcut is also completed when a held key is
	 * released.
	 */
	public void keyReleased(KeyEvent e) {
		switch (e.getKeyCode()) {

		case KeyEvent.VK_CONTROL:
			if (lastPressEvent == null) {
				setControl(false);
			}
			break;
		case KeyEvent.VK_SHIFT:
			if (lastPressEvent == null) {
				setShift(false);
			}
			break;
		case KeyEvent.VK_ALT:
			if (lastPressEvent == null) {
				setAlt(false);
			}
			break;
		case KeyEvent.VK_SPACE:
			if (lastPressEvent == null) {
				setSpace(false);
			}
			// Space released alone, with no stored mouse press modifiers, only notifies the panel
			// and skips the conflict check; a stored mouse press value sends a space-and-click
			// combination on to finalizeShortcutDefinition.
			if (e.getModifiers() == NONE && lastMousePressModifiers == NONE) {
				// space released without any other modifier
				panel.handleChange();
				return;
			}
			break;
		}

		e.consume();

		finalizeShortcutDefinition();
	}

	private void finalizeShortcutDefinition() {

		// generate error message if shortcut in use
		int keyCode = -1;
		int keyModifiers = -1;
		List<PAction> toReset = new LinkedList<PAction>();
		// The key branch runs only when no click is pending, so a click wins over a key press; the
		// mouse branch clears lastPressEvent so that the removal loop and getResultKeyCode treat
		// the result as a mouse shortcut.
		if (blocks != null && this.lastPressEvent != null && lastMouseClickEvent == null) {
			keyCode = this.lastPressEvent.getKeyCode();
			keyModifiers = lastKeyPressModifiers;
			for (ShortcutBlock el : blocks) {
				PAction action = el.isOccupied(keyCode, keyModifiers);
				if (action != null)
					toReset.add(action);
			}
		} else {
			if (blocks != null && lastMouseClickEvent != null) {
				lastPressEvent = null;
				for (ShortcutBlock el : blocks) {
					// key codes used for single (400) and double (402) mouse clicks
					keyCode = mouseClickCount == 1 ? 400
							: 402;
					// Example: a double middle click with Ctrl held gives code 402 and the press's
					// extended modifiers OR'd with BUTTON2_DOWN_MASK.
					keyModifiers = lastMousePressModifiers | MouseEvent.getMaskForButton(lastMouseClickEvent.getButton());
					PAction action = el.isOccupied(keyCode, keyModifiers);
					if (action != null)
						toReset.add(action);
				}
			}
		}

		if (!toReset.isEmpty()) {
			StringBuilder buf = new StringBuilder(512);
			buf.append(Messages.getString("ShortcutListener.KeysOccupied") + "\n\n");
			for (PAction el : toReset) {
				// Each conflicting action is listed with the code and modifiers of the last check,
				// which are the same for every block.
				buf.append(el.getName() + " [" + new KeyShortcut(keyCode, keyModifiers).toString() + "]").append("\n\n");
			}
			buf.append(Messages.getString("ShortcutListener.Continue"));
			int result = Message.yesNo(buf);
			// don't change anything if user doesn't want to
			if (result == 1) {
				textArea.setText(originalShortcut);
				this.lastMouseClickEvent = null;
				this.mouseButton = -1;
				this.lastMousePressModifiers = 0;
				this.lastKeyPressModifiers = 0;
				this.modifiers = NONE;
				this.lastPressEvent = null;
				return;
			} else {
				// remove occupations
				for (ShortcutBlock el : blocks) {
					for (PAction el1 : toReset) {
						if (this.lastPressEvent != null)
							el.removeShortcutForAction(
									this.lastPressEvent.getKeyCode(),
									this.lastKeyPressModifiers, el1);
						else if (this.lastMouseClickEvent != null) {
							keyCode = mouseClickCount == 1 ? 400
									: 402;
							keyModifiers = lastMousePressModifiers
									| MouseEvent.getMaskForButton(lastMouseClickEvent.getButton());
							el.removeShortcutForAction(keyCode,
									keyModifiers, el1);

						}
					}
				}
			}
		}

		textArea.setLine(this.getString());
		panel.handleChange();

		// Mouse state is cleared only after the panel was notified, so during handleChange the
		// click is still readable through the getters.
		this.mouseButton = -1;
		this.mouseClickCount = -1;
		this.lastMouseClickEvent = null;
	}

	/**
	 * Call before editing starts: it sets the blocks used for conflict checks and saves the area's
	 * current text for a later restore.
	 */
	public void setShortcutScope(List<ShortcutBlock> blocks) {
		this.blocks = blocks;
		this.originalShortcut = textArea.getText();
	}

	public int getResultModifier() {
		// A recorded key takes precedence over a click; a click yields the press modifiers only
		// when both button and count were recorded, otherwise 0.
		if (lastPressEvent != null) {
			return lastKeyPressModifiers;        
		}
		// default value is 0, not InputEvent.BUTTON1_DOWN_MASK
		else if (mouseButton > -1 && mouseClickCount > -1) {
			return lastMousePressModifiers;
		}
		return 0;
	}

	public int getResultKeyCode() {
		if (lastPressEvent != null)
			return lastPressEvent.getKeyCode();
		return 0;
	}

	public int getResultMouseButton() {
		return mouseButton;
	}

	public int getResultClickCount() {
		return mouseClickCount;
	}

	public MouseEvent getLastMouseClickEvent() {
		return lastMouseClickEvent;
	}

	private void setControl(boolean b) {
		// Each setter returns early when the flag already matches, so the XOR in the else branch
		// only ever clears a set bit.
		if (isControl() == b)
			return;
		if (b)
			modifiers |= CTRL;
		else
			modifiers ^= CTRL;
	}

	private void setAlt(boolean b) {
		if (isAlt() == b)
			return;
		if (b)
			modifiers |= ALT;
		else
			modifiers ^= ALT;
	}

	private void setShift(boolean b) {
		if (isShift() == b)
			return;
		if (b)
			modifiers |= SHIFT;
		else
			modifiers ^= SHIFT;
	}

	private void setSpace(boolean b) {
		if (isSpace() == b)
			return;
		if (b)
			modifiers |= SPACE;
		else
			modifiers ^= SPACE;
	}

	private boolean isControl() {
		return (modifiers & CTRL) != 0;
	}

	private boolean isAlt() {
		return (modifiers & ALT) != 0;
	}

	private boolean isShift() {
		return (modifiers & SHIFT) != 0;
	}

	private boolean isSpace() {
		return (modifiers & SPACE) != 0;
	}

	private String getString() {
		// Modifier part, then key name, then mouse part; Ctrl and Shift held with A pressed gives
		// text such as Ctrl+Shift+A, with key names taken from KeyEvent.getKeyText.
		String modStr = getModifierString();
		String keyStr = getKeyString();
		String mouseStr = getMouseString();
		return modStr + keyStr + mouseStr;
	}

	private String getMouseString() {
		// Buttons other than 1 to 5 get no button label but still get the click text; any count
		// above 1 is shown as a double click.
		if (mouseButton == -1 || mouseClickCount == -1)
			return "";
		String mouseString = "";
		if (mouseButton == MouseEvent.BUTTON1)
			mouseString += Messages.getString("LeftMouseButton") + "-";
		else if (mouseButton == MouseEvent.BUTTON2)
			mouseString += Messages.getString("MiddleMouseButton") + "-";
		else if (mouseButton == MouseEvent.BUTTON3)
			mouseString += Messages.getString("RightMouseButton") + "-";
		else if (mouseButton == 4)
			mouseString += Messages.getString("ShortcutListener_MouseButton4") + "-";
		else if (mouseButton == 5)
			mouseString += Messages.getString("ShortcutListener_Button5") + "-";
		if (mouseClickCount > 1)
			mouseString += Messages.getString("DoubleClick");
		else
			mouseString += Messages.getString("SingleClick");
		return mouseString;
	}

	private String getModifierString() {
		if (modifiers == NONE)
			return "";
		StringBuilder s = new StringBuilder();
		// Parts always come in the order space, control, alt, shift, each followed by a plus sign,
		// whatever order the keys were pressed in.
		if (isSpace()) {
			s.append(Messages.getString("SpaceKey")).append("+");
		}
		if (isControl()) {
			s.append(KeyEvent.getKeyText(KeyEvent.VK_CONTROL))
					.append("+");
		}
		if (isAlt()) {
			s.append(KeyEvent.getKeyText(KeyEvent.VK_ALT))
					.append("+");
		}
		if (isShift()) {
			s.append(KeyEvent.getKeyText(KeyEvent.VK_SHIFT))
					.append("+");
		}
		return s.toString();
	}

	private String getKeyString() {
		if (lastPressEvent == null)
			return "";
		// When space is the pressed key and is already shown as a modifier, its name is not
		// repeated.
		if (isSpace() && lastPressEvent.getKeyCode() == KeyEvent.VK_SPACE) {
			return "";
		}
		return KeyEvent.getKeyText(lastPressEvent.getKeyCode());
	}

	public void mouseDragged(MouseEvent arg0) {
		// ignore
	}

	public void mouseMoved(MouseEvent arg0) {
		// ignore
	}

	public void mouseClicked(final MouseEvent mouseEvent) {

		final boolean modifiersActive = isAlt() || isControl() || isShift() || isSpace();
		
		// Left and right clicks without any modifier or space are ignored; other buttons, and any
		// button with a modifier or space held, are recorded and shown.
		if (!modifiersActive) { // no modifiers active
			if (mouseEvent.getButton() == MouseEvent.BUTTON1 ||
					mouseEvent.getButton() == MouseEvent.BUTTON3) {
				return; // nothing to do here
			}
		}
		this.mouseButton = mouseEvent.getButton();
		this.mouseClickCount = mouseEvent.getClickCount();
		this.lastMouseClickEvent = mouseEvent;
		textArea.setLine(this.getString());

		/* a single right click without modifiers is cleared again
		 * unless a second click follows in time
		 */
		if (mouseEvent.getClickCount() == 1) {
			// For a single click a separate thread waits 500 ms and clears the edited line if the
			// count is still 1, the recorded button is the right button and no modifiers were
			// active at click time; an interrupt is logged and the check still runs.
			Runnable addShortcutRunnable = new Runnable() {
				@Override
				public void run() {
					int numberofMillsecondsToWait = 500;
					try {
						Thread.sleep(numberofMillsecondsToWait);
					} catch (InterruptedException e) {
						log.error("thread interrupted");
					}
					final boolean onlyDoubleClickAllowed = ShortcutListener.this.mouseButton == MouseEvent.BUTTON3 && !modifiersActive;
					if (ShortcutListener.this.mouseClickCount == 1 && onlyDoubleClickAllowed) {
						ShortcutListener.this.textArea.setLine("");
					}
				}
			};
			Thread addShortcutThread = new Thread(addShortcutRunnable);
			addShortcutThread.start();
		}
	}

	public void mouseEntered(MouseEvent arg0) {
		// ignore

	}

	public void mouseExited(MouseEvent arg0) {
		// ignore

	}

	public void mousePressed(MouseEvent mouseEvent) {
		// Extended modifiers of the press, with the space mask added, are used in mouse conflict
		// checks and returned by getResultModifier for a click.
		lastMousePressModifiers = mouseEvent.getModifiersEx();
		if (isSpace()) {
			lastMousePressModifiers |= KEY_EVENT_SPACE_MODIFIER_MASK;
		}
	}

	public void mouseReleased(MouseEvent mouseEvent) {
		// ignore
	}

	/**
	 * Clears the recorded key, click and modifier flags; the stored press modifier values stay
	 * until the next press overwrites them.
	 */
	public void reset() {
		lastMouseClickEvent = null;
		lastPressEvent = null;
		modifiers = NONE;
		mouseButton = -1;
		mouseClickCount = -1;
	}
}
