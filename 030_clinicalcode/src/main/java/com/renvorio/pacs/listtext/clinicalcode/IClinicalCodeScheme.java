/*
 * A named tree of clinical codes with a root node. A node can be found from a code object, a
 * string id or a DICOM Code.
 */
package com.renvorio.pacs.listtext.clinicalcode;

import com.renvorio.pacs.data.shared.code.Code;

public interface IClinicalCodeScheme {

	public String getId();
	
	public String getName();
	
	public IClinicalCodeNode getRootNode();
	
	public IClinicalCodeNode findNodeForCode(IClinicalCode code);
	
	public IClinicalCodeNode findNodeForCode(String code);
	
	public IClinicalCodeNode findNodeForCode(Code code);
}
