/*
 * Draws tree cells as labels: center and width leaves with their own icons, categories and items
 * as plain text with a placeholder when the name is empty, and anything else through the default
 * renderer.
 */
package com.renvorio.pacs.impaxee.windowingtree;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.dordarex.gui.util.TIcon;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class WindowingTreeCellRenderer extends DefaultTreeCellRenderer {

	/**
	 * The icons are loaded once when the class initializes and are shared by every renderer.
	 */
	private static String iconPath = "/icons/";
	static ImageIcon iconCenter = new TIcon(iconPath+"windowingcenter.gif");
	static ImageIcon iconWidth = new TIcon(iconPath+"windowingwidth.gif");

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		if (value instanceof WindowingTreeNode) {
			WindowingTreeNode node = (WindowingTreeNode)value;

			if (node.getID().equals(WindowingTree.CENTER_KEY)) {
				return ComponentFactory.instance.createLabel(value.toString(), iconCenter);
			} else if (node.getID().equals(WindowingTree.WIDTH_KEY)) {
				return ComponentFactory.instance.createLabel(value.toString(), iconWidth);
			} else if(node.getID().equals(WindowingTree.LEVEL0) || node.getID().equals(WindowingTree.LEVEL1)) {
				String stringValue = value.toString();
				// An empty name shows as the translated missing-name text in angle brackets, so
				// the row is not blank.
				if(stringValue==null || stringValue.length()==0){
					stringValue = "<"+Messages.getString("WindowingTreeCellRenderer.MissingName")+">";
				}
				return ComponentFactory.instance.createLabel(stringValue);
			}
		}
		return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	}
}
