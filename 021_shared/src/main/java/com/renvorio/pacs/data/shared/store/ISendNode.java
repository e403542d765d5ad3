package com.renvorio.pacs.data.shared.store;

import com.renvorio.pacs.data.shared.dicom.IDicomNode;

/**
 * Represents a node which can be used for sending DiP objects to PACS
 * 
 */
public interface ISendNode extends IDicomNode, Comparable<ISendNode> {

	/**
	 * @return commitment node for this capture node 
	 */
	IDicomNode getCommitmentNode();

	/**
	 * @param aeTitle
	 * @return clone this node with new AE title 
	 */
	ISendNode clone(String aeTitle);

	/**
	 * @return name of this send node 
	 */
	String getName();

	/**
	 * @return if true this save node should use c-move to archive the images
	 */
	boolean useCMove();

}
