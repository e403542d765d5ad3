/*
 * Fills a ConfigTree from a pacsconfig that spreads values over Manufacturer, Site and Local. It
 * writes every level except Manufacturer to its own XML file through the local source's cache
 * visitor. It then reads all files into a fresh tree. The test checks which values the files hold
 * and that types, list item ids and text with markup characters come back unchanged.
 */
package com.renvorio.pacs.config.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.config.PacsConfigParser;
import com.renvorio.pacs.config.provider.internal.ConfigTree;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * The level files of the local configuration source: the cache is written level by level with the
 * source's visitor, as storeConfig does, and the files are read back as loadLocalConfig does.
 */
class LocalConfigurationSourceTest {

	/**
	 * The Manufacturer level holds defaults, one of which no other level overrides. Site holds a
	 * list item with Order 7. Local overrides title and adds a Text value whose content needs
	 * escaping, plus a Double.
	 */
	private static final String PACSCONFIG = "<PacsConfiguration><LookupSequence>"
			+ "<Sequence Key=\"lcs\" Value=\"Local.Site.Manufacturer\"/>"
			+ "<Sequence Key=\"lcs.printers\" Value=\"Site.Manufacturer\"/>"
			+ "</LookupSequence><Manufacturer>"
			+ "<Config Key=\"lcs\"><Config Key=\"title\" Type=\"String\">default</Config>"
			+ "<Config Key=\"untouched\" Type=\"Long\">1</Config></Config>"
			+ "</Manufacturer><Site><Config Key=\"lcs\">"
			+ "<ConfigList Key=\"printers\"><Config Order=\"7\"><Config Key=\"name\" Type=\"String\">Laser</Config>"
			+ "<Config Key=\"copies\" Type=\"Long\">2</Config></Config></ConfigList>"
			+ "</Config></Site><Local><Config Key=\"lcs\">"
			+ "<Config Key=\"title\" Type=\"String\">mine</Config>"
			+ "<Config Key=\"notes\" Type=\"Text\"><![CDATA[a <b> & c]]></Config>"
			+ "<Config Key=\"zoom\" Type=\"Double\">1.25</Config>"
			+ "</Config></Local></PacsConfiguration>";

	@Test
	void levelFilesAreStoredAndLoadedAgain(@TempDir Path dir) throws Exception {
		ConfigTree tree = new ConfigTree();
		// The tree's root node serves as the cache the parser fills.
		PacsConfigParser.readModuleConfig(null, new ByteArrayInputStream(PACSCONFIG.getBytes(StandardCharsets.UTF_8)), tree.getRootNode());

		// store: one document per level, filled from the cache
		Map<ConfigLevel, Document> docs = new EnumMap<>(ConfigLevel.class);
		// Manufacturer gets no document, so its values have nowhere to be written.
		for (ConfigLevel level : ConfigLevel.values()) {
			if (level == ConfigLevel.Manufacturer)
				continue;
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement("PacsConfiguration"));
			docs.put(level, doc);
		}
		// The visitor puts each cached value into the document of the level it belongs to.
		tree.getRootNode().scanCache(new LocalConfigurationSource.CacheXmlVisitor(docs), false, true);
		List<File> files = new ArrayList<>();
		for (Map.Entry<ConfigLevel, Document> item : docs.entrySet()) {
			// Each file is named after its level, for example Local.xml.
			File file = dir.resolve(item.getKey() + ".xml").toFile();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(item.getValue()), new StreamResult(file));
			files.add(file);
		}
		// the defaults stay with the manufacturer, so they are not written to the level files
		String local = new String(java.nio.file.Files.readAllBytes(dir.resolve("Local.xml")), StandardCharsets.UTF_8);
		assertFalse(local.contains("untouched"));
		// The Text value is kept as a CDATA section, so its angle brackets and ampersand need no
		// escaping.
		assertTrue(local.contains("CDATA[a <b> & c]]"));

		// load: every level file into a fresh cache
		ConfigTree loaded = new ConfigTree();
		for (File file : files) {
			// Reads every level file, including any left empty, into the new tree. No Manufacturer
			// file exists, so only the written levels are there.
			PacsConfigParser.readModuleConfig(null, file, loaded.getRootNode());
		}
		assertEquals("mine", loaded.getString("lcs.title"));
		// The CDATA content comes back as the original text.
		assertEquals("a <b> & c", loaded.getText("lcs.notes"));
		assertEquals(1.25, loaded.getDouble("lcs.zoom"));
		IConfigurationList printers = loaded.getList("lcs.printers");
		assertEquals(1, printers.size());
		// The list item keeps its Order value, 7, as its id after the round trip.
		IConfigurationProvider printer = printers.getChildrenItems().get("7");
		assertEquals("Laser", printer.getString("name"));
		// Still a Long, so the type survives the file as well as the value.
		assertEquals(2L, printer.getLong("copies"));
	}
}
