package com.renvorio.pacs.impaxee.actions.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;

/**
 * A drop-down button in the top toolbar, which shows one of its action's sub-actions and runs it
 * when clicked.
 */
class DropDownButtonActionUITest {

	/** An action without icon that counts its runs. */
	private static PAction action(String id, PAction[] subactions, AtomicInteger performed) {
		return new AbstractPAction() {
			@Override
			public String getID() {
				return id;
			}

			@Override
			public String getGroupName() {
				return null;
			}

			@Override
			public String getCaption() {
				return id;
			}

			@Override
			public String getToolTipText() {
				return null;
			}

			@Override
			public PAction[] getSubactions() {
				return subactions;
			}

			@Override
			public boolean perform(Component uiComponent) {
				performed.incrementAndGet();
				return true;
			}
		};
	}

	@Test
	void buttonStillRunsItsSubActionAfterToolbarEditing() {
		AtomicInteger performed = new AtomicInteger();
		// The parent has its own counter, so performed counts only runs of SUB.
		PAction parent = action("PARENT", new PAction[] { action("SUB", null, performed) }, new AtomicInteger());
		DropDownButton button = new DropDownButton(null, null, new JPopupMenu(), DropDownButton.Orientation.bottom);
		DropDownButtonActionUI ui = new DropDownButtonActionUI(parent, button, ActionUIScope.TopToolbar);

		// leaving the toolbar's edit mode releases and binds every action UI again (Toolbar.setEditing)
		ui.release();
		ui.bind();
		button.setPopupMenu(null); // no popup to show off screen
		button.doClick();
		// Exactly 1: the click ran the sub-action once. A click listener bound again without being
		// released first would count 2.
		assertEquals(1, performed.get());
	}
}
