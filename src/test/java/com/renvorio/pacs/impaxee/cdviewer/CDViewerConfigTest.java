package com.renvorio.pacs.impaxee.cdviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationCacheVisitor;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The CD viewer's own settings: the configuration source of the media viewer reads the bundled
 * /config.xml once, on the first key requested, into the configuration cache.
 */
class CDViewerConfigTest {

	/** Records what a source puts into the cache, as "Level:a.b.c:Type=value". */
	private static class RecordingCache implements IConfigurationCache {
		final List<String> values = new ArrayList<>();
		final List<String> sequences = new ArrayList<>();

		/**
		 * Calls without a type are not recorded, so only typed values are compared.
		 */
		public void initValue(ConfigLevel level, String[] path, ConfigType type, String value, String description) {
			if (type != null) {
				values.add(level + ":" + String.join(".", path) + ":" + type + "=" + value);
			}
		}

		public void removeNode(String[] keys) {
		}

		/**
		 * Only the id of each lookup sequence is kept; the bytes are not compared.
		 */
		public void putLookupSequence(byte[] sequence, String id) {
			sequences.add(id);
		}

		public void scanCache(IConfigurationCacheVisitor callback, boolean uniqueOnly, boolean defaultsOnly) {
		}
	}

	@Test
	void bundledConfigIsLoadedOnceOnTheFirstRequest() {
		CDViewerConfig source = new CDViewerConfig();
		RecordingCache cache = new RecordingCache();

		// The first request loads the bundled file and answers true.
		assertTrue(source.requestKey(cache, "impaxee.jvision.HANGMAN.AutoHangup", "impaxee", null));

		// the media viewer hangs automatically and scales the toolbar icons it may change later
		assertTrue(cache.values.contains("Manufacturer:impaxee.jvision.HANGMAN.AutoHangup:Boolean=true"), cache.values.toString());
		assertTrue(cache.values.contains("Manufacturer:impaxee.jvision.TOPTOOLBAR.IconScaleFactor:Double=1.0"), cache.values.toString());
		// a key leads back to the study chooser (STUDY_SELECT is registered only for the media viewer), read before
		// the shared defaults
		assertTrue(cache.values.contains("Enterprise:impaxee.jvision.Shortcuts:Text="
				+ "<action-refs><action-ref id=\"STUDY_SELECT\" keyCode=\"79\" modifier=\"2\"/></action-refs>"), cache.values.toString());
		// the lookup sequence lets CDLauncher write the icon scale factor
		assertTrue(cache.sequences.contains("impaxee"));

		// loaded once: later requests add nothing
		int loaded = cache.values.size();
		// Later requests answer false and add no values, so the file is not read again.
		assertFalse(source.requestKey(cache, "impaxee.other", "impaxee", null));
		assertEquals(loaded, cache.values.size());
	}
}
