/*
 * Study group holding a name, inherited from the XML element base, and a set of protocol codes
 * that can be set from one delimited string or from a collection. Both setters store a sorted,
 * duplicate-free, read-only copy, and the string getter joins it back with semicolons.
 */
package com.renvorio.pacs.impaxee.grouping;

import com.renvorio.pacs.impaxee.model.xml.shared.AbstractNamedXMLElement;
import com.renvorio.pacs.tools.Pattern;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class StudyGroupingDefinition extends AbstractNamedXMLElement implements IStudyGroupingDefinition {

	/**
	 * Null until a setter runs; after that an unmodifiable TreeSet, so iteration follows natural
	 * string order, e.g. ["b","a","b"] reads back as "a;b".
	 */
	private Set<String> protocolCodes;
	
	public String getProtocolCodes() {
		return StringUtils.join(protocolCodes, ';');
	}

	/**
	 * A null, empty or whitespace-only string yields an empty set instead of being split.
	 */
	public void setProtocolCodes(String protocolCodes) {
		if (StringUtils.isBlank(protocolCodes)) {
			this.protocolCodes = Collections.emptySet();
		} else {
			setProtocolCodes(Arrays.asList(Pattern.SEMI_COLON.split(protocolCodes)));
		}
	}
	
	public void setProtocolCodes(Collection<String> protocolCodes) {
		this.protocolCodes = Collections.unmodifiableSet(new TreeSet<>(protocolCodes));
	}

	@Override
	public Set<String> protocolCodesAsSet() {
		return this.protocolCodes;
	}
	
	public Iterable<String> procedureCodes() {
		return this.protocolCodes;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("name", name)
				.append("protocolCodes", protocolCodes)
				.toString();
	}
}
