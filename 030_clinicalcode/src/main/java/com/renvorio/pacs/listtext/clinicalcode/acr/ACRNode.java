/*
 * An ACR tree node that can give itself as a Swing tree node and search its subtree for a code.
 */
package com.renvorio.pacs.listtext.clinicalcode.acr;

import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeNode;

import javax.swing.tree.DefaultMutableTreeNode;

public interface ACRNode extends IClinicalCodeNode {

	public ACRCode getCode();
	
	public DefaultMutableTreeNode getAsNode();

	public ACRNode findNodeForCode(ACRCode acrCode);

}
