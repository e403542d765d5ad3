package com.renvorio.pacs.data.export.tce.keyword;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A node of a keyword tree; the root of a tree has no keyword.
 */
public class GenericKeywordNode implements TreeNode {

	private final GenericKeyword keyword;
	/**
	 * Set only by the parent's addChildren.
	 */
	private GenericKeywordNode parent;
	private final List<GenericKeywordNode> children = new ArrayList<GenericKeywordNode>();

	/**
	 * Creates a root node.
	 */
	public GenericKeywordNode() {
		this(null);
	}

	public GenericKeywordNode(GenericKeyword keyword) {
		this.keyword = keyword;
	}

	public GenericKeyword getKeyword() {
		return keyword;
	}

	/**
	 * Appends the specified nodes as children of this node.
	 */
	public void addChildren(GenericKeywordNode... nodes) {
		for (GenericKeywordNode node : nodes) {
			// Add each node to one parent only: a second parent takes it over, but the first still
			// lists it as a child.
			node.parent = this;
			children.add(node);
		}
	}

	public List<GenericKeywordNode> getChildren() {
		// A read-only view that shows children added later.
		return Collections.unmodifiableList(children);
	}

	/**
	 * @return this node and all its descendants, depth first, parents before their children
	 */
	public List<GenericKeywordNode> toList() {
		List<GenericKeywordNode> list = new ArrayList<GenericKeywordNode>();
		addToList(list);
		return list;
	}

	private void addToList(List<GenericKeywordNode> list) {
		// Pre-order: each node before its children, which getAllKeywords of the tree provider
		// relies on.
		list.add(this);
		for (GenericKeywordNode child : children) {
			child.addToList(list);
		}
	}

	/**
	 * @return a new list of the nodes from the root down to this node, both included
	 */
	public List<GenericKeywordNode> getPath() {
		List<GenericKeywordNode> path = new ArrayList<GenericKeywordNode>();
		for (GenericKeywordNode n = this; n != null; n = n.parent) {
			// Inserting at 0 puts the root first; for example, a grandchild gives [root, child,
			// grandchild].
			path.add(0, n);
		}
		return path;
	}

	/**
	 * @return the path from the root down to this node, for a JTree showing the root's tree
	 */
	public TreePath getTreePath() {
		return new TreePath(getPath().toArray());
	}

	@Override
	public GenericKeywordNode getChildAt(int childIndex) {
		return children.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return children.size();
	}

	@Override
	public GenericKeywordNode getParent() {
		return parent;
	}

	@Override
	public int getIndex(TreeNode node) {
		// Compares with equals, which nodes do not override, so this is identity; -1 for a node
		// that is not a child.
		return children.indexOf(node);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public boolean isLeaf() {
		return children.isEmpty();
	}

	@Override
	public Enumeration<GenericKeywordNode> children() {
		return Collections.enumeration(children);
	}

	@Override
	public String toString() {
		// The root shows as an empty string.
		return keyword != null ? keyword.toString() : ""; //$NON-NLS-1$
	}
}
