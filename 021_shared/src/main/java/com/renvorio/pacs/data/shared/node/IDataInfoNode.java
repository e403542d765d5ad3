package com.renvorio.pacs.data.shared.node;

import com.renvorio.pacs.data.shared.lw.IDataInfoSource;

/**
 * The IDataInfoNode interface provides all necessary access to
 * information about an object representing Patient/ Study/ Series etc. on
 * various types of Nodes.
 */
public interface IDataInfoNode extends IDataInfoSource {
	
	/**
	 * Returns the name.
	 * @return the name
	 */
	public String getName();
	
	/**
	 * Returns the type of the node
	 * @return the type
	 */
	public String getType();
	
	/**
	 * Returns the orderId, which defines the position of the node among the others.
	 * @return the order id
	 */
	public int getOrderId();
	
	/**
	 * Sets the order id.
	 * @see #getOrderId()
	 * @param orderId the id to set
	 */
	public void setOrderId(int orderId);
	
	/**
	 * Returns whether the node is searchable directly by user interaction
	 * @return searchable by user selection
	 */
	public boolean isUserSearchable();
	
	/**
	 * Sets whether the node is searchable by user interaction
	 * @param searchable
	 */
	public void setUserSearchable(boolean searchable);
	
	/**
	 * Returns whether the node is searchable directly (not by user interaction), 
	 * e.g. for HL7 or GUI preselection the queries, this property is taken into account 
	 * @return server side searchable
	 */
	public boolean isServicesSearchable();
	
	/**
	 * Sets whether the node is searchable directly (not by user interaction), 
	 * e.g. for HL7 or GUI preselection the queries, this property can be used to exclude some 
	 * queries from certain services 
	 * @param searchable
	 */
	public void setServicesSearchable(boolean searchable); 
	
	/**
	 * Cancels a currently executed query.
	 */
	public void cancelQuery();
	
	/**
	 * Returns an instance of this node.
	 * @return the node instance
	 */
	public IDataInfoNode getInstance();

	/**
	 * When the returned value is {@code true}, results are created from the full DICOM header.
	 * Otherwise, if a query result containing only the most important attributes
	 * is good enough for the node's search result list, one may return {@code false}.
	 * <p>
	 * <b>Note:</b><br>
	 * This requires knowledge about the data which query results contain!
	 *
	 * @return <code>true</code> if nodes consume query results
	 * created from the full DICOM header
	 */
	public boolean waitForFullHeader();
}
