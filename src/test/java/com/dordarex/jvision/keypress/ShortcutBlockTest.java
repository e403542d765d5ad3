/*
 * Binds a rotate-right action to Ctrl+F13 in a new shortcut block and checks that the block then
 * reports that same action as occupying that key and modifier, so a key beyond F12 is accepted.
 */
package com.dordarex.jvision.keypress;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.jvision.toptoolbar.RotateRightAction;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shortcuts of one scope.
 */
class ShortcutBlockTest {

	@BeforeAll
	static void join() throws Exception {
		ViewerTestPlatform.join();
	}

	@Test
	void aShortcutOnTheF13KeyIsBound() {
		ShortcutBlock block = new ShortcutBlock();
		PAction action = new RotateRightAction();
		// True from addShortCut means the binding was taken.
		assertTrue(block.addShortCut(new KeyShortcut(KeyEvent.VK_F13, KeyEvent.CTRL_MASK), action));
		assertSame(action, block.isOccupied(KeyEvent.VK_F13, KeyEvent.CTRL_MASK));
	}
}
