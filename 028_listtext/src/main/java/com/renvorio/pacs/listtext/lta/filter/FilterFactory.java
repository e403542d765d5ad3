/*
 * Builds IPersistantFilter objects either from configuration or from an XML element, and converts
 * a simple filter into an advanced one. Configuration and XML both choose between AdvancedFilter
 * and SimpleFilter, then hand the source to the chosen filter's own init or initXML method.
 */
package com.renvorio.pacs.listtext.lta.filter;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.filter.FilterModifiers;
import com.renvorio.pacs.listtext.lta.filter.advanced.AdvancedFilter;
import com.renvorio.pacs.listtext.lta.filter.advanced.AdvancedFilterEntry;
import com.renvorio.pacs.listtext.lta.filter.advanced.IAdvancedFilterEntry;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Node;

public class FilterFactory {

	private static final ALogger log = ALogger.getLogger(FilterFactory.class);

	public static IPersistantFilter initFilterFromConfig(IConfigurationProvider cp) throws IOException {
		IPersistantFilter filter = null;
		// A missing "filter_type" key is read as an empty string, so only the presence of
		// "advancedFilterXML" or type "A" selects the advanced filter; anything else falls back to
		// SimpleFilter.
		String type = cp.exists("filter_type") ? cp.getString("filter_type") : "";
		if (cp.exists("advancedFilterXML") || "A".equals(type)) {
			filter = new AdvancedFilter();
		}

		if (filter == null) {
			filter = new SimpleFilter();
		}

		filter.init(cp);
		return filter;
	}

	/**
	 * Creates a filter from the top-level DocumentElement.
	 * 
	 * @param filterNode
	 *            simpleFilter or advancedFilter Node
	 * @return The filter from the given xml
	 * @throws Exception
	 *             if an error occured
	 */
	public static IPersistantFilter createFilter(Node filterNode) throws Exception {
		if ("advancedFilter".equals(filterNode.getNodeName())) {
			AdvancedFilter filter = new AdvancedFilter();
			filter.initXML(filterNode);
			return filter;
		} else if ("simpleFilter".equals(filterNode.getNodeName())) {
			SimpleFilter filter = new SimpleFilter();
			filter.initXML(filterNode);
			return filter;
		}

		// Reached for any node name other than advancedFilter or simpleFilter; names are compared
		// case-sensitively.
		throw new Exception("Unable to create filter from XML-Document: Document doesn't contain any filter defintion!");
	}
	
	public static IPersistantFilter createDefaultFilter(){
		return new AdvancedFilter();
	}

	public static AdvancedFilter convertToAdvanced(SimpleFilter filter) {
		Vector<IAdvancedFilterEntry> nentries = new Vector<>();
		for (final ISimpleFilterEntry entry : filter.getEntries()) {
			nentries.add(new AdvancedFilterEntry(entry));
		}
		AdvancedFilter afilter = new AdvancedFilter(nentries);
		afilter.setExpandLevel(filter.getExpandLevel());
		afilter.setCutLevel(filter.getCutLevel());
		// When the simple filter has modifiers, the advanced filter's own modifiers are cleared
		// and replaced by a copy of each entry; otherwise it keeps whatever modifiers its
		// constructor set up.
		if (filter.getModifiers() != null) {
			afilter.getModifiers().clear();
			for (Map.Entry<FilterModifiers.IFilterModifier<?>, Object> me : filter.getModifiers().getModifierValues()) {
				afilter.getModifiers().putModifierValue((FilterModifiers.IFilterModifier<Object>) me.getKey(), me.getValue());
			}
		}
		return afilter;
	}
}
