/*
 * Shows one floating message popup at a time over the main frame and queues further messages, with
 * their timeouts, in arrival order. It listens to the popup windows it creates. Opening a popup
 * records its window; closing it clears the visible flag and shows the next queued message. A
 * patient change empties the queue and closes the current popup. The instance lock guards the
 * queue and flag, and the window reference is volatile so hideMessagePopup can read it without
 * locking.
 */
package com.dordarex.gui.dialog;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.listtext.lta.base.LTAUtil;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2.FloatingMessageWindowFlags;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionListenerAdapter;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

class MessagePopupHandler extends WindowAdapter {

	private static final MessagePopupHandler INSTANCE = new MessagePopupHandler();

	public static MessagePopupHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Pending messages with their timeouts, first in first out; a message is queued only while a
	 * popup is showing.
	 */
	private final Queue<Pair<String, Integer>> queue = new ArrayDeque<Pair<String, Integer>>();
	/**
	 * Set as soon as a popup is requested, before its window opens, and cleared only in
	 * windowClosed, so a second message cannot start while the first is still being created.
	 */
	private boolean isMessagePopupVisible;
	private volatile Window currentMessagePopup;

	private MessagePopupHandler() {
		DataSelectionManager.getInstance().addListener(new PatientChangeListener());
	}

	synchronized void showMessagePopup(final String message, final Integer timeout) {
		if (isMessagePopupVisible) {
			queue.offer(Pair.of(message, timeout));
		} else {
			showMessagePopupImpl(message, timeout);
		}
	}

	private synchronized void showMessagePopupImpl(final String message, final Integer timeout) {
		isMessagePopupVisible = true;
		final StringBuilder msg = new StringBuilder();
		msg.append("<html><center>"); //$NON-NLS-1$
		msg.append(message);
		msg.append("</center></html>"); //$NON-NLS-1$

		// Every popup closes when clicked; focus is checked when the message is finally shown, not
		// when it was queued.
		Set<FloatingMessageWindowFlags> flags = EnumSet.of(FloatingMessageWindowFlags.DISPOSE_ON_CLICK);
		// bring popup to front if JVision or LTA main windows have focus
		if (JVision2.getMainFrame().isFocused() || (LTAUtil.getMainWindow() != null && LTAUtil.getMainWindow().isFocused())) {
			flags.add(FloatingMessageWindowFlags.TO_FRONT);
		}

		// The window is built through EventUtil.invoke, and this handler is passed as its window
		// listener, so windowOpened and windowClosed drive the queue.
		EventUtil.invoke(() -> {
			SwingUtilities2.showFloatingMessageWindow(msg.toString(), JVision2.getMainFrame(),
					ComponentFactory.instance, getMessagePopupLocation(),
					GUI.getScaledDiagnosticDimension(250, 85), timeout, null, MessagePopupHandler.this,
					flags.toArray(new FloatingMessageWindowFlags[flags.size()]));
		});

	}

	synchronized void clearQueue() {
		queue.clear();
	}

	void hideMessagePopup() {
		// Reads the volatile field once, so a concurrent windowClosed that nulls it cannot strike
		// between the check and dispose.
		Window window = currentMessagePopup;
		if (window != null) {
			window.dispose();
		}
	}

	@Override
	public void windowOpened(WindowEvent e) {
		Object source = e.getSource();
		if (source instanceof Window) {
			currentMessagePopup = (Window) source;
		}
	}

	@Override
	public synchronized void windowClosed(WindowEvent e) {
		currentMessagePopup = null;
		isMessagePopupVisible = false;
		// Only one message is taken per close; the next waits until this popup closes in turn.
		if (!queue.isEmpty()) {
			Pair<String, Integer> message = queue.poll();
			showMessagePopupImpl(message.getLeft(), message.getRight());
		}
	}

	/**
	 * Example: a showing palette at (100, 200) gives (105, 195); otherwise the popup goes 5 pixels
	 * above the top toolbar's bottom edge, else at (5, 5).
	 */
	Point getMessagePopupLocation() {
		Component palette = JVision2.getMainFrame().getSeriesPalette(true).getUIComponent();
		Point loc;
		if (palette.isShowing()) {
			loc = palette.getLocationOnScreen();
			loc.x += 5;
			loc.y -= 5;
		} else {
			Component topToolbar = JVision2.getMainFrame().getTopToolbar();
			if (topToolbar.isShowing()) {
				loc = topToolbar.getLocationOnScreen();
				loc.x += 5;
				loc.y += topToolbar.getHeight() - 5;
			} else {
				loc = new Point(5, 5);
			}
		}
		return loc;
	}

	private class PatientChangeListener extends DataSelectionListenerAdapter {

		@Override
		public void newPatientSelected(DataSelectionManager pm, IPatientRepresentation prevPatient,
				IPatientRepresentation newPatient, IPatientRepresentation nextPatient) {
			clearQueue();
			hideMessagePopup();
		}
	}
}
