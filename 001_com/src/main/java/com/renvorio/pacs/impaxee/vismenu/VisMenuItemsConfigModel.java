package com.renvorio.pacs.impaxee.vismenu;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigItemComparatorUtils;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigTree;
import com.renvorio.pacs.impaxee.actions.ui.config.IActionConfigListModel;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * <p>
 * The <tt>VisMenuItemsConfigModel</tt> provides an interface for configuring the menu items of a visualization menu.
 * </p>
 * <p>
 * Can be used to assign menu items to a visualization menu.
 * </p>
 *
 */
public class VisMenuItemsConfigModel
{
	/**
	 * Listener to get notifications from a VisMenuItemsConfigModel.
	 */
	public static interface IVisMenuConfigModelListener
	{
		/**
		 * An item was added to the visualization menu.
		 *
		 * @param menuItem
		 *            the item that was added.
		 */
		void itemAdded( VisMenuActionConfigItem menuItem );

		/**
		 * An item was removed from the visualization menu.
		 *
		 * @param menuItem
		 *            the item that was removed.
		 */
		void itemRemoved( VisMenuActionConfigItem menuItem );

		/**
		 * An item in the visualization menu was changed.
		 *
		 * @param menuItem
		 *            the item that was changed.
		 */
		void itemChanged( VisMenuActionConfigItem menuItem );

		/**
		 * All items in the visualization menu were removed.
		 */
		void allItemsRemoved();
	}

	/**
	 * <tt>ItemNodeObject</tt> represents ActionConfigItem objects of an {@link ItemsTreeModelAdapter}.
	 */
	public static class ItemNodeObject extends ActionConfigTree.ActionNodeObject
	{
		private VisMenuActionConfigItem item;

		public ItemNodeObject( VisMenuActionConfigItem item )
		{
			super( item.getAction() );
			this.item = item;
		}

		public VisMenuActionConfigItem getItem()
		{
			return item;
		}

		@Override
		public ItemNodeObject copy()
		{
			// The copy shares the same item object rather than cloning it.
			return new ItemNodeObject( item );
		}

		@Override
		public void configureCellRendererComponent(
				JTree tree, Component renderer, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus )
		{
			super.configureCellRendererComponent( tree, renderer, selected, expanded, leaf, row, hasFocus );
			if (renderer instanceof JLabel)
			{
				JLabel label = (JLabel) renderer;
				if (item.getVisMenuAction() instanceof VisMenuSubmenuAction)
				{
					// Submenus are shown in bold italic with their caption, so they stand out from
					// plain actions.
					label.setFont( tree.getFont().deriveFont( Font.BOLD | Font.ITALIC ) );
					label.setText( ((VisMenuSubmenuAction) item.getVisMenuAction()).getCaption() );
				}
				else
				{
					label.setFont( tree.getFont().deriveFont( Font.PLAIN ) );
				}
			}
		}
	}

	/**
	 * An <tt>ItemTreeNode</tt> represents an ActionConfigItem object in an {@link ItemsTreeModelAdapter}.
	 */
	public class ItemTreeNode extends DefaultMutableTreeNode
	{
		/**
		 * Constructor.
		 *
		 * @param item
		 *            the item that is hold by this node.
		 */
		public ItemTreeNode( VisMenuActionConfigItem item )
		{
			// A null item gives a node with no user object, which getItem reports as the root.
			if (item != null)
			{
				setUserObject( new ItemNodeObject( item ) );
				List<VisMenuActionConfigItem> subItems = item.getSubItems();
				// Sub items are added recursively, so the whole submenu hierarchy is mirrored in
				// nodes.
				if (subItems != null && (subItems.isEmpty() == false))
				{
					for (VisMenuActionConfigItem subItem : subItems)
					{
						add( new ItemTreeNode( subItem ) );
					}
				}
			}
		}

		/**
		 * Constructor.
		 *
		 * @param items
		 *            the items that are hold by this node as children.
		 */
		public ItemTreeNode( List<VisMenuActionConfigItem> items )
		{
			if (items != null)
			{
				for (VisMenuActionConfigItem item : items)
				{
					add( new ItemTreeNode( item ) );
				}
			}
		}

		/**
		 * Creates a new instance of {@link ItemTreeNode} for the given <code>item</code>
		 * and inserts it at position index. If index < 0 the node will be inserted at the end of the node if
		 * it allows children.
		 *
		 * @param item The item to insert into the new node.
		 * @param index The index of the node in its parent.
		 *
		 * @return The new ItemTreeNode or null if the node could not be inserted.
		 */
		public ItemTreeNode createAndInsertAt( VisMenuActionConfigItem item, int index )
		{
			if (getAllowsChildren())
			{
				ItemTreeNode node = new ItemTreeNode( item );
				// A negative index is taken to mean append at the end of the children.
				if (insertNodeAt( node, index < 0 ? getChildCount() : index ))
				{
					return node;
				}
			}
			return null;
		}

		/**
		 * Removes a ActionConfigItem object from this node.
		 *
		 * @param item
		 *            the item to remove from this node.
		 * @return true, if the item was removed; false otherwise.
		 */
		public boolean remove( VisMenuActionConfigItem item )
		{
			// A node without an item is the root, so its children live in the top-level items of
			// the model.
			VisMenuActionConfigItem parentItem = getItem();
			if (parentItem == null)
			{ //this is root node
				return VisMenuItemsConfigModel.this.removeItem( item );
			}
			else
			{
				return parentItem.removeSubItem( item );
			}
		}

		/**
		 * Returns the node with the given action.
		 *
		 * @param action
		 *            the action of the searched node.
		 * @return the node with the given action or null if not found.
		 */
		public ItemTreeNode findNode( PAction action )
		{
			VisMenuActionConfigItem item = getItem();
			// Nodes are searched depth-first, and the first node whose action equals the given one
			// wins.
			if (item != null && item.getAction().equals( action ))
			{
				return this;
			}
			int childCount = getChildCount();
			if (childCount > 0)
			{
				for (int i = 0; i < childCount; i++)
				{
					ItemTreeNode node = ((ItemTreeNode) getChildAt( i )).findNode( action );
					if (node != null)
					{
						return node;
					}
				}
			}
			return null;
		}

		/**
		 *
		 * Returns the tree node with user object <code>o</code>.
		 *
		 * @param o the user object.
		 * @return the tree node with user object <code>o</code> or null if no tree node has this user object.
		 */
		public ItemTreeNode findNode( ActionConfigTree.NodeObject o )
		{
			Object o2 = getUserObject();
			if (o2 != null && o2.equals( o ))
			{
				return this;
			}
			int childCount = getChildCount();
			if (childCount > 0)
			{
				for (int i = 0; i < childCount; i++)
				{
					ItemTreeNode node = ((ItemTreeNode) getChildAt( i )).findNode( o );
					if (node != null)
					{
						return node;
					}
				}
			}
			return null;
		}

		/**
		 * @return whether the user is allowed to edit the node identified by path (ItemsTreeModelAdapter)
		 */
		public boolean isEditable()
		{
			// Only submenu nodes can be edited; the root and plain actions cannot.
			return (getItem() != null) && (getItem().getVisMenuAction() instanceof VisMenuSubmenuAction);
		}

		/**
		 * @return the ActionConfigItem object hold by this node.
		 */
		public VisMenuActionConfigItem getItem()
		{
			ItemNodeObject o = (ItemNodeObject) getUserObject();
			return o != null ? o.getItem() : null;
		}

		@Override
		public ItemTreeNode getParent()
		{
			return (ItemTreeNode) super.getParent();
		}

		/**
		 * @return whether the node handles a submenu or is the root node.
		 */
		@Override
		public boolean getAllowsChildren()
		{
			// The root has no item and always allows children; other nodes allow them only for
			// submenus.
			return (getItem() == null) || (getItem().getVisMenuAction() instanceof VisMenuSubmenuAction);
		}

		public boolean insertNodeAt( ItemTreeNode node, int index )
		{
			// The model item is inserted first; the tree node is added only if the model accepted
			// it, so tree and model do not drift apart.
			if (getAllowsChildren() && VisMenuItemsConfigModel.this.insertItemAt( getItem(), node.getItem(), index ))
			{
				// A negative index appends at the end, matching the index handling in
				// createAndInsertAt.
				insert( node, index < 0 ? getChildCount() : index );
				return true;
			}
			return false;
		}
	}

	/**
	 * <tt>ItemsTreeModelAdapter</tt> is a tree model adapter for the {@link VisMenuItemsConfigModel}.
	 * An <tt>ItemsTreeModelAdapter</tt> is an editable tree model.
	 */
	public class ItemsTreeModelAdapter extends DefaultTreeModel
	{
		/**
		 * Constructor.
		 *
		 * @param items
		 *            the items to display in this tree. The items in the list are the top level nodes.
		 */
		public ItemsTreeModelAdapter( List<VisMenuActionConfigItem> items )
		{
			super( new ItemTreeNode( items ), true );
		}

		/**
		 * Creates an ActionConfigItem for the given <code>action</code> which is suitable for this tree model.
		 *
		 * @param action the action to assign to an ActionConfigItem.
		 * @return the ActionConfigItem for the <code>action</code>
		 *
		 * @see VisMenuActionConfigItem#create(PAction)
		 */
		public VisMenuActionConfigItem createItem( PAction action )
		{
			return VisMenuActionConfigItem.create( action );
		}

		/**
		 * Inserts the ActionConfigItem object <code>item</code> into the parent <code>node</code> at <code>index</code>.
		 * If <code>node</code> already holds the <code>item</code>, the <code>item</code> is not added again.
		 * <p>
		 * If <code>index</code> is less than 0 (for example -1), the <tt>item</tt> will be added at the end.
		 *
		 * @param parent the node to which the <code>item</code> is added as child.
		 * @param item the item to add to the <code>node</code>.
		 * @param index the index for the item.
		 * @return the node which contains the <code>item</code> or null, if <code>item</code>could not be inserted
		 * into the tree.
		 */
		public ItemTreeNode insertItemIntoParent( ItemTreeNode parent, VisMenuActionConfigItem item, int index )
		{
			ItemTreeNode node = parent.createAndInsertAt( item, index );
			if (node != null)
			{
				// Only the index of the new node is reported, so the tree updates just that row.
				super.nodesWereInserted( parent, new int[]{parent.getIndex( node )} );
			}
			return node;
		}

		/**
		 * Removes the given node from its parent.
		 *
		 * @param node the node to remove.
		 * @return whether the node was removed.
		 */
		public boolean removeFromParent( ItemTreeNode node )
		{
			ItemTreeNode parentNode = node.getParent();
			// The node leaves the tree only after its item was removed from the model or parent
			// submenu.
			if (parentNode != null && parentNode.remove( node.getItem() ))
			{
				removeNodeFromParent( node );
				return true;
			}
			return false;
		}

		/**
		 * Moves <code>node</code> to a new parent <code>parent</code> if <code>node</code> is not
		 * already on the position <code>toIndex</code> of <code>parent</code>.
		 * <p>Moves <code>node</code> from its current parent to <code>parent</code>.</p>
		 *
		 * @param parent the node to which node will be moved.
		 * @param node the node to move below <code>parent</code>.
		 * @param toIndex the index below <code>parent</code> where to place the <code>node</code>.
		 *
		 * @return <code>true</code> if the node has been moved; <code>false</code> otherwise.
		 */
		public boolean moveToParent( ItemTreeNode parent, ItemTreeNode node, int toIndex )
		{
			ItemTreeNode parentNode = node.getParent();
			// Moves only when node is not a child of parent, or sits at a different index under
			// its current parent; a node without a parent is never moved.
			if (parentNode != null && (parent.getIndex( node ) == -1 || parentNode.getIndex( node ) != toIndex))
			{
				int index = toIndex;
				// When node already sits before toIndex under the same parent, removing it first
				// shifts later siblings left by one, so the target drops by one; e.g. node at 1
				// moved to 4 lands at 3 after removal, which is slot 4 in the original order.
				if (toIndex > 0 && parent == node.getParent() && parent.getIndex( node ) < toIndex)
				{
					//If parent is current parent below node and new position is after current position
					//than if normal move is performed the new position of node below parent is decreased by one.
					//To place the node at exact the new position, the new index must be always decreased by one.
					index = Math.max( 0, toIndex - 1 );
				}
				// The item is dropped from the model before the node is reinserted; if reinsertion
				// fails the node stays detached, yet true is still returned because the removal
				// happened.
				if (removeFromParent( node ))
				{
					if (parent.insertNodeAt( node, index < 0 ? parent.getChildCount() : index ))
					{
						nodesWereInserted( parent, new int[]{parent.getIndex( node )} );
					}
					return true;
				}
			}
			return false;
		}

		/**
		 * Finds the node which holds the ActionConfigItem object with the given <code>action</code>.
		 *
		 * @param action the action for which the node to find.
		 * @return the node which holds the ActionConfigItem object with the given <code>action</code>
		 */
		public ItemTreeNode findNode( PAction action )
		{
			return ((ItemTreeNode) getRoot()).findNode( action );
		}

		/**
		 * Finds the node which holds the NodeObject <code>nodeObject</code>.
		 *
		 * @param nodeObject the object for which the node to find
		 * @return the node which holds the NodeObject <code>nodeObject</code>
		 */
		public ItemTreeNode findNode( ActionConfigTree.NodeObject nodeObject )
		{
			return ((ItemTreeNode) getRoot()).findNode( nodeObject );
		}
	}

	/**
	 * <tt>ItemsListModelAdapter</tt> is an <b>editable</b> list model for the {@link VisMenuItemsConfigModel}.
	 */
	private class ItemsListModelAdapter extends AbstractListModel<VisMenuActionConfigItem>
			implements IActionConfigListModel<VisMenuActionConfigItem>
	{
		private List<VisMenuActionConfigItem> items;

		public ItemsListModelAdapter( List<VisMenuActionConfigItem> items )
		{
			this.items = items;
		}

		@Override
		public int getSize()
		{
			return items.size();
		}

		@Override
		public boolean hasElement( VisMenuActionConfigItem item )
		{
			return items.contains( item );
		}

		@Override
		public boolean hasAction( PAction action )
		{
			return findItem( items, action ) != null;
		}

		@Override
		public VisMenuActionConfigItem createElement( PAction action )
		{
			// New elements start at position -1; their real position is set by
			// updatePositionToIndex on insertion.
			VisMenuAction vAction = new VisMenuAction( action.getID(), -1 );
			vAction.addActionListener( actionListener );
			return VisMenuActionConfigItem.create( vAction, action );
		}

		@Override
		public VisMenuActionConfigItem getElement( PAction action )
		{
			return findItem( items, action );
		}

		@Override
		public VisMenuActionConfigItem getElementAt( int index )
		{
			return items.get( index );
		}

		/**
		 * Sets the elements of this list model.
		 *
		 * @param items
		 *            the elements of the list.
		 */
		@Override
		public void setElements( Collection<VisMenuActionConfigItem> items )
		{
			removeAllElements();
			if (items != null && items.size() > 0)
			{
				for (VisMenuActionConfigItem item : items)
				{
					addItem( item );
				}
				// Listeners get one event covering the whole new range rather than one per item.
				fireIntervalAdded( this, 0, getSize() - 1 );
			}
		}

		@Override
		public void insertElementAt( VisMenuActionConfigItem item, int index )
		{
			if (insertItemAt( item, index ))
			{
				fireIntervalAdded( this, index, index );
			}
		}

		@Override
		public void removeElement( VisMenuActionConfigItem item )
		{
			// The index is taken before removal, because after removeItem the item no longer has
			// an index to report in the removal event.
			int index = items.indexOf( item );
			if (removeItem( item ))
			{
				fireIntervalRemoved( this, index, index );
			}
		}

		@Override
		public void removeAllElements()
		{
			int size = getSize();
			for (VisMenuActionConfigItem item : items)
			{
				item.getVisMenuAction().removeActionListener( actionListener );
			}
			items.clear();
			// With an empty list this fires an interval from 0 to -1.
			fireIntervalRemoved( this, 0, size - 1 );
		}

		@Override
		public void moveElement( VisMenuActionConfigItem item, int index )
		{
			int oldIndex = items.indexOf( item );
			removeElement( item );
			// removeElement shifts later items left, so a move forward lowers the target by one;
			// e.g. from 1 to 4 inserts at 3.
			insertElementAt( item, oldIndex < index ? index - 1 : index );
		}

		protected void notifyModelChange()
		{
			// The range end is the leaf count from getItemCount, which includes sub items and may
			// differ from getSize.
			fireContentsChanged( this, 0, getItemCount() );
		}
	}

	/**
	 * <tt>VisMenuActionHandler</tt> used by actions of the ActionConfigItem objects of this model to notify
	 * the model of any modification of the action.
	 */
	private class VisMenuActionHandler implements VisMenuAction.VisMenuActionListener
	{
		@Override
		public void actionChanged( VisMenuAction action )
		{
			// Removing and re-adding the item at the same index leaves the order unchanged; only
			// the modified flag and itemChanged notification follow from the change.
			VisMenuActionConfigItem item = findItem( items, action );
			if (item != null)
			{
				int index = items.indexOf( item );
				if (items.remove( item ))
				{
					items.add( index, item );
				}
			}
			// Changes to actions not held in the top-level items are ignored: modified stays as it
			// was and no listener is told.
			if (item != null)
			{
				modified = true;
				fireItemChanged( item );
			}
		}
	}

	private AbstractVisMenuModel menuModel;
	private List<VisMenuActionConfigItem> items;
	private VisMenuActionHandler actionListener;
	private ItemsListModelAdapter itemsListModelAdapter;
	private ItemsTreeModelAdapter itemsTreeModelAdapter;
	private Collection<IVisMenuConfigModelListener> listeners;
	private boolean modified = false;


	private VisMenuItemsConfigModel( AbstractVisMenuModel menuModel )
	{
		this.menuModel = menuModel;
		this.actionListener = new VisMenuActionHandler();
		this.items = new ArrayList<VisMenuActionConfigItem>();
		this.itemsListModelAdapter = new ItemsListModelAdapter( items );
		this.itemsTreeModelAdapter = new ItemsTreeModelAdapter( items );
		init();
	}

	/**
	 * Factory method to create a {@link VisMenuItemsConfigModel} using
	 * the {@link VisMenuItemsModel} as menu model.
	 *
	 * @return a {@link VisMenuItemsConfigModel} using the {@link VisMenuItemsModel} as menu model.
	 */
	public static VisMenuItemsConfigModel createRuntimeInstance()
	{
		return new VisMenuItemsConfigModel( VisMenuItemsModel.getRuntimeInstance() );
	}

	/**
	 * Factory method to create a {@link VisMenuItemsConfigModel} for a
	 * visualization menu denoted by the given <code>menuModel</code>.
	 *
	 * @param menuModel the denotation of the visualization menu for which to create an instance.
	 *
	 * @return a {@link VisMenuItemsConfigModel} for a visualization menu denoted by the given <code>menuModel</code>.
	 */
	public static VisMenuItemsConfigModel createInstance( AbstractVisMenuModel menuModel )
	{
		return new VisMenuItemsConfigModel( menuModel );
	}

	/**
	 * @return the menu model.
	 */
	public AbstractVisMenuModel getMenuModel()
	{
		return menuModel;
	}

	/**
	 * @return true if any action of this model was changed since the model was last loaded; false otherwise.
	 */
	public boolean isModified()
	{
		return modified;
	}

	/**
	 * @return number of items including sub items.
	 */
	public int getItemCount()
	{
		int count = 0;
		if (items != null)
		{
			for (VisMenuActionConfigItem item : items)
			{
				// Each item counts its leaves, so a submenu counts its sub items rather than
				// itself.
				count += item.getLeafItemCount();
			}
		}
		return count;
	}

	/**
	 * @return an unmodifiable view of the items of this model.
	 */
	public Collection<VisMenuActionConfigItem> getItems()
	{
		return Collections.unmodifiableCollection( items );
	}

	/**
	 * Adds the given <code>item</code> at the end of the items of this model.
	 *
	 * @param item the item to add.
	 * @return true if <code>item</code> (or any of it sub items) was added; false otherwise.
	 */
	public boolean addItem( VisMenuActionConfigItem item )
	{
		return insertItemAt( item, items.size() );
	}

	/**
	 * Adds the given <code>item</code> at position <code>index</code> of this model.
	 *
	 * @param item the item to add.
	 * @param index the position of the item.
	 * @return true if <code>item</code> (or any of it sub items) was added; false otherwise.
	 */
	public boolean insertItemAt( VisMenuActionConfigItem item, int index )
	{
		return insertItemAt( null, item, index );
	}

	/**
	 * Adds the given <code>item</code> at position <code>index</code> to the submenu <code>parentItem</code>.
	 * If <code>parentItem</code> is <code>null</code> the <code>item</code> is inserted at position
	 * <code>index</code> of this model.
	 *
	 * @param parentItem the item of the submenu to which <code>item</code> is added.
	 * @param item the item to add.
	 * @param index the positon where to insert <code>item</code> of the given parent item.
	 *
	 * @return true if <code>item</code> (or any of it sub items) was added; false otherwise.
	 */
	public boolean insertItemAt( VisMenuActionConfigItem parentItem, VisMenuActionConfigItem item, int index )
	{
		boolean added = false;
		if (parentItem == null)
		{
			// A duplicate top-level item is rejected, and no listener is attached a second time.
			if (!items.contains( item ))
			{
				item.getVisMenuAction().addActionListener( actionListener );
				// An index larger than items.size() throws IndexOutOfBoundsException; the tree and
				// list adapters turn a negative index into an append before calling this.
				items.add( index, item );
				// Positions are renumbered after every top-level insert, so each action's position
				// always equals its index in items.
				updatePositionToIndex( items );
				added = true;
			}
		}
		else
		{
			// Only submenu items accept children; the sub item is inserted by the parent item
			// itself, and top-level positions are not renumbered.
			if ((parentItem.getVisMenuAction() instanceof VisMenuSubmenuAction) && parentItem.insertSubItemAt( item, index ))
			{
				added = true;
			}
		}
		if (added)
		{
			modified = true;
			fireItemAdded( item );
		}
		return added;
	}

	/**
	 * Removes the given <code>item</code> from this model.
	 *
	 * @param item the item to remove.
	 * @return <code>true</code> if <code>item</code> of this model was removed; false otherwise.
	 */
	public boolean removeItem( VisMenuActionConfigItem item )
	{
		boolean removed = false;
		// The listener is detached even when item is not in items, so a failed removal still stops
		// its change notifications.
		item.getVisMenuAction().removeActionListener( actionListener );
		removed = items.remove( item );
		if (removed)
		{
			updatePositionToIndex( items );
		}
		if (removed)
		{
			modified = true;
			fireItemRemoved( item );
		}
		return removed;
	}

	/**
	 * Removes all items of this model.
	 */
	public void removeAllItems()
	{
		if (!items.isEmpty())
		{
			for (VisMenuActionConfigItem item : items)
			{
				item.getVisMenuAction().removeActionListener( actionListener );
			}
			items.clear();
			modified = true;
			fireAllItemsRemoved();
		}
	}

	/**
	 * @return an editable list model implementation of this model.
	 */
	public IActionConfigListModel<VisMenuActionConfigItem> getItemsListModel()
	{
		return itemsListModelAdapter;
	}

	/**
	 * @return an editable tree model implementation of this model.
	 */
	public ItemsTreeModelAdapter getItemsTreeModel()
	{
		return itemsTreeModelAdapter;
	}

	/**
	 * @return a list of all registered text actions available directly for this visualization menu.
	 *         This list does not contain any flat group action and actions defined in the items list.
	 *         The list does also not contain the only one study action.
	 */
	public List<PAction> getAvailableActions()
	{
		//all actions
		List<PAction> actions = PActionRegistry.getAllUserConfigurableTextActions();

		//remove flat group actions
		actions.removeIf( action -> action.getActionType() == PAction.ActionType.FlatGroup );

		//remove only one study action
		ActionUIUtilities.removeActionByID( actions, "ONLY_ONE_STUDY" );

		//remove all actions used by the menu items of this model
		for (VisMenuActionConfigItem item : items)
		{
			// Actions used by any item, including nested sub items, are removed so each
			// non-separator action can be placed only once.
			checkToRemoveFromAvailableActions( actions, item );
		}
		//sort actions
		Collections.sort( actions, ActionConfigItemComparatorUtils.getActionComparator() );

		//template for creating sub menus, always first
		actions.add( 0, new VisMenuSubmenuTemplateAction() );
		return actions;
	}

	/**
	 * Must be invoked after the actions of this model were reloaded from the persistent medium.
	 * Updates the model an use the new actions.
	 */
	public void update()
	{
		init();
	}

	/**
	 * Saves any modifications of the action of this model to the persistent medium.
	 */
	public void save()
	{
		// Nothing is written unless an edit happened since the last load; otherwise the menu model
		// keeps its actions as they are.
		if (modified)
		{
			// The stored menu is replaced as a whole, in the current order of items; only
			// top-level actions are added here.
			menuModel.removeAllActions();
			for (VisMenuActionConfigItem item : items)
			{
				menuModel.addAction( item.getVisMenuAction() );
			}
			menuModel.save();
		}
	}

	/**
	 * Adds the given {@link IVisMenuConfigModelListener} to this model.
	 *
	 * @param l the {@link IVisMenuConfigModelListener} to add.
	 */
	public void addModelListener( IVisMenuConfigModelListener l )
	{
		// The listener list is created lazily, and adding the same listener twice has no effect.
		if (listeners == null)
		{
			listeners = new ArrayList<IVisMenuConfigModelListener>();
		}
		if (!listeners.contains( l ))
		{
			listeners.add( l );
		}
	}

	/**
	 * Removes the given {@link IVisMenuConfigModelListener} from this model.
	 *
	 * @param l the {@link IVisMenuConfigModelListener} to remove.
	 */
	public void removeModelListener( IVisMenuConfigModelListener l )
	{
		if (listeners != null)
		{
			listeners.remove( l );
		}
	}

	/*
	 * Helper
	 */

	/**
	 * @return the VisMenuActionConfigItem for the given <code>action</code>
	 *         or <code>null</code> if no item in this model holds this action.
	 */
	public VisMenuActionConfigItem findItem( PAction action )
	{
		return findItem( items, action );
	}

	private void init()
	{
		// Clearing first detaches this model's listener from the previous copies; when items is
		// empty removeAllItems does nothing.
		removeAllItems();
		for (Map.Entry<VisMenuAction, PAction> me : menuModel.getActions( null ).entrySet())
		{
			// Each action is copied so that edits touch only the copies; the menu model sees them
			// only when save runs.
			VisMenuAction copy = me.getKey().copy();
			copy.addActionListener( actionListener );
			items.add( VisMenuActionConfigItem.create( copy, me.getValue() ) );
		}
		updatePositionToIndex( items );
		itemsListModelAdapter.notifyModelChange();
		// A new root is built because the tree nodes are a snapshot of items and are not updated
		// when items change directly.
		itemsTreeModelAdapter.setRoot( new ItemTreeNode( items ) );
		// Reset last, because the loading steps above do not count as user edits.
		modified = false;
	}

	/**
	 * <p>
	 * Updates the position attribute of all <code>menuItems</code> to their current index.
	 * </p>
	 * <p>
	 * Position and index are the same for this model.
	 * The actions listener are removed from the action to suspend notification.
	 * </p>
	 *
	 * @param menuItems
	 *            the items to update.
	 */
	private void updatePositionToIndex( Collection<VisMenuActionConfigItem> menuItems )
	{
		int i = 0;
		for (VisMenuActionConfigItem item : menuItems)
		{
			// The listener is detached around setPosition so that renumbering does not fire
			// actionChanged and mark the model modified.
			item.getVisMenuAction().removeActionListener( actionListener );
			item.getVisMenuAction().setPosition( i );
			item.getVisMenuAction().addActionListener( actionListener );
			i++;
		}
	}

	/**
	 * Returns the item in <tt>items</tt> that holds <tt>action</tt>.
	 *
	 * @param items
	 *            the items to search in.
	 * @param action
	 *            the action to search for.
	 * @return the item holding <tt>action</tt> or <tt>null</tt> if no item holds <tt>action</tt>.
	 */
	private static VisMenuActionConfigItem findItem( Collection<VisMenuActionConfigItem> items, VisMenuAction action )
	{
		for (VisMenuActionConfigItem item : items)
		{
			if (item.getVisMenuAction().equals( action ))
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns the item in <tt>items</tt> that holds <tt>action</tt>.
	 *
	 * @param items
	 *            the items to search in.
	 * @param action
	 *            the action to search for.
	 * @return the item holding <tt>action</tt> or <tt>null</tt> if no item holds <tt>action</tt>.
	 */
	private static VisMenuActionConfigItem findItem( Collection<VisMenuActionConfigItem> items, PAction action )
	{
		for (VisMenuActionConfigItem item : items)
		{
			if (item.getAction().equals( action ))
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * Removes the action of <code>item</code> and of all its sub items from <code>list</code>.
	 * Separators are kept, since they may be used more than once.
	 */
	private void checkToRemoveFromAvailableActions( List<PAction> list, VisMenuActionConfigItem item )
	{
		// Separators stay available because the same separator may appear several times in a menu.
		if (!"SEPARATOR".equals( item.getAction().getID() ))
		{
			list.remove( item.getAction() );
		}
		List<VisMenuActionConfigItem> subItems = item.getSubItems();
		if (subItems != null)
		{
			for (VisMenuActionConfigItem sub : subItems)
			{
				checkToRemoveFromAvailableActions( list, sub );
			}
		}
	}

	private void fireItemAdded( VisMenuActionConfigItem item )
	{
		if (listeners != null)
		{
			for (IVisMenuConfigModelListener l : listeners)
			{
				l.itemAdded( item );
			}
		}
	}

	private void fireItemRemoved( VisMenuActionConfigItem item )
	{
		if (listeners != null)
		{
			for (IVisMenuConfigModelListener l : listeners)
			{
				l.itemRemoved( item );
			}
		}
	}

	private void fireItemChanged( VisMenuActionConfigItem item )
	{
		if (listeners != null)
		{
			for (IVisMenuConfigModelListener l : listeners)
			{
				l.itemChanged( item );
			}
		}
	}

	private void fireAllItemsRemoved()
	{
		if (listeners != null)
		{
			for (IVisMenuConfigModelListener l : listeners)
			{
				l.allItemsRemoved();
			}
		}
	}

}
