package com.renvorio.pacs.listtext.clinicalcode.acr.node;

import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeNode;
import com.renvorio.pacs.listtext.clinicalcode.acr.ACRClinicalCodeScheme;
import com.renvorio.pacs.listtext.clinicalcode.acr.ACRCode;
import com.renvorio.pacs.listtext.clinicalcode.acr.ACRNode;
import com.renvorio.pacs.listtext.clinicalcode.acr.code.ACRCodeFactory;
import com.renvorio.pacs.listtext.clinicalcode.acr.data.ACRCodeRawData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Builds the node tree of the ACR scheme. The anatomy codes form the tree: a code's parent is the
 * code without its last digit (e.g. 1241 lies under 124). The branches of an anatomy node are the
 * composite codes of the anatomy code with each pathology code of its main group.
 */
public class ACRNodeFactory {

	private ACRNodeFactory() {
	}

	/**
	 * @return the root node, which has no code; its children are the main anatomy groups 0 to 9
	 */
	public static ACRNode createAnatomyRoot() {
		Node root = new Node(null, null);
		// Insertion order is kept, so children are added in raw data order. All nodes are
		// collected before linking, so a parent may appear after its child. A duplicate id
		// replaces the earlier node.
		Map<String, Node> nodes = new LinkedHashMap<String, Node>();
		for (String entry : ACRCodeRawData.getRawDataAnatomy()) {
			String[] parts = entry.split(";"); //$NON-NLS-1$
			// Entries are split at ';'. The second field is the id used as the key for the parent
			// lookup.
			nodes.put(parts[1], new Node(ACRCodeFactory.createAnatomyInstance(parts[1], parts[0]), null));
		}
		for (Map.Entry<String, Node> me : nodes.entrySet()) {
			Node parent = null;
			String id = me.getKey();
			// Trailing digits are dropped one at a time until a known code is found, so a missing
			// level is skipped. For example, 1241 goes under 12 when 124 is absent. One-digit
			// codes, and codes with no known prefix, go under the root.
			while (parent == null && id.length() > 1) {
				id = id.substring(0, id.length() - 1);
				parent = nodes.get(id);
			}
			(parent != null ? parent : root).addChild(me.getValue());
		}
		return root;
	}

	private static class Node implements ACRNode {

		private final ACRCode code;
		private Node parent;
		private final List<Node> children = new ArrayList<Node>();

		/**
		 * Created on first use.
		 */
		private List<Node> branches;

		Node(ACRCode code, Node parent) {
			this.code = code;
			this.parent = parent;
		}

		void addChild(Node child) {
			child.parent = this;
			children.add(child);
		}

		@Override
		public ACRCode getCode() {
			return code;
		}

		@Override
		public boolean hasChildren() {
			return !children.isEmpty();
		}

		@Override
		public boolean hasBranches() {
			return getBranchCount() > 0;
		}

		@Override
		public int getChildCount() {
			return children.size();
		}

		@Override
		public int getBranchCount() {
			return getBranchList().size();
		}

		@Override
		public ACRNode getParent() {
			return parent;
		}

		@Override
		public ACRNode[] getChildren() {
			return children.toArray(new ACRNode[children.size()]);
		}

		@Override
		public ACRNode[] getBranches() {
			List<Node> list = getBranchList();
			return list.toArray(new ACRNode[list.size()]);
		}

		/**
		 * Synchronized so that concurrent first calls build the cached list only once. Only
		 * anatomy codes get branches. The main group is the first digit, so 1241 is combined with
		 * the pathology codes of group 1.
		 */
		private synchronized List<Node> getBranchList() {
			if (branches == null) {
				branches = new ArrayList<Node>();
				if (code != null && code.isAnatomyCode()) {
					int group = Integer.parseInt(code.getId().substring(0, 1));
					for (String entry : ACRCodeRawData.getRawDataPathology(group)) {
						String[] parts = entry.split(";"); //$NON-NLS-1$
						ACRCode pathology = ACRCodeFactory.createPathologyInstance(parts[1], parts[0]);
						branches.add(new Node(ACRCodeFactory.createCompositeInstance(code, pathology), this));
					}
				}
			}
			return branches;
		}

		@Override
		public DefaultMutableTreeNode getAsNode() {
			// Only children go into the Swing tree; branches are never added to it.
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(this);
			for (Node child : children) {
				node.add(child.getAsNode());
			}
			return node;
		}

		@Override
		public ACRNode findNodeForCode(ACRCode acrCode) {
			if (acrCode == null) {
				return null;
			}
			// Composite codes are not among the children. They are found by locating the anatomy
			// node from this node downwards and then matching its branches.
			if (acrCode.isCompositeCode()) {
				ACRNode anatomy = findNodeForCode(acrCode.getAnatomyCode());
				if (anatomy != null) {
					for (IClinicalCodeNode branch : anatomy.getBranches()) {
						if (branch.getCode().equals(acrCode)) {
							return (ACRNode) branch;
						}
					}
				}
				return null;
			}
			if (code != null && code.equals(acrCode)) {
				return this;
			}
			for (Node child : children) {
				ACRNode found = child.findNodeForCode(acrCode);
				if (found != null) {
					return found;
				}
			}
			return null;
		}

		/**
		 * Shown in the tree: "description (id)", the scheme's name for the root.
		 */
		@Override
		public String toString() {
			if (code == null) {
				return ACRClinicalCodeScheme.NAME;
			}
			return code.getDescription() != null ? code.getDescription() + " (" + code.getId() + ")" : code.getId(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
