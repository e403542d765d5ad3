/*
 * A Swing tree whose nodes carry NodeObject user objects, mostly ActionNodeObject entries that
 * wrap a PAction. It supports drag-and-drop and shows a right-click popup built from
 * subclass-supplied actions. On a drop, ActionTreeTransferHandler pulls a PAction out of the
 * transfer and passes it to canHandleDndImport, then to handleDndImport, which inserts a new
 * ActionNodeObject node. After a MOVE drag, exportDone calls handleDndExport, which removes the
 * dragged node. Subclasses tailor this through the protected hooks getMenuActions,
 * canHandleDndImport, handleDndImport and handleDndExport.
 */
package com.renvorio.pacs.impaxee.actions.ui.config;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ActionConfigTree extends JTree {

	private static final ALogger log = ALogger.getLogger(ActionConfigTree.class);

	/**
	 * Scales the row height and renderer font, and builds popup menu items; it must be non-null,
	 * since the constructor calls it at once.
	 */
	private final IComponentFactory componentFactory;

	public ActionConfigTree(IComponentFactory componentFactory) {
		this(null, componentFactory);
	}

	public ActionConfigTree(DefaultTreeModel treeModel, IComponentFactory componentFactory) {
		// A null model becomes one with an empty root; because the root is hidden, its children
		// show as the top-level rows.
		super(treeModel == null ? new DefaultTreeModel(new DefaultMutableTreeNode()) : treeModel);
		this.componentFactory = componentFactory;
		this.componentFactory.scaleRowHeight(this);

		setRootVisible(false);
		setShowsRootHandles(false);

		// createTreeCellRenderer is overridable and runs during construction, after
		// componentFactory is set but before any subclass fields are initialised.
		setCellRenderer(createTreeCellRenderer());

		setDragEnabled(true);
		// INSERT mode gives drop locations between rows, as a parent path plus a child index,
		// which handleDndImport uses directly.
		setDropMode(DropMode.INSERT);
		setTransferHandler(new ActionTreeTransferHandler());

		putClientProperty("JTree.lineStyle", "None"); //$NON-NLS-1$ //$NON-NLS-2$
		// Single selection keeps createTransferable and ActionTreeAction working on exactly one
		// node, the one from getSelectionPath.
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent mE) {
				if (SwingUtilities.isRightMouseButton(mE)) {
					// Selecting the closest row before the menu is built lets each
					// ActionTreeAction.canPerform judge the node under the pointer; a click below
					// the last row picks the nearest row.
					TreePath path = getClosestPathForLocation(mE.getX(), mE.getY());
					if (path != null) {
						addSelectionPath(path);
					}
					JPopupMenu menu = createMenu();
					// createMenu returns null when there are no actions, and an empty menu when
					// none can be performed; neither is shown.
					if (menu != null && menu.getComponentCount() > 0) {
						menu.show(ActionConfigTree.this, mE.getX(), mE.getY());
					}
				}
			}
		});
	}

	@Override
	public DefaultTreeModel getModel() {
		// The cast holds while the model is the DefaultTreeModel installed by the constructor.
		return (DefaultTreeModel) super.getModel();
	}

	/**
	 * Returns the total count of inserted ActionNodes (getUserObject() instanceof ActionNodeObject).
	 */
	public int getActionNodeCount() {
		int count = 0;
		// The preorder walk counts matching nodes at every depth; the default root has a null user
		// object and is not counted.
		Enumeration< ? > e = ((DefaultMutableTreeNode) getModel().getRoot()).preorderEnumeration();
		while (e.hasMoreElements()) {
			Object node = e.nextElement();
			if (node instanceof DefaultMutableTreeNode) {
				Object userObject = ((DefaultMutableTreeNode) node).getUserObject();
				if (userObject != null && userObject instanceof ActionNodeObject) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * An empty array means no popup appears; subclasses override this to supply entries.
	 */
	protected ActionTreeAction[] getMenuActions() {
		return new ActionTreeAction[0];
	}

	/**
	 * Allows composed DnD mechanism to decide whether to drop action of type <code>action</code>
	 * at the location <code>loc</code> (relatively to this JTree component). By default a drop
	 * is not allowed if there is no path at the drop location (TreePath==null) or if the given action is null.
	 */
	protected boolean canHandleDndImport(Component component, PAction action, JTree.DropLocation loc) {
		// The path is null when the pointer is not over a valid drop target.
		if (loc.getPath() == null) {
			return false;
		}
		if (action == null) {
			return false;
		}
		return true;
	}

	/**
	 * Removes the given node from the model
	 */
	protected boolean handleDndExport(Component source, NodeObject o) {
		DefaultMutableTreeNode node = findNode(o);
		if (node != null) {
			getModel().removeNodeFromParent(node);
			return true;
		}
		return false;
	}

	/**
	 * Handles the given action at the given drop location
	 * @return <code>true</code> if the action was successfully dropped
	 */
	protected boolean handleDndImport(PAction action, JTree.DropLocation loc) {
		TreePath path = loc.getPath();
		// Path count 1 is the hidden root (a top-level drop) and 2 is a top-level node (a drop as
		// its child), so a count of 3 or more is refused, keeping actions at most two levels under
		// the root.
		if (path.getPathCount() > 2) {
			return false; // prevent deep leaf-nodes
		}

		int childIndex = loc.getChildIndex();
		if (childIndex == -1) { // End of tree
			// Appends after the parent's current children, e.g. a parent with 3 children gets
			// index 3.
			childIndex = getModel().getChildCount(path.getLastPathComponent());
		}

		// A fresh ActionNodeObject is always made, even for a move within this tree;
		// ActionNodeObject does not override equals, so the later handleDndExport lookup matches
		// the original node and not this one.
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(new ActionNodeObject(action));

		// Add data to model
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) path.getLastPathComponent();
		// This insert runs before exportDone removes the source, so on a move within the tree the
		// index refers to the tree as it is before removal.
		getModel().insertNodeInto(newNode, parentNode, childIndex);
		TreePath newPath = path.pathByAddingChild(newNode);
		// Expands the ancestors so the new row exists in the view, then scrolls it into sight.
		makeVisible(newPath);
		scrollRectToVisible(getPathBounds(newPath));
		return true;
	}

	/**
	 * Returns the first found node (using preorderEnumeration) whose user-object equals <code>o</code>.
	 */
	protected final DefaultMutableTreeNode findNode(NodeObject o) {
		Enumeration< ? > e = ((DefaultMutableTreeNode) getModel().getRoot()).preorderEnumeration();
		while (e.hasMoreElements()) {
			Object node = e.nextElement();
			if (node instanceof DefaultMutableTreeNode) {
				Object userObject = ((DefaultMutableTreeNode) node).getUserObject();
				// Equality decides the match; a null argument would match the first node with a
				// null user object, such as the default root.
				if (Objects.equals(userObject, o)) {
					return (DefaultMutableTreeNode) node;
				}
			}
		}
		return null;
	}

	protected void expandAll() {
		expandAll(new TreePath(getModel().getRoot()));
	}

	protected DefaultTreeCellRenderer createTreeCellRenderer() {
		ActionTreeCellRenderer renderer = new ActionTreeCellRenderer();
		componentFactory.scaleFont(renderer);
		return renderer;
	}

	private void expandAll(TreePath parent) {
		// Traverse children
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			// Recursion goes as deep as the tree, expanding children before their parent.
			for (Enumeration< ? > e = node.children(); e.hasMoreElements();) {
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(path);
			}
		}

		// Expansion must be done bottom-up
		expandPath(parent);
	}

	private JPopupMenu createMenu() {
		ActionTreeAction[] actions = getMenuActions();
		if (actions != null && actions.length > 0) {
			JPopupMenu menu = new JPopupMenu();
			for (ActionTreeAction action : actions) {
				// Each action's canPerform is checked once, against the selection at the time the
				// menu is built.
				if (action.canPerform()) {
					menu.add(componentFactory.createMenuItem(action));
				}
			}
			return menu;
		}
		return null;
	}

	// --- classes and interfaces -----------------------------------------------------------------------------------

	public static abstract class NodeObject {

		/**
		 * Should return a copy of this node object.
		 */
		public abstract NodeObject copy();

		/**
		 * Called with the label already configured by DefaultTreeCellRenderer, so implementations
		 * only adjust text, icon or colours.
		 */
		public abstract void configureCellRendererComponent(JTree tree, Component renderer, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus);

	}

	public static class ActionNodeObject extends NodeObject {

		private PAction action;

		public ActionNodeObject(PAction action) {
			this.action = action;
		}

		public PAction getAction() {
			return action;
		}

		@Override
		public ActionNodeObject copy() {
			// The copy is a new wrapper around the same PAction reference.
			return new ActionNodeObject(action);
		}

		@Override
		public void configureCellRendererComponent(JTree tree, Component renderer, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			if (renderer instanceof JLabel) {
				JLabel label = (JLabel) renderer;
				label.setText(ActionUIUtilities.getActionConfigText(action));
				label.setIcon(action.getIcon(true));
				// Selected rows keep the default renderer's selection foreground; only unselected
				// rows get the themed colour.
				if (!selected) {
					label.setForeground(UIManager.getColor("color.primary.3")); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * A popup action that works on the tree's selected node; subclasses decide through
	 * canPerform(node) whether it applies, and carry out the work in perform(node).
	 */
	public static abstract class ActionTreeAction extends AbstractAction {

		protected ActionConfigTree tree;

		public ActionTreeAction(ActionConfigTree tree, String text) {
			super(text);
			this.tree = tree;
		}

		public final boolean canPerform() {
			return canPerform(getSelectedNode());
		}

		@Override
		public final void actionPerformed(ActionEvent aE) {
			DefaultMutableTreeNode node = getSelectedNode();
			// Re-checked at click time because the selection can change between building the menu
			// and choosing the item.
			if (canPerform(node)) {
				perform(node);
			}
		}

		private DefaultMutableTreeNode getSelectedNode() {
			TreePath selPath = tree.getSelectionPath();
			Object selObject = selPath != null ? selPath.getLastPathComponent() : null;
			// Null when nothing is selected, so canPerform implementations must accept null.
			return selObject != null && selObject instanceof DefaultMutableTreeNode ? (DefaultMutableTreeNode) selObject
					: null;
		}

		protected abstract boolean canPerform(DefaultMutableTreeNode node);

		protected abstract void perform(DefaultMutableTreeNode node);
	}

	/**
	 * The default implementation lets the node's {@link NodeObject} configure the rendered label.
	 */
	protected static class ActionTreeCellRenderer extends DefaultTreeCellRenderer {

		public ActionTreeCellRenderer() {}

		/**
		 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
		 */
		@Override
		public Component getTreeCellRendererComponent(
				JTree tree,
				Object value,
				boolean sel,
				boolean expanded,
				boolean leaf,
				int row,
				boolean hasFocus) {
			// DefaultTreeCellRenderer returns itself, which is a JLabel, so the cast holds.
			JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if (value instanceof DefaultMutableTreeNode) {
				Object o = ((DefaultMutableTreeNode) value).getUserObject();
				// Nodes whose user object is not a NodeObject keep the default text set by the
				// superclass.
				if (o instanceof NodeObject) {
					((NodeObject) o).configureCellRendererComponent(tree, label, sel, expanded, leaf, row, hasFocus);
				}
			}
			return label;
		}
	}

	/**
	 * An inner class, so it can call the enclosing tree's overridable DnD hooks.
	 */
	class ActionTreeTransferHandler extends TransferHandler {

		@Override
		public int getSourceActions(JComponent component) {
			// MOVE is allowed alongside COPY; the source node is removed only afterwards, in
			// exportDone.
			return COPY_OR_MOVE;
		}

		@Override
		public Transferable createTransferable(JComponent component) {
			TreePath path = ((JTree) component).getSelectionPath();
			if (path != null) {
				// Assumes the selected node's user object is a NodeObject; any other type would
				// fail the cast.
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				return new ActionDnD.ActionNodeTransferable((NodeObject) node.getUserObject());
			}
			return null;
		}

		@Override
		public void exportDone(JComponent source, Transferable transferable, int action) {
			// A COPY leaves the source tree unchanged.
			if (action == MOVE && transferable instanceof ActionDnD.ActionNodeTransferable) {
				try {
					NodeObject toRemove = (NodeObject) ((ActionDnD.ActionNodeTransferable) transferable).getTransferData(ActionDnD.ActionNodeFlavor);
					if (toRemove != null) {
						ActionConfigTree.this.handleDndExport(source, toRemove);
					}
				} catch (Exception e) {
					log.error(null, e);
				}
			}
		}

		@Override
		public boolean canImport(TransferSupport supp) {
			try {
				// only drop supported
				if (!supp.isDrop()) {
					return false;
				}
				PAction action = null;
				// ActionFlavor is tried before the node flavor, so either transferable type yields
				// a PAction; other data leaves action null, which the default canHandleDndImport
				// rejects.
				if (supp.getTransferable().isDataFlavorSupported(ActionDnD.ActionFlavor)) {
					action = (PAction) supp.getTransferable().getTransferData(ActionDnD.ActionFlavor);
				} else if (supp.getTransferable().isDataFlavorSupported(ActionDnD.ActionNodeFlavor)) {
					NodeObject o = (NodeObject) supp.getTransferable().getTransferData(ActionDnD.ActionNodeFlavor);
					if (o instanceof ActionNodeObject) {
						action = ((ActionNodeObject) o).getAction();
					}
				}
				return ActionConfigTree.this.canHandleDndImport(supp.getComponent(), action,
						(JTree.DropLocation) supp.getDropLocation());
			} catch (Exception e) {
				log.error(null, e);
				return false;
			}
		}

		@Override
		public boolean importData(TransferSupport supp) {
			// Runs canImport again, so the PAction is extracted twice, in the same flavor order.
			if (!canImport(supp)) {
				return false;
			}
			try {
				PAction action = null;
				if (supp.getTransferable().isDataFlavorSupported(ActionDnD.ActionFlavor)) {
					action = (PAction) supp.getTransferable().getTransferData(ActionDnD.ActionFlavor);
				} else if (supp.getTransferable().isDataFlavorSupported(ActionDnD.ActionNodeFlavor)) {
					NodeObject o = (NodeObject) supp.getTransferable().getTransferData(ActionDnD.ActionNodeFlavor);
					if (o instanceof ActionNodeObject) {
						action = ((ActionNodeObject) o).getAction();
					}
				}
				return ActionConfigTree.this.handleDndImport(action, (JTree.DropLocation) supp.getDropLocation());
			} catch (Exception e) {
				log.error("Import failed", e); //$NON-NLS-1$
			}
			return false;
		}
	}

}
