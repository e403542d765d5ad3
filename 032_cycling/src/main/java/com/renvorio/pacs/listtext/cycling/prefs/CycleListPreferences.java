/*
 * Keeps the cycle list's preferred-loading settings: an enabled flag and a list of referring
 * object types. The constructor reads both from an XML document in the configuration, setters
 * change only the in-memory state, and save writes it back in the same shape.
 * matchesPreferablyLoadedType asks a referenced-object provider whether a data item has referenced
 * objects of the preferred types. Preferred loading counts as enabled only when the flag is set
 * and the product is not in offline mode.
 */
package com.renvorio.pacs.listtext.cycling.prefs;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.config.ConfigUtilities;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.listtext.lta.util.referencedobject.IReferencedObjectProvider;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferringObjectType;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class CycleListPreferences implements ICycleListPreferences {

	private static final String CONFIG_PATH = "listtext.cyclelist.prefsXML";

	private static final ALogger log = ALogger.getLogger(CycleListPreferences.class);

	/**
	 * Null means no preference, which makes every item match; an empty list is a different state
	 * and is still passed to the provider.
	 */
	private List<ReferringObjectType> prefTypes;
	private boolean prefLoadingEnabled = true;

	/**
	 * Initializing a Cycle list preferences object
	 */
	public CycleListPreferences(IConfigurationProvider rootConfig) {
		initFromConfig(rootConfig);
	}

	@Override
	public boolean isPreferredLoadingSupported() {
		// In offline mode this returns false, so isPreferredLoadingEnabled returns false whatever
		// the stored flag is.
		return !Product.isInOfflineModus();
	}

	@Override
	public boolean isPreferredLoadingEnabled() {
		return prefLoadingEnabled && isPreferredLoadingSupported();
	}

	@Override
	public void setPreferredLoadingEnabled(boolean enable) {
		prefLoadingEnabled = enable;
	}

	@Override
	public void setPreferablyLoadedTypes(ReferringObjectType... types) {
		// Arrays.asList gives a fixed-size list backed by the given array.
		prefTypes = types != null ? Arrays.asList(types) : null;
	}

	@Override
	public List<ReferringObjectType> getPreferablyLoadedTypes() {
		if (prefTypes != null) {
			return Collections.unmodifiableList(prefTypes);
		}
		return Collections.emptyList();
	}

	@Override
	public boolean matchesPreferablyLoadedType(IDataInfo data, IReferencedObjectProvider provider) {
		if (prefTypes != null && isPreferredLoadingEnabled()) {
			// A null provider cannot check availability, so the item does not match.
			return provider != null ? provider.referencedObjectsAvailable(data, prefTypes, false) : false;
		}
		return true; // if no prefs available or preferred loading is off, then the item does "match".
	}

	/**
	 * Parses these preferences from the XML stored in the configuration.
	 */
	private void initFromConfig(IConfigurationProvider rootCp) {
		try {
			// Defaults are reset first, so a missing or unreadable document leaves loading enabled
			// with no preferred types.
			prefTypes = null;
			prefLoadingEnabled = true;
			Document doc = ConfigUtilities.loadXMLFromConfig_UTF16(rootCp, CONFIG_PATH);
			Node prefLoadingNode = doc.getDocumentElement().hasAttributes() ?
					doc.getDocumentElement().getAttributes().getNamedItem("prefLoadingEnabled") : null;
			if (prefLoadingNode != null) {
				// Boolean.valueOf returns false for any text other than "true" in any case.
				prefLoadingEnabled = Boolean.valueOf(prefLoadingNode.getTextContent());
			}
			NodeList nList = doc.getElementsByTagName("ref-object-set");
			if (nList != null && nList.getLength() > 0) {
				// The list is created as soon as one element exists, so if every entry fails, the
				// result is an empty, non-null list.
				prefTypes = new ArrayList<ReferringObjectType>();
				for (int i = 0; i < nList.getLength(); i++) {
					try {
						NamedNodeMap attrMap = nList.item(i).getAttributes();
						String name = (attrMap.getNamedItem("name") != null) ? attrMap.getNamedItem("name").getTextContent() : null;
						// A missing name (null) or an unknown name throws here; the inner catch
						// skips only that entry and keeps reading the rest.
						prefTypes.add(ReferringObjectType.valueOf(name));
					} catch (Exception e) {
						log.warn("Reading cyclelist loading preferred type from configuration failed!");
					}
				}
			}
		} catch (Exception e) {
			log.error("Initializing cyclelist loading preferences from configuration failed!", e);
		}
	}

	@Override
	public void save(IConfigurationProvider rootCp) {
		try {
			StringBuilder sbuilder = new StringBuilder();
			sbuilder.append("<prefs ");

			sbuilder.append("prefLoadingEnabled=\"");
			sbuilder.append(prefLoadingEnabled);
			sbuilder.append("\">");

			if (prefTypes != null && !prefTypes.isEmpty()) {
				for (ReferringObjectType type : prefTypes) {
					sbuilder.append("<ref-object-set ");

					sbuilder.append("name=\"");
					sbuilder.append(type.name());
					sbuilder.append("\"/>");
				}
			}
			sbuilder.append("</prefs>");
			// Failures are logged and not rethrown, so a caller cannot tell whether the save
			// worked.
			ConfigUtilities.saveToConfigAsXML_UTF16(rootCp, CONFIG_PATH, sbuilder.toString());
		} catch (Exception e) {
			log.error("Writing cyclelist loading preferences to configuration failed!", e);
		}
	}

}
