/*
 * Stores four FULL presets in the config list, one valid, one empty, one with unclosed XML and one
 * whose name differs from the first only in case, then reads them through
 * ManualSplitAndSortPresets. The test checks the sorted names, lookup regardless of case, null for
 * unparsable or unknown names, and that IMAGE_SORT presets live in a list of their own.
 */
package com.renvorio.pacs.impaxee.splitsort.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dordarex.config.xml.minijaxb.XmlSaver;
import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.splitsort.model.xml.ConditionalSplitCriterion;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Presets of the manual split and sort menu, kept as named split/sort XML in the config list
 * of their type.
 */
class ManualSplitAndSortPresetsTest {

	@BeforeAll
	static void configure() throws Exception {
		ViewerTestPlatform.join();
		SplitAndSort byEcho = new SplitAndSort();
		ConditionalSplitCriterion criterion = new ConditionalSplitCriterion();
		criterion.setDescription("echo");
		byEcho.addConditionalSplitCriterion(criterion);
		// A lookup on the config before the first write to the preset list.
		ConfigurationProviderFactory.getConfig().exists("impaxee");
		preset("by Echo", new XmlSaver(byEcho).toXmlString());
		// An empty element parses to rules with no criteria.
		preset("Acquisition", "<splitAndSort/>");
		// Unclosed XML, so loading this preset gives null.
		preset("broken", "<splitAndSort>");
		// names are unique regardless of case: the later entry wins
		preset("BY ECHO", new XmlSaver(byEcho).toXmlString());
	}

	/**
	 * Each preset is one list item holding its name and its split/sort XML as value.
	 */
	private static void preset(String name, String xml) {
		IConfigurationProvider item = ManualSplitAndSortPresetsType.FULL.getConfigList().appendItem();
		item.setString("name", name);
		item.setString("value", xml);
	}

	@Test
	void presetsAreListedByNameAndLoadedAsRules() {
		ManualSplitAndSortPresets presets = new ManualSplitAndSortPresets(ManualSplitAndSortPresetsType.FULL);
		assertArrayEquals(new String[] { "Acquisition", "broken", "by Echo" }, presets.getNames());
		// The lookup ignores case: by echo finds the preset listed as by Echo.
		assertEquals("echo", presets.loadPreset("by echo").getConditionalSplitCriterion(0).getDescription());
		assertEquals(0, presets.loadPreset("Acquisition").conditionalSplitCriteria().size());
		assertNull(presets.loadPreset("broken"));
		assertNull(presets.loadPreset("unknown"));
		// the image sort presets are kept apart
		assertEquals(0, new ManualSplitAndSortPresets(ManualSplitAndSortPresetsType.IMAGE_SORT).getNames().length);
	}
}
