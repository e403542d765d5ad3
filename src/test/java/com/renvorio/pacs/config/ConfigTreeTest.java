/*
 * Drives the shared configuration tree through one test source registered before the first read.
 * It covers typed reads across levels, refusals, writes with change notification, removal, lists
 * and XML kept as text. Every test takes the same tree from the factory. Values one test writes
 * therefore stay visible to the tests after it.
 */
package com.renvorio.pacs.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * The settings as the program reads them: {@link ConfigurationProviderFactory#getConfig()} gives the
 * configuration tree, which asks the configuration sources registered at the extension point for
 * their values, keeps the levels apart through the lookup sequences and tells listeners of changes.
 */
class ConfigTreeTest {

	/**
	 * Collects every changed path it is told of, in order, so a test can check both which paths
	 * were reported and how often.
	 */
	static class Recorder implements IConfigurationChangeListener {
		final List<String> paths = new ArrayList<>();

		public void configurationChanged(String path) {
			paths.add(path);
		}
	}

	@BeforeAll
	static void registerSource() throws Exception {
		// Must run before any test reads the configuration, because the factory keeps the sources
		// it finds at its first use.
		TestConfigurationSource.register();
	}

	@Test
	void readsValuesThroughLevelsAndNodes() {
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		// Only the Manufacturer level holds logging.level, so its default is what comes back.
		assertEquals("WARN", config.getString("logging.level"));
		assertEquals(5L, config.getLong("logging.maxFiles"));
		// the Site level stands above the Manufacturer default
		assertEquals(2.0, config.getDouble("viewer.zoom"));
		assertTrue(config.getBoolean("viewer.titlebar"));
		// A node answers keys relative to itself: zoom under viewer is the same value as
		// viewer.zoom.
		assertEquals(2.0, config.getNode("viewer").getDouble("zoom"));
		// Reports the type named in the source document, not a Java class.
		assertEquals("Double", config.getType("viewer.zoom"));
	}

	@Test
	void missingKeysAndWrongTypesAreRefused() {
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		assertTrue(config.exists("logging.level"));
		assertFalse(config.exists("logging.nothing"));
		assertThrows(IllegalArgumentException.class, () -> config.getString("logging.nothing"));
		// The key exists but holds a String, so reading it as a Long is refused rather than
		// converted.
		assertThrows(IllegalArgumentException.class, () -> config.getLong("logging.level"));
		assertThrows(IllegalArgumentException.class, () -> config.getNode("nowhere"));
		// no lookup sequence names the key, so it cannot be written
		assertThrows(IllegalArgumentException.class, () -> config.setString("nowhere.key", "x"));
	}

	@Test
	void settingAValueTellsSourcesAndListenersOfKeyAndParents() {
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		Recorder onKey = new Recorder();
		Recorder onParent = new Recorder();
		Recorder onNode = new Recorder();
		// Three listeners watch the same key: one on the key itself, one on its parent, and one on
		// a key relative to the logging node.
		config.registerConfigurationChangeListener("logging.appender", onKey);
		config.registerConfigurationChangeListener("logging", onParent);
		config.getNode("logging").registerConfigurationChangeListener("appender", onNode);

		config.setString("logging.appender", "console");
		assertEquals("console", config.getString("logging.appender"));
		// Each listener hears the full path of the key that changed, including the parent and the
		// node-relative one.
		assertEquals(List.of("logging.appender"), onKey.paths);
		assertEquals(List.of("logging.appender"), onParent.paths);
		assertEquals(List.of("logging.appender"), onNode.paths);
		// written on the first level of the key's lookup sequence
		assertTrue(TestConfigurationSource.modified.contains("logging.appender@Local=console"));

		// the same value again changes nothing
		config.setString("logging.appender", "console");
		// Still one entry: writing the value the key already holds sends no notice.
		assertEquals(1, onKey.paths.size());

		config.deregisterConfigurationChangeListener("logging.appender", onKey);
		config.setString("logging.appender", "file");
		assertEquals(1, onKey.paths.size());
		// Once deregistered, the key listener hears nothing more, while the parent listener gets
		// its second notice.
		assertEquals(2, onParent.paths.size());
	}

	@Test
	void removingAValueFallsBackToTheDefault() {
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		config.setBoolean("viewer.titlebar", false);
		assertFalse(config.getBoolean("viewer.titlebar"));
		config.removeValue("viewer.titlebar");
		// With the written value gone, the Manufacturer default of true shows again.
		assertTrue(config.getBoolean("viewer.titlebar"));
	}

	@Test
	void listsIterateAppendAndRemoveItems() {
		IConfigurationList printers = ConfigurationProviderFactory.getConfig().getList("printers");
		assertEquals(2, printers.size());
		List<String> names = new ArrayList<>();
		for (IConfigurationProvider item : printers) {
			names.add(item.getString("name"));
		}
		// Items come in the order their Order attributes give, 0 then 1.
		assertEquals(List.of("Laser", "Film"), names);

		printers.appendItem().setString("name", "Paper");
		// The new item's id is the key under which getChildrenItems holds it.
		String id = printers.getIdOfLastNewElement();
		assertEquals(3, printers.size());
		assertEquals("Paper", printers.getChildrenItems().get(id).getString("name"));

		printers.remove(id);
		assertEquals(2, printers.size());
		assertFalse(printers.getChildrenItems().containsKey(id));
	}

	@Test
	void xmlDocumentsAreKeptAsText() throws Exception {
		IConfigurationProvider viewer = ConfigurationProviderFactory.getConfig().getNode("viewer");
		// Stores the document as text under a key of the viewer node. The non-ASCII attribute
		// value shows whether the text survives storing and loading.
		ConfigUtilities.saveToConfigAsXML_UTF16(viewer, "toolbarsXML", "<toolbars><toolbar name=\"\u00e4\"/></toolbars>");
		Document doc = ConfigUtilities.loadXMLFromConfig_UTF16(viewer, "toolbarsXML");
		assertEquals("\u00e4", doc.getDocumentElement().getElementsByTagName("toolbar").item(0).getAttributes().getNamedItem("name").getNodeValue());
	}
}
