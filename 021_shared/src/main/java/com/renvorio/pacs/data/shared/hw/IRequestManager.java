package com.renvorio.pacs.data.shared.hw;

/**
 * This interface is implemented by entities that manage requests. It is used to
 * collect similar requests and handle them together.
 */
public interface IRequestManager {

	/**
	 * Visits the requests that are present at this manager.
	 * Visiting may stop after a few elements have been returned.
	 * 
	 * @param v
	 * 		the visitor, must not be <b>null</b>
	 */
	public void visitRequests(IRequestVisitor v);
}
