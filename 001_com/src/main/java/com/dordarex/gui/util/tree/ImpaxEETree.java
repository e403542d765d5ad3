/*
 * A JTree that scales its font, row height, expand and collapse icons, child indent and tooltip
 * font through the IComponentFactory given to its constructor. Each constructor ends in
 * initScaling, which stores the scaled tooltip font once; createToolTip applies it to every new
 * tooltip.
 */
package com.dordarex.gui.util.tree;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.listtext.swingx.plaf.agfa.AgfaIconFactory;

import java.awt.Font;

import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * JTree subclass for ImpaxEE with proper look and feel.
 */
public class ImpaxEETree extends JTree {
	
	private Font tooltipFont;
	
	public ImpaxEETree(IComponentFactory componentFactory) {
		initScaling(componentFactory);
	}
	
	public ImpaxEETree(TreeModel newModel, IComponentFactory componentFactory) {
		super(newModel);
		initScaling(componentFactory);
	}

	public ImpaxEETree(TreeNode root, IComponentFactory componentFactory) {
		super(root);
		initScaling(componentFactory);
	}
	
	/**
	 * Assumes the installed UI is a BasicTreeUI. Example: if scaleInt(12) gives 18, icons are 18
	 * and the indent is max(12, 18) = 18; if it gives 10, icons are 10 but the indent stays 12.
	 */
	private void scaleIcons(IComponentFactory componentFactory) {
		int baseSize = 12;
		int scaledSize = componentFactory.scaleInt(baseSize);
		
		if (baseSize == scaledSize) {	// Keep the default icons when no scaling applies.
			return;
		}
		
		((BasicTreeUI)super.getUI()).setExpandedIcon(new AgfaIconFactory.TreeExpandedIcon( scaledSize ));
		((BasicTreeUI)super.getUI()).setCollapsedIcon(new AgfaIconFactory.TreeCollapsedIcon( scaledSize ));
		
		((BasicTreeUI)super.getUI()).setRightChildIndent(Math.max(baseSize, baseSize + (scaledSize - baseSize)));
	}
	
	private void initScaling(IComponentFactory componentFactory) {
		componentFactory.scaleFont(this);
		componentFactory.scaleRowHeight(this);
		scaleIcons(componentFactory);
		
		// super.createToolTip bypasses the override, which would apply tooltipFont while it is
		// still null.
		JToolTip tooltip = super.createToolTip();
		componentFactory.scaleFont(tooltip);
		tooltipFont = tooltip.getFont();
	}
	
	@Override
	public JToolTip createToolTip() {
		JToolTip tip = super.createToolTip();
		tip.setFont(tooltipFont);
		return tip;
	}
}
