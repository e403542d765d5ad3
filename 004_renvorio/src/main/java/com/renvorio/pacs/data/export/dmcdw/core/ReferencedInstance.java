package com.renvorio.pacs.data.export.dmcdw.core;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * <p>
 * An item of the Referenced SOP Sequence of a media creation request.
 * <br>
 */
public class ReferencedInstance extends AbstractDatasetSource {
	
	private String instanceUID;
	private String classUID;
	private String requestedMediaApplicationProfile;
	
	/**
	 * Copies only the two UIDs from the image. Later changes to the image are not reflected, and a
	 * missing UID is stored as null.
	 */
	public ReferencedInstance(Attributes image,  String applicationProfile) {
		super();
		this.instanceUID = image.getString(Tag.SOPInstanceUID);
		this.classUID = image.getString(Tag.SOPClassUID);
		this.requestedMediaApplicationProfile = applicationProfile;
	}

	/**
	 * Both UIDs are Mandatory in the item. The profile is Optional and is normally null when the
	 * reference was added by MediaCreationImpl.process.
	 */
	@Override
	public Attributes toDataset() {
		Attributes dataset = new Attributes();
		// (0008,1155) Referenced SOP Instance UID
		set(instanceUID, dataset, Tag.ReferencedSOPInstanceUID, DatasetAccessor.Type.Mandatory);
		// (0008,1150) Referenced SOP Class UID
		set(classUID, dataset, Tag.ReferencedSOPClassUID, DatasetAccessor.Type.Mandatory);
		// (2200,000C) Requested Media Application Profile
		set(requestedMediaApplicationProfile, dataset, Tag.RequestedMediaApplicationProfile, DatasetAccessor.Type.Optional);
		return dataset;
	}

}
