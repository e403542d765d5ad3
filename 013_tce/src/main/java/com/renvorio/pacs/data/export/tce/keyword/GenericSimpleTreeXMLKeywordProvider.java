package com.renvorio.pacs.data.export.tce.keyword;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An XML keyword dictionary holding a tree of keywords (keyword UI type "XML_TREE").
 */
public class GenericSimpleTreeXMLKeywordProvider extends GenericXMLKeywordProvider {

	public static final String TYPE = "XML_TREE"; //$NON-NLS-1$

	private final GenericKeywordNode root;
	private final List<GenericKeyword> allKeywords;

	GenericSimpleTreeXMLKeywordProvider(String id, String name, GenericKeywordNode root) {
		super(id, name);
		this.root = root;
		List<GenericKeyword> list = new ArrayList<GenericKeyword>();
		// Pre-order keeps parents before children, as getAllKeywords promises; the root is skipped
		// because it has no keyword.
		for (GenericKeywordNode node : root.toList()) {
			if (node.getKeyword() != null) {
				list.add(node.getKeyword());
			}
		}
		allKeywords = Collections.unmodifiableList(list);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	/**
	 * @return the root node, which has no keyword; its children are the top-level keywords
	 */
	public GenericKeywordNode getRoot() {
		return root;
	}

	@Override
	protected List<GenericKeyword> getAllKeywords() {
		return allKeywords;
	}
}
