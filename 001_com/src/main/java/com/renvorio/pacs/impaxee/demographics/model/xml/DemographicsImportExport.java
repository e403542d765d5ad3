/*
 * XML container that holds a list of Demographics entries together with a quad mapping flag, for
 * import and export.
 */
package com.renvorio.pacs.impaxee.demographics.model.xml;

import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.List;

public class DemographicsImportExport extends AbstractIntermediateXMLElement {

	private List<Demographics> demographicsList;
	/**
	 * Boxed, so it stays null until setIsQuadMapping is called.
	 */
	private Boolean isQuadMapping;

	public DemographicsImportExport() {
		super();
		demographicsList = new ArrayList<>();
	}

	public void addDemographics(Demographics demographics) {
		demographicsList.add(demographics);
	}

	public Demographics getDemographics(int index) {
		// An index that is negative or past the end yields null instead of throwing.
		if (index < 0 || index >= demographicsList.size()) {
			return null;
		} else {
			return demographicsList.get(index);
		}
	}

	public Iterable<Demographics> demographicsAsList() {
		return demographicsList;
	}

	public void setIsQuadMapping(Boolean isQuadMapping) {
		this.isQuadMapping = isQuadMapping;
	}

	public Boolean getIsQuadMapping() {
		return isQuadMapping;
	}
}
