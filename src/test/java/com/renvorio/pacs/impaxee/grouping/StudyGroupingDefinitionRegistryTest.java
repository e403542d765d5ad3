/*
 * Drives StudyGroupingDefinitionRegistry against the real config key. The setup writes two
 * definitions as XML before the registry is first used. The first test edits through the
 * modification view, saves, and reads the XML back with loadFromConfig. The second test writes an
 * invalid XML and restores the earlier value in finally, so the shared key is left as it was
 * found.
 */
package com.renvorio.pacs.impaxee.grouping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.dordarex.config.xml.minijaxb.XmlSaver;
import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.impaxee.config.Config;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Study grouping definitions kept in config: loaded once at start, edited through a view
 * (add, move, remove) and written back as XML; a definition without protocol codes rejects the
 * whole configuration.
 */
class StudyGroupingDefinitionRegistryTest {

	@BeforeAll
	static void configure() throws Exception {
		// The test platform is joined before the config is touched.
		ViewerTestPlatform.join();
		StudyGroupingDefinitions definitions = new StudyGroupingDefinitions();
		definitions.addGroup(group("Chest", "CTCH;XCH"));
		definitions.addGroup(group("Head", "MRH"));
		ConfigurationProviderFactory.getConfig().exists("impaxee");
		Config.impaxee.jvision.LOADING.StudyGrouping.groupingDefinitions.set(new XmlSaver(definitions).toXmlString());
	}

	private static StudyGroupingDefinition group(String name, String codes) {
		StudyGroupingDefinition group = new StudyGroupingDefinition();
		group.setName(name);
		group.setProtocolCodes(codes);
		return group;
	}

	private static List<String> names(Iterable<? extends IStudyGroupingDefinition> definitions) {
		List<String> names = new ArrayList<>();
		for (IStudyGroupingDefinition definition : definitions) {
			names.add(((StudyGroupingDefinition) definition).getName());
		}
		return names;
	}

	@Test
	void editedDefinitionsAreSavedToConfigAndLoadAgain() {
		StudyGroupingDefinitionRegistry registry = StudyGroupingDefinitionRegistry.getInstance();
		// Order follows the order the setup added them in: Chest, then Head.
		assertEquals(List.of("Chest", "Head"), names(registry.getDefinitions()));
		assertEquals("CTCH;XCH", ((StudyGroupingDefinition) registry.getDefinitions().iterator().next()).getProtocolCodes());

		IStudyGroupingDefinitionCollection view = registry.getViewForModification();
		// The duplicate MRS is deliberate. After saving, the codes read back as CTS;MRS, so
		// duplicates are dropped and the codes come back sorted.
		view.add(group("Spine", "MRS;CTS;MRS"));
		// moved up by more than its index: clamped to the top
		assertEquals(0, view.move(2, -5));
		// After the move the list is Spine, Chest, Head, so index 2 removes Head.
		view.remove(2);
		registry.saveIfModified();

		// the loaded definitions change only with the next load
		assertEquals(List.of("Chest", "Head"), names(registry.getDefinitions()));
		// Reads the config value directly, apart from the registry's already loaded list.
		StudyGroupingDefinitions saved = StudyGroupingDefinitions.loadFromConfig();
		assertEquals(List.of("Spine", "Chest"), names(saved));
		assertEquals("CTS;MRS", saved.getGroup(0).getProtocolCodes());
	}

	@Test
	void aGroupWithoutProtocolCodesRejectsTheConfiguration() throws Exception {
		StudyGroupingDefinitions invalid = new StudyGroupingDefinitions();
		invalid.addGroup(group("Chest", "CTCH"));
		// One group with an empty code string is enough to make the whole load come back empty,
		// not just to drop that group.
		invalid.addGroup(group("Empty", ""));
		// Saved so that finally can restore the value the other test relies on.
		String before = Config.impaxee.jvision.LOADING.StudyGrouping.groupingDefinitions.get();
		Config.impaxee.jvision.LOADING.StudyGrouping.groupingDefinitions.set(new XmlSaver(invalid).toXmlString());
		try {
			assertTrue(StudyGroupingDefinitions.loadFromConfig().isEmpty());
		} finally {
			Config.impaxee.jvision.LOADING.StudyGrouping.groupingDefinitions.set(before);
		}
	}
}
