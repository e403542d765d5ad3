/*
 * Shows unsaved data as a two-level tree: a hidden root map, one node per patient representation,
 * and under each patient its unsaved data elements. A custom model reads straight from the
 * IUnsavedDataMap. One reusable renderer panel draws each row as a check box label, plus a warning
 * icon for items that cannot be saved. A mouse listener hit-tests clicks: a click on a selectable
 * element's toggle area flips its save mark, and a click on the rest of a row is reported to the
 * owning dialog.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.IUnsavedDataMap;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.listtext.swingx.icon.PIconFactory;
import com.renvorio.pacs.listtext.swingx.plaf.synth.NiceTreeCellRenderer;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.dordarex.gui.util.togglebutton.CustomLabelCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class UnsavedDataTree extends JTree {
	
	private static final PIconFactory FACTORY = new PIconFactory(ComponentFactory.instance, 18);
	/**
	 * Static, so every tree and renderer shares one warning icon, whose width also sets the extra
	 * room the renderer reserves.
	 */
	private static final PIcon SAVING_NOT_POSSIBLE_ICON = FACTORY.loadIcon(UnsavedDataTree.class, "/icons/SavingNotPossible.svg");
	
	/**
	 * Receives the toggle and row-click callbacks from the mouse listener.
	 */
	private UnsavedDataDialog dialog;
	
	UnsavedDataTree(IUnsavedDataMap unsavedData, UnsavedDataDialog dialog){
		super();
		this.setModel(new UnsavedDataTreeModel(unsavedData));
		this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		this.setRootVisible(false);
		this.setShowsRootHandles(true);
		
		UnsavedDataTreeRenderer treeCellRenderer = new UnsavedDataTreeRenderer();
		this.setCellRenderer(treeCellRenderer);
		this.addMouseListener(new NodeSelectionListener(this));
		// Every row gets one fixed height: the renderer's preferred height plus 10, then scaled by
		// the component factory.
		this.setRowHeight(ComponentFactory.instance.scaleInt((int) treeCellRenderer.getPreferredSize().getHeight() + 10));
		
		this.dialog = dialog;
	}
	
	/**
	 * Swing calls this one instance for every row, so each branch below resets the text, icon,
	 * border and toggle visibility it uses; otherwise values from the previous row would show
	 * through.
	 */
	private static class UnsavedDataTreeRenderer extends JPanel implements TreeCellRenderer {
		private CustomLabelCheckBox checkBox;
		private JLabel iconLabel = ComponentFactory.instance.createLabel(SAVING_NOT_POSSIBLE_ICON);
		
		public UnsavedDataTreeRenderer() {
			this.setLayout(new BorderLayout());
			this.checkBox = new CustomLabelCheckBox(null);
			add(checkBox, BorderLayout.CENTER);
			add(iconLabel, BorderLayout.EAST);
		}

		@Override
		public Dimension getPreferredSize() {
			// Reserves the warning icon's width plus 5 pixels beyond the layout's own width; for
			// example, a layout width of 120 with an 18-pixel icon gives 143.
			Dimension prefSize = super.getPreferredSize();
			return new Dimension(prefSize.width + SAVING_NOT_POSSIBLE_ICON.getIconWidth() + 5, prefSize.height);
		}

		public CustomLabelCheckBox getCheckBox() {
			return checkBox;
		}

		@Override
		public Component getTreeCellRendererComponent(JTree theTree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			
			if(value instanceof IPatientRepresentation) {
				checkBox.setText(((IPatientRepresentation) value).toString());
				checkBox.setIcon(null);
				checkBox.setToggleControlVisible(false);
				checkBox.setBorder(null);
				iconLabel.setVisible(false);
			}
			else if(value instanceof UnsavedDataElement) {
				UnsavedDataElement dataElement = (UnsavedDataElement) value; 
				
				checkBox.setToggleControlVisible(false);
				
				if(value instanceof UnsavedSelectableDataElement) {
					UnsavedSelectableDataElement selectableDataElement = (UnsavedSelectableDataElement) value;
					checkBox.setToggleControlVisible(true);
					checkBox.setSelected(selectableDataElement.getMarkedForSave());
				}
				
				checkBox.setText(dataElement.getVisibleName());
				checkBox.setIcon(dataElement.getIcon());
				
				// An element without a save item counts as saveable, so the warning icon appears
				// only when a save item exists and reports it cannot be saved.
				boolean isSavingPossible = (dataElement.getSaveItem()==null || dataElement.getSaveItem().isSaveable());
				iconLabel.setVisible(!isSavingPossible);
				
				// Selected element rows get a 1-pixel border in the primary color; all other rows
				// have none.
				checkBox.setBorder(selected ? BorderFactory.createLineBorder(ColorUtils.getPrimary3(), 1) : null);
			}
			return this;
		}
	}
	
	private class NodeSelectionListener extends MouseAdapter {

		private JTree tree;

		public NodeSelectionListener(JTree tree) {
			this.tree = tree;
		}

		/**
		 * Hit-tests the click against the row's bounds. With bounds starting at x=40 and a toggle
		 * control 16 wide, x from 40 to 55 toggles a selectable element, and x from 56 up to the
		 * row's right edge is a row click. A click that hits no row does nothing.
		 */
		public void mouseClicked(MouseEvent e) {
			super.mouseClicked(e);
			int x = e.getX();
			int y = e.getY();
			TreePath path = tree.getPathForLocation(x, y);
			if (path != null) {
				Object lastPathComponent = path.getLastPathComponent();
				if(lastPathComponent instanceof UnsavedDataElement) {
					UnsavedDataElement node = (UnsavedDataElement) lastPathComponent;
					
					// The toggle width comes from the shared renderer's check box; if the renderer
					// cannot be found, the click is ignored.
					CustomLabelCheckBox checkBox = getCheckBox();
					if(checkBox==null){
						return;
					}
					
					Rectangle thisNodeRect = tree.getPathBounds(path);
					if(node instanceof UnsavedSelectableDataElement && x >= thisNodeRect.x && x < (thisNodeRect.x + checkBox.getToggleControlWidth())){
						UnsavedSelectableDataElement selectableNode = (UnsavedSelectableDataElement) node;
						selectableNode.setMarkedForSave(! selectableNode.getMarkedForSave());
						// The model fires no change events, so the tree is revalidated and
						// repainted here to show the new mark.
						tree.revalidate();
						tree.repaint();
						dialog.treeNodeToggleControlAction(selectableNode);
					}
					else if(x >= (thisNodeRect.x + checkBox.getToggleControlWidth()) && x < (thisNodeRect.x + thisNodeRect.getWidth())) {
						// The element is passed to the dialog only when the clicked path is the
						// tree's selection path, compared by reference; otherwise the dialog gets
						// null.
						if(tree.getSelectionPath() == path) {
							dialog.treeNodeButtonAction(node);
						}
						else {
							dialog.treeNodeButtonAction(null);
						}
					}
				
				} else {
					// A click on a patient row passes null to the dialog.
					dialog.treeNodeButtonAction(null);
				}
			}
		}

		/**
		 * The installed renderer may be wrapped in a NiceTreeCellRenderer, so the delegate is
		 * unwrapped before looking for this tree's renderer.
		 */
		private CustomLabelCheckBox getCheckBox() {
			TreeCellRenderer renderer = tree.getCellRenderer();
			if(renderer instanceof NiceTreeCellRenderer) {
				renderer = ((NiceTreeCellRenderer) renderer).getDelegate();
			}
			
			if(renderer instanceof UnsavedDataTreeRenderer) { 
				return ((UnsavedDataTreeRenderer) renderer).getCheckBox();
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Reads the tree straight from the map. The root's children are the map's keys in key-set
	 * order, and a patient's children are the list the map returns for it. The listener methods do
	 * nothing, so the model never announces changes.
	 */
	private static class UnsavedDataTreeModel implements TreeModel {

		private final IUnsavedDataMap unsavedData;
		
		public UnsavedDataTreeModel(IUnsavedDataMap unsavedData) {
			this.unsavedData = unsavedData;
		}

		@Override
		public void addTreeModelListener(TreeModelListener l) {
		}

		@Override
		public Object getChild(Object parent, int index) {
			if(parent instanceof IUnsavedDataMap){
				// Converts the key set to an array on each call, so an index stays valid only
				// while the map's key order stays the same.
				return ((IUnsavedDataMap) parent).keySet().toArray()[index];
			}
			else if(parent instanceof IPatientRepresentation) {
				IPatientRepresentation pr = (IPatientRepresentation) parent;
				// Patient children are looked up in the map given to the constructor, which is
				// also the root.
				List<UnsavedDataElement> unsavedItems = unsavedData.get(pr);
				return unsavedItems.get(index);
			}
			else {
				return null;
			}
		}

		@Override
		public int getChildCount(Object parent) {
			if(parent instanceof IUnsavedDataMap){
				return ((IUnsavedDataMap) parent).size();
			}
			else if(parent instanceof IPatientRepresentation) {
				IPatientRepresentation pr = (IPatientRepresentation) parent;
				List<UnsavedDataElement> unsavedItems = unsavedData.get(pr);
				return unsavedItems.size();
			}
			else {
				return 0;
			}
		}

		@Override
		public int getIndexOfChild(Object parent, Object child) {
			if(parent instanceof IUnsavedDataMap){
				// Returns -1 when the child is not among the keys.
				return Arrays.asList(((IUnsavedDataMap) parent).keySet().toArray()).indexOf(child);
			}
			// Any parent other than the root must be a patient representation; other parents throw
			// ClassCastException.
			IPatientRepresentation pr = (IPatientRepresentation) parent;
			List<UnsavedDataElement> unsavedItems = unsavedData.get(pr);
			return unsavedItems.indexOf(child);
		}

		@Override
		public Object getRoot() {
			return this.unsavedData;
		}

		@Override
		public boolean isLeaf(Object node) {
			// Only data elements are leaves, so a patient with an empty list still shows as an
			// expandable node with no children.
			return node instanceof UnsavedDataElement;
		}

		@Override
		public void removeTreeModelListener(TreeModelListener l) {
		}

		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {
		}
	}
}
