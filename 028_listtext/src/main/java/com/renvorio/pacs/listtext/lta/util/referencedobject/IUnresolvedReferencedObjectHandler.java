package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;

import java.util.Collection;

/**
 * <p>
 * Extension-Point for handler of unresolved referenced objects.
 * <br>Implementations of this extension-point have to return
 * <code>true</code> if the current loading of referenced object
 * is acceptable (in edge cases this can also be the unacceptable one!!!). 
 * <br><code>false</code> breaks/stops the loading of any
 * referenced object. <code>false</code> causes annotation or packet filters
 * to not get loaded. 
 * <br>Indication of the loading problem has to be shown to the user, if the
 * the concrete implementation uses (and logs) some useful information. 
 * </p>
 * 
 */
public interface IUnresolvedReferencedObjectHandler {

	public static final String EXT_PT = "com.renvorio.pacs.listtext.integration.UnresolvedReferencedObjectHandler";

	/**
	 * totalResolvedCount is the number of references that resolved, and referencedObjects holds
	 * the references that did not.
	 */
	public boolean isUnresolvedReferencedObjectsAcceptable(String KoDescription, ReferringObjectType type, int totalResolvedCount, Collection <ReferencedSOP> referencedObjects);
	
}
