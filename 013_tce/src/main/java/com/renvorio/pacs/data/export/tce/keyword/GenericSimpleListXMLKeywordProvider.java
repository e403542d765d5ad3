package com.renvorio.pacs.data.export.tce.keyword;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An XML keyword dictionary holding a flat list of keywords (keyword UI type "SIMPLE_XML").
 */
public class GenericSimpleListXMLKeywordProvider extends GenericXMLKeywordProvider {

	public static final String TYPE = "SIMPLE_XML"; //$NON-NLS-1$

	private final List<GenericKeyword> keywords;

	GenericSimpleListXMLKeywordProvider(String id, String name, GenericKeywordNode root) {
		super(id, name);
		List<GenericKeyword> list = new ArrayList<GenericKeyword>();
		// Only the root's direct children are read; createInstance picks this class only when none
		// has children.
		for (GenericKeywordNode node : root.getChildren()) {
			list.add(node.getKeyword());
		}
		// The same unmodifiable list serves getKeywords and getAllKeywords.
		keywords = Collections.unmodifiableList(list);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	/**
	 * @return the keywords in the order of the file
	 */
	public List<GenericKeyword> getKeywords() {
		return keywords;
	}

	@Override
	protected List<GenericKeyword> getAllKeywords() {
		return keywords;
	}
}
