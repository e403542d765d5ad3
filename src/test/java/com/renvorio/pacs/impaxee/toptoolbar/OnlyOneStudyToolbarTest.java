/*
 * Loads the shipped mouse and touch toolbar definitions and checks that a toolbar in each of them
 * holds the chooser-with-navigation action. Setup registers only the only-one-study provider and
 * the compound data action on the action points. For each configuration key, the test parses the
 * XML, looks up the action by id in every toolbar, resolves it, and checks that it is a flat group
 * of previous, chooser and next. Each assertion carries the key, so a failure names the toolbar
 * set.
 */
package com.renvorio.pacs.impaxee.toptoolbar;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.jvision.toptoolbar.OnlyOneStudyActionProvider;
import com.dordarex.jvision.toptoolbar.OnlyOneStudyChooserDataAction;
import com.dordarex.jvision.toptoolbar.OnlyOneStudyChooserWithNavigationDataAction;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ConfigUtilities;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.PDataAction;
import com.renvorio.pacs.impaxee.actions.PDataActionProvider;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.toolbar.ToolbarAction;
import com.renvorio.pacs.impaxee.toolbar.ToolbarModel;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.NodeList;

/**
 * The shipped top toolbars (mouse and touch) offer the only-one-study chooser with its
 * previous/next study buttons, resolved as a toolbar resolves its actions: for the screen of its
 * monitor.
 */
class OnlyOneStudyToolbarTest {

	@BeforeAll
	static void actionsOfPluginXml() throws Exception {
		ViewerTestPlatform.join();
		// Declared with no contributions, so the two action points exist but hold only what is
		// added below.
		BaseTestPlatform.declare(PAction.EXT_PT, PActionProvider.EXT_PT);
		BaseTestPlatform.extend(PDataActionProvider.EXT_PT,
				"<dataActionProvider class=\"" + OnlyOneStudyActionProvider.class.getName() + "\"/>");
		// compoundAction="true" marks the data action as compound; the test expects it to resolve
		// to a group.
		BaseTestPlatform.extend(PDataAction.DATA_EXTENSION_POINT, "<dataAction class=\""
				+ OnlyOneStudyChooserWithNavigationDataAction.class.getName() + "\" compoundAction=\"true\"/>");
	}

	@Test
	void shippedTopToolbarsHoldTheChooserWithNavigation() throws Exception {
		for (String key : List.of(Config.impaxee.jvision.TOPTOOLBAR.DefaultToolbars.getKey(),
				Config.impaxee.jvision.TOPTOOLBAR.TouchToolbars.getKey())) {
			// The definition is stored as UTF-16 XML; every toolbar element in it is searched.
			NodeList toolbars = ConfigUtilities.loadXMLFromConfig_UTF16(ConfigurationProviderFactory.getConfig(), key)
					.getElementsByTagName("toolbar");
			PAction chooser = null;
			for (int i = 0; i < toolbars.getLength(); i++) {
				// getAction gives null when this toolbar does not reference the id; if several
				// toolbars hold it, the last one found is the one checked.
				ToolbarAction action = new ToolbarModel(toolbars.item(i)).getAction(OnlyOneStudyChooserWithNavigationDataAction.ID);
				if (action != null) {
					// Resolved with a null argument, as the toolbar does before a data provider
					// exists.
					chooser = action.resolveAction(null);
				}
			}
			assertTrue(chooser != null, key);
			assertEquals(PAction.ActionType.FlatGroup, chooser.getActionType(), key);
			PAction[] parts = chooser.getSubactions();
			// The order is fixed: previous button, chooser, next button.
			assertArrayEquals(new String[] { "ONLY_ONE_STUDY_NAVIGATION_PREV", OnlyOneStudyChooserDataAction.ID,
					"ONLY_ONE_STUDY_NAVIGATION_NEXT" }, Arrays.stream(parts).map(PAction::getID).toArray(), key);
			// the part the toolbar shows as the study chooser (ActionComponentFactory)
			assertTrue(parts[1] instanceof OnlyOneStudyChooserDataAction.OnlyOneStudyChooserAction, key);
		}
	}
}
