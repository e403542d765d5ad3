package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Base for providers that only serve data whose source type is listed in the array given at
 * construction; sources of other types yield empty results instead of errors.
 */
public abstract class AbstractReferencedObjectProvider implements IReferencedObjectProvider {
	/**
	 * The array of DICOMDataNode types whose
	 * IReferencedObjectRetrievalService-implementations supports scans for the
	 * referenced objects.
	 */
	private String[] supportedSourceTypes;

	public AbstractReferencedObjectProvider(String[] supportedSourceTypes) {
		this.supportedSourceTypes = supportedSourceTypes;
	}

	/** {@inheritDoc} */
	public boolean supportsSource(IDataInfoSource source) {
		// A null source is treated as unsupported, so callers never reach isSourceSupported with
		// null.
		return source != null ? isSourceSupported(source) : false;
	}

	/** {@inheritDoc} */
	public List<ReferringObjectType> getSupportedTypes() {
		return Arrays.asList(ReferringObjectType.values());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return An empty list, if the source is not supported by this provider,
	 *         the query function did cause an exception or there was no
	 *         referring object. Otherwise, the list of referring objects.
	 */
	public List<IObjectInfo> getReferringObjects(IDataInfo data, List<ReferringObjectType> types) {
		// The referring objects are only searched when the source is supported and referenced
		// objects are reported as available for the requested types.
		if (supportsSource(data.getSource()) && referencedObjectsAvailable(data, types, true)) {
			return ReferencedObjectUtilities.findReferringObjects(data, types);
		}
		return Collections.emptyList();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return An empty list, if the source is not supported by this provider
	 *         or there was no referring object. Otherwise, the list of
	 *         referenced objects.
	 */
	public List<ReferencedObject> getReferencedObjects(IDataInfo data, List<ReferringObjectType> types,
			boolean requireFrameNumbers, boolean reportMissing) throws ReferencesNotFoundException {
		return getReferencedObjects(data, DataInfoUtilities.getExpandedObjects(data), types, requireFrameNumbers,
				reportMissing);
	}

	/** {@inheritDoc} */
	public List<ReferencedObject> getReferencedObjects(IDataInfo data, List<IObjectInfo> cachedObject,
			List<ReferringObjectType> types, boolean requireFrameNumbers, boolean reportMissing)
			throws ReferencesNotFoundException {
		// Data that is null or from an unsupported source returns this empty, modifiable list
		// rather than throwing.
		List<ReferencedObject> result = new ArrayList<ReferencedObject>(1);
		if (data == null) {
			return result;
		} else if (!supportsSource(data.getSource())) {
			return result;
		}

		boolean wasErrorOnFullStudyRetriever = false;
		Exception e = null;
		IReferencedObjectRetriever retriever = null;
		List<IObjectInfo> referringObjects;
		// At most two passes: the first may use the full study session retriever; if it reports an
		// exception, the loop runs once more with the default retriever.
		do {
			retriever = null;
			// Referring objects are looked up again on each pass rather than reused from the first
			// pass.
			referringObjects = ReferencedObjectUtilities.findReferringObjects(data, types);
			// Once the full study retriever has failed, the flag forces the default retriever so
			// the loop cannot repeat forever.
			if (!wasErrorOnFullStudyRetriever && FullStudySessionRetriever.supports(referringObjects)) {
				retriever = new FullStudySessionRetriever(referringObjects);
			} else {
				retriever = new DefaultReferencedObjectRetriever(referringObjects, cachedObject, types, null,
						requireFrameNumbers, reportMissing);
			}
			retriever.run();
			// Results of a failed full study pass stay in the list, so objects found before the
			// failure are kept alongside those of the retry.
			result.addAll(retriever.getResult());
			e = retriever.getLastException();
		} while (e != null && retriever instanceof FullStudySessionRetriever ? (wasErrorOnFullStudyRetriever = true) : false);

		// Only the exception of the last pass is thrown, after partial results were gathered.
		if (e != null) {
			throw new ReferencesNotFoundException(e);
		}

		return result;
	}

	/**
	 * Determines if a DICOMDataNode is supported by this service. This method
	 * looks up the supportedSourceTypes with the type of the given node. If the
	 * type exists, then this node will be supported.
	 * 
	 * @param source
	 *            the node to verify for support.
	 * @return True, if the datanode is supported, false otherwise.
	 */
	private boolean isSourceSupported(IDataInfoSource source) {
		// A null type array means no source is supported.
		if (this.supportedSourceTypes != null) {
			String type = source.getIdentifier().getType();
			for (String s : supportedSourceTypes) {
				// Comparison is exact and case sensitive on the source identifier type.
				if (type.equals(s)) {
					return true;
				}
			}
		}
		return false;
	}
}
