/*
 * A node in a scheme's code tree that holds one code and links to its parent, children and
 * branches.
 */
package com.renvorio.pacs.listtext.clinicalcode;

public interface IClinicalCodeNode {

	public IClinicalCode getCode();

	public boolean hasChildren();
	
	public boolean hasBranches();
	
	public int getChildCount();
	
	public int getBranchCount();
	
	public IClinicalCodeNode getParent();
	
	public IClinicalCodeNode[] getChildren();
	
	public IClinicalCodeNode[] getBranches();
}
