package com.renvorio.pacs.impaxee.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.jvision.toptoolbar.FilterActions;
import com.dordarex.jvision.toptoolbar.InvertDataAction;
import com.dordarex.jvision.toptoolbar.RotateLeftAction;
import com.dordarex.jvision.toptoolbar.StripeColumnsActionProvider;
import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.impaxee.actions.impl.ActionNotFoundException;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The action registry as the program fills it from the four action extension points: plain actions,
 * action providers, data actions and data action providers, looked up by id and by "id@Scope".
 */
class PActionRegistryTest {

	/**
	 * The counts in listsOfActions rest on exactly these four contributions being what the
	 * registry holds.
	 */
	@BeforeAll
	static void contribute() throws Exception {
		ViewerTestPlatform.join();
		BaseTestPlatform.extend(PAction.EXT_PT, "<action class=\"" + RotateLeftAction.class.getName() + "\"/>");
		BaseTestPlatform.extend(PActionProvider.EXT_PT,
				"<provider class=\"" + StripeColumnsActionProvider.class.getName() + "\"/>");
		BaseTestPlatform.extend(PDataAction.DATA_EXTENSION_POINT,
				"<action class=\"" + InvertDataAction.class.getName() + "\"/>");
		BaseTestPlatform.extend(PDataActionProvider.EXT_PT,
				"<provider class=\"" + FilterActions.class.getName() + "\"/>");
	}

	@Test
	void actionsAreFoundByIdAndDataActionsByIdAtScope() {
		assertEquals(RotateLeftAction.ID, PActionRegistry.getAction(RotateLeftAction.ID).getID());
		// For 3 columns the provider names its action "STRIPE_COLUMNS_3".
		assertEquals("STRIPE_COLUMNS_3", PActionRegistry.getAction(StripeColumnsActionProvider.getActionIDForColumnCount(3)).getID());

		PAction invert = PActionRegistry.getAction(InvertDataAction.ID + "@CurrentDisplay");
		// The same instance comes back for "id@Scope" and for id plus scope, not a new action per
		// lookup.
		assertSame(invert, PActionRegistry.getDataAction(InvertDataAction.ID, PDataScope.CurrentDisplay));
		// getDataActions filtered by one id gives that action first, as the same instance the
		// scoped lookup returns.
		assertSame(PActionRegistry.getAction("FILTER_Sharpen@CurrentDisplay"),
				PActionRegistry.getDataActions(PDataScope.CurrentDisplay, null, "FILTER_Sharpen")[0]);
	}

	@Test
	void unknownIdsScopesAndMalformedIdsAreNotFound() {
		assertThrows(ActionNotFoundException.class, () -> PActionRegistry.getAction("NO_SUCH_ACTION"));
		// a data action only exists for the scopes it offers
		assertThrows(ActionNotFoundException.class, () -> PActionRegistry.getAction(InvertDataAction.ID + "@CurrentImage"));
		// A scope name that does not exist is not found.
		assertThrows(ActionNotFoundException.class, () -> PActionRegistry.getAction(InvertDataAction.ID + "@Nowhere"));
		// A second "@" makes the id malformed, and it is not found.
		assertThrows(ActionNotFoundException.class, () -> PActionRegistry.getAction(InvertDataAction.ID + "@CurrentDisplay@x"));
		// A data action id without a scope finds nothing; this variant answers null instead of
		// throwing.
		assertNull(PActionRegistry.getActionNoException(InvertDataAction.ID));
		// An unknown id gives null here rather than an exception.
		assertNull(PActionRegistry.createDataAction("NO_SUCH_ACTION", new com.renvorio.pacs.impaxee.actions.impl.DummyPDataProvider(PDataProvider.ProviderType.Display)));
	}

	@Test
	void listsOfActions() {
		List<PAction> all = PActionRegistry.getAllActions(null);
		// 1 action, 8 stripe columns, invert and 8 filters for their one scope each
		assertEquals(1 + 8 + 1 + 8, all.size());

		List<PAction> shortcuts = PActionRegistry.getShortcutActions();
		// only the one-column stripe action is available
		assertTrue(shortcuts.stream().anyMatch(a -> a.getID().equals("STRIPE_COLUMNS_1")));
		assertFalse(shortcuts.stream().anyMatch(a -> a.getID().equals("STRIPE_COLUMNS_2")));
		// Plain actions are among the shortcut actions as well.
		assertTrue(shortcuts.stream().anyMatch(a -> a.getID().equals(RotateLeftAction.ID)));

		// for a display the data actions are made once for a provider instead of once per scope
		List<PAction> forDisplay = PActionRegistry.getAllActions(PDataProvider.ProviderType.Display);
		// Invert and each filter offer one scope here, so one action per provider gives the same
		// 18 as one per scope.
		assertEquals(all.size(), forDisplay.size());
		// The action made for the provider is a different instance from the one registered for the
		// scope.
		assertFalse(forDisplay.contains(PActionRegistry.getAction(InvertDataAction.ID + "@CurrentDisplay")));
	}
}
