package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.data.shared.lw.IDataInfo;

import java.util.List;

import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * The program's referenced object provider for the DICOM sources it can query or read (archives,
 * the cache, DICOMDIR media and files): key objects, sessions and presentation states found among
 * the data are resolved to the objects they reference.
 */
public class DefaultReferencedObjectProvider extends AbstractReferencedObjectProvider {

	/**
	 * Handed to the base class as the supported source types. Data from any source it does not
	 * support is reported as having no referenced objects.
	 */
	private static final String[] SOURCE_TYPES = { "DICOM", "AGFADICOMWADO", "DICOMCACHE", "DICOMDIR", "DICOMFILE" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	public DefaultReferencedObjectProvider() {
		super(SOURCE_TYPES);
	}

	/**
	 * Whether the data holds a referring object of one of the types, among the objects known so
	 * far. The order flag does not narrow the search: order information is told by
	 * {@link #hasOrderInformation(IDataInfo)}.
	 */
	@Override
	public boolean referencedObjectsAvailable(IDataInfo dataInfo, List<ReferringObjectType> referringObjectTypes, boolean includeOrder) {
		// A null data info or an unsupported source answers false without searching.
		if (dataInfo == null || !supportsSource(dataInfo.getSource()))
			return false;
		// includeOrder is not used here; only the referring object types narrow the search.
		return !ReferencedObjectUtilities.findReferringObjects(dataInfo, referringObjectTypes).isEmpty();
	}

	/**
	 * A session carries results information for an order when it names the request (Referenced
	 * Request Sequence with at least one item).
	 */
	@Override
	public boolean hasOrderInformation(IDataInfo session) {
		if (session == null || session.getAttributes() == null)
			return false;
		// A missing sequence and a sequence with zero items both mean no order information.
		Sequence requests = session.getAttributes().getSequence(Tag.ReferencedRequestSequence);
		return requests != null && !requests.isEmpty();
	}
}
