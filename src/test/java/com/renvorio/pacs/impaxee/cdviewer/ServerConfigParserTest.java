/*
 * Checks how ServerConfigParser turns configuration XML into ConfigurationItems grouped by plugin
 * and version. An item name "plugin|.key" goes into the group "plugin_version" under the key after
 * "|.". Items with an unknown type, or with no "|", end up in no group. A level passed by the
 * caller replaces each item's own level. A null level keeps the item's own level, a plugin list
 * limits which groups are returned, and malformed XML gives an empty map.
 */
package com.renvorio.pacs.impaxee.cdviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CD viewer takes extra settings from HANGING.XML on the medium (CDViewerConfig), read by
 * ServerConfigParser into typed items grouped by plugin and version.
 */
class ServerConfigParserTest {

	/**
	 * For example, "impaxee|.impaxee.jvision.HANGMAN.AutoHangup" with version 1 lands in group
	 * "impaxee_1" under key "impaxee.jvision.HANGMAN.AutoHangup".
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<configuration>\n"
		+ "  <item name=\"impaxee|.impaxee.jvision.HANGMAN.AutoHangup\" version=\"1\" type=\"Boolean\" level=\"Site\">true</item>\n"
		+ "  <item name=\"impaxee|.impaxee.jvision.TOPTOOLBAR.IconScaleFactor\" version=\"1\" type=\"Double\" level=\"Site\">1.5</item>\n"
		+ "  <item name=\"impaxee|.impaxee.jvision.Unknown\" version=\"1\" type=\"NoSuchType\" level=\"Site\">x</item>\n"
		+ "  <item name=\"noDelimiter\" version=\"1\" type=\"String\" level=\"Site\">y</item>\n"
		+ "  <item name=\"other|.other.key\" version=\"2\" type=\"String\" level=\"Enterprise\">z</item>\n"
		+ "</configuration>\n";

	@Test
	void hangingXmlOnTheMediumGivesTypedUserLevelItems(@TempDir File dir) throws Exception {
		File hangingXml = new File(dir, "HANGING.XML");
		Files.write(hangingXml.toPath(), XML.getBytes(StandardCharsets.UTF_8));

		Map<String, ConfigurationItems> map = ServerConfigParser.parseCacheFiles(null, hangingXml, ConfigLevel.User);

		ConfigurationItems impaxee = map.get("impaxee_1");
		// Three items name impaxee, but the NoSuchType one is left out, leaving two.
		assertEquals(2, impaxee.items.size());
		ConfigurationItem autoHangup = impaxee.items.get(0);
		assertEquals("impaxee.jvision.HANGMAN.AutoHangup", autoHangup.getKeyName());
		assertEquals(ConfigType.Boolean, autoHangup.getType());
		assertEquals("true", autoHangup.getValue());
		// the level given by the caller wins over the item's own level
		assertEquals(ConfigLevel.User, autoHangup.getLevel());
		assertEquals("1.5", impaxee.items.get(1).getValue());
		// Only impaxee_1 and other_2 exist; the noDelimiter item forms no group.
		assertEquals(2, map.size());
	}

	@Test
	void withoutGivenLevelItemsKeepTheirOwnAndPluginFilterApplies() {
		// The list keeps only the other_2 group, and a null level leaves Enterprise on its item.
		Map<String, ConfigurationItems> map = ServerConfigParser.parseServerStream(
			Collections.singletonList("other_2"), new StringReader(XML), null);

		assertEquals(1, map.size());
		ConfigurationItem item = map.get("other_2").items.get(0);
		assertEquals("other.key", item.getKeyName());
		assertEquals(ConfigLevel.Enterprise, item.getLevel());
	}

	@Test
	void brokenXmlGivesAnEmptyResult() {
		// The XML is cut off inside an element; the parser answers with an empty map instead of
		// throwing.
		assertTrue(ServerConfigParser.parseServerStream(null, new StringReader("<configuration><item"), null).isEmpty());
	}
}
