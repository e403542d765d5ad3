/*
 * Loads PACS configuration into a shared IConfigurationCache and writes it back as one XML file
 * per configuration level. When the OSGi platform is running, the constructor picks a directory
 * under the platform configuration area; otherwise it picks a classpath prefix. The first
 * requestKey call runs init once under the mutex. init reads each bundle's pacsconfig.xml, then
 * the per-level local files, and keeps the cache for later saving. storeConfig walks that cache
 * with CacheXmlVisitor, which builds nested Config and ConfigList elements from dotted key paths,
 * then writes temporary files and renames them over the real ones. Manufacturer is skipped both
 * when reading and when writing local files.
 */
package com.renvorio.pacs.config.local;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationCacheVisitor;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.config.PacsConfigParser;
import com.renvorio.pacs.logging.ALogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.osgi.framework.Bundle;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocalConfigurationSource implements IConfigurationSource {

	/**
	 * Element names in the written XML: Config for a plain key segment or for one ordered list
	 * item, ConfigList for a list segment, and Sequence for the sequence helpers.
	 */
	private static String CONFIG_NAME = "Config";
	private static String CONFIG_LIST_NAME = "ConfigList";
	private static String SEQUENCE_NAME = "Sequence";
	public static final String CONFIG_FILE_NAME = "pacsconfig.xml";

	private static ALogger log = ALogger.getLogger(LocalConfigurationSource.class);
	/**
	 * Guards init and storeConfig so each runs in one thread at a time, and also guards the reset
	 * in notifyPluginNotCached.
	 */
	private Object mutex = new Object();
	/**
	 * Once true, storeConfig returns at once. It is set after a successful save or by
	 * markAsStored; a failed save leaves it false so a later call tries again.
	 */
	private boolean  stored = false;
	/**
	 * Set after init completes and cleared by notifyPluginNotCached, so the next requestKey loads
	 * again.
	 */
	private boolean initialised = false;
	/**
	 * A directory ending in a separator, or a classpath prefix when asResource is set; level file
	 * names are appended to it directly. It stays null if the configuration URL cannot be
	 * resolved.
	 */
	private String base;
	private boolean asResource;
	/**
	 * The cache passed to init; storeConfig scans it, so a save needs a prior requestKey.
	 */
	private IConfigurationCache myCache = null;
	
	public LocalConfigurationSource() {
	
		if (Platform.isRunning()) {
			Location location = Platform.getConfigurationLocation();
		
			try {
				// Resolves "pacs/" against the configuration location URL and takes its path, so
				// files go into a pacs subdirectory; the trailing separator lets names be
				// concatenated.
				base = new File(new URL(location.getURL(), "pacs/").getPath()).getAbsolutePath() + File.separatorChar;
				log.info("Base path:"+base);
				asResource = false;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			// Without a running platform, files are read from the classpath and no bundles are
			// scanned.
			base = "/resources/pacs/";
			asResource = true;
		}
	}

	@Override
	public boolean requestKey(IConfigurationCache cache, String key,
			String pluginName, String role) {
	
		// Fast path: returns false once loaded. The second check inside the lock returns true when
		// another thread finished init while this one waited.
		if (initialised)
			return false;
		
		synchronized (mutex) {
			if (initialised)
				return true;

			long startTime = System.currentTimeMillis();
			init(cache);
			System.out.println("Config Ini time:"+(System.currentTimeMillis() - startTime));
			initialised = true;
		}

		return true;
	}

	@Override
	public boolean valueModified(String key, ConfigLevel level, String role,
			Object value, ConfigType type) {
		// Single changes are ignored and reported as false; values reach disk only through
		// storeConfig.
		return false;
	}

	@Override
	public void markAsStored() {
		// Nothing here clears stored again, so this suppresses every later save by this object.
		log.warn("Marking as Stored,no changes will be stored");
		stored = true;
	}
	
	@Override
	public void storeConfig() {
	
		if (stored)
			return;

		synchronized (mutex) {
			if (stored) 
				return;

			log.warn("Start saving XML COnfiguration");

			Map<ConfigLevel, Document> docs = new EnumMap<>(ConfigLevel.class);
			Map<ConfigLevel, File> files = new EnumMap<>(ConfigLevel.class);

			try {
				for (ConfigLevel level : ConfigLevel.values()) {

					// Manufacturer gets no document or file, which matches the visitor dropping
					// its entries.
					if (level == ConfigLevel.Manufacturer)
						continue;
					
					// Each level is first written to a .tmp file named from the level's toString
					// in base, and the directory is created if needed.
					File file = ensurePath(new File(base, getRealConfigFileName(level, ".tmp")));
					
					files.put(level, file);

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.newDocument();

					Element root = doc.createElement("PacsConfiguration");
					doc.appendChild(root);
					docs.put(level, doc);
				}

				// Fills the documents from the cache entries; an entry that fails inside the
				// visitor is logged and skipped, and the save goes on.
				myCache.scanCache(new CacheXmlVisitor(docs), false, true);

				for (Map.Entry<ConfigLevel, File> item : files.entrySet()) {
					File file = item.getValue();
					Document doc = docs.get(item.getKey()); 
					try (OutputStream out = Files.newOutputStream(file.toPath())) {
						TransformerFactory transformerFactory = TransformerFactory.newInstance();
						Transformer transformer = transformerFactory.newTransformer();
						// Pretty-prints with two-space indents and an explicit UTF-8 XML
						// declaration.
						transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
						transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
						transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
						transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
						DOMSource source = new DOMSource(doc);

						StreamResult result = new StreamResult(out);
						transformer.transform(source, result);
					}
				}

				// The real .xml files are replaced only after every temp file is written, so an
				// exception while writing leaves the previous files untouched. The delete and the
				// rename are done level by level.
				for (Map.Entry<ConfigLevel, File> item : files.entrySet()) {
					File file = item.getValue();
					String realFileName = getRealConfigFileName(item.getKey(), ".xml"); 
					new File(base, realFileName).delete();
					file.renameTo(new File(base, realFileName));
				}

				stored = true;
				log.warn("Finished saving XML COnfiguration");
			} 
			catch (Exception e) {
				log.error("Could not store config data", e);
			}
		}
	}

	private String getRealConfigFileName(ConfigLevel level, String ext) {
		// For example, a level whose toString is X with ".xml" gives "X.xml"; reading and writing
		// use the same name.
		return level.toString()+ext;
	}

	private File ensurePath(File file) {
		
		file = file.getAbsoluteFile();
		// Creates missing parent directories; an existing directory is left as it is.
		file.getParentFile().mkdirs();
			
		return file;
	}

	/**
	 * Joins the level names with dots, so three levels give "N1.N2.N3"; an empty array gives an
	 * empty string.
	 */
	public String concatOrder(ConfigLevel[] order) {

		StringBuilder sb = new StringBuilder(150);
		for (int i = 0; i < order.length; i++) {
			
			sb.append(order[i].name());
			
			if (i < order.length - 1)
				sb.append('.');
		}

		return sb.toString();
	}

	/**
	 * Turns cache entries into XML. Under each level document's root it keeps one child named
	 * after the level, and below that one element per dotted key path, created on demand and
	 * reused by later entries that share a prefix.
	 */
	static class CacheXmlVisitor implements IConfigurationCacheVisitor {

		Map<ConfigLevel, Document> docs;
		
		public CacheXmlVisitor(Map<ConfigLevel, Document> docs) {
			this.docs = docs;
		}

		@Override
		public void visitEntry(ConfigLevel level, long bundleId, String keyPath, ConfigType type, Object value) {

			try {
				// Entries with a null level or the Manufacturer level are dropped, because docs
				// holds no document for Manufacturer.
				if (level == null || level == ConfigLevel.Manufacturer)
					return;

				Document doc = docs.get(level);

				Element elmRoot = doc.getDocumentElement();
				Node elmLevel = elmRoot.getFirstChild();

				// Finds the level's container among the root's children, and creates it on the
				// first entry for that level.
				while (elmLevel != null) {

					if (elmLevel.getNodeName().equals(level.toString())) 
						break;

					elmLevel = elmLevel.getNextSibling();
				}

				if (elmLevel == null) {
					elmLevel = doc.createElement(level.toString());
					elmRoot.appendChild(elmLevel);
				}

				Element elm = findConfig((Element) elmLevel, "", keyPath);

				// Text values go into a CDATA section so markup characters stay literal; other
				// types replace the element's text.
				if (ConfigType.Text == type) {
					CDATASection cdata = doc.createCDATASection(value.toString());
					elm.appendChild(cdata);
				} else {
					elm.setTextContent(value.toString());
				}

				// The enum name goes into a Type attribute; a null type leaves the attribute out.
				if (type != null) {
					elm.setAttribute("Type", type.name());
				}
			} catch (Exception e) {
				// Any failure, including a null value, is logged for that entry alone so the cache
				// scan continues.
				log.error("Could not visit/merge config entry: " + keyPath, e);
			}
		}

		/**
		 * Returns the element for keyPathToMatch below elm, where keyPath is the path elm already
		 * stands for ("" for the level element), creating missing elements. Segments are split on
		 * dots, and a segment "name#n" marks list item n, stored as ConfigList Key=name holding a
		 * Config with Order=n. Existing plain children are tried before list children. Example:
		 * "a#2.b" from the level element creates ConfigList Key=a, then Config Order=2, then
		 * Config Key=b inside it, and returns the last.
		 */
		private Element findConfig(Element elm, String keyPath, String keyPathToMatch) {
			
			Element elmFound = findConfigElement(elm, keyPath, keyPathToMatch, false);
			
			if (elmFound != null)
				return elmFound;
			
			elmFound = findConfigElement(elm, keyPath, keyPathToMatch, true);

			if (elmFound != null)
				return elmFound;
			
			// Nothing matched, so walk the target path until its prefix equals keyPath, handle
			// that segment, then take one more segment to create.
			String thisKeyPath, key = "", order = "";
			boolean thisIsList=false;
			thisKeyPath = "";
			Enumeration path = new StringTokenizer(keyPathToMatch, ".");
			boolean stop = false;

			while (path.hasMoreElements()) {
				
				key = (String)path.nextElement();

				// The token "a#2" gives key "a" and order "2"; "a#" gives an empty order.
				thisIsList = (key.indexOf('#') >= 0);
				
				if (thisIsList) {
					order = key.substring(key.indexOf('#') + 1);
					key = key.substring(0, key.indexOf('#'));
				}
				
				thisKeyPath = (thisKeyPath.length() == 0)?
						key:
						thisKeyPath + "." + key;

				// At the level element every first segment is new, so the loop stops and that
				// segment is created below.
				if (keyPath.length() == 0)
					break;

				// stop was set on the segment equal to keyPath, so this token is the next segment,
				// the one to create.
				if (stop)
					break;

				if (thisKeyPath.equalsIgnoreCase(keyPath)) {
					stop =true;

					// Here elm is the ConfigList for this segment. The code picks its Config child
					// whose Order equals the requested one (the last such child if there are
					// several) or adds one, then goes on matching inside it with "#order" removed
					// from the path.
					if (thisIsList) {
						NodeList itr = elm.getChildNodes();
						Element seqElm=null;
						for(int i=0; i<itr.getLength(); i++) {
							if (itr.item(i).getNodeName().equals(CONFIG_NAME)) {
								Element child = (Element) itr.item(i);
								String thisSequence = child.getAttribute("Order");
								if (thisSequence.equals(order)) {
									seqElm=child;
								}
							}
						}
						
						if (seqElm==null) {
							seqElm = elm.getOwnerDocument().createElement(CONFIG_NAME);
							seqElm.setAttribute("Order", order);
							elm.appendChild(seqElm);
						}
						
						StringBuilder newKeyPathToMatch = new StringBuilder(thisKeyPath);
						while (path.hasMoreElements()) 
							newKeyPathToMatch.append('.').append(path.nextElement());

						return findConfig(seqElm, thisKeyPath, newKeyPathToMatch.toString());
					} else if (!path.hasMoreElements()) {
						// keyPath is the whole target, so elm itself is the result.
						return elm;
					}
				}
			}

			// Creates the next segment; a list segment gets a ConfigList.
			Element newElm = (thisIsList)?
					elm.getOwnerDocument().createElement(CONFIG_LIST_NAME):
					elm.getOwnerDocument().createElement(CONFIG_NAME);
			newElm.setAttribute("Key", key);
			elm.appendChild(newElm);

			// A path ending in "name#" with no order returns the ConfigList itself. Otherwise
			// recursion resolves the rest from the new element: "a.b" at the level creates Config
			// a, then Config b inside it.
			if (thisIsList && thisKeyPath.concat("#").equals(keyPathToMatch))
				return newElm;
			else
				return findConfig(newElm, thisKeyPath, keyPathToMatch);
		}

		private Element findLookupSequence(Element elm, String keyPath, String keyPathToMatch) {
			
			Element elmFound = findSequenceElement(elm, keyPath, keyPathToMatch);
			
			if (elmFound != null)
				return elmFound;

			StringBuilder thisKeyPath = new StringBuilder("");
			String key = "";
			boolean thisIsList = false;
			
			Enumeration path = new StringTokenizer(keyPathToMatch, ".");
			boolean stop = false;

			while (path.hasMoreElements()) {
				key = (String) path.nextElement();

				thisIsList = (key.indexOf('#') >= 0);
				
				if (thisIsList) 
					key = key.substring(0, key.indexOf('#'));
				
				if (thisKeyPath.length() != 0 )
					thisKeyPath.append('.');
				
				thisKeyPath.append(key);

				if (keyPath.length() == 0)
					break;
				
				if (stop)
					break;
				
				if (thisKeyPath.toString().equalsIgnoreCase(keyPath)) {

					stop = true;
					
					if (!path.hasMoreElements() ||thisIsList) {
						Element parent = (Element) elm.getParentNode();
						parent.removeChild(elm);
						return parent;
					}
				}
			}

			Element newElm = elm.getOwnerDocument().createElement(SEQUENCE_NAME);
			newElm.setAttribute("Key", key);
			elm.appendChild(newElm);

			return findLookupSequence(newElm, thisKeyPath.toString(), keyPathToMatch);
		}


		/**
		 * Scans elm's direct Config children, or ConfigList children when isList, by their Key. An
		 * exact path match, ignoring case, returns the child. A child whose path is a prefix of
		 * the target, followed by '.' (or '#' for lists), hands the rest to findConfig inside that
		 * child. Returns null only when no child fits, which lets findConfig create one.
		 */
		private Element findConfigElement(Element elm,	String keyPath, String keyPathToMatch, boolean isList ) {

			NodeList itr = elm.getChildNodes();
			String itm = (isList?CONFIG_LIST_NAME:CONFIG_NAME);

			for(int i=0; i<itr.getLength(); i++) {
			
				if (itr.item(i).getNodeName().equals(itm)) {

					Element child = (Element) itr.item(i);

					String childKey = child.getAttribute("Key");
					String thisKeyPath = (keyPath.length()==0)? 
							childKey:
							keyPath + "." + childKey;

					if(keyPathToMatch.equalsIgnoreCase(thisKeyPath)) 
						return child;

					String tempKeyPath = (isList)?thisKeyPath+"#":thisKeyPath + ".";	
					if (keyPathToMatch.indexOf(tempKeyPath)==0)
						return findConfig(child, thisKeyPath, keyPathToMatch);
				}
			}
			return null;
		}

		private Element findSequenceElement(Element elm,	String keyPath, String keyPathToMatch) {

			Node itr = elm.getFirstChild();

			while (itr != null) {
				if (itr.getNodeName().equals(SEQUENCE_NAME)) {
					Element child = (Element) itr;

					String childKey = child.getAttribute("Key");
					String thisKeyPath = (keyPath.length()==0)? 
							childKey:
							keyPath + "." + childKey;

					if(keyPathToMatch.equalsIgnoreCase(thisKeyPath)) 
						return child;

					if (keyPathToMatch.indexOf(thisKeyPath + ".")==0)
						return findLookupSequence(child, thisKeyPath, keyPathToMatch);
				}
				
				itr = itr.getNextSibling();
			}
			return null;
		}
	}

	/**
	 * Any plugin notice clears the loaded flag, so the next requestKey runs init again with the
	 * cache it is given; the arguments are not used.
	 */
	public void notifyPluginNotCached(String prefix, List<String> pluginName, String role) {
		synchronized (mutex) {
			initialised = false;
		}
	}

	/**
	 * Wraps the single name in a list and delegates.
	 */
	public void notifyPluginNotCached(String prefix, String pluginName, String role) {
		notifyPluginNotCached(prefix, Collections.singletonList(pluginName), role);
	}

	@Override
	public boolean requestKeyUpdate(IConfigurationCache cache, String key, List<String> pluginName, String role, boolean toDelete) {
		return false;
	}

	@Override
	public void storeForRole(String role) {
	}

	/**
	 * Roles are not supported: storeForRole does nothing and the role arguments are ignored.
	 */
	@Override
	public boolean isSupportingRoles() {
		return false;
	}

	@Override
	public ConfigSourcePriority getPriority() {
		return ConfigSourcePriority.MediumHigh;
	}
	
	private void init(IConfigurationCache cache) {
		// Kept for storeConfig, which scans this same cache.
		myCache = cache;
		log.warn("Start XML scanning");
	
		if (!asResource) {
			// In filesystem mode the bundles' pacsconfig.xml files are read before the local level
			// files.
			scanUpdatedModules(cache, false);
		}

		boolean isLocalConfigRead = readLocalConfig(cache);

		// If some level file is absent, the bundle files are read again after the local ones.
		if (!isLocalConfigRead && !asResource) 
			scanUpdatedModules(cache, true);
		
		log.warn("XML finished");
	}
	
	/**
	 * Loads the level files in enum order, skipping Manufacturer, and returns false at the first
	 * level whose file is missing; levels before it stay loaded in the cache. An unexpected
	 * exception also gives false.
	 */
	private boolean readLocalConfig(IConfigurationCache cache) {
		
		try {
			for (ConfigLevel level : ConfigLevel.values()) {
				
				if (level == ConfigLevel.Manufacturer)
					continue;
				
				if (!loadLocalConfig(base + getRealConfigFileName(level, ".xml"), level, cache))
					return false;
			}
		}
		catch (Exception e) {
			log.error("Could not read local config xml", e);
			return false;
		}

		return true;
	}

	/**
	 * Returns false only when the file or resource is absent or an IOException occurs. A parse
	 * error (IllegalArgumentException) or any other exception is logged and still counts as read,
	 * so init does not scan the bundles again for it.
	 */
	private boolean loadLocalConfig(String path, ConfigLevel level, IConfigurationCache cache) {
		InputStream is = null;
		
		try {
			if (asResource) {
				
				is = LocalConfigurationSource.class.getResourceAsStream(path);
				
				if (is == null) 
					return false;
			
				PacsConfigParser.readModuleConfig(null, is, cache);
			} else {
				
				File f = new File(path);
			
				if (f.exists()) {
					PacsConfigParser.readModuleConfig(null, f, cache);
					return true;
				}

				return false;
			}
		} 
		catch (IOException ignore) {
			return false;
		}
		catch (IllegalArgumentException ex)	{
			log.error("Parsing error on level "+level, ex);
			ex.printStackTrace();
			return true;
		}
		catch (Exception e)
		{
			log.error("Other error on local config:"+level, e);
			return true;
		}
		finally  {
			// Closes the resource stream whatever the outcome; the file branch hands the File
			// itself to the parser.
			if (is != null)
				try { is.close(); } catch (Exception ignore) {};
		}

		return true;
	}

	/**
	 * Reads pacsconfig.xml from the root of each bundle in the platform state into the cache.
	 * Bundles with no symbolic name or no resolvable Bundle are skipped, and a read failure in one
	 * bundle is logged without stopping the rest.
	 */
	private void scanUpdatedModules(IConfigurationCache cache, boolean allModules) {
	
		BundleDescription[] bundles = Platform.getPlatformAdmin().getState().getBundles();
		
		for (BundleDescription description : bundles) {

			if (description.getSymbolicName() == null) {

				log.warn("SymbolicName for BundleDescription=" + description + " is null!");
				continue;
			}
			
			Bundle bundle = Platform.getBundle(description.getSymbolicName());
			
			if (bundle == null) {
				System.out.println("no bundle found for " + description.getSymbolicName());
				continue;
			}
			
			String bundleName = bundle.getSymbolicName();
			// getEntry looks in the bundle's own content without using its class loader; null
			// means the bundle has no such file.
			URL config = bundle.getEntry(CONFIG_FILE_NAME);

			if (config != null) {

				try {
					InputStream is = config.openStream();
					PacsConfigParser.readModuleConfig(null, is, cache);
					is.close();
				}
				catch (Exception e) {
					
					log.error("Could not read " + CONFIG_FILE_NAME + " from bundle " + bundleName, e);
				}
			}
		}
	}
}
