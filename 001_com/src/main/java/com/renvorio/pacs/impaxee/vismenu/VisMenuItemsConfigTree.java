/*
 * Shows the configured vis-menu items as an editable drag-and-drop tree. Actions dropped onto it
 * become new items or move existing ones, items dragged out are removed, and submenu captions are
 * renamed in place. Item lookups and structural changes go through the items model adapter, so the
 * tree only decides where a drop may land and which node it affects. A double-click on an editable
 * node opens an inner text-field editor, which writes the new caption straight into the submenu
 * action when editing stops.
 */
package com.renvorio.pacs.impaxee.vismenu;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.SeparatorPAction;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigTree;
import com.renvorio.pacs.impaxee.vismenu.VisMenuItemsConfigModel.ItemNodeObject;
import com.renvorio.pacs.impaxee.vismenu.VisMenuItemsConfigModel.ItemTreeNode;
import com.renvorio.pacs.impaxee.vismenu.VisMenuItemsConfigModel.ItemsTreeModelAdapter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.DropMode;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

public class VisMenuItemsConfigTree extends ActionConfigTree {
	/**
	 * The same object passed to the superclass, held with its concrete type for the find, insert,
	 * move and remove calls used by drag-and-drop.
	 */
	private final ItemsTreeModelAdapter itemsTreeModel;
	
	public VisMenuItemsConfigTree(ItemsTreeModelAdapter treeModel, IComponentFactory componentFactory) {
		super(treeModel, componentFactory);
		itemsTreeModel = treeModel;
		// ON_OR_INSERT accepts drops both onto a node and between nodes. A toggle click count of 0
		// stops clicks from expanding or collapsing nodes, so a double-click reaches the caption
		// editor instead.
		setDropMode(DropMode.ON_OR_INSERT);
		setShowsRootHandles(true);
		setToggleClickCount(0);
		setEditable(true);
		setCellEditor(new SubmenuCaptionEditor());
		
		// Runs last, after the editor is set, so the tree starts loaded and fully expanded.
		update();
	}

	public void update() {
		// Reloading the model collapses the tree, so every node is expanded again afterwards.
		getModel().reload();
		expandAll();
	}

	@Override
	protected boolean canHandleDndImport(Component c, PAction action, DropLocation loc) {
		if(super.canHandleDndImport(c, action, loc)) {
			TreePath path = loc.getPath();
			ItemTreeNode node = (ItemTreeNode) path.getLastPathComponent();
			// Besides the superclass checks, the drop target must be the root or a node that
			// allows children.
			return node.isRoot() || node.getAllowsChildren();
		}
		return false;
	}

	@Override
	protected boolean handleDndImport(PAction action, DropLocation loc) {
		TreePath path = loc.getPath();
        // Swing reports -1 here when the drop lands onto a node rather than between two of its
        // children.
        int pref_child_idx = loc.getChildIndex();
		
		ItemTreeNode parentNode = (ItemTreeNode) path.getLastPathComponent();
		
		// resolve some templates to concrete actions when dropped into the tree
		if(action instanceof VisMenuSubmenuTemplateAction) {
			// Each drop of the template builds a new concrete action with its own random ID, so
			// repeated drops create distinct submenus.
			action = ((VisMenuSubmenuTemplateAction) action).createConcreteAction();
		}
		
		// Separators are never looked up, so each dropped separator is inserted as a new item.
		ItemTreeNode node = action instanceof SeparatorPAction ? null : itemsTreeModel.findNode(action);
		
		boolean added = false;
		
		if(node == null) {// import node from outside the tree
			added = itemsTreeModel.insertItemIntoParent(parentNode, itemsTreeModel.createItem(action), pref_child_idx) != null;
		} else { // internal move node 
			// Existing nodes are moved rather than inserted again, which keeps each non-separator
			// action in the tree only once.
			itemsTreeModel.moveToParent(parentNode, node, pref_child_idx);
		}
		
		if(added && parentNode != null) {
			expandPath(new TreePath(parentNode.getPath()));
		}
		
		// True only when a new item was inserted; a move leaves the result false.
		return added;
	}

	@Override
	protected boolean handleDndExport(Component source, NodeObject o) {
		if(o instanceof ItemNodeObject) {
			ItemTreeNode node = null;
			PAction action = ((ItemNodeObject) o).getItem().getAction();
			if(action instanceof SeparatorPAction) { // separator actions are unique per Item
				// Separators share one action type, so the node is found by this item's own node
				// object instead of by its action.
				node = itemsTreeModel.findNode(o);
			} else { // all other Item.Action's are unique by design
				node = itemsTreeModel.findNode(action);
			}
			return itemsTreeModel.removeFromParent(node);
		}
		return false;
	}
	
	/**
	 * Edits submenu captions; pressing Enter in the text field commits the edit through
	 * actionPerformed.
	 */
	private class SubmenuCaptionEditor extends AbstractCellEditor implements TreeCellEditor, ActionListener {
		protected JTextField tf;
		protected int clickCountToStart = 2;
		protected VisMenuSubmenuAction curEditedAction;
		protected ItemNodeObject curEditedObject;
		
		public SubmenuCaptionEditor() {
			tf = new JTextField();
			tf.addActionListener(this);
		}

		@Override
		public Object getCellEditorValue() {
			// For item nodes the node's own object is returned, not the typed text; the caption
			// itself is written into the action in stopCellEditing.
			return curEditedObject != null ? curEditedObject : tf.getText();
		}

		@Override
		public boolean isCellEditable(EventObject anEvent) {
			// Mouse events need a double-click on an editable node. Any other event, or none at
			// all, always allows editing.
			if (anEvent instanceof MouseEvent) {
				if(((MouseEvent) anEvent).getClickCount() >= clickCountToStart) {
					MouseEvent me = (MouseEvent) anEvent;
					TreePath path = getPathForLocation(me.getX(), me.getY());
					if(path != null && path.getPathCount() > 0 && ((ItemTreeNode) path.getLastPathComponent()).isEditable()) {
						return true;
					}
				}
				return false;
			}
			return true;
		}

		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		@Override
		public boolean stopCellEditing() {
			// Only submenu nodes store the text; for any other node, editing just ends.
			if(curEditedAction != null) {
				curEditedAction.setCaption(tf.getText());
			}
			fireEditingStopped();
			return true;
		}

		@Override
		public void cancelCellEditing() {
			fireEditingCanceled();
		}

		@Override
		public void actionPerformed(ActionEvent aE) {
			stopCellEditing();
		}

		@Override
		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
			curEditedObject = value instanceof ItemTreeNode ? (ItemNodeObject) ((ItemTreeNode) value).getUserObject() : null;
			curEditedAction = getSubmenuAction(value);
			// Submenus show their stored caption; other nodes show the tree's normal text for the
			// value.
			String s = curEditedAction != null ? curEditedAction.getCaption() : tree.convertValueToText(value, isSelected, expanded, leaf, row, false);
			tf.setFont(tree.getFont());
			tf.setText(s !=null ? s : "");
			// Matches the row width so the field spans the whole row.
			tf.setPreferredSize(new Dimension(tree.getRowBounds(row).width, tf.getPreferredSize().height));
			return tf;
		}
		
		/**
		 * Returns null unless the value is an item node whose item holds a submenu action.
		 */
		private VisMenuSubmenuAction getSubmenuAction(Object value) {
			if(value instanceof ItemTreeNode) {
				Object o = ((ItemTreeNode) value).getUserObject();
				if(o instanceof ItemNodeObject) {
					VisMenuActionConfigItem item = ((ItemNodeObject) o).getItem();
					if(item != null && item.getVisMenuAction() instanceof VisMenuSubmenuAction) {
						return (VisMenuSubmenuAction) item.getVisMenuAction();
					}
				}
			}
			return null;
		}

	}
}
