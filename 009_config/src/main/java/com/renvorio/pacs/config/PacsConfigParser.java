/*
 * Reads a PacsConfiguration XML file with SAX and loads it into an IConfigurationCache. The
 * LookupSequence section comes first: each Sequence maps an id to a dot-separated list of level
 * names, which goes to the cache as ordinal bytes and, if given, to the lookup sequence provider.
 * After it, each level element opens a content section. Within it, nested Config and ConfigList
 * elements push key segments onto a stack, and each typed Config's text becomes a value stored
 * under that level and path. readModuleConfig returns every level that appeared in any sequence.
 */
package com.renvorio.pacs.config;

import com.renvorio.pacs.config.provider.internal.StringSplit;
import com.renvorio.pacs.logging.ALogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse and load the configuration into the {@link IConfigurationCache}. 
 * 
 *
 */
public class PacsConfigParser {

	static private final ALogger log = ALogger.getLogger(PacsConfigParser.class);

	private static SAXParserFactory sax = SAXParserFactory.newInstance();

	static {
		try {
			sax.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch (Exception e) {
			log.error("Could not enable security features");
		}
		try {
			sax.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch (Exception e) {
			log.error("Could not set security", e);
		}
		// Turning off external entities stops a document from pulling in outside files or URLs
		// while it is parsed.
		try {
			// do not resolve external entities
			sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			log.error("Could not disable external entities", e);
		}
	}

	/**
	 * Passed as the last argument of initValue for every typed value read from the file.
	 */
	public static final String DEFAULT_ROLE_NAME = "Default";
	/**
	 * Element and attribute names; element names are compared ignoring case, but attribute lookups
	 * are case-sensitive.
	 */
	private static final String PACS_CONFIGURATION = "PacsConfiguration";
	private static final String LOOKUP_SEQUENCE = "LookupSequence";
	private static final String SEQUENCE = "Sequence";
	private static final String KEY_ATTRIB = "Key";
	private static final String VALUE_ATTRIB = "Value";
	private static final String CONFIG = "Config";
	private static final String CONFIGLIST = "ConfigList";
	private static final String TYPE = "Type";
	private static final String ORDER = "Order";

	private static class XMLHandler extends DefaultHandler {

		private ILookupSequenceProvider provider;
		private IConfigurationCache cache;
		private Set<ConfigLevel> allLevels = new HashSet<>();
		/**
		 * Stack of path segments for the open Config and ConfigList elements; Order segments are
		 * stored as "#" plus the number.
		 */
		private Deque<String> pathElements = null;

		/**
		 * Non-null only between the start and end of a typed Config; endElement uses it to tell a
		 * value entry from a branch.
		 */
		private Attributes attrib = null;
		private StringBuilder actualValue = null;
		private boolean parsingSequences;
		/**
		 * Set when LookupSequence closes; a Manufacturer section is rejected until then.
		 */
		private boolean parsedSequences = false;
		private boolean parsingContent;
		private ConfigLevel actualLevel;
		/**
		 * parsingList and listContainsElement track whether the open ConfigList has had any child,
		 * so an empty list can still be recorded.
		 */
		private boolean parsingList = false;
		private boolean listContainsElement = false;

		public XMLHandler(IConfigurationCache cache, ILookupSequenceProvider provider) {
			this.cache = cache;
			this.provider = provider;
			pathElements = new ArrayDeque<>(8);
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			if (parsingSequences && name.equalsIgnoreCase(LOOKUP_SEQUENCE)) {
				parsingSequences = false;
				parsedSequences = true;
			} else if (attrib == null && name.equalsIgnoreCase(CONFIG)) {
				// Branch or Order element: only its segment is popped, and nothing is stored.
				pathElements.pollLast();
			} else if (attrib != null && name.equalsIgnoreCase(CONFIG)) {
				String typeS = attrib.getValue(TYPE);
				ConfigType type = null;
				try {
					// valueOf throws on null or an unknown name; the whole entry is then dropped
					// and its path segment is removed from the stack.
					type = ConfigType.valueOf(typeS);
				} catch (Exception e) {
					log.error("No type specified for:" + toFullPath(pathElements));
					pathElements.pollLast();
					attrib = null;
					actualValue = null;
					return;
				}
				// The value is the raw text between the tags, including any whitespace.
				String value = actualValue.toString();

				String fullPath = toFullPath(pathElements);

				// Segments "Viewer", "Tools" and "#2" give "Viewer.Tools#2", which splits into
				// "Viewer" and "Tools#2".
				String[] parts = StringSplit.split(fullPath, '.'); 
				cache.initValue(actualLevel, parts, type, value, DEFAULT_ROLE_NAME);
				pathElements.pollLast();
				attrib = null;
				actualValue = null;
			} else if (name.equalsIgnoreCase(CONFIGLIST)) {
				// An empty list gets "#" added to its last segment, so [Viewer, Tools] is sent as
				// [Viewer, Tools#] with null type, value and description.
				if (parsingList && listContainsElement == false) {
					// Add a placeholder element so that an empty list is
					// created.
					String s = pathElements.pollLast();
					pathElements.addLast(s + "#");
					cache.initValue(actualLevel, pathElements.toArray(new String[pathElements.size()]), null, null,
							null);
					parsingList = false;
				}
				// Pops the list's own segment in both cases.
				pathElements.pollLast();

			} else if (name.equalsIgnoreCase(SEQUENCE)) {

			} else if (name.equalsIgnoreCase(PACS_CONFIGURATION)) {

			} else {
				// Level
				try {
					ConfigLevel level = ConfigLevel.valueOf(name);
					// Closing a level element ends the content section; Config elements after it
					// are no longer collected.
					if (parsingContent && level != null) {
						parsingContent = false;
					}
				} catch (RuntimeException e) {
					// ConfigLevel.valueOf not found
				}
			}
		}

		private static String toFullPath(Deque<String> list) {
			StringBuilder buffer = new StringBuilder(128);
			Iterator<String> it = list.iterator();
			while (it.hasNext()) {
				String s = it.next();
				// No dot is written before the first segment or before a "#" segment, so order
				// indexes attach to the key in front of them.
				if (buffer.length() > 0 && s.charAt(0) != '#') {
					buffer.append('.');
				}
				buffer.append(s);
			}
			return buffer.toString();
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// SAX may split one text run into several calls, so the text is appended; text outside
			// a typed Config is ignored.
			if (actualValue != null) {
				actualValue.append(ch, start, length);
			}
		}

		@Override
		public void error(SAXParseException e) throws SAXException {
			log.error("SAX error", e);
		}

		@Override
		public void fatalError(SAXParseException e) throws SAXException {
			log.error("SAX Fatal error", e);
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			if (name.equalsIgnoreCase(LOOKUP_SEQUENCE)) {
				parsingSequences = true;
			} else if (parsingSequences && name.equalsIgnoreCase(SEQUENCE)) {
				// A Value of "Manufacturer.Site.User" gives [Manufacturer, Site, User] and the
				// bytes 0, 2 and 5; an unknown level name throws out of parse.
				String path = attributes.getValue(KEY_ATTRIB);
				String value = attributes.getValue(VALUE_ATTRIB);
				ConfigLevel[] levels = getLevelsAsArray(value);

				for (ConfigLevel el : levels) {
					allLevels.add(el);
				}
				cache.putLookupSequence(getLevelsAsByteArray(levels), path);
				if (provider != null) {
					provider.putLookupSequence(path, levels);
				}
			} else if (parsingContent && (name.equalsIgnoreCase(CONFIG) || name.equalsIgnoreCase(CONFIGLIST))) {
				// A child of an open list marks it non-empty; a new ConfigList then starts its own
				// empty state.
				if (parsingList) {
					listContainsElement = true;
				}
				if (name.equalsIgnoreCase(CONFIGLIST)) {
					parsingList = true;
					listContainsElement = false;
				}
				attrib = null;
				actualValue = null;
				// Key without Type gives a branch segment; Order gives a "#" segment even when
				// Type is present; Type gives a value entry; anything else is rejected.
				if (attributes.getValue(TYPE) == null && attributes.getValue(KEY_ATTRIB) != null) {
					pathElements.add(attributes.getValue(KEY_ATTRIB));
				} else if (attributes.getValue(ORDER) != null) {
					pathElements.add("#" + attributes.getValue(ORDER));

				} else if (attributes.getValue(TYPE) != null) {
					pathElements.add(attributes.getValue(KEY_ATTRIB));
					attrib = attributes;
					actualValue = new StringBuilder(128);
				} else {
					throw new IllegalArgumentException("Illegal node");
				}

			} else if (name.equalsIgnoreCase(PACS_CONFIGURATION)) {
			} else {
				// Level
				try {
					// Level names are matched case-sensitively, unlike the other element names.
					ConfigLevel level = ConfigLevel.valueOf(name);
					if (level == null) {

					} else {
						// Only Manufacturer checks that LookupSequence has already been read.
						if (parsedSequences == false && level == ConfigLevel.Manufacturer) {
							throw new UnsupportedOperationException(
									"Pacsconfig with no looukup sequences at start");
						}
						parsingContent = true;
						actualLevel = level;
					}
				} catch (UnsupportedOperationException e) {
					// Rethrown as is, so the catch below does not replace it with an unknown-node
					// error.
					throw e;
				} catch (RuntimeException e) {
					// ConfigLevel.valueOf not found
					throw new IllegalArgumentException("Unknow node:" + name);
				}
			}
		}

		public ConfigLevel[] getAllLevels() {
			// Distinct levels from all sequences, in no fixed order.
			return allLevels.toArray(new ConfigLevel[allLevels.size()]);
		}
	}

	public static ConfigLevel[] readModuleConfig(ILookupSequenceProvider provider, InputStream input, IConfigurationCache cache)
			throws ParserConfigurationException, SAXException, IOException {
		// Each call uses a new handler, so no parse state carries over; only the parser factory is
		// shared.
		XMLHandler handler = new XMLHandler(cache, provider);
		sax.newSAXParser().parse(input, handler);
		return handler.getAllLevels();
	}

	public static ConfigLevel[] readModuleConfig(ILookupSequenceProvider provider, File file, IConfigurationCache cache)
			throws ParserConfigurationException, SAXException, IOException {
		XMLHandler handler = new XMLHandler(cache, provider);
		sax.newSAXParser().parse(file, handler);
		return handler.getAllLevels();
	}

	private static ConfigLevel[] getLevelsAsArray(String lookup) {

		String[] parts = StringSplit.split(lookup, '.');
		ConfigLevel[] levels = new ConfigLevel[parts.length];
		for (int i = 0; i < parts.length; i++) {
			levels[i] = ConfigLevel.valueOf(parts[i]);
		}
		return levels;
	}

	private static byte[] getLevelsAsByteArray(ConfigLevel[] lookup) {

		byte[] seq = new byte[lookup.length];
		for (int i = 0; i < lookup.length; i++) {
			// The ordinal fits in a byte because there are only nine levels.
			seq[i] = (byte) lookup[i].ordinal();
		}
		return seq;
	}

}
