/*
 * Shows configured windowing presets as a tree with a hidden root, categories, named items, and
 * per-item center and width leaves whose user objects are Long values. fillTree builds the nodes
 * from the windowing-tree configuration list through load, and each node keeps the configuration
 * provider and ID it came from, so the popup actions can append or remove entries in the
 * configuration and the tree together. Right-click popups are chosen by node ID and record the
 * clicked node in popupNode, which actionPerformed then acts on. Selecting an item or one of its
 * leaves passes that item's center and width to the owning dialog, and a model listener moves
 * renamed categories and items to their sorted place.
 */
package com.renvorio.pacs.impaxee.windowingtree;

import com.renvorio.pacs.base.swing.util.ModifierKeys;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.security.permission.Permissions;
import com.dordarex.gui.util.tree.ImpaxEETree;
import com.dordarex.jvision.main.windowing.WindowingValue;
import com.dordarex.util.message.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map.Entry;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class WindowingTree extends ImpaxEETree implements TreeSelectionListener, ActionListener {

	/**
	 * Node IDs for the root, category and item levels; center and width leaves use CENTER_KEY and
	 * WIDTH_KEY as their IDs, so those two constants serve both as configuration keys and as node
	 * IDs.
	 */
	static String LEVEL0 = "Level0";
	static String LEVEL1 = "Level1";
	static String ROOT = "Root";
	
	/**
	 * Keys inside each configuration entry: a category holds its name under "category" and its
	 * items as a list under "items"; each item holds "name", "center" and "width".
	 */
	private final static String ITEMS_KEY = "items";
	protected final static String CATEGORY_KEY = "category";
	protected final static String NAME_KEY = "name";
	protected final static String CENTER_KEY = "center";
	protected final static String WIDTH_KEY = "width";
	/**
	 * Default labels for freshly added nodes; the add actions refuse to add another node while a
	 * sibling still carries this label.
	 */
	private final static String TEXT_NEW_NODE = Messages.getString("WINDOWING_TREE_NEWNODE");
	private final static String TEXT_NEW_SUB_NODE = Messages.getString("WINDOWING_TREE_NEWSUBNODE");
	protected JPopupMenu popupRoot = new JPopupMenu();
	protected JPopupMenu popupLevel0 = new JPopupMenu();
	protected JPopupMenu popupLevel1 = new JPopupMenu();
	protected JMenuItem itemRootAdd = ComponentFactory.instance.createMenuItem(Messages.getString("WINDOWING_TREE_POPUP_ROOT_NEWNODE"));
	protected JMenuItem itemLevel0Add = ComponentFactory.instance.createMenuItem(Messages.getString("WINDOWING_TREE_POPUP_LEVEL0_NEWNODE"));
	protected JMenuItem itemLevel0Rename = ComponentFactory.instance.createMenuItem(Messages.getString("WINDOWING_TREE_POPUP_LEVEL0_RENAMENODE"));
	protected JMenuItem itemLevel0Remove= ComponentFactory.instance.createMenuItem(Messages.getString("WINDOWING_TREE_POPUP_LEVEL0_REMOVENODE"));
	protected JMenuItem itemLevel1Rename = ComponentFactory.instance.createMenuItem(Messages.getString("WINDOWING_TREE_POPUP_LEVEL1_RENAMENODE"));
	protected JMenuItem itemLevel1Remove= ComponentFactory.instance.createMenuItem(Messages.getString("WINDOWING_TREE_POPUP_LEVEL1_REMOVENODE"));
	/**
	 * Node under the last right-click; the mouse handler sets it, and actionPerformed and the
	 * popup handlers read it.
	 */
	protected WindowingTreeNode popupNode = null;
	private final WindowingTreeDlg windowingTreeDialog;

	public WindowingTree(WindowingTreeDlg parent) {
		super(ComponentFactory.instance);
		
		windowingTreeDialog = parent;
		// A pending edit is committed, not cancelled, when editing is interrupted, for example by
		// selecting another node.
		setInvokesStopCellEditing(true);

		WindowingTreeCellRenderer renderer = new WindowingTreeCellRenderer();
		setCellRenderer(renderer);

		// The renderer supplies the icon shown beside the editing component, while
		// WindowingTreeCellEditor supplies the component itself.
		DefaultTreeCellEditor editor = new DefaultTreeCellEditor(this, renderer, new WindowingTreeCellEditor());
		setCellEditor(editor);
		setRootVisible(false);
		setShowsRootHandles(true);
		setEditable(true);

		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		addTreeSelectionListener(this);
		
		popupRoot.add(itemRootAdd);
		popupLevel0.add(itemLevel0Add);
		popupLevel0.add(itemLevel0Rename);
		popupLevel0.add(itemLevel0Remove);
		popupLevel1.add(itemLevel1Rename);
		popupLevel1.add(itemLevel1Remove);
		itemRootAdd.addActionListener(this);
		itemLevel0Add.addActionListener(this);
		itemLevel0Rename.addActionListener(this);
		itemLevel0Remove.addActionListener(this);
		itemLevel1Rename.addActionListener(this);
		itemLevel1Remove.addActionListener(this);

		MouseListener ml = new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent e) {
				// Popups open only on right-button release and only for users with the same edit
				// permission that the cell editor checks.
				if (!ModifierKeys.isRMB(e)) {
					return;
				}
				
				if (!Permissions.getInstance().isAllowed("ImageArea/AllowToEditWindowingTree")) {
					return;
				}

				// A row of -1 means the click was not over any row, so no popup appears.
				int selRow = getRowForLocation(e.getX(), e.getY());
				if (selRow == -1)
					return;

				TreePath clickedPath = getPathForLocation(e.getX(), e.getY());
				popupNode = null;
				if (clickedPath != null) {
					popupNode = (WindowingTreeNode)clickedPath.getLastPathComponent();
				}
				if (popupNode == null) {
					return;
				}

				// The node ID picks the menu: categories get add, rename and remove, items get
				// rename and remove, and center and width leaves get none.
				if (popupNode.getID().equals(ROOT)) {
					popupRoot.show(e.getComponent(),
							e.getX(), e.getY());
				} else if (popupNode.getID().equals(LEVEL0)) {
					popupLevel0.show(e.getComponent(),
							e.getX(), e.getY());
				} else if (popupNode.getID().equals(LEVEL1)) {
					popupLevel1.show(e.getComponent(),
							e.getX(), e.getY());
				}	

			}

			@Override
			public void mousePressed(MouseEvent e) {
				// A left press on a center or width leaf opens its spinner at once; other nodes
				// are edited through the rename action or the default edit trigger.
				if (!ModifierKeys.isLMB(e)) {
					return;
				}
				
				int selRow = getRowForLocation(e.getX(), e.getY());
				if (selRow != -1) {
					TreePath clickedPath = getPathForLocation(e.getX(), e.getY());
					WindowingTreeNode lastNode = null;
					if (clickedPath != null) {
						lastNode = (WindowingTreeNode)clickedPath.getLastPathComponent();
					}
					if (lastNode != null && (lastNode.getID().equals(CENTER_KEY) || lastNode.getID().equals(WIDTH_KEY))) {
						startEditingAtPath(clickedPath);
					}
				}        	
			}
		};

		addMouseListener(ml);

		// The tree is filled before the model listener is attached, so the initial load is not
		// handled by the re-sorting listener.
		fillTree();

		getModel().addTreeModelListener(new MyTreeModelListener());
	}

	/**
	 * Returns the selected node's user object, which is the name for category and item nodes; a
	 * selection must exist because getSelectionPath is dereferenced directly.
	 */
	public String getNodeName() {
		WindowingTreeNode lastNode = (WindowingTreeNode)getSelectionPath().getLastPathComponent();
		if (lastNode == null) {
			return null;
		}
		return (String)lastNode.getUserObject();
	}

	/**
	 * Expands each direct child of the root, that is every category, so its items are visible.
	 */
	public void expandLevel0() {        
		DefaultMutableTreeNode parent =
			(DefaultMutableTreeNode)((DefaultTreeModel)getModel()).getRoot();
		for (int i=0; i<parent.getChildCount(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent.getChildAt(i);
			expandPath(new TreePath(node.getPath()));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Menu actions run only after a right-click has stored a node.
		if (popupNode == null) return;

		if (e.getSource() == itemRootAdd) {
			onPopupItemRootAdd();
		} else if (e.getSource() == itemLevel0Add) {
			onPopupItemLevel0Add();
		} else if (e.getSource() == itemLevel0Rename || e.getSource() == itemLevel1Rename) {
			startEditingAtPath(new TreePath(popupNode.getPath()));	
		} else if (e.getSource() == itemLevel0Remove) {
			int rc = Message.yesNo(Messages.getString("WINDOWING_TREE_ASK_DELETE_TEXT"));
			// Any answer other than 0 from the yes/no prompt cancels the removal.
			if (rc != 0) return;
			onPopupItemLevel0Remove();
		} else if (e.getSource() == itemLevel1Remove) {
			int rc = Message.yesNo(Messages.getString("WINDOWING_TREE_ASK_DELETE_TEXT"));
			if (rc != 0) return;
			onPopupItemLevel1Remove();	
		}
	}

	/**
	 * Adds a category holding one default item with center and width 0, writing each value to the
	 * configuration as its node is created, then opens the category name for editing. The entry is
	 * appended to the root configuration list, not to popupNode's own configuration.
	 */
	public void onPopupItemRootAdd() {
		WindowingTreeNode root = popupNode;
		IConfigurationList categories = Config.impaxee.jvision.windowingTree.getList();

		// Only one category with the default name may exist at a time; the user has to rename it
		// before adding another.
		for (int i = 0; i < root.getChildCount(); ++i) {
			WindowingTreeNode n = (WindowingTreeNode) root.getChildAt(i);
			if (n.toString().equals(TEXT_NEW_NODE)) {
				Message.error(Messages.getString("ERROR"), Messages.getString("WINDOWING_TREE_ERR_RENAME_NEWNODE"));
				return;
			}
		}

		IConfigurationProvider newCategoryConfig = categories.appendItem();
		// The ID is read straight after appendItem so that it belongs to the entry just appended.
		String newCategoryID = categories.getIdOfLastNewElement();
		IConfigurationList newCategoryItems = newCategoryConfig.createList(ITEMS_KEY);
		
		IConfigurationProvider newItemConfig = newCategoryItems.appendItem();
		String newItemID = newCategoryItems.getIdOfLastNewElement();

		WindowingTreeNode newNode = new WindowingTreeNode(TEXT_NEW_NODE, newCategoryConfig, newCategoryID);
		newCategoryConfig.setString(CATEGORY_KEY, TEXT_NEW_NODE);
		newNode.setID(LEVEL0);
		root.add(newNode);

		WindowingTreeNode newSubNode = new WindowingTreeNode(TEXT_NEW_SUB_NODE, newItemConfig, newItemID);
		newItemConfig.setString(NAME_KEY, TEXT_NEW_SUB_NODE);
		newSubNode.setID(LEVEL1);
		newNode.add(newSubNode); 

		// Center and width leaves share the item's provider and ID and differ only by node ID;
		// adding center before width gives the child order that valueChanged relies on.
		WindowingTreeNode newCenterNode = new WindowingTreeNode(0L, newItemConfig, newItemID);
		newItemConfig.setLong(CENTER_KEY, 0L);
		newCenterNode.setID(CENTER_KEY);
		
		WindowingTreeNode newWidthNode = new WindowingTreeNode(0L, newItemConfig, newItemID);
		newItemConfig.setLong(WIDTH_KEY, 0L);
		newWidthNode.setID(WIDTH_KEY);

		newSubNode.add(newCenterNode);
		newSubNode.add(newWidthNode);

		((DefaultTreeModel)getModel()).reload(root);
		expandLevel0();
		startEditingAtPath(new TreePath(newNode.getPath()));
	}

	/**
	 * Adds a default item to the clicked category's "items" list, following the same
	 * single-default-name rule as for categories, then opens the new item for renaming.
	 */
	public void onPopupItemLevel0Add() {
		WindowingTreeNode node = popupNode;
		for (int i = 0; i < node.getChildCount(); ++i) {
			WindowingTreeNode n = (WindowingTreeNode) node.getChildAt(i);
			if (n.toString().equals(TEXT_NEW_SUB_NODE)) {
				Message.error(Messages.getString("ERROR"), Messages.getString("WINDOWING_TREE_ERR_RENAME_NEWSUBNODE"));
				return;
			}
		}

		IConfigurationProvider newItemConfig = node.getConfigProvider().getList(ITEMS_KEY).appendItem();
		String newItemID = node.getConfigProvider().getList(ITEMS_KEY).getIdOfLastNewElement();

		WindowingTreeNode newSubNode = new WindowingTreeNode(TEXT_NEW_SUB_NODE, newItemConfig, newItemID);
		newItemConfig.setString(NAME_KEY, TEXT_NEW_SUB_NODE);
		newSubNode.setID(LEVEL1);
		node.add(newSubNode);

		WindowingTreeNode newCenterNode = new WindowingTreeNode(0L, newItemConfig, newItemID);
		newItemConfig.setLong(CENTER_KEY, 0L);
		newCenterNode.setID(CENTER_KEY);
		
		WindowingTreeNode newWidthNode = new WindowingTreeNode(0L, newItemConfig, newItemID);
		newItemConfig.setLong(WIDTH_KEY, 0L);
		newWidthNode.setID(WIDTH_KEY);

		// The category value is set to a different string and then straight back, so the stored
		// category is the same afterwards.
		String category = node.getConfigProvider().getString(CATEGORY_KEY);
		
		node.getConfigProvider().setString("category", category + "temp");
		node.getConfigProvider().setString("category", category);

		newSubNode.add(newCenterNode);
		newSubNode.add(newWidthNode);

		((DefaultTreeModel)getModel()).reload(node);
		expandLevel0();
		expandPath(new TreePath(newSubNode.getPath()));
		startEditingAtPath(new TreePath(newSubNode.getPath()));
	}

	/**
	 * Removes the clicked category from the root configuration list by its configuration ID, then
	 * from the tree together with its items.
	 */
	public void onPopupItemLevel0Remove() {       
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)popupNode.getParent();
		Config.impaxee.jvision.windowingTree.getList().remove(popupNode.getConfigID());
		parentNode.remove(popupNode);
		((DefaultTreeModel)getModel()).reload(parentNode);
		expandLevel0();
	}

	/**
	 * Removes the clicked item from its parent category's "items" list and from the tree; the
	 * parent must be a category node that carries a configuration provider.
	 */
	public void onPopupItemLevel1Remove() {
		WindowingTreeNode parentNode = (WindowingTreeNode)popupNode.getParent();
		parentNode.getConfigProvider().getList(ITEMS_KEY).remove(popupNode.getConfigID());
		parentNode.remove(popupNode);
		((DefaultTreeModel)getModel()).reload(parentNode);
		expandLevel0();
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// Selecting a leaf resolves to its item; selecting anything other than an item or its
		// leaves sends center 0 and width 0.
		WindowingTreeNode node;
		int center = 0;
		int width = 0;

		node = (WindowingTreeNode)e.getPath().getLastPathComponent();
		if (node.getID().equals(CENTER_KEY) || node.getID().equals(WIDTH_KEY)) {
			node = (WindowingTreeNode)node.getParent();
		}
		if (node.getID().equals(LEVEL1)) {
			// Child 0 is read as center and child 1 as width, the order in which load and the add
			// actions attach them; each Long is narrowed to int, which keeps only its low 32 bits.
			center =
				(int)((Long)((DefaultMutableTreeNode)node.getChildAt(0)).getUserObject()).longValue();
			width =
				(int)((Long)((DefaultMutableTreeNode)node.getChildAt(1)).getUserObject()).longValue();
		}
		windowingTreeDialog.setValue(new WindowingValue(null, center, width));
	}

	/**
	 * Builds category and item nodes under root from the windowing-tree configuration list in the
	 * map's iteration order, then sorts the items of each category and finally the categories.
	 */
	public void load(WindowingTreeNode root) {
        IConfigurationList categories = Config.impaxee.jvision.windowingTree.getList();
        Iterator<Entry<String, IConfigurationProvider>> categoryIt = categories.getChildrenItems().entrySet().iterator();
        
        while (categoryIt.hasNext()) {
            Entry<String, IConfigurationProvider> category = categoryIt.next();
            
            // Categories without a "category" value are skipped; a category with no usable items
            // is still added, empty.
            if (!category.getValue().exists(CATEGORY_KEY)) {
                continue;
            }

            String categoryName = category.getValue().getString(CATEGORY_KEY);
            // Display names are translated, with the stored value as fallback: a stored "Chest"
            // shows the text for "Windowing.Category.Chest" if one exists, and otherwise "Chest".
            // The configuration keeps the untranslated name.
            categoryName = Messages.getPossibleTranslatedString("Windowing.Category." + categoryName, categoryName);
            
            WindowingTreeNode categoryNode = new WindowingTreeNode(categoryName, category.getValue(), category.getKey());
            categoryNode.setID(LEVEL0);
            
            IConfigurationList categoryItems = category.getValue().getList(ITEMS_KEY);
            Iterator<Entry<String,IConfigurationProvider>> categoryItemIt = categoryItems.getChildrenItems().entrySet().iterator();
            
            while (categoryItemIt.hasNext()) {
                Entry<String, IConfigurationProvider> categoryItem = categoryItemIt.next();

                // Items lacking any of name, center or width are skipped, so every item node built
                // here gets both leaves.
                if (!categoryItem.getValue().exists(NAME_KEY) ||
                        !categoryItem.getValue().exists(CENTER_KEY) ||
                        !categoryItem.getValue().exists(WIDTH_KEY)) {
                    continue;
                }
                
                String itemName = categoryItem.getValue().getString(NAME_KEY);
                itemName = Messages.getPossibleTranslatedString("Windowing.Item." + itemName, itemName);
                
                Long center = categoryItem.getValue().getLong(CENTER_KEY);
                Long width = categoryItem.getValue().getLong(WIDTH_KEY);
                
                WindowingTreeNode itemNode = new WindowingTreeNode(itemName, categoryItem.getValue(), categoryItem.getKey());
                WindowingTreeNode centerNode = new WindowingTreeNode(center, categoryItem.getValue(), categoryItem.getKey());
                WindowingTreeNode widthNode = new WindowingTreeNode(width, categoryItem.getValue(), categoryItem.getKey());
                itemNode.setID(LEVEL1);
                centerNode.setID(CENTER_KEY);
                widthNode.setID(WIDTH_KEY);

                itemNode.add(centerNode);
                itemNode.add(widthNode);
                categoryNode.add(itemNode);
            }
            
            categoryNode.sortChilds();
            
            root.add(categoryNode);
        }

        root.sortChilds();
    }
	
	private void fillTree() {
		// The root has a display label but no configuration provider, which is why root-level adds
		// go to the configuration list directly.
		WindowingTreeNode root = new WindowingTreeNode(Messages.getString("WINDOWING_TREE_ROOT"));
		root.setID(ROOT);

		load(root);

		((DefaultTreeModel)getModel()).setRoot(root);    	
		((DefaultTreeModel)getModel()).reload();
		// Only the first category after sorting is expanded initially.
		if (root.getChildCount() > 0) {
			Object firstCategory = root.children().nextElement();
			TreePath path = new TreePath(new Object[] { root, firstCategory });
			expandPath(path);
		}
	}

	/**
	 * Keeps categories and items in sorted order after a rename: when children of the root or of a
	 * category change, each one is removed and reinserted at the index returned by getIndexFor.
	 */
	private class MyTreeModelListener implements TreeModelListener 
	{
		public MyTreeModelListener() {
		}

		public void treeNodesChanged(TreeModelEvent e) 
		{
			TreePath pathToParent = e.getTreePath();
			if (pathToParent != null) {
				Object lastPathComponent = pathToParent.getLastPathComponent();
				if (lastPathComponent instanceof WindowingTreeNode) {
					WindowingTreeNode parentNode = (WindowingTreeNode)lastPathComponent;					
					if (parentNode.getID() != null && 
							(parentNode.getID().equals(ROOT) || parentNode.getID().equals(LEVEL0))) {
						// change the tree model to move the nodes at the new location
						DefaultTreeModel model = (DefaultTreeModel)getModel();
						// No children are listed when the changed node is the root itself, and
						// then nothing moves.
						Object[] childs = e.getChildren();
						if (childs != null) {
							// Save the expanded tree paths
							Enumeration<TreePath> expandedTreePaths = getExpandedDescendants(pathToParent);
							
							// use the insertNodeInto method of DefaultTreeModel to move the nodes
							for (Object child : childs) {
								if (child instanceof WindowingTreeNode) {
									WindowingTreeNode node = (WindowingTreeNode)child;
									// Removal comes first, so the index is requested while the
									// node is out of its parent; both model calls fire their own
									// events and keep the view in step.
									model.removeNodeFromParent(node);
									model.insertNodeInto(node, parentNode, parentNode.getIndexFor(node));
								}
							}
							
							// Restore the expanded tree paths
							if (expandedTreePaths != null) {
								while (expandedTreePaths.hasMoreElements()) {
									setExpandedState(expandedTreePaths.nextElement(), true);
								}
							}
						}
					}		
				}
			}
		}

		/**
		 * Only value changes trigger re-sorting; insertions, removals and reloads are ignored,
		 * including the ones fired by the re-sort itself, so it does not recurse.
		 */
		public void treeNodesInserted(TreeModelEvent e) {}
		public void treeNodesRemoved(TreeModelEvent e) {}
		public void treeStructureChanged(TreeModelEvent e) {}
	}
}
