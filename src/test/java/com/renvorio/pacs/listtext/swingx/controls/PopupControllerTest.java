/*
 * Checks where PopupController places its floating window relative to a parent panel shown in a
 * real frame. Each test creates the controller on the event dispatch thread and waits for the
 * window to settle with Robot.waitForIdle. It then reads screen positions on that thread and
 * disposes the frame before asserting, passing results out of the invokeAndWait lambdas through
 * small arrays.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.listtext.swingx.controls.PopupController.Alignment;
import com.renvorio.pacs.listtext.swingx.controls.PopupController.State;

import java.awt.Point;
import java.awt.Robot;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.junit.jupiter.api.Test;

class PopupControllerTest {

	/** Shows the parent as the content pane of a frame at x, y and waits until it is on screen. */
	private static JPanel shown(JPanel parent, int x, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.setContentPane(parent);
			frame.setBounds(x, y, 400, 300);
			frame.setVisible(true);
		});
		// waitForIdle returns once the event queue is drained, so the frame has a screen location
		// before any test reads it.
		new Robot().waitForIdle();
		return parent;
	}

	@Test
	void theFloatingWindowLiesOverTheParentWhereverTheOwnerStands() throws Exception {
		// The frame stands at 200, 150, so a window left at the screen origin would not match the
		// parent's location.
		JPanel parent = shown(new JPanel(), 200, 150);
		JLabel content = new JLabel("x");
		Point[] at = new Point[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				new PopupController(parent, content, Alignment.Left, State.Docked, "t").setFloating();
			} catch (Exception e) {
				// Runnable cannot throw checked exceptions, so the failure is rethrown unchecked
				// and invokeAndWait reports it as an InvocationTargetException.
				throw new IllegalStateException(e);
			}
		});
		new Robot().waitForIdle();
		SwingUtilities.invokeAndWait(() -> {
			at[0] = parent.getLocationOnScreen();
			at[1] = SwingUtilities.getWindowAncestor(content).getLocation();
			SwingUtilities.getWindowAncestor(parent).dispose();
		});
		assertEquals(at[0], at[1]);
	}

	@Test
	void aBottomFloatingWindowStaysWithinTheParentsBorder() throws Exception {
		JPanel bordered = new JPanel();
		// Ten pixels of inset at the top and at the bottom.
		bordered.setBorder(new EmptyBorder(10, 0, 10, 0));
		JPanel parent = shown(bordered, 0, 0);
		JLabel content = new JLabel("x");
		int[] y = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			// Starting in State.Floating without calling setFloating, so the constructor alone
			// must place the window.
			new PopupController(parent, content, Alignment.Bottom, State.Floating, "t");
		});
		new Robot().waitForIdle();
		SwingUtilities.invokeAndWait(() -> {
			// The expected top is the parent's screen top plus the 10 pixel top inset, not the
			// parent's edge.
			y[0] = parent.getLocationOnScreen().y + 10;
			y[1] = SwingUtilities.getWindowAncestor(content).getY();
			SwingUtilities.getWindowAncestor(parent).dispose();
		});
		assertEquals(y[0], y[1]);
	}

	@Test
	void aParentWithChildrenInAnotherLayoutStartsFloating() throws Exception {
		JPanel withChild = new JPanel();
		// The child goes into JPanel's default FlowLayout.
		withChild.add(new JLabel("y"));
		JPanel parent = shown(withChild, 0, 0);
		boolean[] floating = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			floating[0] = new PopupController(parent, new JLabel("x"), Alignment.Left, State.Floating, "t")
					.isFloating();
			SwingUtilities.getWindowAncestor(parent).dispose();
		});
		assertTrue(floating[0]);
	}
}
