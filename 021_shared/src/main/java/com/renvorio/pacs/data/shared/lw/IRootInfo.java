/*
 * The top node of a data tree, which carries a name that can be changed.
 */
package com.renvorio.pacs.data.shared.lw;

public interface IRootInfo extends IDataInfo {

	public String getName();
	public void setName(String name);
}
