/*
 * Feeds small pacsconfig documents to the parser and records what it hands to a cache. It checks
 * that lookup sequences are registered by their ids and that values arrive with level, path and
 * type. It also checks which documents are refused. Each test builds its own cache, so nothing is
 * shared between them.
 */
package com.renvorio.pacs.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PacsConfigParserTest {

	/** Records what the parser hands to the cache. */
	private static class RecordingCache implements IConfigurationCache {
		/**
		 * One entry per value, written as level:path joined with slashes:type=value.
		 */
		final List<String> values = new ArrayList<>();
		final List<String> sequences = new ArrayList<>();

		public void initValue(ConfigLevel level, String[] path, ConfigType type, String value, String description) {
			values.add(level + ":" + String.join("/", path) + ":" + type + "=" + value);
		}

		public void removeNode(String[] keys) {
		}

		public void putLookupSequence(byte[] sequence, String id) {
			sequences.add(id);
		}

		public void scanCache(IConfigurationCacheVisitor callback, boolean uniqueOnly, boolean defaultsOnly) {
		}
	}

	private static ByteArrayInputStream xml(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void readsLookupSequenceValuesAndLists() throws Exception {
		RecordingCache cache = new RecordingCache();
		// The null first argument is taken as it stands; the document comes from the stream.
		ConfigLevel[] levels = PacsConfigParser.readModuleConfig(null, xml(
				"<PacsConfiguration><LookupSequence><Sequence Key=\"logging\" Value=\"Manufacturer.User\"/></LookupSequence>"
						+ "<Manufacturer><Config Key=\"logging\"><Config Key=\"level\" Type=\"String\">WARN</Config></Config>"
						+ "<ConfigList Key=\"printers\"/></Manufacturer></PacsConfiguration>"),
				cache);
		assertEquals(List.of("logging"), cache.sequences);
		// A list arrives as its own entry, with a trailing # on its key and no type or value.
		assertEquals(List.of("Manufacturer:logging/level:String=WARN", "Manufacturer:printers#:null=null"), cache.values);
		// The one sequence names two levels, Manufacturer and User, and two levels come back.
		assertEquals(2, levels.length);
	}

	@Test
	void dropsEntryOfUnknownTypeAndKeepsLaterPaths() throws Exception {
		RecordingCache cache = new RecordingCache();
		PacsConfigParser.readModuleConfig(null, xml(
				"<PacsConfiguration><LookupSequence/><Manufacturer><Config Key=\"a\" Type=\"Bogus\">1</Config>"
						+ "<Config Key=\"b\" Type=\"String\">2</Config></Manufacturer></PacsConfiguration>"),
				cache);
		// The entry with the unknown type is skipped without an error, and the sibling after it is
		// still read.
		assertEquals(List.of("Manufacturer:b:String=2"), cache.values);
	}

	@Test
	void refusesContentBeforeLookupSequence() {
		// A level element before LookupSequence is refused.
		assertThrows(UnsupportedOperationException.class, () -> PacsConfigParser.readModuleConfig(null,
				xml("<PacsConfiguration><Manufacturer/></PacsConfiguration>"), new RecordingCache()));
	}

	@Test
	void refusesUnknownLevel() {
		// An element whose name is no ConfigLevel is refused.
		assertThrows(IllegalArgumentException.class, () -> PacsConfigParser.readModuleConfig(null,
				xml("<PacsConfiguration><LookupSequence/><Planet/></PacsConfiguration>"), new RecordingCache()));
	}
}
