/*
 * Declares a source of referenced objects, identified by the EXT_PT string, that also answers the
 * inherited order-information check. A provider states which data sources and referring object
 * types it handles and reports whether references are available. It also lists the referring
 * objects of a data item and resolves them to ReferencedObject entries.
 */
package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import java.util.List;

public interface IReferencedObjectProvider extends IAdditionalInformationProvider {

	public static final String EXT_PT = "com.renvorio.pacs.listtext.integration.ReferencedObjectProvider";
	

	public boolean supportsSource(IDataInfoSource source);

	public boolean referencedObjectsAvailable(IDataInfo dataInfo, List<ReferringObjectType> referringObjectTypes, boolean includeOrder);
	
	public List<ReferringObjectType> getSupportedTypes();

	public List<IObjectInfo> getReferringObjects(IDataInfo dataObject, List<ReferringObjectType> referringObjectTypes);

	/**
	 * Both overloads can fail with ReferencesNotFoundException or InvalidSessionLoadAbortion. The
	 * flags ask for sorted output and for tolerance of references that cannot be resolved.
	 */
	public List<ReferencedObject> getReferencedObjects(IDataInfo dataObject,
			List<ReferringObjectType> referringObjectTypes, boolean sort, boolean allowUnavailableReferenced) throws ReferencesNotFoundException, InvalidSessionLoadAbortion;
	
	/**
	 * If referringObjects are not specified then we'll use all of them
	 * @return list of objects see {@link ReferencedObject}
	 */
	public List<ReferencedObject> getReferencedObjects(IDataInfo dataObject, List<IObjectInfo> referringObjects,
			List<ReferringObjectType> referringObjectTypes, boolean sort, boolean allowUnavailableReferenced) throws ReferencesNotFoundException, InvalidSessionLoadAbortion;
}
