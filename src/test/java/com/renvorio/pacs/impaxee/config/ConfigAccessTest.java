/*
 * Exercises the typed settings in Config and the list matching in ConfigUtils on the viewer test
 * platform, joined once for the class. The first test reads a boolean default, writes it, watches
 * a key listener and a group listener, removes the value and checks the type check. The second
 * test fills the auto-use plugin list with condition texts and evaluates them against an in-memory
 * tag source.
 */
package com.renvorio.pacs.impaxee.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dordarex.util.expressions.EvaluationContext;
import com.dordarex.util.expressions.IEvaluableData;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.dordarex.jvision.ViewerTestPlatform;

import org.dcm4che3.data.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Typed access to the viewer's settings: the nested Config key classes read the shipped
 * defaults through ConfigurationProviderFactory, write on the user level, tell listeners, and the
 * conditional config lists (auto-use plugins) are matched against tag values by ConfigUtils.
 */
class ConfigAccessTest {

	@BeforeAll
	static void registerSource() throws Exception {
		ViewerTestPlatform.join();
	}

	@Test
	void typedKeysReadDefaultsWriteAndNotify() {
		assertTrue(Config.impaxee.jvision.HANGMAN.AutoHangup.get());
		List<String> leaf = new ArrayList<>();
		List<String> group = new ArrayList<>();
		// The key listener and the group listener each collect the keys they are told about. After
		// one set, both lists must hold the AutoHangup key exactly once.
		Config.impaxee.jvision.HANGMAN.AutoHangup.registerChangeListener(leaf::add);
		Config.impaxee.jvision.HANGMAN.registerConfigurationChangeListener(group::add);

		Config.impaxee.jvision.HANGMAN.AutoHangup.set(false);
		assertFalse(Config.impaxee.jvision.HANGMAN.AutoHangup.get());
		assertEquals(List.of(Config.impaxee.jvision.HANGMAN.AutoHangup.getKey()), leaf);
		assertEquals(leaf, group);

		// removing the user's value falls back to the shipped default
		ConfigUtils.getEnterpriseLevelConfiguration().removeValue(Config.impaxee.jvision.HANGMAN.AutoHangup.getKey());
		assertTrue(Config.impaxee.jvision.HANGMAN.AutoHangup.get());
		// a key of another type is refused
		assertThrows(IllegalArgumentException.class,
				() -> Config.configurationProvider.getLong(Config.impaxee.jvision.HANGMAN.AutoHangup.getKey()));
	}

	/**
	 * Answers tag lookups from a map, with one string per tag. resolveStrings returns a
	 * one-element array, absent tags give null, and the enhanced lookup always gives null.
	 */
	private static class Data implements IEvaluableData {
		private final Map<Integer, String> values = new HashMap<>();

		public String resolveString(int tag) {
			return values.get(tag);
		}

		public String[] resolveStrings(int tag) {
			String v = values.get(tag);
			return v == null ? null : new String[] { v };
		}

		public Attributes resolveStringEnhanced(int[] tagList, int index) {
			return null;
		}
	}

	@Test
	void conditionalListItemsMatchTheData() {
		IConfigurationList list = Config.impaxee.jvision.PLUGINS.autoUsePlugin.getList();
		String[][] items = { { "Modality = (", "BROKEN" }, { "Modality = MR", "INVERT" },
				{ "Modality = CT", "FLIP" }, { "", "ANY" } };
		for (String[] item : items) {
			IConfigurationProvider cp = list.appendItem();
			cp.setText("conditionText", item[0]);
			cp.setString("pluginName", item[1]);
		}
		Data ct = new Data();
		ct.values.put(0x00080060, "CT");
		// The context holds this Data object itself, so values put into it later change what the
		// conditions see.
		EvaluationContext context = new EvaluationContext(ct, null);

		// FLIP is expected as the first match. The malformed condition must neither throw nor
		// match, and the MR condition does not match CT.
		IConfigurationProvider first = ConfigUtils.getFirstMatchOfList(context, list, null, "conditionText");
		assertEquals("FLIP", first.getString("pluginName"));

		// all matches: an empty condition matches too
		List<String> all = new ArrayList<>();
		list.remove(firstIdOf(list, "BROKEN"));
		for (IConfigurationProvider cp : ConfigUtils.getAllMatchesOfList(context, list, null, "conditionText").values()) {
			all.add(cp.getString("pluginName"));
		}
		// getAllMatchesOfList returns a map whose iteration order is not relied on, so the names
		// are sorted before comparing.
		all.sort(null);
		assertEquals(List.of("ANY", "FLIP"), all);

		ct.values.put(0x00080060, "US");
		list.remove(firstIdOf(list, "ANY"));
		// With modality US and the empty condition removed, nothing matches and null is returned.
		assertNull(ConfigUtils.getFirstMatchOfList(context, list, null, "conditionText"));
	}

	/**
	 * Finds the child key of the first item, in map iteration order, with the given plugin name.
	 * An absent name throws IllegalStateException carrying that name.
	 */
	private static String firstIdOf(IConfigurationList list, String pluginName) {
		for (Map.Entry<String, IConfigurationProvider> entry : list.getChildrenItems().entrySet()) {
			if (pluginName.equals(entry.getValue().getString("pluginName"))) {
				return entry.getKey();
			}
		}
		throw new IllegalStateException(pluginName);
	}
}
