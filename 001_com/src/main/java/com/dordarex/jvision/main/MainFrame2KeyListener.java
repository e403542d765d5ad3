/*
 * Routes each key event through shortcut handling chosen by the focused window, before normal
 * dispatch. The main frame and windows whose parent is the main frame go through
 * processMainFrameKeyEvent. That method first lets ESC end text ROI editing, then defers to a
 * focused text component, then to registered handlers, and last to the KeypressRegistry. LTA
 * frames use the registry's LTA path. Other windows whose first content component is a
 * FlexiblePanel get the event there first. A claimed event is consumed and default dispatch is
 * skipped; otherwise DefaultKeyboardFocusManager dispatches it as usual.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.base.swing.ILTAFrame;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.dordarex.gui.util.panel.flexible.FlexiblePanel;
import com.dordarex.jvision.image.IViewMouseHandler;
import com.dordarex.jvision.keypress.KeypressRegistry;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.RootPaneContainer;
import javax.swing.text.JTextComponent;

public class MainFrame2KeyListener extends DefaultKeyboardFocusManager {

	private KeypressRegistry keypressRegistry = KeypressRegistry.getInstance();
	private MainFrame2 mainFrame;
	/**
	 * Shortcuts whose KEY_PRESSED the registry handled; a KEY_RELEASED is consumed only if its
	 * shortcut is still here, so a release whose press went elsewhere passes on. Repeated presses
	 * of one key leave a single entry, which the single release removes.
	 */
	private final Set<KeyShortcut> consumedKeyPresses = new HashSet<KeyShortcut>();
	/**
	 * Held weakly so a registered handler is not kept reachable by this manager; cleared
	 * references are removed while iterating.
	 */
	private List<WeakReference<IKeyEventHandler>> additionalKeyListeners;

	public MainFrame2KeyListener(MainFrame2 mf) {
		mainFrame = mf;
		this.setDefaultFocusTraversalPolicy(new LayoutFocusTraversalPolicy());
		additionalKeyListeners = new ArrayList<WeakReference<IKeyEventHandler>>();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		Window focusWin = getFocusedWindow();
		// TAB is kept out of the first two branches so focus traversal stays with the default
		// manager.
		if (((focusWin == mainFrame) || focusWin.getParent() == mainFrame) && e.getKeyCode() != KeyEvent.VK_TAB) {

			// ENTER in a window owned by the main frame skips shortcut handling and goes straight
			// to default dispatch.
			if (focusWin != mainFrame && e.getKeyCode() == KeyEvent.VK_ENTER)
					return super.dispatchKeyEvent(e);
			boolean handled = processMainFrameKeyEvent(e);
			// SPACE is reported handled even when nothing claimed it, so default dispatch never
			// sees it from these windows.
			if (e.getKeyCode() == KeyEvent.VK_SPACE) {
				handled = true;
			}
			return handled ? handled : super.dispatchKeyEvent(e);
		} else if ((focusWin instanceof ILTAFrame || focusWin.getParent() instanceof ILTAFrame)
				&& e.getKeyCode() != KeyEvent.VK_TAB) {

			boolean handled = processLTAKeyEvent(e);
			return handled ? handled : super.dispatchKeyEvent(e);
		} else if (focusWin instanceof RootPaneContainer) {
			RootPaneContainer rootPaneContainer = (RootPaneContainer) focusWin;
			if (rootPaneContainer.getContentPane() != null
					&& rootPaneContainer.getContentPane().getComponentCount() > 0
					&& rootPaneContainer.getContentPane().getComponent(0) instanceof FlexiblePanel) {
				// The FlexiblePanel gets the event first; the main-frame shortcuts apply only if
				// it leaves the event unconsumed.
				redispatchEvent(rootPaneContainer.getContentPane().getComponent(0), e);
				if (e.isConsumed())
					return true;
				boolean handled = processMainFrameKeyEvent(e);
				return handled ? handled : super.dispatchKeyEvent(e);
			}
		}
		return super.dispatchKeyEvent(e);
	}

	public void registerKeyEventHandler(IKeyEventHandler keyEventHandler) {
		additionalKeyListeners.add(new WeakReference<IKeyEventHandler>(keyEventHandler));
	}

	private boolean processLTAKeyEvent(KeyEvent e) {
		if (!e.isConsumed()) {
			// Only KEY_PRESSED reaches the LTA registry; typed and released events go to default
			// dispatch, while an already consumed event counts as handled.
			switch (e.getID()) {
			case KeyEvent.KEY_PRESSED:
				if (!keypressRegistry.handleLTAKeyEvent(e))
					return false;
				e.consume();
				return true;
			default:
				break;
			}
		} else
			return true;
		return false;
	}

	private boolean processMainFrameKeyEvent(KeyEvent e) {
		JTextComponent textComponentSource = null;
		// Sometimes it's helpful to finish the ROIEditing with the ESC-Key
		VisData currentVisData = VisData.getLastModified();
		if (currentVisData != null) {
			// finish ROIEditing
			if (currentVisData.getVisual() != null) {
				if (checkEscapeOnTextROIEditing(currentVisData, e)) {
					return true;
				}
			}
		}

		Component fown = getFocusOwner();
		if (fown instanceof JTextComponent) {
			textComponentSource = (JTextComponent) fown;
		}

		// With a text component focused, the event is delivered to it and reported unhandled, so
		// no shortcut takes over typing.
		if (textComponentSource != null) {
			redispatchEvent(textComponentSource, e);
			return false;
		} else {
			boolean additionalListenerConsumedEvent = false;
			// Stops at the first handler that returns true.
			for (Iterator<WeakReference<IKeyEventHandler>> listenerIterator = additionalKeyListeners.iterator(); listenerIterator.hasNext()
					&& false == additionalListenerConsumedEvent;) {
				WeakReference<IKeyEventHandler> ref = listenerIterator.next();
				IKeyEventHandler listener = ref.get();
				if (listener == null)
					listenerIterator.remove();
				else
					additionalListenerConsumedEvent = listener.handleKeyEvent(e);
			}
			if (false == additionalListenerConsumedEvent) {
				switch (e.getID()) {
				case KeyEvent.KEY_PRESSED:
					if (!(keypressRegistry.handleMainFrameKeyEvent(e))) {
						// An unhandled ALT press is consumed but still returns false, so
						// dispatchKeyEvent passes it on to default dispatch.
						if (e.getKeyCode() == KeyEvent.VK_ALT)
							e.consume();
						return false;
					} else
						consumedKeyPresses.add(new KeyShortcut(e));
					break;
				case KeyEvent.KEY_RELEASED:
					if (!consumedKeyPresses.remove(new KeyShortcut(e)))
						return false;
					break;
				// Other IDs, such as KEY_TYPED, fall through and are consumed below.
				default:
					break;
				}
			}
		}
		e.consume();
		return true;
	}

	/**
	 * Stops text ROI editing when ESC is pressed during editing.
	 * @return true if the event was consumed
	 */
	private boolean checkEscapeOnTextROIEditing(VisData currentVisData, KeyEvent e) {
		IViewMouseHandler vmh = currentVisData.getVisual().getViewMouseHandler();
		if (vmh.isEditingTextROI() && e.getKeyCode() == KeyEvent.VK_ESCAPE && e.getID() == KeyEvent.KEY_PRESSED) {
			vmh.stopEditingTextROI();
			e.consume();
			return true;
		}
		return false;
	}
}
