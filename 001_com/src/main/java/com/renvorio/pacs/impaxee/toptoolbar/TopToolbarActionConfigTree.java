/*
 * Shows the toolbars of a TopToolbarConfigModel as a two-level tree (root, then toolbar nodes,
 * then their action nodes) and keeps each ToolbarModel in step with the tree. createRoot builds
 * the nodes from configModel, and update rebuilds them. Drag and drop goes through
 * canHandleDndImport, then handleDndImport (reorder or insert) or handleDndExport (remove). Four
 * context-menu actions add, remove or lay out toolbars and remove single actions. Every edit
 * changes the ToolbarModel or configModel first and the tree model second. A toolbar whose action
 * list becomes empty gets a DummyNodeObject child, which cleanupNode removes before the next
 * insert.
 */
package com.renvorio.pacs.impaxee.toptoolbar;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.ActionNotFoundException;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigTree;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.toolbar.ToolbarAction;
import com.renvorio.pacs.impaxee.toolbar.ToolbarContainerLayoutConstraint;
import com.renvorio.pacs.impaxee.toolbar.ToolbarModel;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.renvorio.pacs.listtext.swingx.layout.RowLayout;
import com.renvorio.pacs.listtext.swingx.plaf.LookAndFeelManager;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DropMode;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * This tree displays toolbar configuration properties and toolbar actions and allows to create and to manipulate toolbars.
 * 
 */
public class TopToolbarActionConfigTree extends ActionConfigTree {

	private static final ALogger log = ALogger.getLogger(TopToolbarActionConfigTree.class);

	/**
	 * Source of the toolbar list; toolbar add and remove go through it so that it and the tree's
	 * children stay aligned.
	 */
	private TopToolbarConfigModel configModel;

	/**
	 * ON_OR_INSERT lets a drop land either on a toolbar node or between its children; both forms
	 * are resolved in canHandleDndImport and handleDndImport.
	 */
	public TopToolbarActionConfigTree(TopToolbarConfigModel configModel, IComponentFactory componentFactory) {
		super(componentFactory);
		this.configModel = configModel;
		setDropMode(DropMode.ON_OR_INSERT);
		getModel().setRoot(createRoot());
		expandAll();
	}

	/**
	 * Replaces the whole node structure from configModel, so changes made to configModel other
	 * than through this tree's own actions appear only after this call.
	 */
	public void update() {
		getModel().setRoot(createRoot());
		expandAll();
	}

	@Override
	protected ActionTreeAction[] getMenuActions() {
		return new ActionTreeAction[] { new AddToolbarAction(this), new RemoveToolbarAction(this),
				new EditToolbarAction(this), new RemoveAction(this) };
	}

	/**
	 * Adds one child per toolbar in the order configModel returns them; actions that cannot be
	 * resolved are left out of the tree by createNode, though they stay in the model.
	 */
	protected DefaultMutableTreeNode createRoot() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		Collection<ToolbarModel> toolbarModels = configModel.getToolbarModels();
		for (ToolbarModel toolbarModel : toolbarModels) {
			DefaultMutableTreeNode node = createNode(toolbarModel);
			if (node != null) {
				root.add(node);
			}
		}
		return root;
	}

	@Override
	protected boolean canHandleDndImport(Component c, PAction action, JTree.DropLocation loc) {
		// A drop is accepted only when the base class accepts it, the action is not PATIENT_INFO,
		// and the target resolves to a toolbar node whose model is configurable.
		if (super.canHandleDndImport(c, action, loc)) {
			if ("PATIENT_INFO".equals(action.getID())) {
				return false;
			}

			TreePath path = loc.getPath();
			if (path != null && path.getPathCount() > 0) {
				// A path of length 1 is the root itself. The nearest row's parent is used instead:
				// if the nearest row is an action node (length 3), its toolbar (length 2) is the
				// target; if it is a toolbar node, the parent is the root and the check below
				// rejects it.
				if (path.getPathCount() == 1) {
					TreePath p = ((JTree) c).getClosestPathForLocation(loc.getDropPoint().x, loc.getDropPoint().y);
					path = p.getParentPath();
				}
				// Length 2 is root plus toolbar; a drop directly onto an action node has length 3
				// and is refused.
				if (path.getPathCount() == 2) {
					DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) path.getLastPathComponent();
					if (parentNode.getUserObject() instanceof ToolbarNodeObject) {
						ToolbarModel toolbarModel = ((ToolbarNodeObject) parentNode.getUserObject())
								.getToolbarModel();
						return toolbarModel.isConfigurable();
					}
				}
			}
		}
		return false;
	}

	@Override
	protected boolean handleDndExport(Component source, NodeObject o) {
		// Handles an action node being dragged out. The toolbar is taken as the node's direct
		// parent, and any cast failure on the way is caught and logged below, returning false.
		if (o instanceof ActionNodeObject) {
			DefaultMutableTreeNode node = findNode(o);
			if (node != null) {
				DefaultMutableTreeNode toolbarNode = (DefaultMutableTreeNode) node.getParent();
				try {
					ToolbarModel toolbarModel = ((ToolbarNodeObject) toolbarNode.getUserObject())
							.getToolbarModel();

					// Nothing changes when the owning toolbar is locked or the action is flagged
					// as not removable.
					if (!toolbarModel.isConfigurable() || !isRemovable(node)) {
						return false;
					}

					// The action is taken out of the ToolbarModel before the base class handles
					// the tree side of the export.
					toolbarModel.removeAction(((ToolbarActionNodeObject) o).getToolbarAction());

					if (super.handleDndExport(source, o)) {
						Collection<ToolbarAction> actions = toolbarModel.getActions();
						// An emptied toolbar gets a placeholder child, the same as RemoveAction
						// does, so the toolbar node keeps a child.
						if (actions == null || actions.isEmpty()) {
							DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(new DummyNodeObject());
							getModel().insertNodeInto(newNode, toolbarNode, toolbarNode.getChildCount());
						}
						return true;
					}
				} catch (Exception e) {
					log.error(null, e);
				}
			}
		}
		return false;
	}

	/**
	 * Only toolbar action nodes carry a removable flag; any other node object counts as removable.
	 */
	private boolean isRemovable(DefaultMutableTreeNode node) {
		if (node.getUserObject() instanceof ToolbarActionNodeObject) {
			ToolbarActionNodeObject actionNode = (ToolbarActionNodeObject) node.getUserObject();
			return actionNode.getToolbarAction().isRemovable();
		}
		return true;
	}

	/**
	 * Two outcomes: an action already in the toolbar is moved and false is returned, while a new
	 * action is inserted and true is returned.
	 */
	@Override
	protected boolean handleDndImport(PAction action, DropLocation loc) {
		TreePath path = loc.getPath();
		int prefChildIndex = loc.getChildIndex();
		// A drop on the root has no meaningful child index, so it is redirected to the nearest
		// row's parent and -1 makes it append.
		if (path.getPathCount() == 1) {
			TreePath p = getClosestPathForLocation(loc.getDropPoint().x, loc.getDropPoint().y);
			path = p.getParentPath();
			prefChildIndex = -1;
		}
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) path.getLastPathComponent();
		if (parentNode.getUserObject() instanceof ToolbarNodeObject) {
			ToolbarModel toolbarModel = ((ToolbarNodeObject) parentNode.getUserObject()).getToolbarModel();

			// The placeholder must go before the child count is read, so that it is not counted as
			// a position. For a toolbar holding only the placeholder, the count becomes 0 and the
			// new action lands at index 0.
			cleanupNode(parentNode);
			int childIndex = (prefChildIndex < 0) ? parentNode.getChildCount() : prefChildIndex;
			ToolbarAction tbAction = toolbarModel.getAction(action.getID());
			if (tbAction != null) {
				// Taking the action out of its old slot shifts the later slots down by one. For
				// example, with A, B, C and a drop of A at index 3 (after C), A's index 0 is below
				// 3, so the target becomes 2 and the order becomes B, C, A.
				if (toolbarModel.indexOfAction(tbAction) < childIndex) {
					childIndex--;
				}
				toolbarModel.moveAction(tbAction, childIndex);

				DefaultMutableTreeNode node = null;
				// Every child is cast to ActionNodeObject, which holds only because the
				// placeholder was removed above.
				for (int i = 0; i < parentNode.getChildCount(); i++) {
					DefaultMutableTreeNode n = (DefaultMutableTreeNode) parentNode.getChildAt(i);
					PAction userAction = ((ActionNodeObject) n.getUserObject()).getAction();
					if (userAction.getID().equals(action.getID())) {
						node = n;
						break;
					}
				}
				if (node != null) {
					// The tree node is moved to the same index the model used;
					// nodeStructureChanged then refreshes the toolbar's whole subtree.
					node.removeFromParent();
					parentNode.insert(node, childIndex);
					getModel().nodeStructureChanged(parentNode);

				}
				return false;
			} else {
				// The new ToolbarAction records the toolbar name, the action ID and the index it
				// is placed at, and the same index is used for the model and the tree.
				tbAction = new ToolbarAction(toolbarModel.getName(), action.getID(), childIndex);
				toolbarModel.insertActionAt(tbAction, childIndex);
				DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(
						new ToolbarActionNodeObject(tbAction));
				getModel().insertNodeInto(newNode, parentNode, childIndex);
				// The inserted node is revealed and scrolled into view so that the drop result is
				// visible.
				TreePath newPath = path.pathByAddingChild(newNode);
				makeVisible(newPath);
				scrollRectToVisible(getPathBounds(newPath));
				return true;
			}

		}

		return false;
	}

	/**
	 * Looks only at the first child, because a placeholder is only inserted into a toolbar whose
	 * action list is empty.
	 */
	private void cleanupNode(DefaultMutableTreeNode node) {
		if (node.getChildCount() > 0) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(0);
			NodeObject o = (NodeObject) child.getUserObject();
			if (o instanceof DummyNodeObject) {
				getModel().removeNodeFromParent(child);
			}
		}
	}

	/**
	 * Builds a toolbar node and one child per action. Resolving an action that is not registered
	 * throws ActionNotFoundException, which is logged and skipped. A null action list yields a
	 * toolbar node without children.
	 */
	private DefaultMutableTreeNode createNode(ToolbarModel toolbarModel) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ToolbarNodeObject(toolbarModel));

		Collection<ToolbarAction> actions = toolbarModel.getActions();
		if (actions != null) {
			for (ToolbarAction action : actions) {
				try {
					DefaultMutableTreeNode actionNode = createNode(action);
					if (actionNode != null) {
						node.add(actionNode);
					}
				} catch (ActionNotFoundException e) {
					log.warn("Action '" + action.getActionId() + "' not registered! Skipped...!");
				}
			}
		}
		return node;
	}

	private DefaultMutableTreeNode createNode(ToolbarAction action) {
		return new DefaultMutableTreeNode(new ToolbarActionNodeObject(action));
	}

	/**
	 * Node object for a toolbar row. copy wraps the same ToolbarModel instance, so a copy and the
	 * original edit one model.
	 */
	public static class ToolbarNodeObject extends NodeObject {

		private ToolbarModel toolbarModel;

		public ToolbarNodeObject(ToolbarModel toolbarModel) {
			this.toolbarModel = toolbarModel;
		}

		public ToolbarModel getToolbarModel() {
			return toolbarModel;
		}

		@Override
		public ToolbarNodeObject copy() {
			return new ToolbarNodeObject(toolbarModel);
		}

		@Override
		public void configureCellRendererComponent(JTree tree, Component renderer, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			if (renderer instanceof JLabel) {
				JLabel label = (JLabel) renderer;
				label.setText("<html><b>Toolbar '" + toolbarModel.getName() + "'</b></html>");
				label.setEnabled(true);
				// A toolbar is drawn in the stronger colour when any of its four edit flags is
				// set, and in the weaker one otherwise. The theme key depends on whether the look
				// and feel is monochrome. Selected rows keep the renderer's own colour.
				if (!selected) {
					if (toolbarModel.isConfigurable() || toolbarModel.isRemovable() || toolbarModel.isResizeable()
							|| toolbarModel.isRelocatable()) {
						label.setForeground(UIManager
								.getColor(LookAndFeelManager.getInstance().isMonochromeLookAndFeel() ? "color.secondary.6"
										: "color.primary.3"));
					} else {
						label.setForeground(UIManager
								.getColor(LookAndFeelManager.getInstance().isMonochromeLookAndFeel() ? "color.secondary.4"
										: "color.primary.2"));
					}
				}
			}
		}

	}

	/**
	 * Node object for an action inside a toolbar. The constructor resolves the PAction immediately
	 * and throws ActionNotFoundException when it cannot. copy logs that case and returns null.
	 */
	protected static class ToolbarActionNodeObject extends ActionNodeObject {

		private ToolbarAction toolbarAction;

		public ToolbarActionNodeObject(ToolbarAction action) throws ActionNotFoundException {
			super(action.resolveAction(null));
			toolbarAction = action;
		}

		public ToolbarAction getToolbarAction() {
			return toolbarAction;
		}

		@Override
		public ToolbarActionNodeObject copy() {
			try {
				return new ToolbarActionNodeObject(toolbarAction);
			} catch (ActionNotFoundException e) {
				log.error(null, e);
				return null;
			}
		}

		@Override
		public void configureCellRendererComponent(JTree tree, Component renderer, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.configureCellRendererComponent(tree, renderer, selected, expanded, leaf, row, hasFocus);
			if (renderer instanceof JLabel) {
				JLabel label = (JLabel) renderer;
				// The node object holds no link to its tree node, so the parent is found by
				// searching the tree.
				DefaultMutableTreeNode parent = getParentNode(tree);
				if (parent != null) {
					ToolbarModel toolbarModel = ((ToolbarNodeObject) parent.getUserObject()).getToolbarModel();

					// The label is greyed when the whole toolbar is locked, or, for unselected
					// rows only, when this action cannot be removed.
					if (!toolbarModel.isConfigurable() || (!selected && !toolbarAction.isRemovable())) {
						label.setForeground(UIManager.getColor("color.primary.2"));
					}
				}
			}
		}

		/**
		 * Walks the whole tree breadth-first on every render and matches by identity. A copied
		 * node object therefore never matches, and null is returned when the object is not in the
		 * tree.
		 */
		private DefaultMutableTreeNode getParentNode(JTree tree) {
			for (Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot())
					.breadthFirstEnumeration(); e.hasMoreElements();) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
				Object o = node.getUserObject();
				if (o == this) {
					return (DefaultMutableTreeNode) node.getParent();
				}
			}
			return null;
		}
		
	}

	/**
	 * Placeholder child shown under a toolbar with no actions; rendering leaves the renderer as
	 * configured, and cleanupNode and the empty-list checks insert and remove it.
	 */
	protected static class DummyNodeObject extends NodeObject {

		@Override
		public DummyNodeObject copy() {
			return new DummyNodeObject();
		}

		@Override
		public void configureCellRendererComponent(JTree tree, Component renderer, boolean selected,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
		}

		@Override
		public String toString() {
			return "";
		}

	}

	/**
	 * Always enabled. It asks for a name in a modal dialog and, on OK, registers a new toolbar.
	 */
	class AddToolbarAction extends ActionTreeAction {

		public AddToolbarAction(ActionConfigTree tree) {
			super(tree, com.renvorio.pacs.impaxee.Messages.getString("ActionConfigDialog.AddToolbar.Text"));
		}

		@Override
		protected boolean canPerform(DefaultMutableTreeNode node) {
			return true;
		}

		@Override
		protected void perform(DefaultMutableTreeNode node) {
			InputPanel inputPanel = new InputPanel();
			MessageDialog dlg = MessageDialog.createMessageDialog(TopToolbarActionConfigTree.this,
					"Dialog Title", inputPanel, true, MessageDialog.QUESTION_TYPE, "OK_CANCEL_OPTION");
			dlg.showCenteredInOwner();
			// The selected option is compared as a string; cancelling or closing the dialog
			// changes nothing.
			if (dlg.getSelectedOption().equals("OK_OPTION")) {
				try {
					String toolbarName = inputPanel.getToolbarName();
					ToolbarModel toolbarModel = new ToolbarModel(toolbarName);
					// configModel rejects a duplicate with DuplicateToolbarException. An
					// IllegalArgumentException from either the constructor or addToolbar is
					// reported to the user as an empty name, and no tree node is added in either
					// case.
					configModel.addToolbar(toolbarModel);

					DefaultMutableTreeNode toolbarNode = new DefaultMutableTreeNode(new ToolbarNodeObject(
							toolbarModel));
					// A new toolbar has no actions, so it starts with a placeholder child and is
					// appended as the last child of the root.
					toolbarNode.add(new DefaultMutableTreeNode(new DummyNodeObject()));
					DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
					getModel().insertNodeInto(toolbarNode, root, root.getChildCount());
				} catch (TopToolbarConfigModel.DuplicateToolbarException dupE) {
					MessageDialog warnDlg = MessageDialog.createMessageDialog(TopToolbarActionConfigTree.this,
							"Warning dialog title", "Toolbar already exists", true, MessageDialog.WARNING_TYPE, "OK_OPTION");
					warnDlg.showCenteredInOwner();

				} catch (IllegalArgumentException iaE) {
					MessageDialog warnDlg = MessageDialog.createMessageDialog(TopToolbarActionConfigTree.this,
							"Warning dialog title", "Name of toolbar must not be empty", true, MessageDialog.WARNING_TYPE, "OK_OPTION");
					warnDlg.showCenteredInOwner();
				}
			}

		}

		/**
		 * getToolbarName reads child index 1, which is the text field only because it is added
		 * second in the constructor.
		 */
		class InputPanel extends JPanel {
			public InputPanel() {
				setLayout(new FlowLayout());
				add(new JLabel("Toolbar Name:"));
				add(new JTextField("Default Name"));
			}

			public String getToolbarName() {
				return ((JTextField) getComponent(1)).getText();
			}

		}

	}

	/**
	 * Enabled only on toolbar nodes whose model is removable.
	 */
	class RemoveToolbarAction extends ActionTreeAction {

		public RemoveToolbarAction(ActionConfigTree tree) {
			super(tree, com.renvorio.pacs.impaxee.Messages.getString("ActionConfigDialog.RemoveToolbar.Text"));
		}

		@Override
		protected boolean canPerform(DefaultMutableTreeNode node) {
			if (node != null) {
				Object o = node.getUserObject();
				if (o != null && o instanceof ToolbarNodeObject) {
					ToolbarModel toolbarModel = ((ToolbarNodeObject) o).getToolbarModel();
					return toolbarModel.isRemovable();
				}
			}
			return false;
		}

		@Override
		protected void perform(DefaultMutableTreeNode node) {
			try {
				ToolbarNodeObject o = (ToolbarNodeObject) node.getUserObject();
				// The toolbar is removed from configModel first; if that throws, the tree node
				// stays and a warning is shown instead.
				configModel.removeToolbar(o.getToolbarModel());
				getModel().removeNodeFromParent(node);
			} catch (TopToolbarConfigModel.NoSuchToolbarException nstE) {
				MessageDialog warnDlg = MessageDialog.createMessageDialog(TopToolbarActionConfigTree.this,
						"Warning dialog title", "No such toolbar!", true, MessageDialog.WARNING_TYPE, "OK_OPTION");
				warnDlg.showCenteredInOwner();

			} catch (IllegalArgumentException iaE) {
				MessageDialog warnDlg = MessageDialog.createMessageDialog(TopToolbarActionConfigTree.this,
						"Warning dialog title", "Name of toolbar must not be empty", true, MessageDialog.WARNING_TYPE, "OK_OPTION");
				warnDlg.showCenteredInOwner();
			}

		}

	}

	/**
	 * Enabled only for toolbars that may be resized or relocated; it edits row, position, anchor
	 * and width.
	 */
	class EditToolbarAction extends ActionTreeAction {

		public EditToolbarAction(ActionConfigTree tree) {
			super(tree, com.renvorio.pacs.impaxee.Messages.getString("ActionConfigDialog.EditToolbar.Text"));
		}

		@Override
		protected boolean canPerform(DefaultMutableTreeNode node) {
			if (node != null) {
				Object o = node.getUserObject();
				if (o != null && o instanceof ToolbarNodeObject) {
					ToolbarModel toolbarModel = ((ToolbarNodeObject) o).getToolbarModel();
					return toolbarModel.isResizeable() || toolbarModel.isRelocatable();
				}
			}
			return false;
		}

		@Override
		protected void perform(DefaultMutableTreeNode node) {
			ToolbarModel toolbarModel = ((ToolbarNodeObject) node.getUserObject()).getToolbarModel();
			
			// The dialog's listeners change this scratch constraint as the user edits it, and only
			// on OK it is copied into the model's constraint via update.
			final ToolbarContainerLayoutConstraint modelConstraint = toolbarModel.getLayoutConstraint();
			// The scratch copy starts from the model's row, position, width and anchor.
			final ToolbarContainerLayoutConstraint layoutConstraint = ToolbarContainerLayoutConstraint.create(
					modelConstraint.getRow(), modelConstraint.getPosition(), modelConstraint.getWidth(), modelConstraint.getAnchor());
			final MessageDialog dlg = MessageDialog.createMessageDialog(TopToolbarActionConfigTree.this,
					Messages.getString("ActionConfigDialog.EditToolbarDialog.Title.Prefix")
							+ toolbarModel.getName()
							+ Messages.getString("ActionConfigDialog.EditToolbarDialog.Title.Suffix"),
					createEditToolbarPanel(layoutConstraint), true, MessageDialog.PLAIN_TYPE, "OK_CANCEL_OPTION");
			// The size is scaled through GUI so that the dialog grows with the display scaling.
			dlg.setSize(GUI.getScaledDiagnosticDimension(540, 420));
			dlg.showCenteredInOwner();
			// Cancelling discards every change made in the scratch constraint.
			if ("OK_OPTION".equals(dlg.getSelectedOption())) {
				toolbarModel.getLayoutConstraint().update(layoutConstraint);
			}

		}
		
		/**
		 * Builds four groups (row, position, anchor, width). Every control writes directly into
		 * the scratch constraint passed in, and none touches the ToolbarModel.
		 */
		private JPanel createEditToolbarPanel(final ToolbarContainerLayoutConstraint layoutConstraint) {
			final double width = layoutConstraint.getWidth();

			JLabel rowLabel = ComponentFactory.instance.createLabel(Messages.getString("ActionConfigDialog.EditToolbarDialog.Row.Caption"));
			// The row spinner allows 0 to 4 and starts at 0. The constraint's row changes only
			// when this spinner fires a change, so leaving it untouched keeps the original row.
			JSpinner rowSpinner = ComponentFactory.instance.createSpinner(new SpinnerNumberModel(0, 0, 4, 1));
			rowSpinner.setPreferredSize(new Dimension(GUI.getScaledDiagnosticInt(50), rowSpinner
					.getPreferredSize().height));
			rowSpinner.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					layoutConstraint.setRow((Integer) ((JSpinner) e.getSource()).getValue());
				}

			});

			JPanel rowPanel = new JPanel();
			rowPanel.setBorder(BorderFactory.createTitledBorder(Messages
					.getString("ActionConfigDialog.EditToolbarDialog.Row.Title")));
			rowPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

			rowPanel.add(rowLabel);
			rowPanel.add(rowSpinner);

			JLabel posLabel = ComponentFactory.instance.createLabel(Messages
					.getString("ActionConfigDialog.EditToolbarDialog.Pos.Caption"));
			// The position is a fraction from 0.0 to 1.0 in steps of 0.05. SpinnerNumberModel
			// throws IllegalArgumentException if the current position lies outside that range.
			JSpinner posSpinner = ComponentFactory.instance.createSpinner(new SpinnerNumberModel(layoutConstraint
					.getPosition(), 0.0, 1.0, 0.05)); // 5%
			posSpinner.setPreferredSize(new Dimension(GUI.getScaledDiagnosticInt(50), posSpinner
					.getPreferredSize().height));
			posSpinner.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					layoutConstraint.setPosition((Double) ((JSpinner) e.getSource()).getValue());
				}

			});

			JPanel posInnerPanel = new JPanel();
			posInnerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
			posInnerPanel.add(posLabel);
			posInnerPanel.add(posSpinner);

			JPanel posPanel = new JPanel();
			posPanel.setBorder(BorderFactory.createTitledBorder(Messages
					.getString("ActionConfigDialog.EditToolbarDialog.Pos.Title")));
			posPanel.setLayout(new RowLayout(2));
			posPanel.add(posInnerPanel);

			// The anchor radio matching the current anchor starts selected, and each radio writes
			// its anchor when clicked.
			ButtonGroup anchorGroup = new ButtonGroup();
			JRadioButton leftAnchorRBtn = ComponentFactory.instance.createRadioButton(Messages
					.getString("ActionConfigDialog.EditorToolbarDialog.Anchor.Left.Caption"),
					ToolbarContainerLayoutConstraint.Anchor.left.equals(layoutConstraint.getAnchor()));
			JRadioButton centerAnchorRBtn = ComponentFactory.instance.createRadioButton(Messages
					.getString("ActionConfigDialog.EditorToolbarDialog.Anchor.Center.Caption"),
					ToolbarContainerLayoutConstraint.Anchor.center.equals(layoutConstraint.getAnchor()));
			JRadioButton rightAnchorRBtn = ComponentFactory.instance.createRadioButton(Messages
					.getString("ActionConfigDialog.EditorToolbarDialog.Anchor.Right.Caption"),
					ToolbarContainerLayoutConstraint.Anchor.right.equals(layoutConstraint.getAnchor()));
			anchorGroup.add(leftAnchorRBtn);
			anchorGroup.add(centerAnchorRBtn);
			anchorGroup.add(rightAnchorRBtn);
			leftAnchorRBtn.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent aE) {
					layoutConstraint.setAnchor(ToolbarContainerLayoutConstraint.Anchor.left);
				}

			});
			centerAnchorRBtn.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent aE) {
					layoutConstraint.setAnchor(ToolbarContainerLayoutConstraint.Anchor.center);
				}

			});
			rightAnchorRBtn.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent aE) {
					layoutConstraint.setAnchor(ToolbarContainerLayoutConstraint.Anchor.right);
				}

			});

			JPanel anchorPanel = new JPanel();
			anchorPanel.setBorder(BorderFactory.createTitledBorder(Messages
					.getString("ActionConfigDialog.EditToolbarDialog.Anchor.Title")));
			anchorPanel.setLayout(new RowLayout(2));
			anchorPanel.add(leftAnchorRBtn);
			anchorPanel.add(centerAnchorRBtn);
			anchorPanel.add(rightAnchorRBtn);

			// Width is encoded by range: negative means automatic, 0 to 1 means a fraction, and
			// above 1 means an absolute value. For example, 0.25 selects the relative row with 25
			// and 300 selects the absolute row with 300.
			boolean autoWidth = width < 0.0;
			boolean relWidth = width >= 0.0 && width <= 1.0;
			boolean absWidth = width > 1.0;
			JLabel autoWidthLabel = ComponentFactory.instance.createLabel(Messages
					.getString("ActionConfigDialog.EditorToolbarDialog.AutoWidth.Caption"));
			JLabel absWidthLabelPrefix = ComponentFactory.instance.createLabel(Messages
					.getString("ActionConfigDialog.EditorToolbarDialog.AbsWidth.Caption.Prefix"));
			JLabel absWidthLabelSuffix = ComponentFactory.instance.createLabel(Messages
					.getString("ActionConfigDialog.EditorToolbarDialog.AbsWidth.Caption.Suffix"));
			JLabel relWidthLabelPrefix = ComponentFactory.instance.createLabel(Messages
					.getString("ActionConfigDialog.EditorToolbarDialog.RelWidth.Caption.Prefix"));
			JLabel relWidthLabelSuffix = ComponentFactory.instance.createLabel(Messages
					.getString("ActionConfigDialog.EditorToolbarDialog.RelWidth.Caption.Suffix"));
			// Absolute width allows 2 to 800 in steps of 10 and defaults to 2 when the width is
			// not absolute. The minimum of 2 keeps a stored absolute value above 1, so it is read
			// back as absolute next time.
			final JSpinner absWidthSpinner = ComponentFactory.instance.createSpinner(new SpinnerNumberModel(absWidth ? (int) width : 2, 2, 800,
					10));
			// The fraction becomes whole percent rounded half up: 0.333 gives 33.3 + 0.5 = 33.8,
			// which truncates to 33. A relative 100 stores 1.0, which reads back as relative.
			final JSpinner relWidthSpinner = ComponentFactory.instance.createSpinner(new SpinnerNumberModel(relWidth ? (int) (width * 100 + .5)
					: 0, 0, 100, 5));
			absWidthSpinner.setEnabled(absWidth);
			relWidthSpinner.setEnabled(relWidth);
			ButtonGroup widthGroup = new ButtonGroup();
			JRadioButton autoWidthRBtn = ComponentFactory.instance.createRadioButton(null, autoWidth);
			JRadioButton absWidthRBtn = ComponentFactory.instance.createRadioButton(null, absWidth);
			JRadioButton relWidthRBtn = ComponentFactory.instance.createRadioButton(null, relWidth);
			widthGroup.add(autoWidthRBtn);
			widthGroup.add(absWidthRBtn);
			widthGroup.add(relWidthRBtn);
			autoWidthRBtn.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent aE) {
					absWidthSpinner.setEnabled(false);
					relWidthSpinner.setEnabled(false);
					// -1.0 is the automatic encoding; both spinners are disabled because their
					// values no longer apply.
					layoutConstraint.setWidth(-1.0);
				}

			});
			absWidthRBtn.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent aE) {
					absWidthSpinner.setEnabled(true);
					relWidthSpinner.setEnabled(false);
					// Switching to absolute resets the spinner and the width to the minimum 2.
					// setValue also fires the spinner's change listener, which writes the same
					// value again.
					int value = (Integer) ((SpinnerNumberModel) absWidthSpinner.getModel()).getMinimum();
					absWidthSpinner.setValue(value);
					layoutConstraint.setWidth(value);
				}

			});
			relWidthRBtn.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent aE) {
					absWidthSpinner.setEnabled(false);
					relWidthSpinner.setEnabled(true);
					Integer minValue = (Integer) ((SpinnerNumberModel) relWidthSpinner.getModel())
							.getMinimum();
					// Switching to relative resets to 0 percent, so the stored width becomes 0.0.
					relWidthSpinner.setValue(minValue);
					layoutConstraint.setWidth(minValue / 100.0);
				}

			});
			absWidthSpinner.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					// Absolute values are stored unscaled, unlike the relative spinner below,
					// which divides by 100.
					layoutConstraint.setWidth((Integer) ((JSpinner) e.getSource()).getValue());
				}

			});
			relWidthSpinner.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					// the spinner holds percent values
					layoutConstraint.setWidth((Integer) ((JSpinner) e.getSource()).getValue() / 100.0);
				}

			});

			JPanel autoWidthPanel = new JPanel();
			autoWidthPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
			autoWidthPanel.add(autoWidthRBtn);
			autoWidthPanel.add(autoWidthLabel);
			JPanel absWidthPanel = new JPanel();
			absWidthPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
			absWidthPanel.add(absWidthRBtn);
			absWidthPanel.add(absWidthLabelPrefix);
			absWidthPanel.add(absWidthSpinner);
			absWidthPanel.add(absWidthLabelSuffix);
			JPanel relWidthPanel = new JPanel();
			relWidthPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
			relWidthPanel.add(relWidthRBtn);
			relWidthPanel.add(relWidthLabelPrefix);
			relWidthPanel.add(relWidthSpinner);
			relWidthPanel.add(relWidthLabelSuffix);

			JPanel widthPanel = new JPanel();
			widthPanel.setBorder(BorderFactory.createTitledBorder(Messages
					.getString("ActionConfigDialog.EditToolbarDialog.Width.Title")));
			widthPanel.setLayout(new RowLayout(2));
			widthPanel.add(autoWidthPanel);
			widthPanel.add(absWidthPanel);
			widthPanel.add(relWidthPanel);

			// Position and anchor sit side by side in a one-row grid; row, that grid and width are
			// then stacked vertically.
			JPanel groupPanel = new JPanel();
			groupPanel.setLayout(new GridLayout(1, 2, 10, 0));
			groupPanel.add(posPanel);
			groupPanel.add(anchorPanel);

			JPanel contentPanel = new JPanel();
			contentPanel.setLayout(new RowLayout(10));
			contentPanel.add(rowPanel);
			contentPanel.add(groupPanel);
			contentPanel.add(widthPanel);

			return contentPanel;
		}

	}

	/**
	 * Removes one action from its toolbar through the context menu.
	 */
	class RemoveAction extends ActionTreeAction {

		public RemoveAction(ActionConfigTree tree) {
			super(tree, com.renvorio.pacs.impaxee.Messages.getString("ActionConfigDialog.RemoveTool.Text"));
		}

		/**
		 * Enabled only for a removable action whose parent is a configurable toolbar; placeholder
		 * and toolbar nodes never qualify.
		 */
		@Override
		protected boolean canPerform(DefaultMutableTreeNode node) {
			if (node != null) {
				Object o = node.getUserObject();
				if (o != null && o instanceof ToolbarActionNodeObject) {
					ToolbarAction tbAction = ((ToolbarActionNodeObject) o).getToolbarAction();
					if (tbAction.isRemovable()) {
						DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
						if (parent != null && parent.getUserObject() instanceof ToolbarNodeObject) {
							ToolbarModel toolbarModel = ((ToolbarNodeObject) parent.getUserObject())
									.getToolbarModel();
							return toolbarModel.isConfigurable();
						}
					}
				}
			}
			return false;
		}

		@Override
		protected void perform(DefaultMutableTreeNode node) {
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
			Object parentObject = parent.getUserObject();
			if (parentObject instanceof ToolbarNodeObject) {
				ToolbarModel toolbarModel = ((ToolbarNodeObject) parentObject).getToolbarModel();
				ToolbarAction action = ((ToolbarActionNodeObject) node.getUserObject()).getToolbarAction();
				// The model is updated before the tree node is removed, matching the drag-out path
				// in handleDndExport.
				toolbarModel.removeAction(action);

				getModel().removeNodeFromParent(node);

				Collection<ToolbarAction> actions = toolbarModel.getActions();
				// When the last action is gone, a placeholder is appended so that the toolbar
				// still shows a child.
				if (actions == null || actions.isEmpty()) {
					DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(new DummyNodeObject());
					getModel().insertNodeInto(newNode, parent, parent.getChildCount());
				}
			}
		}

	}

}
