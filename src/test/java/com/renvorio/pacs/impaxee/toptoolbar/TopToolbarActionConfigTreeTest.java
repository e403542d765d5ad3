/*
 * Checks that closing the toolbar edit dialog without confirming it leaves the toolbar's layout
 * row as it was. A Swing timer polls the open windows every 100 ms on the event thread while the
 * modal dialog pumps events. Once a MessageDialog shows, the timer stops itself, sets the first
 * spinner to 2, records that it ran and disposes the dialog. The action runs through
 * invokeAndWait, so the test thread resumes only after perform has returned, and only then reads
 * the flag and the row.
 */
package com.renvorio.pacs.impaxee.toptoolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.toolbar.ToolbarModel;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Proxy;

import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The toolbar tree of the top-toolbar configuration panel and its edit dialog for the row,
 * position, width and anchor of a toolbar.
 */
class TopToolbarActionConfigTreeTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	@Test
	void cancellingTheEditDialogKeepsTheToolbarsRow() throws Exception {
		// The edit dialog has to become visible, so the test is skipped rather than failed where
		// no display exists.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		// The proxy answers false to every boolean method and null to all others, so the pane
		// model is built without any real settings behind it.
		IConfigurationProvider provider = (IConfigurationProvider) Proxy.newProxyInstance(
				IConfigurationProvider.class.getClassLoader(), new Class<?>[] { IConfigurationProvider.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
		TopToolbarActionConfigTree tree = new TopToolbarActionConfigTree(
				TopToolbarConfigModel.createInstance(TopToolbarPaneModel.createInstance(provider, false)), ComponentFactory.instance);
		ToolbarModel toolbar = new ToolbarModel("Tools");
		// A one-element array lets the timer's lambda record the edit; it is read only after
		// invokeAndWait returns.
		boolean[] edited = new boolean[1];
		Timer timer = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				// The isShowing check skips dialogs that are not yet visible or that a previous
				// tick has already disposed.
				if (w instanceof MessageDialog && w.isShowing()) {
					((Timer) e.getSource()).stop();
					firstSpinner(w).setValue(2); // the row
					edited[0] = true;
					w.dispose(); // closing the dialog answers Cancel
				}
			}
		});
		timer.start();
		SwingUtilities.invokeAndWait(() -> tree.new EditToolbarAction(tree)
				.perform(new DefaultMutableTreeNode(new TopToolbarActionConfigTree.ToolbarNodeObject(toolbar))));

		assertTrue(edited[0], "the dialog was never shown");
		// The 2 typed into the spinner must not have reached the toolbar's constraint.
		assertEquals(0, toolbar.getLayoutConstraint().getRow());
	}

	/**
	 * Depth-first search in component order that returns the first JSpinner, or null if there is
	 * none; a JSpinner is matched before its own children are searched.
	 */
	private static JSpinner firstSpinner(Container c) {
		for (Component child : c.getComponents()) {
			JSpinner s = child instanceof JSpinner ? (JSpinner) child
					: child instanceof Container ? firstSpinner((Container) child) : null;
			if (s != null) {
				return s;
			}
		}
		return null;
	}
}
