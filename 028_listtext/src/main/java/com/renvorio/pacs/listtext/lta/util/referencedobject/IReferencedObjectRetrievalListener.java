/*
 * Called once when retrieval starts, and again with the resulting references when it ends.
 */
package com.renvorio.pacs.listtext.lta.util.referencedobject;

import java.util.List;

public interface IReferencedObjectRetrievalListener {
	public void retrievalStarted();
	public void retrievalFinished(List<ReferencedObject> references);
}
