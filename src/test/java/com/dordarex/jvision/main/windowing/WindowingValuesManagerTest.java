package com.dordarex.jvision.main.windowing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Windowing presets (F1..F12): read from the configured list by their index, edited and written
 * back to the same list entries.
 */
class WindowingValuesManagerTest {

	private static final String PRESETS = "impaxee.jvision.windowingPresets";

	@BeforeAll
	static void presets() throws Exception {
		ViewerTestPlatform.join();
		IConfigurationList list = ConfigurationProviderFactory.getConfig().getList(PRESETS);
		// The entries are written out of index order; they are found by their index field, not by
		// their position in the list.
		preset(list, 2, "Bone", 300, 2000);
		preset(list, 0, "Lung", -600, 1500);
	}

	private static void preset(IConfigurationList list, int index, String name, int center, int width) {
		// the shipped settings hold the twelve slots, each with a named preset
		IConfigurationProvider entry = configured(index);
		entry.setLong("index", index);
		entry.setString("name", name);
		entry.setLong("center", center);
		entry.setLong("width", width);
	}

	/**
	 * Returns the first entry with a matching index field, or null when none has it.
	 */
	private static IConfigurationProvider configured(int index) {
		for (IConfigurationProvider entry : ConfigurationProviderFactory.getConfig().getList(PRESETS)) {
			if (entry.getLong("index") == index) {
				return entry;
			}
		}
		return null;
	}

	@Test
	void presetsAreReadByIndexAndWrittenBack() {
		// a preset name is looked up as a message key, which falls back to the shared bundle
		assumeTrue(WindowingValuesManagerTest.class.getResource("/shared/messages.properties") != null,
				"the shared message bundle (shared/messages.properties) is not in the resources yet");
		WindowingValueList values = WindowingValuesManager.instance.getWindowingValues();
		assertEquals(12, values.getSize());
		assertEquals("Lung", values.getValue(0).getName());
		assertEquals(-600, values.getValue(0).getCenter());
		assertEquals(1500, values.getValue(0).getWidth());
		// a slot the test leaves keeps its shipped preset
		assertEquals("Lung", values.getValue(1).getName());
		assertEquals(1500, values.getValue(1).getWidth());
		assertEquals(2000, values.getValue(2).getWidth());

		values.set(2, new WindowingValue("Bone wide", 500, 2500));
		// The edit made in the value list reaches the configuration only when it is written.
		WindowingValuesManager.instance.write();
		IConfigurationProvider bone = configured(2);
		assertEquals("Bone wide", bone.getString("name"));
		assertEquals(500, bone.getLong("center"));
		assertEquals(2500, bone.getLong("width"));
		// Writing slot 2 leaves the other entries as they were.
		assertEquals(-600, configured(0).getLong("center"));
	}
}
