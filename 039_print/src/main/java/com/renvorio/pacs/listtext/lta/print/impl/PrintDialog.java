/*
 * Shows a print manager component as the only content of a resizable dialog, with its title taken
 * from the message bundle. The parent-component constructor makes the dialog modal on the parent's
 * frame. It also attaches a window listener that asks the manager to clean up and then drops the
 * reference when the window closes. The dialog-owner constructor makes the dialog non-modal and
 * adds no such listener.
 */
package com.renvorio.pacs.listtext.lta.print.impl;

import com.renvorio.pacs.listtext.lta.print.Messages;
import com.renvorio.pacs.listtext.lta.print.PrintManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class PrintDialog extends JDialog {
	private PrintManager manager = null;
	private MyWindowListener listener = null;

	private class MyWindowListener extends WindowAdapter {
		private void doCleanup() {
			// The listener removes itself first so that cleanup runs once, even though both the
			// closing and the closed events are routed here.
			removeWindowListener(this);
			manager.cleanup();
			manager = null;

		}

		/*
		 *	@see WindowListener	#windowClosed(WindowEvent)
		 */
		public void windowClosed(WindowEvent e) {
			doCleanup();
		}

		/*
		 *	@see WindowListener	#windowClosing(WindowEvent)
		 */
		public void windowClosing(WindowEvent e) {
			doCleanup();
		}

	}

	public PrintDialog(Component parent,PrintManager PrintManager) {
		super(JOptionPane.getFrameForComponent(parent));
		super.setModal(true);
		listener = new MyWindowListener();
		addWindowListener(listener);
		init(PrintManager);
	}

	public PrintDialog(Dialog owner,PrintManager PrintManager) {
		super(owner,false);
		init(PrintManager);
	}

	private void init(PrintManager PrintManager) {
		manager= PrintManager;
		setResizable(true);
		installLayout();
		setTitle(Messages.getString("Printing")); //$NON-NLS-1$
	}

	private void installLayout() {
		getContentPane().add(manager);
	}

}
