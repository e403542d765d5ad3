/*
 * Bean of one demographics definition; each property is stored as given, with no checks or
 * defaults, so all four stay null until set.
 */
package com.renvorio.pacs.impaxee.demographics.model.xml;

import com.dordarex.config.mappingfonts.model.MappingConfiguration;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

/**
 * XML form of one demographics definition: its name, the condition it applies to, the autosort
 * flag and the mapping configuration.
 */
public class Demographics extends AbstractIntermediateXMLElement {

	private String name;
	private String condition;
	/**
	 * Boxed, so it can be null, which callers must tell apart from false.
	 */
	private Boolean autoSort;
	/**
	 * Held by reference; the getter returns this same object, so changes made to it show here.
	 */
	private MappingConfiguration mappingConfiguration;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public Boolean getAutoSort() {
		return autoSort;
	}

	public void setAutoSort(Boolean autoSort) {
		this.autoSort = autoSort;
	}

	public MappingConfiguration getMappingConfiguration() {
		return mappingConfiguration;
	}

	public void setMappingConfiguration(MappingConfiguration mappingConfiguration) {
		this.mappingConfiguration = mappingConfiguration;
	}

}
