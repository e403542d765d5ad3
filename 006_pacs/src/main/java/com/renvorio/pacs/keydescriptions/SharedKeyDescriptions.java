package com.renvorio.pacs.keydescriptions;

import com.renvorio.pacs.logging.ALogger;

import java.net.URL;
import java.util.Locale;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class for loading key descriptions provided as .xml file in the shared library.
 */
public class SharedKeyDescriptions {
	/**
	 * Loads title/shortdesc pairs from XML resources into Properties and formats them for display.
	 */
	private static final ALogger LOGGER = ALogger.getLogger(SharedKeyDescriptions.class);
	/**
	 * A regex that matches a literal backslash followed by n, as written in the XML text, not a
	 * real line break.
	 */
	private static final String NEW_LINE = "\\n";
	private static final String NEW_LINE_TAG = "<br>";
	private static final String KEYDESCRIPTIONS_XML = "/keydescriptions.xml";
	private static final String SHORTDESC = "shortdesc";
	private static final String TITLE = "title";

	/**
	 * Fixed when the class loads, so later changes to the default locale do not change which file
	 * is chosen.
	 */
	private static final String FILENAME = "/keydescriptions_" + Locale.getDefault().getLanguage() + ".xml";

	/**
	 * Load the key descriptions file relative to the given reference class,
	 * preferring the one for the default locale's language.
	 * 
	 * @param clazz reference point for resource lookup
	 * @return read key descriptions (never null)
	 */
	public static Properties loadKeyDescriptions(Class<?> clazz) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document doc = null;

		URL keydescURL = clazz.getResource(FILENAME);
		// Falls back to the file without a language suffix if there is none for the current
		// language.
		if (keydescURL == null)
			keydescURL = clazz.getResource(KEYDESCRIPTIONS_XML);

		try {
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// If neither resource exists, keydescURL is null; the exception is caught below and an
			// empty result is returned.
			doc = db.parse(keydescURL.toString());

		} catch (Exception e) {
			LOGGER.error("Parsing key descriptions failed", e);
		}

		Properties keydescriptions = new Properties();
		if (doc != null) {
			NodeList allTitles = doc.getElementsByTagName(TITLE);
			for (int i = 0; i < allTitles.getLength(); i++) {
				Node titleNode = allTitles.item(i);
				// The matching shortdesc is found among the siblings of each title; a title
				// without one is skipped.
				NodeList childNodes = titleNode.getParentNode().getChildNodes();
				Node shortdescNode = null;
				for (int k = 0; k < childNodes.getLength(); k++) {
					Node item = childNodes.item(k);
					if (SHORTDESC.equals(item.getNodeName())) {
						shortdescNode = item;
						break;
					}
				}
				if (shortdescNode != null) {
					// A later title with the same text overwrites the earlier entry.
					keydescriptions.put(titleNode.getTextContent(), shortdescNode.getTextContent());
				}
				
			}
		}
		return keydescriptions;
	}

	/**
	 * Return Key Description for property key
	 * 
	 * @param keyDescriptions all key descriptions
	 * @param key             to get description for
	 * @return Description with line breaks replaced by &lt;br&gt; tags
	 */
	public static String getDescription(Properties keyDescriptions, String key) {
		try {
			String desc = keyDescriptions.getProperty(key);
			// A missing key gives null and throws here, which the catch turns into the marker
			// below.
			desc = desc.replaceAll(NEW_LINE, NEW_LINE_TAG);
			return desc;

		} catch (Exception e) {
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("No key descriptions found for key " + key, e);
		}
		// A marker such as "!foo!" for key "foo" makes missing descriptions easy to see in the UI.
		return "!" + key + "!";
	}

}
