/*
 * Shows the ACR node tree in a single-selection JTree inside a scroll pane and turns tree
 * selections into clinical codes. Each ACRNode is the user object of its Swing tree node, so
 * reading a selection and finding a path both go through those user objects. Every selection
 * change, from the user or from setSelectedCodes, reaches the listeners as an unmodifiable list of
 * codes.
 */
package com.renvorio.pacs.listtext.clinicalcode.acr.ui;

import com.renvorio.pacs.listtext.clinicalcode.IClinicalCode;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeScheme;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeSchemeUI;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeSchemeUIListener;
import com.renvorio.pacs.listtext.clinicalcode.acr.ACRClinicalCodeScheme;
import com.renvorio.pacs.listtext.clinicalcode.acr.ACRNode;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Lets the user browse the ACR anatomy tree and select one code.
 */
public class ACRClinicalCodeSchemeUI implements IClinicalCodeSchemeUI {

	private final ACRClinicalCodeScheme codeScheme;

	private final List<IClinicalCodeSchemeUIListener> listeners = new CopyOnWriteArrayList<IClinicalCodeSchemeUIListener>();

	private final DefaultMutableTreeNode rootNode;

	private final JTree tree;

	private final JScrollPane scrollPane;

	public ACRClinicalCodeSchemeUI(ACRClinicalCodeScheme codeScheme) {
		this.codeScheme = codeScheme;
		// getAsNode adds only each node's children, so the composite codes held as branches get no
		// tree node and cannot be selected here.
		rootNode = codeScheme.getRootNode().getAsNode();
		tree = new JTree(rootNode);
		// The codeless root is hidden, so the main anatomy groups show as top-level entries with
		// their own expand handles.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setExpandsSelectedPaths(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				fireSelectionChanged();
			}
		});
		scrollPane = new JScrollPane(tree);
	}

	@Override
	public Component getAWTRootComponent() {
		return scrollPane;
	}

	@Override
	public IClinicalCodeScheme getCodeScheme() {
		return codeScheme;
	}

	@Override
	public boolean isMultiCodeSelectionSupported() {
		return false;
	}

	@Override
	public List<IClinicalCode> getSelectedCodes() {
		List<IClinicalCode> codes = new ArrayList<IClinicalCode>();
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null) {
			for (TreePath path : paths) {
				Object userObject = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
				// Skips a tree node whose user object is not an ACRNode or has no code, such as
				// the root.
				if (userObject instanceof ACRNode && ((ACRNode) userObject).getCode() != null) {
					codes.add(((ACRNode) userObject).getCode());
				}
			}
		}
		return codes;
	}

	/**
	 * Selects the node of the first code that is in the tree; an empty list or unknown codes clear
	 * the selection.
	 */
	@Override
	public void setSelectedCodes(List<IClinicalCode> selectedCodes) {
		TreePath path = null;
		if (selectedCodes != null) {
			for (IClinicalCode code : selectedCodes) {
				ACRNode node = code != null ? codeScheme.findNodeForCode(code.getId()) : null;
				// A code with no node, or a node not found in the tree, leaves path null and the
				// loop tries the next code.
				path = node != null ? findPath(node) : null;
				if (path != null) {
					break;
				}
			}
		}
		if (path != null) {
			tree.setSelectionPath(path);
			tree.scrollPathToVisible(path);
		}
		else {
			tree.clearSelection();
		}
	}

	private TreePath findPath(ACRNode node) {
		Enumeration<?> e = rootNode.preorderEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) e.nextElement();
			// Matches by identity, not equals, so only the very ACRNode instance stored as a user
			// object is found.
			if (treeNode.getUserObject() == node) {
				return new TreePath(treeNode.getPath());
			}
		}
		return null;
	}

	@Override
	public void addClinicalCodeSchemeUIListener(IClinicalCodeSchemeUIListener l) {
		// Null and already registered listeners are ignored, so each listener is told once per
		// change.
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	@Override
	public void removeClinicalCodeSchemeUIListener(IClinicalCodeSchemeUIListener l) {
		listeners.remove(l);
	}

	private void fireSelectionChanged() {
		// Read once and shared by all listeners; iterating the copy-on-write list lets a listener
		// remove itself while being notified.
		List<IClinicalCode> codes = Collections.unmodifiableList(getSelectedCodes());
		for (IClinicalCodeSchemeUIListener l : listeners) {
			l.selectionChanged(codes);
		}
	}
}
