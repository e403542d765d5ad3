/*
 * Builds an ActionConfigList over stub actions and checks that findItem matches search text
 * case-insensitively as plain text, with only ? and * acting as wildcards.
 */
package com.renvorio.pacs.impaxee.actions.ui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;

import java.awt.Component;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The list of available actions in the toolbar and menu settings and its search field.
 */
class ActionConfigListTest {

	/**
	 * Stub action whose ID and caption are both the given name, with no group or tooltip.
	 */
	private static PAction action(String name) {
		return new AbstractPAction() {
			@Override
			public String getID() {
				return name;
			}

			@Override
			public String getGroupName() {
				return null;
			}

			@Override
			public String getCaption() {
				return name;
			}

			@Override
			public String getToolTipText() {
				return null;
			}

			@Override
			public boolean perform(Component uiComponent) {
				return true;
			}
		};
	}

	private static ActionConfigList<IActionConfigItem> list(String... names) {
		ActionConfigList<IActionConfigItem> list = new ActionConfigList<>(new AbstractActionConfigListModel<IActionConfigItem>() {
			@Override
			public IActionConfigItem createElement(PAction action) {
				// Each list item is a lambda that returns its action.
				return () -> action;
			}
		}, null);
		list.init(Arrays.stream(names).map(ActionConfigListTest::action).toList());
		return list;
	}

	@Test
	void searchTextIsPlainTextWithWildcards() {
		ActionConfigList<IActionConfigItem> list = list("Zoom In", "Zoom (1:1)", "Window [W/L]");
		// typed one letter at a time, the search meets an open bracket
		assertEquals("Zoom (1:1)", list.findItem("zoom (").getAction().getName());
		// An opening bracket with no closing one must still find "Window [W/L]" and must not fail
		// as a pattern.
		assertEquals("Window [W/L]", list.findItem("[w").getAction().getName());
		// ? stands for one character and * for any run: "z?om*1" matches "Zoom (1:1)" but not
		// "Zoom In", which has no 1.
		assertEquals("Zoom (1:1)", list.findItem("z?om*1").getAction().getName());
	}
}
