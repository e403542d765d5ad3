/*
 * Checks the keyword chooser's filtering. qualify("nodul") matches "Nodule" and "Nodular lesion",
 * and the filtered tree keeps each match under its own chain of parents, even when two parents
 * share the name "Left". The first matching node's tree path starts at the filtered root.
 */
package com.renvorio.pacs.impaxee.tce.keyword;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.renvorio.pacs.data.export.tce.keyword.GenericKeyword;
import com.renvorio.pacs.data.export.tce.keyword.GenericKeywordNode;

import org.junit.jupiter.api.Test;

/**
 * The keyword chooser's search: the filtered tree keeps each match under its own ancestors.
 */
class SearchableKeywordTreeModelTest {

	private static GenericKeywordNode node(String text, GenericKeywordNode... children) {
		// The text is used for both keyword fields, so toString on the keyword gives it back for
		// lookup.
		GenericKeywordNode node = new GenericKeywordNode(new GenericKeyword(text, text, null));
		node.addChildren(children);
		return node;
	}

	/**
	 * Finds a child by its keyword text and fails the test with an AssertionError if there is
	 * none.
	 */
	private static GenericKeywordNode child(GenericKeywordNode parent, String text) {
		for (GenericKeywordNode c : parent.getChildren()) {
			if (text.equals(c.getKeyword().toString())) {
				return c;
			}
		}
		throw new AssertionError(text + " not under " + parent.getKeyword());
	}

	@Test
	void matchesUnderParentsOfTheSameNameStayApart() {
		GenericKeywordNode root = new GenericKeywordNode();
		// Two nodes named "Left" sit under different parents, so merging them would put both
		// matches under one "Left".
		root.addChildren(node("Lung", node("Left", node("Nodule"))), node("Kidney", node("Left", node("Nodular lesion"))));
		SearchableKeywordTreeModel model = new SearchableKeywordTreeModel(root);

		model.qualify("nodul");
		// The model's root after qualify is the filtered tree, not the original root.
		GenericKeywordNode filtered = (GenericKeywordNode) model.getRoot();
		GenericKeywordNode lungLeft = child(child(filtered, "Lung"), "Left");
		GenericKeywordNode kidneyLeft = child(child(filtered, "Kidney"), "Left");
		// Each "Left" keeps one child, its own match, and does not take the other's.
		assertEquals(1, lungLeft.getChildCount());
		assertEquals("Nodule", lungLeft.getChildAt(0).getKeyword().toString());
		assertEquals(1, kidneyLeft.getChildCount());
		assertEquals("Nodular lesion", kidneyLeft.getChildAt(0).getKeyword().toString());
	}

	@Test
	void theFirstMatchLiesInTheFilteredTree() {
		GenericKeywordNode root = new GenericKeywordNode();
		root.addChildren(node("Lung", node("Nodule")));
		SearchableKeywordTreeModel model = new SearchableKeywordTreeModel(root);

		model.qualify("nodul");
		// assertSame shows that the path starts at the very root the model returns, so the first
		// match lies in the filtered tree.
		assertSame(model.getRoot(), model.getFirstMatchingNode().getTreePath().getPathComponent(0));
	}
}
