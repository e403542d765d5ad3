/*
 * Finds the plugin.xml extension element declaring a given class and returns its attributes. The
 * static block reads each /plugin.xml resource that the class loader exposes and stores the raw
 * text as a key with no parsed document. getExtensionConfiguration picks an entry whose text
 * contains the class name, parses it on first use and caches the Document in place of the null.
 * getProperty then searches it, and getExtensionProperty reads one attribute from the result.
 */
package com.renvorio.pacs.core;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.StreamUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PluginXMLParser {

	private final static ALogger LOG = ALogger.getLogger(PluginXMLParser.class);

	private final static Map<String, Document> pluginXMLS = Collections
			.synchronizedMap(new HashMap<String, Document>(256));
	private static final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	static {
		try {
			Enumeration<URL> urls = PluginXMLParser.class.getClassLoader().getResources("/plugin.xml");
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();

				Reader r = new InputStreamReader(url.openStream(), Charset.defaultCharset());
				String pluginXML = StreamUtil.readStream(r);
				// The text itself is the key, so identical plugin.xml files collapse into a single
				// entry.
				pluginXMLS.put(pluginXML, null);
			}
		} catch (IOException e) {
			LOG.error("Could not read plugin xml", e);
		}
	}

	public static NamedNodeMap getExtensionConfiguration(Class<?> clazz) {
		String fullName = clazz.getName();

		// Matching is a substring test on the raw text, so a file that only mentions the name, or
		// holds a longer name starting with it, counts as a match. If the search in that file
		// finds nothing, null is returned without trying later entries.
		for (Map.Entry<String, Document> pluginXML : pluginXMLS.entrySet()) {

			if (pluginXML.getKey().contains(fullName)) {
				if (pluginXML.getValue() == null) {
					try {
						DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
						// never resolve external entities
						dBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
						Document doc = dBuilder.parse(new InputSource(new StringReader(pluginXML.getKey())));
						pluginXMLS.put(pluginXML.getKey(), doc);
						return getProperty(doc, fullName);
					} catch (Exception e) {
						// A parse failure leaves the value null, so the next call parses it again,
						// and the loop moves on to the remaining entries.
						LOG.error("Could not parse plugin XML", e);
					}
				} else {
					return getProperty(pluginXML.getValue(), fullName);
				}

			}
		}

		return null;
	}

	public static String getExtensionProperty(Class<?> clazz, String propertyName) {
		NamedNodeMap node = getExtensionConfiguration(clazz);
		if (node != null) {
			Node attribute = node.getNamedItem(propertyName);
			if (attribute != null) {
				return attribute.getNodeValue();
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	private static NamedNodeMap getProperty(Document doc, String fullName) {
		// Only direct children of each extension element are checked, so <extension><view
		// class="a.B"/></extension> matches a.B but a more deeply nested element does not; the
		// class comparison ignores case.
		NodeList nodes = doc.getElementsByTagName("extension");

		for (int i = 0; i < nodes.getLength(); i++) {
			NodeList subNodes = nodes.item(i).getChildNodes();
			for (int j = 0; j < subNodes.getLength(); j++) {
				Node item = subNodes.item(j);
				// text and comment nodes have no attributes
				NamedNodeMap attributes = item.getAttributes();
				if (attributes == null) {
					continue;
				}
				Node classAttribute = attributes.getNamedItem("class");
				if (classAttribute != null && classAttribute.getNodeValue().equalsIgnoreCase(fullName)) {
					return attributes;
				}
			}
		}
		LOG.info("Not found extension {}", fullName);

		return null;
	}

}
