package com.renvorio.pacs.config;

import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.function.Consumer;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helpers around the configuration: XML documents kept in a configuration value, reading
 * configuration lists, and the debug and language switches.
 */
public class ConfigUtilities {

	static private final ALogger log = ALogger.getLogger(ConfigUtilities.class);

	/** The system property (also given as application argument debug=true) that turns on the debug mode. */
	public static final String DEBUG_PROPERTY = "debug";

	private ConfigUtilities() {
	}

	/**
	 * Tells if the program runs in debug mode.
	 */
	public static boolean isDebug() {
		// Boolean.getBoolean reads the system property and is true only for "true", in any case. A
		// missing property is false.
		return Boolean.getBoolean(DEBUG_PROPERTY);
	}

	/**
	 * Tells if the language in use is German.
	 */
	public static boolean isGerman() {
		// Only the language is compared, so German locales of every country count, for example
		// de_AT or de_CH.
		return Locale.GERMAN.getLanguage().equals(Locale.getDefault().getLanguage());
	}

	/**
	 * Parses the XML document held as text (a Java string, so UTF-16) in the given key.
	 */
	public static Document loadXMLFromConfig_UTF16(IConfigurationProvider cp, String key) throws ParserConfigurationException, SAXException, IOException {
		String xml = cp.getText(key);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Secure processing turns on the parser's limits, such as those on entity expansion, for
		// the text held in the configuration.
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The text is already a string, so it is parsed from a Reader, and an encoding named in
		// the XML declaration is not used for decoding.
		return builder.parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Keeps the XML document as text in the given key.
	 */
	public static void saveToConfigAsXML_UTF16(IConfigurationProvider cp, String key, String xml) {
		cp.setText(key, xml);
	}

	/**
	 * Hands every item of the list to the reader; an item that cannot be read is logged and skipped.
	 * 
	 * @param description what the items are, for the log
	 */
	public static void readConfigList(IConfigurationList list, String description, Consumer<IConfigurationProvider> reader) {
		for (IConfigurationProvider entry : list) {
			try {
				// One bad entry does not stop the rest. Only Exceptions are caught, so an Error
				// ends the loop.
				reader.accept(entry);
			} catch (Exception e) {
				log.warn("Could not read " + description + " entry " + entry, e);
			}
		}
	}
}
