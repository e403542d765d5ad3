/*
 * Holds a keyword tree that can be narrowed to the keywords whose text matches a search pattern,
 * and can later be restored. The constructor indexes every node that has a keyword by its
 * lower-cased text. qualify scans that index and builds a fresh tree of copies holding each match,
 * its ancestors and its whole subtree, then installs that tree as the root; reset puts the
 * original root back. Copies are shared through a map keyed by keyword path, and
 * getFirstMatchingNode returns the copy of the first match.
 */
package com.renvorio.pacs.impaxee.tce.keyword;

import com.renvorio.pacs.data.export.tce.keyword.GenericKeyword;
import com.renvorio.pacs.data.export.tce.keyword.GenericKeywordNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;

public class SearchableKeywordTreeModel extends DefaultTreeModel {

	private GenericKeywordNode unqualifiedRoot;

	/**
	 * Keys are lower-cased keyword text, in the order root.toList returns the nodes. When two
	 * nodes share a text, the later node replaces the earlier one, but the key keeps its first
	 * position.
	 */
	private Map<String, GenericKeywordNode> searchMap;

	private GenericKeywordNode firstMatchingNode;

	/**
	 * Holds the last pattern after wildcard conversion; null means the full tree is shown.
	 */
	private String qualifier;

	public SearchableKeywordTreeModel(GenericKeywordNode root) {
		super(root);
		unqualifiedRoot = root;
		
		searchMap = new LinkedHashMap<>();

		List<GenericKeywordNode>nodes = root.toList();
		if(nodes != null) {
			for(GenericKeywordNode node : nodes) {
				if(node.getKeyword() != null) {
					searchMap.put(node.getKeyword().toString().toLowerCase(Locale.getDefault()), node);
				}
			}
		}
	}

	public GenericKeywordNode getFirstMatchingNode() {
		return firstMatchingNode;
	}

	/**
	 * Searches the full tree rather than the filtered one, comparing value ids, so the node
	 * returned belongs to the original root. A null keyword or no match gives null.
	 */
	public GenericKeywordNode findNode(GenericKeyword keyword) {
		if(keyword != null) {
			List<GenericKeywordNode> nodes = unqualifiedRoot.toList();
			if(nodes != null) {
				for(GenericKeywordNode node : nodes) {
					GenericKeyword k = node.getKeyword();
					if(k != null && k.getValueId().equals(keyword.getValueId())) {
						return node;
					}
				}
			}
		}
		return null;
	}

	public void reset() {
		// Skipping this when the tree is already unfiltered avoids a setRoot, which tells
		// listeners that the whole structure changed.
		if (qualifier != null) {
			qualifier = null;
			firstMatchingNode = null;
			setRoot(unqualifiedRoot);
		}
	}

	public void qualify(String s) {
		
		if (s == null) {
			reset();
		} else if (!s.equals(qualifier)) {

			// Only * and ? act as wildcards here; any other regex character in the text keeps its
			// regex meaning.
			s = s.replaceAll("\\*", ".*");
			s = s.replaceAll("\\?", ".");

			qualifier = s;

			// For example, "lun*nod" becomes ".*lun.*nod.*", which matches the key "lung nodule".
			String regex = ".*" + s.toLowerCase(Locale.ENGLISH) + ".*";

			List<GenericKeywordNode> matchingNodes = new ArrayList<GenericKeywordNode>();
			for (Map.Entry<String, GenericKeywordNode> me : searchMap.entrySet()) {
				if (me.getKey().matches(regex)) {
					matchingNodes.add(me.getValue());
				}
			}

			firstMatchingNode = !matchingNodes.isEmpty() ? matchingNodes.get(0) : null;

			GenericKeywordNode qualifiedRoot = new GenericKeywordNode();
			// Copies are keyed by the keyword path from the root, so a node reached through several
			// matches is created once and shared.
			Map<String, GenericKeywordNode> qualifiedNodes = new HashMap<String,GenericKeywordNode>();
			
			for (GenericKeywordNode matchingNode : matchingNodes) {

				GenericKeywordNode lastParent = qualifiedRoot;

				List<GenericKeywordNode> matchingPath = matchingNode.getPath();
				matchingPath.remove(0); // contains the whole tree

				for (GenericKeywordNode matchingParent : matchingPath) {
					GenericKeywordNode parent = qualifiedNodes.get(pathKey(matchingParent));
					if (parent == null) {
						parent = new GenericKeywordNode(matchingParent.getKeyword());
						qualifiedNodes.put(pathKey(matchingParent), parent);
						lastParent.addChildren(parent);
					}
					lastParent = parent;
				}
				// The subtree below the match is copied too, so the children of a matching keyword
				// stay reachable in the filtered tree.
				checkToAddSubTree(matchingNode, lastParent, qualifiedNodes);
			}
			// The first match is handed out as its copy, so its tree path lies in the pruned tree.
			if (firstMatchingNode != null) {
				firstMatchingNode = qualifiedNodes.get(pathKey(firstMatchingNode));
			}
			setRoot(qualifiedRoot);
		}
	}

	/**
	 * Copies node under parent unless a copy with the same keyword path exists, then does the same
	 * for every descendant.
	 */
	private void checkToAddSubTree(GenericKeywordNode node, GenericKeywordNode parent, Map<String, GenericKeywordNode> copies) {
		String key = pathKey(node);
		GenericKeywordNode copy = copies.get(key);
		if (copy == null) {
			copy = new GenericKeywordNode(node.getKeyword());
			parent.addChildren(copy);
			copies.put(key, copy);
		}

		if (node.getChildCount() > 0) {
			for (GenericKeywordNode child : node.getChildren()) {
				checkToAddSubTree(child, copy, copies);
			}
		}
	}

	private static String pathKey(GenericKeywordNode node) {
		// Each keyword is written as its length, a colon, then its text. The paths ("ab","c") and
		// ("a","bc") therefore give "2:ab1:c" and "1:a2:bc" instead of the same string. Nodes
		// without a keyword add nothing to the key.
		StringBuilder key = new StringBuilder();
		for (GenericKeywordNode n : node.getPath()) {
			if (n.getKeyword() != null) {
				String text = n.getKeyword().toString();
				key.append(text.length()).append(':').append(text);
			}
		}
		return key.toString();
	}
}
