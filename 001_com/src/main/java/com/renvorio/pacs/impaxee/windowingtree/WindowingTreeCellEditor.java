/*
 * Supplies the editing component for tree cells: a number spinner for center and width leaves and
 * a text field for names. The component is rebuilt on each edit and kept in a field with its node,
 * so getCellEditorValue and stopCellEditing read the same component. Editing needs the
 * windowing-tree edit permission and is refused for the root node.
 */
package com.renvorio.pacs.impaxee.windowingtree;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.security.permission.Permissions;

import java.awt.Component;
import java.awt.Dimension;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

public class WindowingTreeCellEditor extends AbstractCellEditor implements TreeCellEditor {
    
    private static final ALogger log = ALogger.getLogger(WindowingTreeCellEditor.class);

    private JTextField textEditor = null;
    private JSpinner integerEditor = null;
    private WindowingTreeNode node;
    
    public WindowingTreeCellEditor() {
    }
    
    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value,
            boolean isSelected, boolean expanded, boolean leaf, int row) {

        // The node is kept for isCellEditable, getCellEditorValue and stopCellEditing, which all
        // act on the most recently edited node.
        node = (WindowingTreeNode)value;

        if (isIntegerNode(node)) {
            int initialValue = ((Long)node.getUserObject()).intValue();
            int minValue = Integer.MIN_VALUE;
            
            // Width has a floor of 0, and a stored negative width is flipped to positive (-400
            // becomes 400), because SpinnerNumberModel rejects an initial value outside its
            // bounds.
            if (node.getID().equals(WindowingTree.WIDTH_KEY)) {
                minValue = 0;
                if (initialValue < 0) {
                    initialValue = -initialValue;
                }
            }
            
            integerEditor = ComponentFactory.instance.createSpinner(
                    new SpinnerNumberModel(initialValue, minValue, Integer.MAX_VALUE, 1 ));
            
            integerEditor.setPreferredSize(new Dimension(20, integerEditor.getHeight()));
            
            return integerEditor;
        } else {
            textEditor = ComponentFactory.instance.createTextField((String)node.getUserObject());
            return textEditor;
        }
    }

    @Override
	public boolean isCellEditable(EventObject e) {
    	
    	if (!Permissions.getInstance().isAllowed("ImageArea/AllowToEditWindowingTree")) {
    		return false;
    	}
    	
    	WindowingTreeNode selectedNode;
		
    	// With no event, as when editing starts from code, the node from the last
    	// getTreeCellEditorComponent call is checked; otherwise the event source is taken to be
    	// the WindowingTree, and its selected node is checked.
    	if (e==null) {
			selectedNode = node;
		} else {
			TreePath selectedPath = ((WindowingTree) e.getSource()).getSelectionPath();
			if (selectedPath == null) {
				return false;
			}
			selectedNode = (WindowingTreeNode) selectedPath.getLastPathComponent();
		}
		
		if (selectedNode != null && selectedNode.getID().equals(WindowingTree.ROOT)) {
		    return false; 
		}
		
		return super.isCellEditable(e);
	}

	@Override
    public Object getCellEditorValue()
    {
        if (isIntegerNode(node)) {
            // Spinner values are Integers; they are widened to Long to match the Long user objects
            // of center and width nodes.
            return ((Integer)integerEditor.getValue()).longValue();
        } else {
            return textEditor.getText();
        }
    }

    @Override
    public boolean stopCellEditing() {
        if (isIntegerNode(node)) {
        	try {
        		// commitEdit moves text typed into the spinner into its model; if the text does
        		// not parse, the failure is logged and the spinner keeps its previous value.
        		integerEditor.commitEdit();
        	} catch (ParseException e) {
        		log.debug("Committing window value failed.", e);
        	}
        }
        return super.stopCellEditing();
    }
    
    private boolean isIntegerNode(WindowingTreeNode treeNode) {
        return treeNode.getID().equals(WindowingTree.CENTER_KEY) || treeNode.getID().equals(WindowingTree.WIDTH_KEY);
    }
    
}
