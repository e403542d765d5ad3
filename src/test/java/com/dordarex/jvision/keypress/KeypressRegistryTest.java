/*
 * Checks how KeypressRegistry builds its global shortcuts from the actions' default keys and from
 * a user document of action-ref entries, and how key events are routed through them. The class
 * setup joins the viewer platform and provides a login so the licence check can find the user. It
 * then declares the action extension points and contributes four actions and one data action. Each
 * test makes its own registry, feeds init a document from the user helper and inspects copies of
 * the shortcut blocks. Edits to a copy take effect only after modifyShortcuts.
 */
package com.dordarex.jvision.keypress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.jvision.image.PSChooserDataAction;
import com.dordarex.jvision.seriespalette.ComparePatientsAction;
import com.dordarex.jvision.toptoolbar.FlipHorizontalAction;
import com.dordarex.jvision.toptoolbar.RotateLeftAction;
import com.dordarex.jvision.toptoolbar.RotateRightAction;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.login.IURLProvider;
import com.renvorio.pacs.login.URLProvider;
import com.renvorio.pacs.login.windows.WindowsSingleSignOn;

import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Keyboard shortcuts: the actions' default keys, overridden or deleted by the user's stored
 * shortcuts, and the key events routed to the actions.
 */
class KeypressRegistryTest {

	/**
	 * Control plus Alt, the modifiers of the rotate actions' default keys in these tests.
	 */
	private static final int CTRL_ALT = KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK;

	/**
	 * One shared panel is the source of every synthetic key event.
	 */
	private static final JPanel SOURCE = new JPanel();

	@BeforeAll
	static void contribute() throws Exception {
		ViewerTestPlatform.join();
		// the licence manager asks the login for the user: the program's direct login
		BaseTestPlatform.extend(IURLProvider.EXT_PT, "<provider class=\"" + URLProvider.class.getName() + "\" priority=\"100\"/>");
		new WindowsSingleSignOn().createLoginConfiguration(null);
		// The extension points are declared before anything is contributed to them below.
		BaseTestPlatform.declare(PAction.EXT_PT, com.renvorio.pacs.impaxee.actions.PActionProvider.EXT_PT,
				com.renvorio.pacs.impaxee.actions.PDataAction.DATA_EXTENSION_POINT,
				com.renvorio.pacs.impaxee.actions.PDataActionProvider.EXT_PT);
		BaseTestPlatform.extend(PAction.EXT_PT, "<action class=\"" + RotateLeftAction.class.getName() + "\"/>"
				+ "<action class=\"" + RotateRightAction.class.getName() + "\"/>"
				+ "<action class=\"" + FlipHorizontalAction.class.getName() + "\"/>"
				+ "<action class=\"" + ComparePatientsAction.class.getName() + "\"/>");
		BaseTestPlatform.extend(com.renvorio.pacs.impaxee.actions.PDataAction.DATA_EXTENSION_POINT,
				"<dataAction class=\"" + PSChooserDataAction.class.getName() + "\"/>");
	}

	private static KeyEvent key(int keyCode, int modifiers) {
		// Builds a key-pressed event with time 0 and no key character; the lookup matches on key
		// code and modifiers.
		return new KeyEvent(SOURCE, KeyEvent.KEY_PRESSED, 0L, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
	}

	/** The global shortcuts route the key when no plugin view is current. */
	private static PAction action(KeypressRegistry registry, KeyEvent e) {
		return registry.getCopyOfGlobalShortcuts().getAction(e);
	}

	private static Document user(String refs) throws Exception {
		// The refs are wrapped in an action-refs root element and parsed from UTF-8 bytes.
		String xml = "<action-refs>" + refs + "</action-refs>";
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void userShortcutsReplaceOrDeleteTheDefaults() throws Exception {
		KeypressRegistry registry = new KeypressRegistry(ConfigurationProviderFactory.getConfig());
		// Three entries: Ctrl+R for rotate right, keyCode and modifier -1 to delete rotate left,
		// and an id that names no action.
		registry.init(user("<action-ref id=\"ROTATE_RIGHT\" keyCode=\"" + KeyEvent.VK_R + "\" modifier=\"" + KeyEvent.CTRL_MASK + "\"/>"
				+ "<action-ref id=\"ROTATE_LEFT\" keyCode=\"-1\" modifier=\"-1\"/>"
				+ "<action-ref id=\"NO_SUCH_ACTION\" keyCode=\"65\" modifier=\"0\"/>"));

		assertEquals(RotateRightAction.ID, action(registry, key(KeyEvent.VK_R, KeyEvent.CTRL_MASK)).getID());
		// the user's key replaces the default, a deleted shortcut loads no default
		assertNull(action(registry, key(KeyEvent.VK_RIGHT, CTRL_ALT)));
		assertNull(action(registry, key(KeyEvent.VK_LEFT, CTRL_ALT)));
		// VK_A is key code 65, so this shows that the entry with the unknown id binds nothing.
		assertNull(action(registry, key(KeyEvent.VK_A, 0)));
		// actions the user did not touch keep their default key, modifiers must match exactly
		assertEquals(FlipHorizontalAction.ID, action(registry, key(KeyEvent.VK_PAGE_DOWN, KeyEvent.CTRL_MASK)).getID());
		// Adding Shift to the default Ctrl+Page Down no longer matches.
		assertNull(action(registry, key(KeyEvent.VK_PAGE_DOWN, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)));
	}

	@Test
	void resetLoadsTheDefaultsAndRemovedDefaultsAreSavedAsDeleted() throws Exception {
		KeypressRegistry registry = new KeypressRegistry(ConfigurationProviderFactory.getConfig());
		registry.init(user("<action-ref id=\"ROTATE_LEFT\" keyCode=\"-1\" modifier=\"-1\"/>"));
		// reset brings back the rotate left default that init had deleted.
		registry.reset();
		PAction left = PActionRegistry.getAction(RotateLeftAction.ID);
		assertEquals(left, action(registry, key(KeyEvent.VK_LEFT, CTRL_ALT)));

		// a key already taken is refused, a removed default is written as deleted
		ShortcutBlock global = registry.getCopyOfGlobalShortcuts();
		// isOccupied returns the action that already holds the key.
		assertEquals(left, global.isOccupied(KeyEvent.VK_LEFT, CTRL_ALT));
		// The key is already taken, so it is refused for another action.
		assertEquals(false, global.addShortCutOnRuntime(KeyEvent.VK_LEFT, CTRL_ALT, PActionRegistry.getAction(RotateRightAction.ID)));
		global.removeShortcutForAction(KeyEvent.VK_LEFT, CTRL_ALT, left);
		// Removing a default leaves an entry with SHORTCUT_DELETED as both key and modifier, so
		// the deletion can be stored.
		assertTrue(global.getShortcuts().contains(new ShortcutAction(RotateLeftAction.ID, ShortcutAction.SHORTCUT_DELETED, ShortcutAction.SHORTCUT_DELETED)));
		// The edited global copy is applied together with an unchanged copy of the plugin
		// shortcuts.
		registry.modifyShortcuts(global, registry.getCopyOfPluginShortcuts(), false);
		assertNull(action(registry, key(KeyEvent.VK_LEFT, CTRL_ALT)));
	}

	@Test
	void aRemovedDefaultIsStillSavedAsDeletedWhenTheShortcutsAreEditedAgain() throws Exception {
		KeypressRegistry registry = new KeypressRegistry(ConfigurationProviderFactory.getConfig());
		// An empty user document keeps every default.
		registry.init(user(""));
		PAction left = PActionRegistry.getAction(RotateLeftAction.ID);
		ShortcutBlock global = registry.getCopyOfGlobalShortcuts();
		global.removeShortcutForAction(KeyEvent.VK_LEFT, CTRL_ALT, left);
		registry.modifyShortcuts(global, registry.getCopyOfPluginShortcuts(), false);
		// the shortcuts dialog opened again edits a copy of the changed shortcuts
		assertTrue(registry.getCopyOfGlobalShortcuts().getShortcuts().contains(new ShortcutAction(RotateLeftAction.ID, ShortcutAction.SHORTCUT_DELETED, ShortcutAction.SHORTCUT_DELETED)));
	}

	@Test
	void aKeyBoundToAnActionWhoseLicenceIsRefusedRunsNothing() throws Exception {
		KeypressRegistry registry = new KeypressRegistry(ConfigurationProviderFactory.getConfig());
		registry.init(user("<action-ref id=\"" + ComparePatientsAction.ID + "\" keyCode=\"" + KeyEvent.VK_F10 + "\" modifier=\"0\"/>"));
		PAction compare = PActionRegistry.getAction(ComparePatientsAction.ID);
		// no MULTI_PATIENT_DISPLAY licence: the key stays bound, but neither key nor mouse binding reaches the action
		assertFalse(compare.isAvailable());
		// The refused licence does not remove the binding: exactly one shortcut is still listed
		// for the action.
		assertEquals(1, registry.getCopyOfGlobalShortcuts().getShortcutsForAction(compare).size());
		assertNull(action(registry, key(KeyEvent.VK_F10, 0)));
		// A mouse binding with the same key does not reach the action either.
		assertFalse(registry.getCopyOfGlobalShortcuts().handleMouse(new KeyShortcut(KeyEvent.VK_F10, 0), SOURCE));
	}

	@Test
	void aSubmenuIsNoShortcutAction() throws Exception {
		KeypressRegistry registry = new KeypressRegistry(ConfigurationProviderFactory.getConfig());
		// The data action is referenced by its id with the suffix @CurrentDisplay, the same id
		// that the lookup below uses.
		registry.init(user("<action-ref id=\"" + PSChooserDataAction.ID + "@CurrentDisplay\" keyCode=\"" + KeyEvent.VK_F9 + "\" modifier=\"0\"/>"));
		// the presentation state chooser only lists its states in a menu, it cannot perform
		assertTrue(registry.getCopyOfGlobalShortcuts().getShortcutsForAction(PActionRegistry.getAction(PSChooserDataAction.ID + "@CurrentDisplay")).isEmpty());
	}
}
