/*
 * Checks that a child's error reaches its parent when DefaultTreeModel inserts the child, and is
 * dropped again when the model removes it. The nodes are built on a Proxy component factory.
 */
package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.swing.IComponentFactory;

import java.lang.reflect.Proxy;

import javax.swing.JPanel;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

/**
 * The hanging protocol editor shows on each tree node the errors of the node and of its subtree.
 */
class ActivationStateTreeNodeTest {

	private static class Node extends ActivationStateTreeNode {
		Node(boolean hasError) {
			// scaleInt returns its argument unchanged, boolean methods return false, and
			// everything else returns null, which is enough to build a node without a real GUI.
			super((IComponentFactory) Proxy.newProxyInstance(IComponentFactory.class.getClassLoader(),
					new Class<?>[] { IComponentFactory.class },
					(proxy, method, args) -> "scaleInt".equals(method.getName()) ? args[0]
							: method.getReturnType() == boolean.class ? Boolean.FALSE : null));
			// Sets only the node's own error; getHasError also reflects the subtree.
			setHasErrorSelf(hasError);
		}

		@Override
		public JPanel getPanel() {
			return null;
		}
	}

	@Test
	void parentShowsTheErrorOfAnInsertedChildUntilItIsRemoved() {
		Node parent = new Node(false);
		Node child = new Node(true);
		DefaultTreeModel model = new DefaultTreeModel(parent);

		model.insertNodeInto(child, parent, 0);
		assertTrue(parent.getHasError());

		// Removal must go through the model for the parent to recompute its error.
		model.removeNodeFromParent(child);
		assertFalse(parent.getHasError());
	}
}
